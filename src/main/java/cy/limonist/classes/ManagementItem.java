/*
 * Serializable, read-only record of id, title, image, detail, type and pref strings, laid out the
 * same way as FinanceItem.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class ManagementItem implements Serializable
{
    private String image;
    private String title;
    private String id;
    private String pref;
    private String type;
    private String detail;

    /**
     * Parameter order is id, title, image, detail, type, pref, while the fields are assigned in
     * another order. Each value goes unchanged into its like-named field.
     */
    public ManagementItem(String _id,String _title, String _image, String _detail, String _type, String _pref)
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
