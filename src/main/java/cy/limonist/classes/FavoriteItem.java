/*
 * Serializable, read-only record of one favorite entry: its own id, a product string, and the
 * name, price, image and video strings shown with it.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class FavoriteItem implements Serializable
{
    private String id;
    private String product;
    private String name;
    private String price;
    private String image;
    private String video;

    /**
     * price is stored as text, so formatting and arithmetic are left to callers. id and product
     * are separate values, and neither is derived from the other.
     */
    public FavoriteItem(String _id, String _product,String _name, String _price, String _image,String _video)
    {
        this.id = _id;
        this.product = _product;
        this.name=_name;
        this.price = _price;
        this.image = _image;
        this.video=_video;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPrice()
    {
        return price;
    }

    public String getImage()
    {
        return image;
    }

    public String getProduct()
    {
        return product;
    }

    public String getVideo()
    {
        return video;
    }
}
