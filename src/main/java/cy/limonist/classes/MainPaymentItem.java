/*
 * Serializable, read-only record that groups an id with contact, site and flat id/name pairs and
 * an image string.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class MainPaymentItem implements Serializable
{
    private String id;
    private String contact_id;
    private String contact_name;
    private String site_id;
    private String site_name;
    private String flat_id;
    private String flat_name;
    private String image;

    /**
     * Each id travels next to its name: _contact_id with _contact_name, _site_id with _site_name,
     * and _flat_id with _flat_name. Nothing checks that a name matches its id, so the caller must
     * supply both together.
     */
    public MainPaymentItem(String _id, String _contact_id, String _contact_name, String _site_id, String _site_name, String _flat_id, String _flat_name,String _image)
    {
        this.id = _id;
        this.contact_id = _contact_id;
        this.contact_name = _contact_name;
        this.site_id = _site_id;
        this.site_name = _site_name;
        this.flat_id = _flat_id;
        this.flat_name = _flat_name;
        this.image = _image;
    }

    public String getId()
    {
        return id;
    }

    public String getContact_id()
    {
        return contact_id;
    }

    public String getContact_name()
    {
        return contact_name;
    }

    public String getSite_id()
    {
        return site_id;
    }

    public String getSite_name()
    {
        return site_name;
    }

    public String getFlat_id()
    {
        return flat_id;
    }

    public String getFlat_name()
    {
        return flat_name;
    }

    public String getImage()
    {
        return image;
    }
}
