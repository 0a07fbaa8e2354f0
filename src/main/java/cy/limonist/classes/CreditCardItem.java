/*
 * Serializable, read-only record of a card's number, month, year, sequrity, type, last and
 * imploded strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class CreditCardItem implements Serializable
{
    private String number;
    private String month;
    private String year;
    private String sequrity;
    private String last;
    private String type;
    private String imploded;

    /**
     * The constructor takes _type before _last, the reverse of the field order, so arguments must
     * follow the parameter order. No field is derived from another, so last is not computed from
     * number.
     */
    public CreditCardItem(String _number, String _month, String _year, String _sequrity,String _type,String _last,String _imploded)
    {
        this.number = _number;
        this.month = _month;
        this.year = _year;
        this.sequrity = _sequrity;
        this.last=_last;
        this.type=_type;
        this.imploded=_imploded;
    }

    public String getType()
    {
        return type;
    }

    public String getImploded()
    {
        return imploded;
    }

    public String getNumber()
    {
        return number;
    }

    public String getMonth()
    {
        return month;
    }

    public String getYear()
    {
        return year;
    }

    public String getSequrity()
    {
        return sequrity;
    }

    public String getLast()
    {
        return last;
    }
}
