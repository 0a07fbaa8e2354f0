/*
 * Serializable holder for one activity record: the constructor stores seven strings and each
 * getter returns one of them unchanged, with no parsing or validation.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class ActivitiesItem implements Serializable
{
    private String id;
    private String type;
    private String title;
    private String date;
    private String detail;
    private String banner;
    private String video;

    /**
     * Arguments are stored in the order given, id first and video last. Nulls are kept as they
     * are, so callers of the getters must handle null.
     */
    public ActivitiesItem(String _id, String _type, String _title, String _date, String _detail, String _banner, String _video)
    {
        this.id = _id;
        this.type = _type;
        this.title = _title;
        this.date = _date;
        this.detail = _detail;
        this.banner = _banner;
        this.video = _video;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDate()
    {
        return date;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getBanner()
    {
        return banner;
    }

    public String getVideo()
    {
        return video;
    }

}
