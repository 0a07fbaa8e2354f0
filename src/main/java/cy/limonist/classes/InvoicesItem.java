/*
 * Serializable invoice record of seven strings. Its only mutable field is date, changed through
 * setDate; the others are fixed at construction.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class InvoicesItem implements Serializable
{
    private String id;
    private String products;
    private String date;
    private String amount;
    private String url;
    private String total;
    private String button;

    /**
     * The constructor takes _amount before _date, while the fields declare date before amount.
     * Callers must follow the parameter order, or the two values are swapped.
     */
    public InvoicesItem(String _id, String _products,String _amount, String _date, String _url,String _total,String _button)
    {
        this.id = _id;
        this.products = _products;
        this.date=_date;
        this.amount = _amount;
        this.url = _url;
        this.total=_total;
        this.button=_button;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String _date) {
        this.date = _date;
    }

    public String getId() {
        return id;
    }

    public String getProducts() {
        return products;
    }

    public String getAmount() {
        return amount;
    }

    public String getUrl() {
        return url;
    }

    public String getTotal() {
        return total;
    }

    public String getButton()
    {
        return button;
    }
}
