/*
 * Holds a division code with its description, formats the pair as a label, and finds a division by
 * code in a list.
 */
package hk.com.evvabex.ecwork.utils;

import java.util.List;

public class Division {
    private String _id;
    private String divisionCode;
    private String description;

    /**
     * A null id comes back as an empty string; the constructor never sets it.
     */
    public String get_id() {
        return _id == null ? "" : _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Division(String divisionCode, String description) {
        this.divisionCode = divisionCode;
        this.description = description;
    }

    /**
     * Code "HQ" with description "Head office" gives "HQ - Head office".
     */
    public String toLabel() {
        return divisionCode + " - " + description;
    }

    /**
     * Returns the first element whose code equals the given one. A null list or no match yields a
     * new Division with empty code and description, never null; an element with a null code throws
     * on the equals call.
     */
    public static Division getDivisionFromList(List<Division> list, String divisionCode) {
        if (list != null)
            for (Division x : list) {
                if (x.getDivisionCode().equals(divisionCode))
                    return x;
            }
        return new Division("", "");
    }
}
