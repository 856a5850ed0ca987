/*
 * Holds an approval entry as string fields on top of the base record's four IDs, with values set
 * through the setters. Both constructors leave every field, own and inherited, as an empty string.
 * isValid() combines the base ID check with a check of eight of these fields.
 */
package hk.com.evvabex.ecwork.utils.records;

import org.json.JSONObject;

public class ApprovelRecord extends Record {
    String notificationKey;
    String remark;
    String status;
    String timeIn;
    String timeOut;
    String approverRemark;
    String shiftDate;
    String seqNo;
    String branchCode;
    String specialDuty;
    /**
     * super() runs Record's no-argument constructor, whose clear() call reaches this class's
     * override, so all fields start as empty strings.
     */
    public ApprovelRecord(JSONObject jsonObject) {
        super();
    }
    public ApprovelRecord() {
        clear();
    }
    public boolean isValid() {
        // Returns false whenever super.isValid() is true, meaning all four base IDs are filled.
        // Only when some base ID is empty are the eight fields tested, and the result is then true
        // when none of them is empty. shiftDate and specialDuty are never tested. Example: an
        // empty _id with all eight fields filled makes the inner value false, so true is returned.
        // The || chain stops at the first empty field, and a null field that it reaches throws
        // NullPointerException.
        boolean isValid = super.isValid();
        if (!isValid){
            isValid = (getNotificationKey().isEmpty() || getSeqNo().isEmpty() || getTimeIn().isEmpty() || getTimeOut().isEmpty() || getBranchCode().isEmpty()
                    || getRemark().isEmpty()  ||
                    getApproverRemark().isEmpty() || getStatus().isEmpty());
        }
        return !isValid;
    }
    public void clear(){
        // super.clear() resets the four IDs as well, so one call empties the whole record.
        super.clear();
        setNotificationKey("");
        setApproverRemark("");
        setSpecialDuty("");
        setBranchCode("");
        setShiftDate("");
        setTimeOut("");
        setRemark("");
        setStatus("");
        setTimeIn("");
        setSeqNo("");
    }
    public String getShiftDate() {
        return shiftDate;
    }

    public String getApproverRemark() {
        return approverRemark;
    }

    public String getBranchCode() {
        return branchCode;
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

    public String getStatus() {
        return status;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public String getSpecialDuty() {
        return specialDuty;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setSpecialDuty(String specialDuty) {
        this.specialDuty = specialDuty;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApproverRemark(String approverRemark) {
        this.approverRemark = approverRemark;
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
}
