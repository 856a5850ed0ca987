/*
 * Holds one leave balance row parsed from the server's JSON, which LeaveTab2Adapter displays. The
 * constructor copies each key that is present into its field, in an order that matters: entitled
 * and taken are set before the balance key is handled, because setBalance derives the balance from
 * those two fields. Missing string keys stay null, order stays 0 and unread stays false.
 */
package hk.com.evvabex.ecwork.activity.leave;

import hk.com.evvabex.ecwork.base.BaseItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveTab2Item extends BaseItem {
    private String _id;
    private String subscriber;
    private String company;
    private String user;
    private String type;
    private String description;
    private int order;
    private String entitled;
    private String taken;
    private String balance;
    private String lastUpdate;
    private boolean unread;

    /**
     * leaveBalance is checked after leaveEntitled and leaveTaken; when it is present, both of
     * those must already be set to numeric strings, or setBalance throws. Moving the balance check
     * earlier would make setBalance read null fields.
     */
    public LeaveTab2Item(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("_id")) {
            this.set_id(jsonObject.getString("_id"));
        }
        if (jsonObject.has("subscriberID")) {
            this.setSubscriber(jsonObject.getString("subscriberID"));
        }
        if (jsonObject.has("companyID")) {
            this.setCompany(jsonObject.getString("companyID"));
        }
        if (jsonObject.has("userID")) {
            this.setUser(jsonObject.getString("userID"));
        }
        if (jsonObject.has("leaveTypeCode")) {
            this.setType(jsonObject.getString("leaveTypeCode"));
        }
        if (jsonObject.has("leaveDescription")) {
            this.setDescription(jsonObject.getString("leaveDescription"));
        }
        if (jsonObject.has("leaveTypeOrder")) {
            // getInt throws JSONException when the value cannot be read as a number, which aborts
            // the whole constructor.
            this.setOrder(jsonObject.getInt("leaveTypeOrder"));
        }
        if (jsonObject.has("leaveEntitled")) {
            this.setEntitled(jsonObject.getString("leaveEntitled"));
        }
        if (jsonObject.has("leaveTaken")) {
            this.setTaken(jsonObject.getString("leaveTaken"));
        }
        if (jsonObject.has("leaveBalance")) {
            this.setBalance(jsonObject.getString("leaveBalance"));
        }
        if (jsonObject.has("lastUpdate")) {
            this.setLastUpdate(jsonObject.getString("lastUpdate"));
        }
        if (jsonObject.has("unread")) {
            this.setUnread(jsonObject.getBoolean("unread"));
        }
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getEntitled() {
        return entitled;
    }

    public void setEntitled(String entitled) {
        this.entitled = entitled;
    }

    public String getTaken() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }

    public String getBalance() {
        return balance;
    }

    // The given value is ignored; the balance is computed as entitled minus taken
    public void setBalance(String balance) {
        // Worked example: entitled "14" and taken "3.5" give 10.5; entitled "10" and taken "3"
        // give 7.0.
        double b = Double.parseDouble(this.entitled.toString()) - Double.parseDouble(this.taken.toString());
        // Formatting with "#.##" and US symbols rounds to two decimals and keeps '.' as the
        // separator, so Double.valueOf parses it in any device locale. The double's string form
        // then yields "10.5" or "7.0", and 10 minus 3.3333 becomes "6.67".
        this.balance = "" + Double.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(b)).doubleValue();
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
