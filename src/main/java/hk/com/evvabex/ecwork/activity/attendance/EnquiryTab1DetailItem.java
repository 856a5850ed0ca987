/*
 * Holds one attendance detail row built from a JSON result object and turns its stored strings
 * into display text and colors. The constructor copies each key that is present into a field and
 * leaves the others null. The getters then parse the stored shift date and clock-in and clock-out
 * strings through DataConversionFunctions on every call, format them, and fall back to placeholder
 * text when parsing gives null. The exception code drives both a text lookup through ExceptionList
 * and a color.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.graphics.Color;

import hk.com.evvabex.ecwork.base.BaseItem;
import hk.com.evvabex.ecwork.records.ExceptionList;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryTab1DetailItem extends BaseItem{
    private String _id;
    private String strShiftDate, strTimeIn, strTimeOut;
    private String strBranchCode, strSeqNo;
    private String strExceptionCode;

    /**
     * Each key is copied only when it is present, so a missing key leaves its field null and the
     * matching getter later shows its placeholder.
     */
    public EnquiryTab1DetailItem(JSONObject jsonObjectOfResult) throws JSONException {
        if (jsonObjectOfResult.has("_id"))
            this.set_id(jsonObjectOfResult.getString("_id"));
        if (jsonObjectOfResult.has("shiftDate"))
            this.setStrShiftDate(jsonObjectOfResult.getString("shiftDate"));
        if (jsonObjectOfResult.has("timeIn"))
            this.setStrTimeIn(jsonObjectOfResult.getString("timeIn"));
        if (jsonObjectOfResult.has("timeOut"))
            this.setStrTimeOut(jsonObjectOfResult.getString("timeOut"));
        if (jsonObjectOfResult.has("exceptionCode"))
            this.setStrExceptionCode(jsonObjectOfResult.getString("exceptionCode"));

        if (jsonObjectOfResult.has("branchCode"))
            this.setStrBranchCode(jsonObjectOfResult.getString("branchCode"));
        if (jsonObjectOfResult.has("seqNo"))
            this.setStrSeqNo(jsonObjectOfResult.getString("seqNo"));
    }

    public void setStrSeqNo(String strSeqNo) {
        this.strSeqNo = strSeqNo;
    }
    public void setStrExceptionCode(String strExceptionCode) {
        this.strExceptionCode = strExceptionCode;
    }
    public void setStrBranchCode(String strBranchCode) {
        this.strBranchCode = strBranchCode;
    }
    public void set_id(String _id) {
        this._id = _id;
    }
    public void setStrShiftDate(String strShiftDate) {
        this.strShiftDate = strShiftDate;
    }
    public void setStrTimeIn(String strTimeIn) {
        this.strTimeIn = strTimeIn;
    }
    public void setStrTimeOut(String strTimeOut) {
        this.strTimeOut = strTimeOut;
    }

    public String get_id() {
        return _id;
    }
    public String getStrSeqNo() {
        return strSeqNo;
    }
    public String getStrBranchCode() {
        return strBranchCode;
    }
    /**
     * The text comes from ExceptionList by the stored code, which is null when the JSON had no
     * exceptionCode.
     */
    public String getStrExceptionDesc() {
        return ExceptionList.getExceptionDesc(this.getStrExceptionCode());
    }
    /**
     * An empty or missing code gives white, a code of "0" (after trim)
     * gives black, and any other code gives light red.
     */
    public int getColorExceptionDesc() {
        // The trim applies only to the "0" test. For example, " 0 " gives black, while a blank " "
        // passes the emptiness check, trims to an empty string that is not "0", and gives light
        // red.
        if(strExceptionCode != null && !strExceptionCode.isEmpty()) {
            if (strExceptionCode.trim().equals("0")) {
                return Color.parseColor("#000000");
            } else {
                return Color.parseColor("#FF7F7F");
            }
        }
        return Color.WHITE;
    }
    /**
     * The date is parsed and a new formatter is built on each call, and the output uses the
     * default time zone. When StrDateToCalendar returns null, the placeholder "--, --- ----" is
     * shown instead of a yyyy-MM-dd date.
     */
    public String getStrShiftDate() {
        Calendar calendar = DataConversionFunctions.StrDateToCalendar(strShiftDate);
        String strOutputDate;
        if (calendar != null) {
            strOutputDate = "";
            SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("yyyy-MM-dd");
            strOutputDate += dateFormatter.format(calendar.getTime()).toUpperCase();
        } else
            strOutputDate = "--, --- ----";
        return strOutputDate;
    }

    /**
     * Reads the same strTimeIn as getStrDateIn but keeps only the 24-hour clock part, so a quarter
     * past two in the afternoon shows as 14:15. A null calendar gives " - ".
     */
    public String getStrTimeIn() {
        Calendar calendar = DataConversionFunctions.StrDateToCalendar(strTimeIn);
        String strOutputTime;
        if (calendar != null) {
            strOutputTime = "";
            SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("HH:mm");
            strOutputTime += dateFormatter.format(calendar.getTime());
        } else
            strOutputTime = " - ";

        return strOutputTime;
    }
    /**
     * Keeps only the yyyy-MM-dd date part of strTimeIn, so this getter and getStrTimeIn split one
     * stored value into two display fields.
     */
    public String getStrDateIn() {
        Calendar calendar = DataConversionFunctions.StrDateToCalendar(strTimeIn);
        String strOutputTime;
        if (calendar != null) {
            strOutputTime = "";
            SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("yyyy-MM-dd");
            strOutputTime += dateFormatter.format(calendar.getTime());
        } else
            strOutputTime = " - ";

        return strOutputTime;
    }

    /**
     * Gives the same clock-and-date split for strTimeOut as for strTimeIn, and both out getters
     * fall back to " - ".
     */
    public String getStrTimeOut() {
        Calendar calendar = DataConversionFunctions.StrDateToCalendar(strTimeOut);
        String strOutputTime;
        if (calendar != null) {
            strOutputTime = "";
            SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("HH:mm");
            strOutputTime += dateFormatter.format(calendar.getTime());
        } else
            strOutputTime = " - ";

        return strOutputTime;
    }
    public String getStrDateOut() {
        Calendar calendar = DataConversionFunctions.StrDateToCalendar(strTimeOut);
        String strOutputTime;
        if (calendar != null) {
            strOutputTime = "";
            SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("yyyy-MM-dd");
            strOutputTime += dateFormatter.format(calendar.getTime());
        } else
            strOutputTime = " - ";

        return strOutputTime;
    }

    public String getStrExceptionCode() {
        return strExceptionCode;
    }

    /**
     * Each of the four color getters returns 0, which equals Color.TRANSPARENT as an Android color
     * int.
     */
    public int getColorDateIn(){
        return 0;
    }

    public int getColorDateOut(){
        return 0;
    }

    public int getColorTimeIn(){
        return 0;
    }

    public int getColorTimeOut(){
        return 0;
    }
}
