/*
 * Holds one pending leave application built from a JSONObject. The constructor copies every key
 * that is present into its field, and the getters only read the fields back, since no method
 * changes them afterwards. A key that is absent leaves its field at the default: null for the
 * strings, "" for fromDate and false for unread.
 */
package hk.com.evvabex.ecwork.activity.leave;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leave application waiting for this user's approval, from leaveapproves. The list passes
 * toString() (this item's own Gson form) to LeaveTab3DetailsActivity, which parses it again, so
 * each field is read from the server's key and then from its own field name; when both are
 * present, the field name wins.
 */
public class LeaveTab3Item extends BaseItem {
    private String key;
    private String subscriber;
    private String company;
    private String user;
    private String application;
    private String userName;
    private String department;
    private String description;
    private String attachURL;
    /**
     * Kept as text; for a numeric JSON value getString returns its text form, so 1.5 becomes
     * "1.5".
     */
    private String days;
    // "F", "A" or "P"
    private String session;
    // LeaveTab3DetailsActivity compares it with equals, so it is never null.
    private String fromDate = "";
    private String toDate;
    private String remark;
    private boolean unread;

    /**
     * Every getString call is guarded by has, so a missing key never throws. JSONException can
     * still come from getBoolean when unread holds a value it cannot read as a boolean, and then
     * no item is built.
     */
    public LeaveTab3Item(JSONObject jsonObject) throws JSONException {
        // The two statements for a field set it in turn, so the second assignment overwrites the
        // first. Example: {"notificationKey":"N1","key":"K1"} gives key "K1", while
        // {"notificationKey":"N1"} alone gives "N1".
        if (jsonObject.has("notificationKey")) this.key = jsonObject.getString("notificationKey");
        if (jsonObject.has("key")) this.key = jsonObject.getString("key");
        if (jsonObject.has("subscriberID")) this.subscriber = jsonObject.getString("subscriberID");
        if (jsonObject.has("subscriber")) this.subscriber = jsonObject.getString("subscriber");
        if (jsonObject.has("companyID")) this.company = jsonObject.getString("companyID");
        if (jsonObject.has("company")) this.company = jsonObject.getString("company");
        if (jsonObject.has("userID")) this.user = jsonObject.getString("userID");
        if (jsonObject.has("user")) this.user = jsonObject.getString("user");
        if (jsonObject.has("applicationID")) this.application = jsonObject.getString("applicationID");
        if (jsonObject.has("application")) this.application = jsonObject.getString("application");
        // userName, department, attachURL and remark each have a single key, which both the server
        // answer and the Gson form use.
        if (jsonObject.has("userName")) this.userName = jsonObject.getString("userName");
        if (jsonObject.has("department")) this.department = jsonObject.getString("department");
        if (jsonObject.has("leaveDescription")) this.description = jsonObject.getString("leaveDescription");
        if (jsonObject.has("description")) this.description = jsonObject.getString("description");
        if (jsonObject.has("attachURL")) this.attachURL = jsonObject.getString("attachURL");
        if (jsonObject.has("leaveDaysCount")) this.days = jsonObject.getString("leaveDaysCount");
        if (jsonObject.has("days")) this.days = jsonObject.getString("days");
        if (jsonObject.has("leaveSession")) this.session = jsonObject.getString("leaveSession");
        if (jsonObject.has("session")) this.session = jsonObject.getString("session");
        // Without either date key, fromDate keeps its "" default, while toDate below stays null.
        if (jsonObject.has("leaveFromDate")) this.fromDate = jsonObject.getString("leaveFromDate");
        if (jsonObject.has("fromDate")) this.fromDate = jsonObject.getString("fromDate");
        if (jsonObject.has("leaveToDate")) this.toDate = jsonObject.getString("leaveToDate");
        if (jsonObject.has("toDate")) this.toDate = jsonObject.getString("toDate");
        if (jsonObject.has("remark")) this.remark = jsonObject.getString("remark");
        if (jsonObject.has("unread")) this.unread = jsonObject.getBoolean("unread");
    }

    /**
     * The getters return the parsed values unchanged, with null where neither key was present.
     */
    public String getKey() {
        return key;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public String getCompany() {
        return company;
    }

    public String getUser() {
        return user;
    }

    public String getApplication() {
        return application;
    }

    public String getUserName() {
        return userName;
    }

    public String getDepartment() {
        return department;
    }

    public String getDescription() {
        return description;
    }

    public String getAttachURL() {
        return attachURL;
    }

    public String getDays() {
        return days;
    }

    public String getSession() {
        return session;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isUnread() {
        return unread;
    }
}
