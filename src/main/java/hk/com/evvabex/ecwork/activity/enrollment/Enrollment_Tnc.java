/*
 * Holds one terms-and-conditions entry for a subscriber: a record _id, a separate tncID, a
 * tncType, and subject, content, attachment and thumbnail text, each in Eng, Chi and Prc variants,
 * plus a lastUpdate string. All getters return their fields unchanged and all setters store what
 * they are given, so unset values read back as null and no field is validated.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_Tnc {     // terms and condition
    private String _id;
    /**
     * Distinct from _id; both are stored and returned separately, and nothing here keeps them in
     * step.
     */
    private String tncID;
    private String subscriberID;
    /**
     * Free text; the set of allowed types is not defined in this class.
     */
    private String tncType;
    private String tncSubjectEng;
    private String tncSubjectChi;
    private String tncSubjectPrc;
    /**
     * Content is kept exactly as given, with no trimming or length limit.
     */
    private String tncContentEng;
    private String tncContentChi;
    private String tncContentPrc;
    /**
     * Attachments and thumbnails are stored as strings only; whether they hold paths, URLs or
     * other references is not fixed here.
     */
    private String tncAttachmentEng;
    private String tncAttachmentChi;
    /**
     * The accessors for this field are named getTncAttachmentPrc and setTncAttachmentPrc, so code
     * that goes by field name and code that goes by accessor name see different spellings.
     */
    private String tncAttachmenPrc;
    private String tncThumbnailEng;
    private String tncThumbnailChi;
    private String tncThumbnailPrc;
    /**
     * A text stamp with no enforced format.
     */
    private String lastUpdate;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTncID() {
        return tncID;
    }

    public void setTncID(String tncID) {
        this.tncID = tncID;
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getTncType() {
        return tncType;
    }

    public void setTncType(String tncType) {
        this.tncType = tncType;
    }

    public String getTncSubjectEng() {
        return tncSubjectEng;
    }

    public void setTncSubjectEng(String tncSubjectEng) {
        this.tncSubjectEng = tncSubjectEng;
    }

    public String getTncSubjectChi() {
        return tncSubjectChi;
    }

    public void setTncSubjectChi(String tncSubjectChi) {
        this.tncSubjectChi = tncSubjectChi;
    }

    public String getTncSubjectPrc() {
        return tncSubjectPrc;
    }

    public void setTncSubjectPrc(String tncSubjectPrc) {
        this.tncSubjectPrc = tncSubjectPrc;
    }

    public String getTncContentEng() {
        return tncContentEng;
    }

    public void setTncContentEng(String tncContentEng) {
        this.tncContentEng = tncContentEng;
    }

    public String getTncContentChi() {
        return tncContentChi;
    }

    public void setTncContentChi(String tncContentChi) {
        this.tncContentChi = tncContentChi;
    }

    public String getTncContentPrc() {
        return tncContentPrc;
    }

    public void setTncContentPrc(String tncContentPrc) {
        this.tncContentPrc = tncContentPrc;
    }

    public String getTncAttachmentEng() {
        return tncAttachmentEng;
    }

    public void setTncAttachmentEng(String tncAttachmentEng) {
        this.tncAttachmentEng = tncAttachmentEng;
    }

    public String getTncAttachmentChi() {
        return tncAttachmentChi;
    }

    public void setTncAttachmentChi(String tncAttachmentChi) {
        this.tncAttachmentChi = tncAttachmentChi;
    }

    public String getTncAttachmentPrc() {
        return tncAttachmenPrc;
    }

    /**
     * Assigns to tncAttachmenPrc, so renaming either the field or the parameter means updating
     * this setter and the getter above together.
     */
    public void setTncAttachmentPrc(String tncAttachmenPrc) {
        this.tncAttachmenPrc = tncAttachmenPrc;
    }

    public String getTncThumbnailEng() {
        return tncThumbnailEng;
    }

    public void setTncThumbnailEng(String tncThumbnailEng) {
        this.tncThumbnailEng = tncThumbnailEng;
    }

    public String getTncThumbnailChi() {
        return tncThumbnailChi;
    }

    public void setTncThumbnailChi(String tncThumbnailChi) {
        this.tncThumbnailChi = tncThumbnailChi;
    }

    public String getTncThumbnailPrc() {
        return tncThumbnailPrc;
    }

    public void setTncThumbnailPrc(String tncThumbnailPrc) {
        this.tncThumbnailPrc = tncThumbnailPrc;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
