package cy.limonist.classes;

import java.io.Serializable;

/**
 * One flat of an identity number, as
 * get_flat_list_by_identitynumber.php sends it. Serializable, since StaffFinance hands it to
 * StaffFinanceSub in an intent.
 */
public class StaffFinanceItem implements Serializable
{
    /**
     * id has no getter, so it only travels onward through serialization.
     */
    private String id;
    private String flat_name;
    private String contact_name;
    private String detail;

    public StaffFinanceItem(String _id, String _flat_name, String _contact_name, String _detail)
    {
        this.id = _id;
        this.flat_name = _flat_name;
        this.contact_name = _contact_name;
        this.detail = _detail;
    }

    public String getFlat_name()
    {
        return flat_name;
    }

    public String getContact_name()
    {
        return contact_name;
    }

    /**
     * StaffFinanceSub loads this into a WebView as HTML, so it may hold markup.
     */
    public String getDetail()
    {
        return detail;
    }
}
