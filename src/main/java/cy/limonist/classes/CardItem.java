/*
 * Holds one card's number, date, security value, type and last4 as strings. It has only getters
 * and, unlike most classes in this package, does not implement Serializable.
 */
package cy.limonist.classes;

public class CardItem
{
    private String number;
    private String date;
    private String security;
    private String type;
    private String last4;

    /**
     * last4 is passed in separately and is not derived from number here.
     */
    public CardItem(String _number, String _date, String _security, String _type, String _last4)
    {
        this.number = _number;
        this.date = _date;
        this.security = _security;
        this.type = _type;
        this.last4=_last4;
    }

    public String getLast4()
    {
        return last4;
    }

    public String getNumber()
    {
        return number;
    }

    public String getDate()
    {
        return date;
    }

    public String getSecurity()
    {
        return security;
    }

    public String getType()
    {
        return type;
    }
}
