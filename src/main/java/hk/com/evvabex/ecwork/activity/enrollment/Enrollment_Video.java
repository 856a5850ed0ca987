/*
 * Holds a subscriber's video entries as title and URL pairs in Eng, Chi and Prc variants, with an
 * _id and a lastUpdate stamp. Getters return fields unchanged, so unset values read back as null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

public class Enrollment_Video {
    private String _id;
    private String subscriberID;
    /**
     * A title and its URL are set separately, so one can be present while the other is null.
     */
    private String engVideoTitle;
    /**
     * The URL is kept as a raw string; nothing here checks its form.
     */
    private String engVideoURL;
    /**
     * Each variant pair is independent; a null pair is not filled from another variant.
     */
    private String chiVideoTitle;
    private String chiVideoURL;
    private String prcVideoTitle;
    private String prcVideoURL;
    /**
     * Free text; no date format is enforced.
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

    public String getEngVideoTitle() {
        return engVideoTitle;
    }

    public void setEngVideoTitle(String engVideoTitle) {
        this.engVideoTitle = engVideoTitle;
    }

    public String getEngVideoURL() {
        return engVideoURL;
    }

    public void setEngVideoURL(String engVideoURL) {
        this.engVideoURL = engVideoURL;
    }

    public String getChiVideoTitle() {
        return chiVideoTitle;
    }

    public void setChiVideoTitle(String chiVideoTitle) {
        this.chiVideoTitle = chiVideoTitle;
    }

    public String getChiVideoURL() {
        return chiVideoURL;
    }

    public void setChiVideoURL(String chiVideoURL) {
        this.chiVideoURL = chiVideoURL;
    }

    public String getPrcVideoTitle() {
        return prcVideoTitle;
    }

    public void setPrcVideoTitle(String prcVideoTitle) {
        this.prcVideoTitle = prcVideoTitle;
    }

    public String getPrcVideoURL() {
        return prcVideoURL;
    }

    public void setPrcVideoURL(String prcVideoURL) {
        this.prcVideoURL = prcVideoURL;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
