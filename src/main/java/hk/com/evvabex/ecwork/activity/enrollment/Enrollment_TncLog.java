/*
 * Records one terms-and-conditions click: who made it (subscriberID, companyID, userID), which
 * tncID was clicked, and when. Getters return fields unchanged, so unset values read back as null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_TncLog {
    private String _id;
    private String subscriberID;
    private String companyID;
    private String userID;
    /**
     * A plain string, with no check that a matching terms entry exists.
     */
    private String tncID;
    /**
     * Stored as text with no date-time format parsed or enforced, so ordering entries by this
     * field compares strings.
     */
    private String tncClickDateTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTncID() {
        return tncID;
    }

    public void setTncID(String tncID) {
        this.tncID = tncID;
    }

    public String getTncClickDateTime() {
        return tncClickDateTime;
    }

    public void setTncClickDateTime(String tncClickDateTime) {
        this.tncClickDateTime = tncClickDateTime;
    }
}
