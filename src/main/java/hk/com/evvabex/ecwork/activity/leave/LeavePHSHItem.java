/*
 * Holds one holiday row from the server and tests whether it falls on a given day. The constructor
 * copies each of the five keys that is present and leaves missing ones null. isPHSHIn parses the
 * stored date as day/month/year and compares calendar days, returning false when the date is
 * missing or cannot be parsed.
 */
package hk.com.evvabex.ecwork.activity.leave;

import hk.com.evvabex.ecwork.base.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LeavePHSHItem extends BaseItem {

    private String holidayDate;
    private String holidayType;
    private String holidayDescEng;
    private String holidayDescChi;
    private String holidayDescPrc;

    /**
     * Each key is optional; an absent key leaves its field null rather than raising an error.
     */
    public LeavePHSHItem(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("holidayDate")) {
            this.setHolidayDate(jsonObject.getString("holidayDate"));
        }
        if (jsonObject.has("holidayType")) {
            this.setHolidayType(jsonObject.getString("holidayType"));
        }
        if (jsonObject.has("holidayDescEng")) {
            this.setHolidayDescEng(jsonObject.getString("holidayDescEng"));
        }
        if (jsonObject.has("holidayDescChi")) {
            this.setHolidayDescChi(jsonObject.getString("holidayDescChi"));
        }
        if (jsonObject.has("holidayDescPrc")) {
            this.setHolidayDescPrc(jsonObject.getString("holidayDescPrc"));
        }
    }

    public String getHolidayDate() {
        return holidayDate;
    }

    public void setHolidayDate(String holidayDate) {
        this.holidayDate = holidayDate;
    }

    public String getHolidayType() {
        return holidayType;
    }

    public void setHolidayType(String holidayType) {
        this.holidayType = holidayType;
    }

    public String getHolidayDescEng() {
        return holidayDescEng;
    }

    public void setHolidayDescEng(String holidayDescEng) {
        this.holidayDescEng = holidayDescEng;
    }

    public String getHolidayDescChi() {
        return holidayDescChi;
    }

    public void setHolidayDescChi(String holidayDescChi) {
        this.holidayDescChi = holidayDescChi;
    }

    public String getHolidayDescPrc() {
        return holidayDescPrc;
    }

    public void setHolidayDescPrc(String holidayDescPrc) {
        this.holidayDescPrc = holidayDescPrc;
    }

    /**
     * Returns true when targetDate is on the same calendar day as holidayDate; the time of day is
     * ignored, so any moment on that date matches.
     */
    public boolean isPHSHIn(Date targetDate) {
        // The pattern puts the day first, then the month, then a four-digit year; parsing uses the
        // default time zone and locale, the same frame DateUtils.isSameDay compares in.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date holiday = sdf.parse(this.getHolidayDate());
            if (DateUtils.isSameDay(targetDate, holiday)) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
