/*
 * Row model built from a single JSON object. The constructor copies each known field only when it
 * is present, so absent fields stay null, 0 or false; the remaining methods are plain accessors.
 * Values are read with getString, getInt and getBoolean, so a present value that cannot be
 * converted throws JSONException out of the constructor, and PayrollCreateView catches it and
 * skips the row.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PayrollTab1Item extends BaseItem{
    private String _id;

    /**
     * Filled from "notificationKey" or "key".
     */
    private String key;
    private String subscriber;
    private String company;
    private String user;
    private String periodFrom;
    private String periodTo;
    private String attachURL;
    private String lastUpdate;
    /**
     * Stays 0 when the field is absent.
     */
    private int attachmentSize;

    private boolean unread;

    public PayrollTab1Item(JSONObject data) throws JSONException {
        // getString returns the text form of non-string values, so a number 42 is stored as "42".
        if (data.has("_id")){set_id(data.getString("_id"));}
        if (data.has("notificationKey")){setKey(data.getString("notificationKey"));}
        // Read after "notificationKey", so "key" wins when both are present. For example,
        // {"notificationKey":"a","key":"b"} gives key "b".
        if (data.has("key")){setKey(data.getString("key"));}
        if (data.has("subscriberID")){setSubscriber(data.getString("subscriberID"));}
        if (data.has("companyID")){setCompany(data.getString("companyID"));}
        if (data.has("userID")){setUser(data.getString("userID"));}
        if (data.has("periodFrom")){setPeriodFrom(data.getString("periodFrom"));}
        if (data.has("periodTo")){setPeriodTo(data.getString("periodTo"));}
        if (data.has("attachURL")){setAttachURL(data.getString("attachURL"));}
        if (data.has("lastUpdate")){setLastUpdate(data.getString("lastUpdate"));}
        // getInt also accepts numeric strings: "2048" gives 2048.
        if (data.has("attachmentSize")){setAttachmentSize(data.getInt("attachmentSize"));}
        // getBoolean also accepts the strings "true" and "false" in any letter case.
        if (data.has("unread")){setUnread(data.getBoolean("unread"));}
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getPeriodFrom() {
        return periodFrom;
    }

    public void setPeriodFrom(String periodFrom) {
        this.periodFrom = periodFrom;
    }

    public String getPeriodTo() {
        return periodTo;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public String getAttachURL() {
        return attachURL;
    }

    public void setAttachURL(String attachURL) {
        this.attachURL = attachURL;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
