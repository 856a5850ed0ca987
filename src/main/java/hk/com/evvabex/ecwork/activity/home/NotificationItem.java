/*
 * Holds one notification parsed from an element of the array that refreshContent fetches. A field
 * is filled only when its JSON name is present and otherwise stays null. NotificationAdapter reads
 * the three language variants of subject and content, the type for routing, the key for deletion
 * and lastUpdate as display text.
 */
package hk.com.evvabex.ecwork.activity.home;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines notification item
 */
public class NotificationItem extends BaseItem {

    private String key;
    private String company;
    private String userID;
    /**
     * Compared against fixed codes in NotificationAdapter and NotificationActivity to choose a
     * screen; null matches none of them.
     */
    private String type;
    private String subjecteng;
    private String subjectchi;
    private String subjectprc;
    private String contenteng;
    private String contentchi;
    private String contentprc;
    private String timestamp;


    /**
     * Standard constructor
     */
    public NotificationItem(JSONObject jsonObject) throws JSONException {

        // When both "notificationKey" and "key" are present, "key" wins because it is set second;
        // with neither, the key stays null. A JSONException from getString ends the constructor,
        // and refreshContent then skips that element.
        if (jsonObject.has("notificationKey")) setKey(jsonObject.getString("notificationKey"));
        if (jsonObject.has("key")) setKey(jsonObject.getString("key"));
        if (jsonObject.has("company")) setCompany(jsonObject.getString("company"));
        if (jsonObject.has("userID")) setUserID(jsonObject.getString("userID"));
        if (jsonObject.has("type")){ setType(jsonObject.getString("type"));}
        if (jsonObject.has("subjecteng")){setSubjecteng(jsonObject.getString("subjecteng"));}
        if (jsonObject.has("subjectchi")){setSubjectchi(jsonObject.getString("subjectchi"));}
        if (jsonObject.has("subjectprc")){setSubjectprc(jsonObject.getString("subjectprc"));}
        if (jsonObject.has("contenteng")){setContenteng(jsonObject.getString("contenteng"));}
        if (jsonObject.has("contentchi")){setContentchi(jsonObject.getString("contentchi"));}
        if (jsonObject.has("contentprc")){setContentprc(jsonObject.getString("contentprc"));}
        // The lastUpdate value is kept as the raw string, and NotificationAdapter shows it
        // unchanged.
        if (jsonObject.has("lastUpdate")){setTimestamp(jsonObject.getString("lastUpdate"));}

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubjecteng() {
        return subjecteng;
    }

    public void setSubjecteng(String subjecteng) {
        this.subjecteng = subjecteng;
    }

    public String getSubjectchi() {
        return subjectchi;
    }

    public void setSubjectchi(String subjectchi) {
        this.subjectchi = subjectchi;
    }

    public String getSubjectprc() {
        return subjectprc;
    }

    public void setSubjectprc(String subjectprc) {
        this.subjectprc = subjectprc;
    }

    public String getContenteng() { return contenteng; }

    public void setContenteng(String contenteng) {
        this.contenteng = contenteng;
    }

    public String getContentchi() {
        return contentchi;
    }

    public void setContentchi(String contentchi) {
        this.contentchi = contentchi;
    }

    public String getContentprc() {
        return contentprc;
    }

    public void setContentprc(String contentprc) {
        this.contentprc = contentprc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
