/*
 * Mutable, serializable holder for the identitiy, pass and pass_again strings, filled through
 * setters after the default constructor.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class CreateUserParams implements Serializable
{
    public String getIdentitiy()
    {
        return identitiy;
    }

    public void setIdentitiy(String _identitiy)
    {
        this.identitiy = _identitiy;
    }

    public String getPass()
    {
        return pass;
    }

    public void setPass(String _pass)
    {
        this.pass = _pass;
    }

    public String getPass_again()
    {
        return pass_again;
    }

    public void setPass_again(String _pass_again)
    {
        this.pass_again = _pass_again;
    }

    /**
     * These fields are public, so code can read and write them directly without the accessors.
     * Each starts as null, and nothing here checks that pass equals pass_again.
     */
    public String identitiy,pass,pass_again;
}
