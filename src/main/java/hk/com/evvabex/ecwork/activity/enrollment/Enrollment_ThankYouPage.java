/*
 * Holds a subscriber's thank-you page content in Eng, Chi and Prc variants, with an _id and a
 * lastUpdate stamp. Getters return fields unchanged, so unset values read back as null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_ThankYouPage {
    private String _id;
    private String subscriberID;
    /**
     * Each variant is independent; nothing here fills a null variant from another one.
     */
    private String thankContentEng;
    private String thankContentChi;
    private String thankContentPrc;
    /**
     * Free text; no date format is parsed or enforced.
     */
    private String lastUpdate;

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

    public String getThankContentEng() {
        return thankContentEng;
    }

    public void setThankContentEng(String thankContentEng) {
        this.thankContentEng = thankContentEng;
    }

    public String getThankContentChi() {
        return thankContentChi;
    }

    public void setThankContentChi(String thankContentChi) {
        this.thankContentChi = thankContentChi;
    }

    public String getThankContentPrc() {
        return thankContentPrc;
    }

    public void setThankContentPrc(String thankContentPrc) {
        this.thankContentPrc = thankContentPrc;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
