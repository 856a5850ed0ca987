/*
 * Base holder for four string IDs, _id, subscriberID, userID and companyID, which both record
 * subclasses here extend. The subclasses override clear() and isValid() and chain to these
 * versions.
 */
package hk.com.evvabex.ecwork.utils.records;

public class Record {
    private String _id;
    private String subscriberID;
    private String userID;
    private String companyID;

    public Record() {
        // The call dispatches to a subclass's clear() override, which runs before that subclass's
        // constructor body.
        clear();
    }
    public Record(String _id, String subscriberID, String companyID, String userID) {
        // Stores the IDs as given, with no clear() call and no null checks, so a null ID makes
        // isValid() throw.
        set_id(_id);
        setCompanyID(companyID);
        setSubscriberID(subscriberID);
        setUserID(userID);
    }
    public boolean isValid() {
        // True only when all four IDs are non-empty strings.
        return !(get_id().isEmpty() ||
                getCompanyID().isEmpty() ||
                getSubscriberID().isEmpty() ||
                getUserID().isEmpty());
    }
    public void clear(){
        set_id("");
        setCompanyID("");
        setSubscriberID("");
        setUserID("");
    }
    public String get_id() {
        return _id;
    }

    public String getCompanyID() {
        return companyID;
    }
    public String getSubscriberID() {
        return subscriberID;
    }
    public String getUserID() {
        return userID;
    }
    public void set_id(String _id) {
       this._id = _id;
    }
    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }
    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
