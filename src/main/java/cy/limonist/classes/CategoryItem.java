/*
 * Serializable category record that pairs four string attributes with a list of ProductItem
 * entries.
 */
package cy.limonist.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryItem implements Serializable
{
    private String id;
    private String title;
    private String image;
    private String sub;
    private ArrayList<ProductItem> products;

    public CategoryItem(String _id, String _title, String _image, String _sub, ArrayList<ProductItem> _products)
    {
        this.id = _id;
        this.title = _title;
        this.image = _image;
        this.sub = _sub;
        // The list reference is stored as passed, not copied, so getProducts returns that same
        // list and changes made through either reference are seen by both.
        this.products=_products;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImage()
    {
        return image;
    }

    public String getSub()
    {
        return sub;
    }

    public ArrayList<ProductItem> getProducts()
    {
        return products;
    }
}
