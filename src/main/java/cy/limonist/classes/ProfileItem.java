/*
 * Serializable, read-only record of one ProfileItem's title, image, badge, type, value, toggle and
 * prep strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class ProfileItem implements Serializable
{
    private String title;
    private String image;
    private String badge;
    private String type;
    private String value;
    private String toggle;
    private String prep;

    /**
     * The constructor takes _type before _badge, opposite to the field order, so those two
     * arguments must follow the parameter order. toggle stays a string rather than a boolean.
     */
    public ProfileItem(String _title, String _image, String _type, String _badge, String _value,String _toggle,String _prep)
    {
        this.title=_title;
        this.image=_image;
        this.badge=_badge;
        this.type=_type;
        this.value=_value;
        this.toggle=_toggle;
        this.prep=_prep;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImage()
    {
        return image;
    }

    public String getType()
    {
        return type;
    }

    public String getBadge()
    {
        return badge;
    }

    public String getValue()
    {
        return value;
    }

    public String getToggle() {
        return toggle;
    }

    public String getPrep()
    {
        return prep;
    }
}
