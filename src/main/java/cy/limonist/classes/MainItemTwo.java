/*
 * Serializable, read-only record of id, title, image, pref, badge, status and message strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class MainItemTwo implements Serializable
{
    /**
     * status and message are read only through their getters and have no setter.
     */
    private String status;
    private String message;
    private String image;
    private String title;
    private String id;
    private String pref;
    private String badge;

    /**
     * The fourth argument is named _type but is stored in pref, so getPref returns whatever
     * callers pass as _type. There is no getType.
     */
    public MainItemTwo(String _id, String _title, String _image, String _type, String _badge, String _status, String _message)
    {
        this.status=_status;
        this.message=_message;
        this.image = _image;
        this.title = _title;
        this.id = _id;
        this.pref = _type;
        this.badge=_badge;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPref()
    {
        return pref;
    }

    public String getBadge()
    {
        return badge;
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
}
