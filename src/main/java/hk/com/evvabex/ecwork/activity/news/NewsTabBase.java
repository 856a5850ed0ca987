/*
 * Holds the fields every news entry shares, read from JSON by the constructor, plus the string
 * codes for the news kinds. Every key is optional: a missing key leaves its field null, or false
 * for unread. getLastUpdate reduces a stored date-and-time text to its date, and the details
 * screens pass one of the kind codes to makeActivityLog.
 */
package hk.com.evvabex.ecwork.activity.news;

import hk.com.evvabex.ecwork.base.BaseItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsTabBase extends BaseItem {
    /**
     * A value under "unread" that org.json cannot read as a boolean makes this constructor throw
     * JSONException, which also aborts the subclass constructors.
     */
    public NewsTabBase(JSONObject jobj) throws JSONException {

        if (jobj.has("_id")) {
            this.set_id(jobj.getString("_id"));
        }

        if (jobj.has("notificationKey")) {
            this.setNotificationKey(jobj.getString("notificationKey"));
        }

        if (jobj.has("companyID")) {
            this.setCompany(jobj.getString("companyID"));
        }

        if (jobj.has("newsType")) {
            this.setNewsType(jobj.getString("newsType"));
        }

        if (jobj.has("lastUpdate")) {
            this.setLastUpdate(jobj.getString("lastUpdate"));
        }

        if (jobj.has("unread")) {
            this.setUnread(jobj.getBoolean("unread"));
        }

    }

    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    private String notificationKey;

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    private String newsType;

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    /**
     * Stored raw; only the getter reformats it.
     */
    private String lastUpdate;

    // Returns only the date part; falls back to the raw value if it can't be parsed
    public String getLastUpdate() {
        // Both formatters are created on each call, so no SimpleDateFormat instance is shared
        // between callers.
        SimpleDateFormat outputDf = new SimpleDateFormat("yyyy-MM-dd");
        // A date with no time part does not match this pattern, throws ParseException, and comes
        // back unchanged. Text after the seconds is ignored by parse(String).
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        if (lastUpdate == null) {
            return lastUpdate;
        }
        try {
            Date d = dateFormat.parse(lastUpdate);
            return outputDf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return lastUpdate;
        }
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * False when the key is absent.
     */
    private boolean unread;

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * The kind codes are kept as strings, and each static getter returns its constant unchanged.
     */
    public static final String HOME_TYPE = "2005";
    public static String getHomeType() {
        return HOME_TYPE;
    }

    public static final String MY_RESOURCES_TYPE = "2002";
    public static String getMyResourcesType() {
        return MY_RESOURCES_TYPE;
    }

    public static final String MY_NEWS_TYPE = "2001";
    public static String getMyNewsType() {
        return MY_NEWS_TYPE;
    }

    /**
     * The tab 3 details screen logs with this code, and the tab 4 screen uses SPECIAL_OFFER_TYPE.
     */
    public static final String PENSION_HEALTH_TYPE = "2003";
    public static String getPensionHealthType() {
        return PENSION_HEALTH_TYPE;
    }

    public static final String SPECIAL_OFFER_TYPE = "2004";
    public static String getSpecialOfferType() {
        return SPECIAL_OFFER_TYPE;
    }

    public static final String ATTDC_RQST_BY_EMPLOYEE = "8003";

}
