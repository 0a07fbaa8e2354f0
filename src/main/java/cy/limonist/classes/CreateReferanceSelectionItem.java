/*
 * Serializable, read-only record of nine strings for one selectable entry: id, name, image and
 * gender, plus lat, lon, dlat, don and distance. Values are stored and returned exactly as given.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class CreateReferanceSelectionItem implements Serializable
{
    private String id;
    private String name;
    private String image;
    private String lat;
    private String lon;
    private String dlat;
    private String don;
    private String distance;
    private String gender;

    /**
     * lat, lon, dlat, don and distance arrive as strings and are never parsed, so no numeric range
     * is enforced and distance is not computed from the other fields here.
     */
    public CreateReferanceSelectionItem(String _id, String _name, String _image, String _lat, String _lon, String _dlat, String _don, String _distance, String _gender)
    {
        this.id = _id;
        this.name = _name;
        this.image = _image;
        this.lat = _lat;
        this.lon = _lon;
        this.dlat = _dlat;
        this.don = _don;
        this.distance = _distance;
        this.gender = _gender;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getImage()
    {
        return image;
    }

    public String getLat()
    {
        return lat;
    }

    public String getLon()
    {
        return lon;
    }

    public String getDlat()
    {
        return dlat;
    }

    public String getDon()
    {
        return don;
    }

    public String getDistance()
    {
        return distance;
    }

    public String getGender()
    {
        return gender;
    }
}
