/*
 * Holds one form record parsed from a server JSON object: its IDs, notification key, form name,
 * attachment URL, display order, last-update text, attachment size and unread flag. The
 * constructor copies only the keys that are present, so absent ones keep Java defaults (null, 0 or
 * false). A present value of the wrong type throws JSONException for the caller to handle.
 */
package hk.com.evvabex.ecwork.activity.forms;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FormsTab1Item extends BaseItem {
    public static final String FORMS_TYPE = "6001";

    private String _id;
    private String key;
    private String subscriber;
    private String company;
    private String form;
    private String attachURL;
    private int order;
    private String lastUpdate;
    private int attachmentSize;
    private boolean unread;

    public FormsTab1Item(JSONObject json) throws JSONException {

        if (json.has("_id"))
            set_id(json.getString("_id"));

        // Both keys feed the same field; when both are present, "key" is read later and wins, e.g.
        // {"notificationKey":"a","key":"b"} leaves key as "b".
        if (json.has("notificationKey"))
            setKey(json.getString("notificationKey"));

        if (json.has("key"))
            setKey(json.getString("key"));

        if (json.has("subscriberID"))
            setSubscriber(json.getString("subscriberID"));

        if (json.has("companyID"))
            setCompany(json.getString("companyID"));

        if (json.has("form"))
            setForm(json.getString("form"));

        if (json.has("attachURL"))
            setAttachURL(json.getString("attachURL"));

        // getInt accepts numbers and numeric strings, so "3" becomes 3, while other text throws.
        if (json.has("order"))
            setOrder(json.getInt("order"));

        if (json.has("lastUpdate"))
            setLastUpdate(json.getString("lastUpdate"));

        if (json.has("attachmentSize"))
            setAttachmentSize(json.getInt("attachmentSize"));

        // getBoolean also accepts the strings "true" and "false" in any letter case.
        if (json.has("unread"))
            setUnread(json.getBoolean("unread"));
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
