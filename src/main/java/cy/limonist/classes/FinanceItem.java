/*
 * Serializable, read-only record of six strings: id, title, image, detail, type and pref.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class FinanceItem implements Serializable
{
    private String image;
    private String title;
    private String id;
    private String pref;
    private String type;
    private String detail;

    /**
     * Parameters come in the order id, title, image, detail, type, pref, which differs from the
     * order of assignment. Each value is stored unchanged in its like-named field.
     */
    public FinanceItem(String _id,String _title, String _image, String _detail, String _type, String _pref)
    {
        this.image = _image;
        this.title = _title;
        this.id = _id;
        this.pref = _pref;
        this.type=_type;
        this.detail=_detail;
    }

    public String getImage()
    {
        return image;
    }

    public String getTitle()
    {
        return title;
    }

    public String getId()
    {
        return id;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getPref()
    {
        return pref;
    }

    public String getType()
    {
        return type;
    }
}
