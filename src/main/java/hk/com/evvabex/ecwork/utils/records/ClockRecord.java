/*
 * Holds one clock entry as strings on top of Record's four IDs: duty date, in/out flag, device ID
 * and address, major/minor, UUID, shift time, and branch and cms values. The no-argument
 * constructor empties every field through the overriding clear(). The four-argument constructor
 * fills only the IDs. isValid() and getValidInfo() call methods on the fields directly, so those
 * fields must be non-null first.
 */
package hk.com.evvabex.ecwork.utils.records;

public class ClockRecord extends Record {
    /**
     * Single-letter in/out codes exposed as constants; setInOut accepts any string, and nothing in
     * this class compares inOut against them.
     */
    public static final String CLOCKIN = "I";
    public static final String CLOCKOUT = "O";
    private String dutyDate;
    private String deviceID;
    private String deviceAddress;
    private String inOut;
    private String major;
    private String minor;
    private String shiftTime;
    private String uuid;
    private String branchCode;
    private String branchType;
    private String cmsMajor;
    private String cmsMinor;

    /**
     * The parameter order differs from Record's (_id, subscriberID, companyID, userID), so each
     * argument is passed to its matching slot by name. Record's four-argument constructor does not
     * call clear(), so every field declared here stays null until it is set.
     */
    public ClockRecord(String _id, String userID, String companyID, String subscriberID) {
        super(_id, subscriberID, companyID, userID);
    }
    public ClockRecord() {
        super();
        clear();
    }

    public String getValidInfo(){
         // Joins eight fields into one labelled line; for example, an inOut of "I" appears as
         // "InOutTime=I". Branch and cms fields are left out. A null field throws
         // NullPointerException at toString().
         return "DutyDate=" +getDutyDate().toString() + " InOutTime=" +getInOut().toString() +  " DeviceID=" +getDeviceID().toString() + " DeviceAddress=" +getDeviceAddress().toString()  + " Major=" +getMajor().toString()  + " Minor=" +getMinor().toString()  + " UUID=" +getUuid().toString()  + " ShiftTime=" +getShiftTime().toString();
    }

    public boolean isValid() {
        // The result is true only when dutyDate, inOut, deviceID and shiftTime are all non-empty
        // and super.isValid() is false, meaning at least one base ID is empty. Example: all four
        // fields and all four IDs filled gives false; the same record with an empty userID gives
        // true. deviceAddress, major, minor and uuid are not tested.
        boolean isValid = !(getDutyDate().isEmpty()  || getInOut().isEmpty()  || getDeviceID().isEmpty()  || getShiftTime().isEmpty()) ;
        if (isValid){
          isValid = !super.isValid();
        }
        return isValid;
    }
    public void clear(){
        super.clear();
        setDeviceID("");
        setDeviceAddress("");
        setInOut("");
        setMajor("");
        setMinor("");
        setShiftTime("");
        setUuid("");
        setDutyDate("");
        setBranchCode("");
        setBranchType("");
        setCmsMajor("");
        setCmsMinor("");
    }
    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getBranchType() {
        return branchType;
    }

    public void setBranchType(String branchType) {
        this.branchType = branchType;
    }

    public void setCmsMajor(String cmsMajor) {
        this.cmsMajor = cmsMajor;
    }

    public String getCmsMajor() {
        return cmsMajor;
    }

    public void setCmsMinor(String cmsMinor) {
        this.cmsMinor = cmsMinor;
    }

    public String getCmsMinor() {
        return cmsMinor;
    }
    public String getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(String dutyDate) {
        this.dutyDate = dutyDate;
    }
    public String getDeviceID() {
        return deviceID;
    }
    public String getDeviceAddress() {
        return deviceAddress;
    }
    public String getInOut() {
        return inOut;
    }
    public String getMajor() {
        return major;
    }
    public String getMinor() {
        return minor;
    }
    public String getShiftTime() {
        return shiftTime;
    }
    public String getUuid() {
        return uuid;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }
    public void setMajor(String major) {
        this.major = major;
    }
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
    public void setInOut(String inOut) {
        this.inOut = inOut;
    }
    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
