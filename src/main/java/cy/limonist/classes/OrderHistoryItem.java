/*
 * Serializable, read-only record of an order's id, total, date, title, branch and products
 * strings.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class OrderHistoryItem implements Serializable
{
    private String id;
    private String total;
    private String date;
    private String title;
    private String branch;
    private String products;

    /**
     * Arguments follow field order. products is a single string, not a list, and total is not
     * computed from it; both are stored as given.
     */
    public OrderHistoryItem(String _id, String _total, String _date, String _title, String _branch,String _products)
    {
        this.id = _id;
        this.total = _total;
        this.date = _date;
        this.title = _title;
        this.branch = _branch;
        this.products=_products;
    }

    public String getId()
    {
        return id;
    }

    public String getTotal()
    {
        return total;
    }

    public String getDate()
    {
        return date;
    }

    public String getTitle()
    {
        return title;
    }

    public String getBranch()
    {
        return branch;
    }

    public String getProducts()
    {
        return products;
    }
}
