/*
 * Holds one downloadable form entry read from a JSON object; FormsTab3Adapter shows it by its form
 * name and opens it through its attachment URL. The constructor copies only the keys present,
 * leaving missing strings null and missing numbers and flags zero or false. It throws
 * JSONException when a present value can't be read as the requested type. Getters and setters
 * expose each field, but only the constructor can set expiryDate.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FormsTab3Item extends BaseItem {

    public static final String FORMS_TYPE = "6001";

    private String _id;

    /**
     * Taken from "notificationKey", then overwritten by "key" when both are present.
     */
    private String key;
    private String subscriber;
    private String company;
    private String form;
    private String attachURL;
    /**
     * Zero when the JSON has no "order" key.
     */
    private int order;
    private String lastUpdate;
    private String expiryDate;
    private int attachmentSize;
    private boolean unread;

    public FormsTab3Item(JSONObject obj) throws JSONException {
        if (obj.has("_id"))
            this.set_id(obj.getString("_id"));
        if (obj.has("notificationKey"))
            this.setKey(obj.getString("notificationKey"));
        if (obj.has("key"))
            this.setKey(obj.getString("key"));
        if (obj.has("subscriberID"))
            this.setSubscriber(obj.getString("subscriberID"));
        if (obj.has("companyID"))
            this.setCompany(obj.getString("companyID"));
        if (obj.has("form"))
            this.setForm(obj.getString("form"));
        if (obj.has("attachURL"))
            this.setAttachURL(obj.getString("attachURL"));
        // getInt accepts a numeric string such as "3", but text such as "three" throws
        // JSONException and aborts building the item.
        if (obj.has("order"))
            this.setOrder(obj.getInt("order"));
        if (obj.has("lastUpdate"))
            this.setLastUpdate(obj.getString("lastUpdate"));
        if (obj.has("attachmentSize"))
            this.setAttachmentSize(obj.getInt("attachmentSize"));
        if (obj.has("unread"))
            this.setUnread(obj.getBoolean("unread"));
        if (obj.has("expiryDate"))
            this.setExpiryDate(obj.getString("expiryDate"));
    }

    /**
     * Private: expiryDate is fixed at construction and stays null when absent.
     */
    private void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return this.expiryDate;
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

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getAttachURL() {
        return attachURL;
    }

    public void setAttachURL(String attachURL) {
        this.attachURL = attachURL;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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
