/*
 * Serializable record that packs three entries into one row, each with an id, name, city and image
 * under the f_, s_ and t_ prefixes. The four getters take a position and return the field from the
 * matching group.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class PickFromListItem implements Serializable
{
    private String f_id;
    private String f_name;
    private String f_city;
    private String f_image;

    private String s_id;
    private String s_name;
    private String s_city;
    private String s_image;

    private String t_id;
    private String t_name;
    private String t_city;
    private String t_image;

    public PickFromListItem(String _f_id, String _f_name, String _f_city, String _f_image, String _s_id, String _s_name, String _s_city, String _s_image, String _t_id, String _t_name, String _t_city, String _t_image)
    {
        this.f_id = _f_id;
        this.f_name = _f_name;
        this.f_city = _f_city;
        this.f_image = _f_image;
        this.s_id = _s_id;
        this.s_name = _s_name;
        this.s_city = _s_city;
        this.s_image = _s_image;
        this.t_id = _t_id;
        this.t_name = _t_name;
        this.t_city = _t_city;
        this.t_image = _t_image;
    }

    /**
     * Position 1 selects the f_ group and 2 the s_ group. Any other int, including 0, 3 or a
     * negative value, falls through to the t_ group; for example, getId(7) returns t_id.
     */
    public String getId(int position)
    {
        if(position==1)
        {
            return f_id;
        }
        else if(position==2)
        {
            return s_id;
        }
        else
        {
            return t_id;
        }
    }

    /**
     * Uses the same position mapping as getId, so getName(2) returns s_name and getName(0) returns
     * t_name.
     */
    public String getName(int position)
    {
        if(position==1)
        {
            return f_name;
        }
        else if(position==2)
        {
            return s_name;
        }
        else
        {
            return t_name;
        }
    }

    /**
     * Same mapping again: getCity(1) returns f_city, and every value other than 1 or 2 returns
     * t_city.
     */
    public String getCity(int position)
    {
        if(position==1)
        {
            return f_city;
        }
        else if(position==2)
        {
            return s_city;
        }
        else
        {
            return t_city;
        }
    }

    /**
     * Same mapping as the other three getters. All four must be kept in step if the position
     * scheme changes.
     */
    public String getImage(int position)
    {
        if(position==1)
        {
            return f_image;
        }
        else if(position==2)
        {
            return s_image;
        }
        else
        {
            return t_image;
        }
    }
}
