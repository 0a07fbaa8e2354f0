/*
 * Serializable record of a project's figures: proj_id, proj_name, several totals,
 * last_payment_date and image, all held as strings. Only total_dept_per_proj can change after
 * construction.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class PaymentSubItem implements Serializable
{
    private String proj_id;
    private String proj_name;
    private String total_dept_per_proj;
    private String total_debit;
    private String total_credit;
    private String total_debt;
    private String last_payment_date;
    private String image;

    /**
     * total_dept_per_proj and total_debt are separate fields with separate parameters. Neither is
     * computed from total_debit and total_credit, so callers must pass each total already worked
     * out.
     */
    public PaymentSubItem(String _proj_id, String _proj_name, String _total_dept_per_proj, String _total_debit, String _total_credit,String _total_debt,String _last_payment_date,String _image)
    {
        this.proj_id = _proj_id;
        this.proj_name = _proj_name;
        this.total_dept_per_proj = _total_dept_per_proj;
        this.total_debit = _total_debit;
        this.total_credit = _total_credit;
        this.total_debt=_total_debt;
        this.last_payment_date=_last_payment_date;
        this.image=_image;
    }

    public String getProj_id() {
        return proj_id;
    }

    public String getProj_name() {
        return proj_name;
    }

    public String getTotal_dept_per_proj() {
        return total_dept_per_proj;
    }

    /**
     * The only setter in the class. It overwrites total_dept_per_proj without touching total_debt
     * or the other totals.
     */
    public void setTotal_dept_per_proj(String total_dept_per_proj) {
        this.total_dept_per_proj = total_dept_per_proj;
    }

    public String getTotal_debit()
    {
        return total_debit;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_debt()
    {
        return total_debt;
    }

    public String getLast_payment_date() {
        return last_payment_date;
    }

    public String getImage() {
        return image;
    }
}
