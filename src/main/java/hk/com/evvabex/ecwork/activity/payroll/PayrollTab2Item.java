/*
 * Holds one pay slip entry read from a JSON object. The constructor copies each known key only
 * when it is present, so absent keys leave fields at null, 0 or false. The setters let callers
 * change any field afterwards. PayrollTab2Adapter reads the period, unread flag, attachment URL,
 * key and attachment size from it.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PayrollTab2Item extends BaseItem {

    private String _id;

    private String key;
    private String subscriber;//ID
    private String company;//ID
    private String user;//ID
    private String period;
    private String attachURL;
    private String lastUpdate;
    /**
     * Stays 0 when the JSON has no attachmentSize key.
     */
    private int attachmentSize;
    /**
     * Stays false when the JSON has no unread key, so such entries are drawn as read rows.
     */
    private boolean unread;

    /**
     * Throws JSONException when a present value can't be read as the needed type, such as a
     * non-numeric attachmentSize or a non-boolean unread. In that case no item is built, even
     * though earlier fields were already read.
     */
    public PayrollTab2Item(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("_id"))
            set_id(jsonObject.getString("_id"));
        // Both notificationKey and key fill the same field, and key is read second, so key wins
        // when both are present. Example: an object with notificationKey "a" and key "b" gives
        // getKey() == "b".
        if (jsonObject.has("notificationKey"))
            setKey(jsonObject.getString("notificationKey"));
        if (jsonObject.has("key"))
            setKey(jsonObject.getString("key"));
        if (jsonObject.has("subscriberID"))
            setSubscriber(jsonObject.getString("subscriberID"));
        if (jsonObject.has("companyID"))
            setCompany(jsonObject.getString("companyID"));
        if (jsonObject.has("userID"))
            setUser(jsonObject.getString("userID"));
        if (jsonObject.has("period"))
            setPeriod(jsonObject.getString("period"));
        if (jsonObject.has("attachURL"))
            setAttachURL(jsonObject.getString("attachURL"));
        if (jsonObject.has("lastUpdate"))
            setLastUpdate(jsonObject.getString("lastUpdate"));
        if (jsonObject.has("attachmentSize"))
            setAttachmentSize(jsonObject.getInt("attachmentSize"));
        if (jsonObject.has("unread"))
            setUnread(jsonObject.getBoolean("unread"));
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

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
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
