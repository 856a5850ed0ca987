/*
 * Holds one row of tax residency data for a user, tied to a subscriberID, companyID and batchID,
 * with a rowNo, the residency, a tinAvailableFlag, the tin itself, and a noTinAvailable option and
 * reason. Every getter shown turns a null field into "", so reads never return null, while setters
 * and the full constructor store values as given. All of these are plain strings, so nothing here
 * enforces that tin or the noTinAvailable fields agree with the flag.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_TaxResidency {
    private String _id;
    private String subscriberID;
    private String companyID;
    private String userID;
    private String batchID;
    /**
     * Kept as a String, so if rows are compared as text, "10" comes before "9" unless a caller
     * converts the value to a number first.
     */
    private String rowNo;
    private String taxResidency;
    /**
     * Stored as free text; its allowed values are not defined or checked here.
     */
    private String tinAvailableFlag;
    private String tin;
    private String noTinAvailableOption;
    private String noTinAvailableReason;

    public String get_id() {
        return _id == null ? "": _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSubscriberID() {
        return subscriberID == null ? "": subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getCompanyID() {
        return companyID == null ? "": companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getUserID() {
        return userID == null ? "": userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRowNo() {
        return this.rowNo == null ? "": rowNo;
    }

    public void setRowNo(String rowNo) {
        this.rowNo = rowNo;
    }

    public String getTaxResidency() {
        return taxResidency == null ? "": taxResidency;
    }

    public void setTaxResidency(String taxResidency) {
        this.taxResidency = taxResidency;
    }

    /**
     * An unset flag reads as "", the same as an explicitly empty one, so callers cannot tell the
     * two apart through this getter.
     */
    public String getTinAvailableFlag() {
        return tinAvailableFlag == null ? "": tinAvailableFlag;
    }

    public void setTinAvailableFlag(String tinAvailableFlag) {
        this.tinAvailableFlag = tinAvailableFlag;
    }

    public String getTin() {
        return tin == null ? "": tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getNoTinAvailableOption() {
        return noTinAvailableOption == null ? "": noTinAvailableOption;
    }

    public void setNoTinAvailableOption(String noTinAvailableOption) {
        this.noTinAvailableOption = noTinAvailableOption;
    }

    public String getNoTinAvailableReason() {
        return noTinAvailableReason == null ? "": noTinAvailableReason;
    }

    public void setNoTinAvailableReason(String noTinAvailableReason) {
        this.noTinAvailableReason = noTinAvailableReason;
    }

    public Enrollment_TaxResidency() {
    }

    /**
     * The argument order must match the eleven parameters exactly; since all are Strings, swapped
     * arguments still compile and land in the wrong fields.
     */
    public Enrollment_TaxResidency(String _id, String subscriberID, String companyID, String userID, String batchID, String rowNo, String taxResidency, String tinAvailableFlag, String tin, String noTinAvailableOption, String noTinAvailableReason) {
        this._id = _id;
        this.subscriberID = subscriberID;
        this.companyID = companyID;
        this.userID = userID;
        this.batchID = batchID;
        this.rowNo = rowNo;
        this.taxResidency = taxResidency;
        this.tinAvailableFlag = tinAvailableFlag;
        this.tin = tin;
        this.noTinAvailableOption = noTinAvailableOption;
        this.noTinAvailableReason = noTinAvailableReason;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null shows as 'null' here even though the matching getter
        // returns "".
        return "Enrollment_Tax_Jurisdiction{" +
                "_id='" + _id + '\'' +
                ", subscriberID='" + subscriberID + '\'' +
                ", companyID='" + companyID + '\'' +
                ", userID='" + userID + '\'' +
                ", batchID='" + batchID + '\'' +
                ", rowNo='" + rowNo + '\'' +
                ", taxResidency='" + taxResidency + '\'' +
                ", tinAvailableFlag='" + tinAvailableFlag + '\'' +
                ", tin='" + tin + '\'' +
                ", noTinAvailableOption='" + noTinAvailableOption + '\'' +
                ", commenceDanoTinAvailableReasonte='" + noTinAvailableReason + '\'' +
                '}';
    }
}
