/*
 * Holds one document record as plain fields with getters and setters: an id, a subscriber ID, a
 * last-update value, and a name, an image URL and a document URL, each in three variants (no
 * suffix, Chi and Prc).
 */
package hk.com.evvabex.ecwork.activity.enrollment;

public class Enrollment_Doc {
    /**
     * When Gson fills this object, it maps JSON keys to field names by default, so this field
     * reads the key "_id" as written.
     */
    private String _id;
    /**
     * The unsuffixed, Chi and Prc fields form parallel sets. No getter falls back from one variant
     * to another, so an unset variant is returned as null.
     */
    private String docImageURL;
    private String docImageURLChi;
    private String docImageURLPrc;
    private String docName;
    private String docNameChi;
    private String docNamePrc;
    private String docURL;
    private String docURLChi;
    private String docURLPrc;
    /**
     * Kept as a raw string; nothing in this class parses or checks it.
     */
    private String lastUpdate;
    private String subscriberID;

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

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocImageURL() {
        return docImageURL;
    }

    public void setDocImageURL(String docImageURL) {
        this.docImageURL = docImageURL;
    }

    public String getDocURL() {
        return docURL;
    }

    public void setDocURL(String docURL) {
        this.docURL = docURL;
    }

    public String getDocNameChi() {
        return docNameChi;
    }

    public void setDocNameChi(String docNameChi) {
        this.docNameChi = docNameChi;
    }

    public String getDocImageURLChi() {
        return docImageURLChi;
    }

    public void setDocImageURLChi(String docImageURLChi) {
        this.docImageURLChi = docImageURLChi;
    }

    public String getDocURLChi() {
        return docURLChi;
    }

    public void setDocURLChi(String docURLChi) {
        this.docURLChi = docURLChi;
    }

    public String getDocNamePrc() {
        return docNamePrc;
    }

    public void setDocNamePrc(String docNamePrc) {
        this.docNamePrc = docNamePrc;
    }

    public String getDocImageURLPrc() {
        return docImageURLPrc;
    }

    public void setDocImageURLPrc(String docImageURLPrc) {
        this.docImageURLPrc = docImageURLPrc;
    }

    public String getDocURLPrc() {
        return docURLPrc;
    }

    public void setDocURLPrc(String docURLPrc) {
        this.docURLPrc = docURLPrc;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
