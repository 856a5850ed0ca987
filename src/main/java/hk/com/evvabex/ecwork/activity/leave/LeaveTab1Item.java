package hk.com.evvabex.ecwork.activity.leave;

import android.content.Context;

import hk.com.evvabex.ecwork.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leave application of the user, from leavestatuses. Dates are "yyyy-MM-dd" (a longer
 * timestamp is cut to its date part); the session is "F", "A" or "P" and the status "P", "A" or
 * "R". Fields missing from the JSON keep their defaults.
 */
public class LeaveTab1Item extends LeaveTabBase {
    private String description;
    private String fromDate;
    private String toDate;
    private String session;
    private String days;
    // Callers compare the status with equalsIgnoreCase, so it is never null.
    private String status = "";
    private boolean unread;

    public LeaveTab1Item(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("leaveDescription")) {
            this.description = jsonObject.getString("leaveDescription");
        }
        if (jsonObject.has("leaveFromDate")) {
            this.fromDate = jsonObject.getString("leaveFromDate");
        }
        if (jsonObject.has("leaveToDate")) {
            this.toDate = jsonObject.getString("leaveToDate");
        }
        if (jsonObject.has("leaveSession")) {
            this.session = jsonObject.getString("leaveSession");
        }
        if (jsonObject.has("leaveDaysCount")) {
            this.days = jsonObject.getString("leaveDaysCount");
        }
        if (jsonObject.has("status")) {
            this.status = jsonObject.getString("status");
        }
        if (jsonObject.has("unread")) {
            this.unread = jsonObject.getBoolean("unread");
        }
    }

    /**
     * True when the calendar day of date lies between the from and to dates, both included. The
     * time of day is ignored. A missing from date matches nothing; a missing to date means a
     * single day.
     */
    public boolean isWithIn(Date date) {
        if (date == null || StringUtils.length(fromDate) < 10) {
            return false;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        String from = fromDate.substring(0, 10);
        String to = StringUtils.length(toDate) < 10 ? from : toDate.substring(0, 10);
        // "yyyy-MM-dd" text sorts in date order.
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    /**
     * For example "1 day (AM)", or "3 day (Full day)", in the app's language. Without a day count
     * only the session is given.
     */
    public String getDescribableSession(Context context) {
        String lang = MyUtils.getLanguage(context);
        String s;
        if ("A".equals(session)) {
            s = MyUtils.getString(context, "am", "", lang);
        } else if ("P".equals(session)) {
            s = MyUtils.getString(context, "pm", "", lang);
        } else {
            s = MyUtils.getString(context, "fullDay", "", lang);
        }
        if (StringUtils.isBlank(days)) {
            return s;
        }
        return days + " " + MyUtils.getString(context, "day", "", lang) + " (" + s + ")";
    }

    /**
     * "from to to", with "to" localised; a single day gives only its date.
     */
    public String getDescribablePeriod(Context context) {
        String lang = MyUtils.getLanguage(context);
        if (StringUtils.isBlank(toDate) || StringUtils.equals(fromDate, toDate)) {
            return fromDate;
        }
        return fromDate + " " + MyUtils.getString(context, "to", "", lang) + " " + toDate;
    }

    public String getDescription() {
        return description;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getStatus() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }
}
