/*
 * Holds one attendance summary record built from a JSON result object and formats it for display.
 * The constructor copies each present key into a field, so absent strings stay null and absent
 * minute counts stay 0.0. It reads the exception code before the exception summary array, because
 * the summary lookup matches against that code. Minute counts are stored as doubles and shown as
 * zero-padded hours and minutes through formatHHmm. The stored date-time strings are parsed on
 * each getter call and reformatted as a date or a 24-hour time. The exception detail array is kept
 * as received and searched by code when asked.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.graphics.Color;

import hk.com.evvabex.ecwork.base.BaseItem;
import hk.com.evvabex.ecwork.records.ExceptionList;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryTab1Item extends BaseItem{
    private String _id;
    private String strShiftDate, strShiftIn, strShiftOut, strTimeIn, strTimeOut;
    private String strOriTimeIn, strOriTimeOut;
    private String strBranchCode, strCycleID, strExceptionCode, strExceptionDesc;
    private String strAcknowledgeStatus;
    /**
     * Each minute count stays 0.0 when its key is absent, so, for example, an item with no minLate
     * shows "00:00".
     */
    private double dblMinEarly, dblMinLate, dblMinOT, dblMinMidnightOT, dblMinPlanned, dblMinShort, dblMinWorked, dblMinBreak;
    /**
     * Both arrays are kept as the JSONArray objects the constructor received, and
     * jsonArrayExceptionDlt stays null when exception_detail is absent.
     */
    private JSONArray jsonArrayExceptionDlt;
    private JSONArray jsonArrayDlt;
    private String strApproverID, strApproverName;

    /**
     * Keys are copied only when present. getDouble throws JSONException for a value it cannot read
     * as a number, and that exception propagates out of the constructor.
     */
    public EnquiryTab1Item(JSONObject jsonObjectOfResult) throws JSONException {
        if (jsonObjectOfResult.has("_id"))
            this.set_id(jsonObjectOfResult.getString("_id"));
        if (jsonObjectOfResult.has("shiftDate"))
            this.setStrShiftDate(jsonObjectOfResult.getString("shiftDate"));
        if (jsonObjectOfResult.has("shiftIn"))
            this.setStrShiftIn(jsonObjectOfResult.getString("shiftIn"));
        if (jsonObjectOfResult.has("ShiftOut"))
            this.setStrShiftOut(jsonObjectOfResult.getString("ShiftOut"));
        if (jsonObjectOfResult.has("timeIn"))
            this.setStrTimeIn(jsonObjectOfResult.getString("timeIn"));
        if (jsonObjectOfResult.has("timeOut"))
            this.setStrTimeOut(jsonObjectOfResult.getString("timeOut"));
        if (jsonObjectOfResult.has("oriTimeIn"))
            this.setStrOriTimeIn(jsonObjectOfResult.getString("oriTimeIn"));
        if (jsonObjectOfResult.has("oriTimeOut"))
            this.setStrOriTimeOut(jsonObjectOfResult.getString("oriTimeOut"));
        // The code must be set before the exception_summary lookup below, because that lookup
        // compares each summary entry with getStrExceptionCode(). With the code unset,
        // equals(null) is false for every entry.
        if (jsonObjectOfResult.has("exceptionCode"))
            this.setStrExceptionCode(jsonObjectOfResult.getString("exceptionCode"));
		// The English description of the summary entry matching this item's exception code is kept.
		// An empty array or no match leaves the description unset.
		if (jsonObjectOfResult.has("exception_summary"))
			this.setStrExceptionDesc(jsonObjectOfResult.getJSONArray("exception_summary"));
        if (jsonObjectOfResult.has("cycleID"))
            this.setStrCycleID(jsonObjectOfResult.getString("cycleID"));
        if (jsonObjectOfResult.has("minEarly"))
            this.setDblMinEarly(jsonObjectOfResult.getDouble("minEarly"));
        if (jsonObjectOfResult.has("minLate"))
            this.setDblMinLate(jsonObjectOfResult.getDouble("minLate"));
        if (jsonObjectOfResult.has("minOT"))
            this.setDblMinOT(jsonObjectOfResult.getDouble("minOT"));
        if (jsonObjectOfResult.has("minMidnightOT"))
            this.setDblMinMidnightOT(jsonObjectOfResult.getDouble("minMidnightOT"));
        if (jsonObjectOfResult.has("minShort"))
            this.setDblMinShort(jsonObjectOfResult.getDouble("minShort"));
        if (jsonObjectOfResult.has("minWorked"))
            this.setDblMinWorked(jsonObjectOfResult.getDouble("minWorked"));
        if (jsonObjectOfResult.has("minPlanned"))
            this.setDblMinPlanned(jsonObjectOfResult.getDouble("minPlanned"));
        if (jsonObjectOfResult.has("minBreak"))
            this.setDblMinBreak(jsonObjectOfResult.getDouble("minBreak"));
        if (jsonObjectOfResult.has("branchCode"))
            this.setStrBranchCode(jsonObjectOfResult.getString("branchCode"));

        // Both keys are read as arrays, so a present key whose value is not an array throws
        // JSONException.
        if (jsonObjectOfResult.has("attendance_dtl"))
            this.setJsonArrayDlt(jsonObjectOfResult.getJSONArray("attendance_dtl"));
        if (jsonObjectOfResult.has("exception_detail"))
            this.setJsonArrayExceptionDlt(jsonObjectOfResult.getJSONArray("exception_detail"));
        if (jsonObjectOfResult.has("acknowledgeStatus"))
            this.setStrAcknowledgeStatus(jsonObjectOfResult.getString("acknowledgeStatus"));
    }

    public void setStrAcknowledgeStatus(String strAcknowledgeStatus) {
        this.strAcknowledgeStatus = strAcknowledgeStatus;
    }
    public String getStrAcknowledgeStatus() {
        return strAcknowledgeStatus;
    }

    public void setDblMinBreak(double dblMinBreak) {this.dblMinBreak = dblMinBreak;}
    public double getDblMinBreak() {return dblMinBreak;}

    public void setJsonArrayExceptionDlt(JSONArray jsonArrayExceptionDlt) {
        this.jsonArrayExceptionDlt = jsonArrayExceptionDlt;
    }

    public void setJsonArrayDlt(JSONArray jsonArrayDlt) {
        this.jsonArrayDlt = jsonArrayDlt;
    }

    public void setStrOriTimeIn(String strOriTimeIn) {
        this.strOriTimeIn = strOriTimeIn;
    }

    public void setStrOriTimeOut(String strOriTimeOut) {
        this.strOriTimeOut = strOriTimeOut;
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
    public void setDblMinEarly(double dblMinEarly) {
        this.dblMinEarly = dblMinEarly;
    }
    public void setDblMinLate(double dblMinLate) {
        this.dblMinLate = dblMinLate;
    }
    public void setDblMinOT(double dblMinOT) {
        this.dblMinOT = dblMinOT;
    }
    public void setDblMinPlanned(double dblMinPlanned) {
        this.dblMinPlanned = dblMinPlanned;
    }
    public void setDblMinShort(double dblMinShort) {
        this.dblMinShort = dblMinShort;
    }
    public void setDblMinWorked(double dblMinWorked) {
        this.dblMinWorked = dblMinWorked;
    }
    public void setStrCycleID(String strCycleID) {
        this.strCycleID = strCycleID;
    }
    /**
     * Sets the description directly. The JSONArray overload below finds the description in a
     * summary list, and both write the same field.
     */
    public void setStrExceptionDesc(String strExceptionDesc) {
        this.strExceptionDesc = strExceptionDesc;
    }

    /**
     * Scans entries in order and stops at the first whose exceptionCode equals this item's code.
     * An entry that lacks exceptionCode, or a matching entry that lacks exceptionDescriptionEng,
     * throws inside the try. That ends the scan and prints the stack trace, so later entries are
     * not checked.
     */
    public void setStrExceptionDesc(JSONArray jsonArrayExceptionSummary) {

        try {
            for(int i=0; i< jsonArrayExceptionSummary.length(); i++){
                if(jsonArrayExceptionSummary.getJSONObject(i).getString("exceptionCode").equals(this.getStrExceptionCode())) {
                    this.setStrExceptionDesc(jsonArrayExceptionSummary.getJSONObject(i).getString("exceptionDescriptionEng"));
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setDblMinMidnightOT(double dblMinMidnightOT) {
        this.dblMinMidnightOT = dblMinMidnightOT;
    }
    public void setStrShiftDate(String strShiftDate) {
        this.strShiftDate = strShiftDate;
    }
    public void setStrShiftIn(String strShiftIn) {
        this.strShiftIn = strShiftIn;
    }
    public void setStrShiftOut(String strShiftOut) {
        this.strShiftOut = strShiftOut;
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
    public String getStrBranchCode() {
        return strBranchCode;
    }
    public String getStrOriTimeIn() {
        return strOriTimeIn;
    }
    public String getStrOriTimeOut() {
        return strOriTimeOut;
    }

    public JSONArray getJsonArrayExceptionDlt() {
        return jsonArrayExceptionDlt;
    }

    /**
     * Returns the first exception_detail entry whose exceptionCode equals the argument, or null
     * when none matches. With no exception_detail array, the length call throws a
     * NullPointerException, which the catch absorbs, so the result is also null. The same happens
     * if an entry before the match lacks exceptionCode.
     */
    public JSONObject getJsonObjectExceptionDlt(String exceptionCode) {
        JSONObject jsonObject = null;
        try{
            for(int i=0; i< jsonArrayExceptionDlt.length(); i++){
                if(jsonArrayExceptionDlt.getJSONObject(i).getString("exceptionCode").equals(exceptionCode)) {
                    jsonObject = jsonArrayExceptionDlt.getJSONObject(i);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }
    public JSONArray getJsonArrayDlt() {
        return jsonArrayDlt;
    }

    public double getDblMinEarly() {
        return dblMinEarly;
    }

    public double getDblMinLate() {
        return dblMinLate;
    }

    public double getDblMinOT() {
        return dblMinOT;
    }

    public double getDblMinPlanned() {
        return dblMinPlanned;
    }

    public double getDblMinShort() {
        return dblMinShort;
    }

    public double getDblMinWorked() {
        return dblMinWorked;
    }

    /**
     * Splits the minutes into whole hours and leftover minutes, each truncated toward zero and
     * padded by formatHHmm. For example, 135.7 gives 135.7/60 = 2.26, so 2 hours, and 135.7 % 60 =
     * 15.7, so 15 minutes, which shows as "02:15". Every getStrMin getter below uses the same
     * split.
     */
    public String getStrMinEarly(){
        int iHour = (int)(dblMinEarly/60);
        int iMin = (int)(dblMinEarly%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrMinBreak(){
        int iHour = (int)(dblMinBreak/60);
        int iMin = (int)(dblMinBreak%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrMinLate(){
        int iHour = (int)(dblMinLate/60);
        int iMin = (int)(dblMinLate%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    /**
     * Adds regular and midnight overtime before splitting, so 50 and 40 minutes give 90, shown as
     * "01:30".
     */
    public String getStrMinOTTotal(){
        int iHour = (int)((dblMinOT + dblMinMidnightOT)/60);
        int iMin = (int)((dblMinOT + dblMinMidnightOT)%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrMinOT(){
        int iHour = (int)(dblMinOT /60);
        int iMin = (int)(dblMinOT %60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrMinMidnightOT(){
        int iHour = (int)(dblMinMidnightOT/60);
        int iMin = (int)(dblMinMidnightOT%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public double getDblMinMidnightOT() {
        return dblMinMidnightOT;
    }

    public String getStrMinPlanned(){
        int iHour = (int)(dblMinPlanned/60);
        int iMin = (int)(dblMinPlanned%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrMinShort(){
        int iHour = (int)(dblMinShort/60);
        int iMin = (int)(dblMinShort%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    /**
     * Hours are not capped at 24, so 1500 worked minutes show as "25:00".
     */
    public String getStrMinWorked(){
        int iHour = (int)(dblMinWorked/60);
        int iMin = (int)(dblMinWorked%60);
        return formatHHmm(iHour)+":"+formatHHmm(iMin);
    }

    public String getStrCycleID() {
         return strCycleID;
    }

    /**
     * Looks the description up through ExceptionList by the stored exception code.
     */
    public String getStrExceptionDesc() {
        return ExceptionList.getExceptionDesc(this.getStrExceptionCode());
    }
    /**
     * Same rule as the detail row: empty gives white, "0" gives black, and any other code gives
     * light red. A missing code also gives white.
     */
    public int getColorExceptionDesc() {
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
     * Formats the parsed shift date as yyyy-MM-dd in the default time zone. A null calendar gives
     * the placeholder "--, --- ----".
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
     * Unlike the time-in and time-out getters, the shift in and shift out values are returned as
     * stored, unparsed, and can be null.
     */
    public String getStrShiftIn() {
        return strShiftIn;
    }

    public String getStrShiftOut() {
        return strShiftOut;
    }

    /**
     * Takes the 24-hour HH:mm part of strTimeIn, while getStrDateIn takes the date part of the
     * same value. Both give " - " when StrDateToCalendar returns null.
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
     * Does the same for strTimeOut: this getter gives HH:mm and getStrDateOut gives yyyy-MM-dd,
     * both with a " - " fallback.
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
     * Pads a value below 10 with one leading zero and leaves larger values unchanged, so 7 gives
     * "07", 15 gives "15" and 125 gives "125". The getStrMin getters call it for both the hour
     * part and the minute part.
     */
    public String formatHHmm(int iMinutes){
        String strReturn = "";
        if(iMinutes < 10)
            strReturn = "0"+iMinutes;
        else
            strReturn = "" + iMinutes;
        return strReturn;
    }

    /**
     * Each of these color getters returns 0, which equals Color.TRANSPARENT as an Android color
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
