/*
 * Serializable holder for one agenda entry, built once from seven strings and read back through
 * getters. No field can change after construction.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class AgendaItem implements Serializable
{
    private String number;
    private String currend_date;
    private String meetings_control;
    private String day_of_the_week;
    private String selected_date;
    private String hx_color;
    private String activity_id;

    /**
     * Each argument goes into the same-named field without conversion, so the dates, the number
     * and hx_color stay as raw strings and any parsing is left to the caller.
     */
    public AgendaItem(String _number, String _currend_date, String _meetings_control, String _day_of_the_week, String _selected_date, String _hx_color, String _activity_id)
    {
        this.number = _number;
        this.currend_date = _currend_date;
        this.meetings_control = _meetings_control;
        this.day_of_the_week = _day_of_the_week;
        this.selected_date = _selected_date;
        this.hx_color = _hx_color;
        this.activity_id = _activity_id;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * Getter names follow the field spelling, so getCurrend_date is the accessor for currend_date.
     */
    public String getCurrend_date()
    {
        return currend_date;
    }

    public String getMeetings_control()
    {
        return meetings_control;
    }

    public String getDay_of_the_week()
    {
        return day_of_the_week;
    }

    public String getSelected_date()
    {
        return selected_date;
    }

    public String getHx_color()
    {
        return hx_color;
    }

    public String getActivity_id()
    {
        return activity_id;
    }
}
