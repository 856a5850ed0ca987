/*
 * Holds one payroll document entry parsed from a JSON object; CouponCreateData builds these
 * entries and CouponTabAdapter lists them. Each constructor copies only the keys present in the
 * object and leaves the rest null, zero or false. The two-argument constructor also reads the
 * period bounds, the file name and the acknowledgement flag, and stamps the record type it is
 * given. Getters and setters expose the fields, except that only the constructors can set
 * expiryDate and recordType.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponTabItem extends BaseItem {

    /**
     * Server id; CouponTabAdapter appends it to the path of the acknowledgement PUT.
     */
    private String _id;

    /**
     * Filled from "notificationKey" or "key"; when both are present, "key" wins because it is read
     * second.
     */
    private String key;
    private String subscriber;
    private String company;
    private String user;
    private String period;
    private String attachURL;
    private String lastUpdate;
    private String expiryDate;
    /**
     * Not read from JSON: callers pass one of the type strings in, and CouponTabAdapter switches
     * on this value.
     */
    private String recordType;
    private String periodFrom;
    private String periodTo;
    /**
     * Zero when absent; passed through to PayrollActivity.ViewDetails on a tap.
     */
    private int attachmentSize;
    private boolean unread;
    private String fileName;
    private boolean acknowledgeFlag;

    /**
     * A present key whose value can't be read as the requested type throws JSONException;
     * CouponCreateData catches it and skips that entry.
     */
    public CouponTabItem(JSONObject obj, String recordType) throws JSONException {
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
        if (obj.has("userID"))
            this.setUser(obj.getString("userID"));
        if (obj.has("period"))
            this.setPeriod(obj.getString("period"));
        if (obj.has("attachURL"))
            this.setAttachURL(obj.getString("attachURL"));
        if (obj.has("lastUpdate"))
            this.setLastUpdate(obj.getString("lastUpdate"));
        if (obj.has("attachmentSize"))
            this.setAttachmentSize(obj.getInt("attachmentSize"));
        if (obj.has("unread"))
            this.setUnread(obj.getBoolean("unread"));
        if (obj.has("expiryDate"))
            this.setExpiryDate(obj.getString("expiryDate"));
        if (obj.has("periodFrom"))
            this.setPeriodFrom(obj.getString("periodFrom"));
        if (obj.has("periodTo"))
            this.setPeriodTo(obj.getString("periodTo"));
        if (obj.has("fileName"))
            this.setFileName(obj.getString("fileName"));
        // Read as text and compared with "true" ignoring case, so "TRUE" gives true and "yes" or
        // "1" give false.
        if (obj.has("acknowledgeFlag"))
            this.setAcknowledgeFlag(obj.getString("acknowledgeFlag").toLowerCase().equals("true")?true:false);

        this.setRecordType(recordType);
    }

    /**
     * Reads only the shared subset of keys, so recordType, periodFrom, periodTo, fileName and
     * acknowledgeFlag stay null or false.
     */
    public CouponTabItem(JSONObject obj) throws JSONException {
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
        if (obj.has("userID"))
            this.setUser(obj.getString("userID"));
        if (obj.has("period"))
            this.setPeriod(obj.getString("period"));
        if (obj.has("attachURL"))
            this.setAttachURL(obj.getString("attachURL"));
        if (obj.has("lastUpdate"))
            this.setLastUpdate(obj.getString("lastUpdate"));
        if (obj.has("attachmentSize"))
            this.setAttachmentSize(obj.getInt("attachmentSize"));
        if (obj.has("unread"))
            this.setUnread(obj.getBoolean("unread"));
        if (obj.has("expiryDate"))
            this.setExpiryDate(obj.getString("expiryDate"));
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

    /**
     * Private: expiryDate is fixed at construction and stays null when the JSON lacks it.
     */
    private void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * Private: only the two-argument constructor sets the record type.
     */
    private void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordType() {
        return this.recordType;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isAcknowledgeFlag() {
        return acknowledgeFlag;
    }

    public void setAcknowledgeFlag(boolean acknowledgeFlag) {
        this.acknowledgeFlag = acknowledgeFlag;
    }
}
