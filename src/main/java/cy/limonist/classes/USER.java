package cy.limonist.classes;

/**
 * The logged-in user, kept by Gson as JSON under the "USER"
 * preference. The fields are public, since the screens read them directly.
 */
public class USER
{
    /**
     * The first eight are the user's fields as login_in.php sends them (identity at index 7); pass
     * is the password the user typed, kept in memory only: Gson leaves the transient field out of
     * the stored JSON.
     */
    public USER(String _id, String _name, String _surname, String _email, String _phone, String _image, String _gender, String _identitiy, String _pass)
    {
        this.id = _id;
        this.name = _name;
        this.surname = _surname;
        this.email = _email;
        this.phone = _phone;
        this.image = _image;
        this.gender = _gender;
        this.identitiy = _identitiy;
        this.pass = _pass;
    }

    /**
     * Gson fills these by name from the stored JSON, so renaming a field loses it from preferences
     * saved earlier.
     */
    public String id,name,surname,email,phone,image,gender,identitiy;
    /**
     * After a restart this is null, since APP.onCreate rebuilds the user from JSON that lacks it.
     */
    public transient String pass;
}
