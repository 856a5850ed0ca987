/*
 * Holds one attendance record read from a JSON object and turns its stored strings into display
 * text. The constructor copies each key that is present through its setter, so any absent key
 * leaves its field null. seqNo is not among the keys read and stays null until setSeqNo is called.
 * Status keeps only the first character of its JSON value. The shift date and time getters parse
 * the stored strings on every call and return formatted text, with fixed fallback text when there
 * is nothing to parse.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import hk.com.evvabex.ecwork.base.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field holds the raw string taken from the JSON, or null; formatting happens only in the
 * getters.
 */
public class HistoryTab1Item extends BaseItem {

    String notificationKey;
    String _id;
    String divisionCode;
    String seqNo;
    String timeIn;
    String timeOut;
    String remark;
    String approverID;
    String approverRemark;
    String status;
    String lastUpdate;
    String branchCode;
    String shiftDate;

    public HistoryTab1Item(JSONObject obj) throws JSONException {
        // Keys absent from obj are skipped, so their fields keep the default null and plain
        // getters such as getBranchCode return null for them.
        if(obj.has("_id")) set_id(obj.getString("_id"));
        if(obj.has("notificationKey")) setNotificationKey(obj.getString("notificationKey"));
        if(obj.has("timeIn")) setTimeIn(obj.getString("timeIn"));
        if(obj.has("timeOut")) setTimeOut(obj.getString("timeOut"));
        if(obj.has("branchCode")) setBranchCode(obj.getString("branchCode"));
        if(obj.has("divisionCode")) setDivisionCode(obj.getString("divisionCode"));
        if(obj.has("remark")) setRemark(obj.getString("remark"));
        if(obj.has("approverID")) setApproverID(obj.getString("approverID"));
        if(obj.has("approverRemark")) setApproverRemark(obj.getString("approverRemark"));
        // Only the first character is kept, so "ABC" is stored as "A". An empty string makes
        // charAt(0) throw StringIndexOutOfBoundsException, and the constructor fails.
        if(obj.has("status")) setStatus(obj.getString("status").charAt(0));
        if(obj.has("lastUpdate")) setLastUpdate(obj.getString("lastUpdate"));
        if(obj.has("shiftDate")) setShiftDate(obj.getString("shiftDate"));
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public String getShiftDate() {
        // Parsing is left to DataConversionFunctions.StrDateToCalendar; when it returns null, the
        // placeholder below is returned instead of a date.
        Calendar c = DataConversionFunctions.StrDateToCalendar(this.shiftDate);
        if(c!=null){
            // Formats as a four-digit year, two-digit month and two-digit day joined by dashes.
            return ""+(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())).toUpperCase();
        }else
            return "--, --- ----";
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return this._id;
    }

    /**
     * timeOut is read as two parts split on a space, and the part after the first space holds the
     * time. For example, "... 18:05:00" gives "18:05". An empty or missing one gives "00:00".
     */
    public String getTimeOut(){
        // getInstance starts from the current moment. Only hour and minute are replaced, and the
        // HH:mm pattern hides the date and seconds, so the rest of the calendar never reaches the
        // result.
        Calendar c = Calendar.getInstance();
        if (this.timeOut != null && !this.timeOut.isEmpty()){
            // A non-empty value with no space has no index 1 and throws
            // ArrayIndexOutOfBoundsException. A non-numeric hour or minute throws
            // NumberFormatException. Neither is caught here.
            String timeToSplit = this.timeOut.split(" ")[1];
            int firstHour = Integer.parseInt(timeToSplit.split(":")[0] );
            int firstMin  = Integer.parseInt(timeToSplit.split(":")[1] );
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
     * Same parsing as getTimeOut, applied to timeIn: "... 08:30:00" gives "08:30", and a null or
     * empty value gives "00:00".
     */
    public String getTimeIn(){
        Calendar c = Calendar.getInstance();

        if (this.timeIn != null && !this.timeIn.isEmpty()) {
            String timeToSplit = this.timeIn.split(" ")[1];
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

    public String getStatus() {
        return status;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public String getApproverRemark() {
        return approverRemark;
    }

    public String getApproverID() {
        return approverID;
    }



    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public void setApproverRemark(String approverRemark) {
        this.approverRemark = approverRemark;
    }

    /**
     * Stores the character as a one-character String, which getStatus returns. A null argument
     * throws NullPointerException.
     */
    public void setStatus(Character status) {
        this.status = status.toString();
    }

    public void setApproverID(String approverID) {
        this.approverID = approverID;
    }
}
