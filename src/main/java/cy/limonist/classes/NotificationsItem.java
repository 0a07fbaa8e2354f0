/*
 * Serializable, read-only record of one notification's id, title, text, date, check and type, plus
 * request_id and request_title strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class NotificationsItem implements Serializable
{
    private String id;
    private String title;
    private String text;
    private String date;
    private String check;
    private String type;
    private String request_id;
    private String request_title;

    /**
     * Values are kept exactly as passed, so check stays a string rather than a flag and date is
     * not parsed. request_id and request_title are independent, and any argument may be null
     * because none is checked.
     */
    public NotificationsItem(String _id, String _title, String _text, String _date, String _check,String _type,String _request_id,String _request_title)
    {
        this.id = _id;
        this.title = _title;
        this.text = _text;
        this.date = _date;
        this.check = _check;
        this.type=_type;
        this.request_id=_request_id;
        this.request_title=_request_title;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    public String getDate()
    {
        return date;
    }

    public String getCheck()
    {
        return check;
    }

    public String getType() {
        return type;
    }

    /**
     * Returned as stored, with no lookup of the request it names.
     */
    public String getRequest_id() {
        return request_id;
    }

    public String getRequest_title() {
        return request_title;
    }
}
