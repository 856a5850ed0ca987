/*
 * Holds one request record built from a JSON object, together with the click listener that the
 * adapter attaches to that row's approval button. The constructor copies each key present in the
 * JSON through its setter and leaves absent ones null; seqNo is not read. There is no status field
 * here, but there are applicationID and userName. The date and time getters parse the stored
 * strings on every call and return formatted text, falling back to fixed placeholders when there
 * is nothing to parse.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.view.View;

import hk.com.evvabex.ecwork.base.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTab1Item extends BaseItem {

    String notificationKey;
    String _id;
    String applicationID;
    String divisionCode;
    String seqNo;
    String timeIn;
    String timeOut;
    String remark;
    String approverID;
    String approverRemark;
    String lastUpdate;
    String branchCode;
    String shiftDate;
    String userName;

    /**
     * Supplied by whoever builds the item, so the handler for a row is decided outside the
     * adapter; RequestTab1Adapter only passes it to the approval button.
     */
    private View.OnClickListener onClickListener;

    /**
     * The listener is stored as given. A null one leaves the approval button with no click handler
     * when the adapter binds the row.
     */
    public RequestTab1Item(JSONObject obj, View.OnClickListener listener) throws JSONException {
        if(obj.has("_id")) set_id(obj.getString("_id"));
        if(obj.has("notificationKey")) setNotificationKey(obj.getString("notificationKey"));
        if(obj.has("applicationID")) setApplicationID(obj.getString("applicationID"));
        if(obj.has("timeIn")) setTimeIn(obj.getString("timeIn"));
        if(obj.has("timeOut")) setTimeOut(obj.getString("timeOut"));
        if(obj.has("branchCode")) setBranchCode(obj.getString("branchCode"));
        if(obj.has("divisionCode")) setDivisionCode(obj.getString("divisionCode"));
        if(obj.has("remark")) setRemark(obj.getString("remark"));
        if(obj.has("approverID")) setApproverID(obj.getString("approverID"));
        if(obj.has("approverRemark")) setApproverRemark(obj.getString("approverRemark"));
        if(obj.has("lastUpdate")) setLastUpdate(obj.getString("lastUpdate"));
        if(obj.has("shiftDate")) setShiftDate(obj.getString("shiftDate"));
        if(obj.has("userName")) setUserName(obj.getString("userName"));

        this.setOnClickListener(listener);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    /**
     * Returns the shift date as year-month-day when DataConversionFunctions.StrDateToCalendar
     * produces a Calendar, and the placeholder otherwise. A null shiftDate is handed to that
     * helper unchanged.
     */
    public String getShiftDate() {
        Calendar c = DataConversionFunctions.StrDateToCalendar(this.shiftDate);
        if(c!=null){
            return ""+(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())).toUpperCase();
        }else
            return "--, --- ----";
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return this._id;
    }

    public void setApproverID(String approverID) {
        this.approverID = approverID;
    }

    public void setApproverRemark(String approverRemark) {
        this.approverRemark = approverRemark;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getApproverID() {
        return approverID;
    }

    public String getApproverRemark() {
        return approverRemark;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    /**
     * Unlike the plain lastUpdate getters in the other item classes, this one parses the value and
     * reformats it. It keeps only the date part in yyyy-MM-dd and returns " - " when no Calendar
     * comes back.
     */
    public String getLastUpdate() {
        Calendar c = DataConversionFunctions.StrDateToCalendar(this.lastUpdate);
        if(c!=null){
            return ""+(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }else
            return " - ";
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getRemark() {
        return remark;
    }

    public String getSeqNo() {
        return seqNo;
    }

    /**
     * Takes the part after the first space and reads hour and minute from it. For example, "...
     * 09:15:00" gives "09:15", and an empty or missing one gives "00:00".
     */
    public String getTimeIn() {
        // The current time is the starting point, but only hour and minute are set and only those
        // are printed, so the date part of now never shows.
        Calendar c = Calendar.getInstance();
        if (this.timeIn != null && !this.timeIn.isEmpty()) {
            // Throws ArrayIndexOutOfBoundsException when the value has no space, and
            // NumberFormatException when the hour or minute is not a plain integer.
            String timeToSplit = this.timeIn.split(" ")[1];
            int firstHour = Integer.parseInt(timeToSplit.split(":")[0]);
            int firstMin = Integer.parseInt(timeToSplit.split(":")[1]);
            // Calendar is lenient by default, so an hour out of range rolls over: "x 25:10" gives
            // "01:10".
            c.set(Calendar.HOUR_OF_DAY, firstHour);
            c.set(Calendar.MINUTE, firstMin);
        }else{
            int firstHour = 0 ;
            int firstMin  = 0 ;
            c.set(Calendar.HOUR_OF_DAY, firstHour);
            c.set(Calendar.MINUTE, firstMin);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(c.getTime());
    }

    /**
     * Mirrors getTimeIn for timeOut: "... 18:00:00" gives "18:00", a null or empty value gives
     * "00:00", and a value without a space throws.
     */
    public String getTimeOut() {
        Calendar c = Calendar.getInstance();
        if (this.timeOut != null && !this.timeOut.isEmpty()) {
            String timeToSplit = this.timeOut.split(" ")[1];
            int firstHour = Integer.parseInt(timeToSplit.split(":")[0]);
            int firstMin = Integer.parseInt(timeToSplit.split(":")[1]);
            c.set(Calendar.HOUR_OF_DAY, firstHour);
            c.set(Calendar.MINUTE, firstMin);
        }else{
            int firstHour = 0 ;
            int firstMin  = 0 ;
            c.set(Calendar.HOUR_OF_DAY, firstHour);
            c.set(Calendar.MINUTE, firstMin);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(c.getTime());
    }

}
