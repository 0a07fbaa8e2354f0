/*
 * Serializable, read-only product record of id, name, desc, price, old, image, quantity and video
 * strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class ProductItem implements Serializable
{
    private String id;
    private String name;
    private String desc;
    private String price;
    private String old;
    private String image;
    private String quantity;
    private String video;

    /**
     * price, old and quantity stay as text, so nothing here checks them as numbers or compares
     * price with old. Arguments follow field order.
     */
    public ProductItem(String _id, String _name, String _desc, String _price, String _old, String _image, String _quantity,String _video)
    {
        this.id = _id;
        this.name = _name;
        this.desc = _desc;
        this.price = _price;
        this.old = _old;
        this.image = _image;
        this.quantity=_quantity;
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

    public String getDesc()
    {
        return desc;
    }

    public String getPrice()
    {
        return price;
    }

    public String getOld()
    {
        return old;
    }

    public String getImage()
    {
        return image;
    }

    /**
     * quantity has no setter, so reflecting a different quantity needs a new ProductItem.
     */
    public String getQuantity()
    {
        return quantity;
    }

    public String getVideo()
    {
        return video;
    }
}
