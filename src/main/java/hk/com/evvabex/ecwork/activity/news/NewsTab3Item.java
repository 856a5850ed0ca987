/*
 * Turns one news entry's JSON into fields. The NewsTabBase constructor reads the shared keys
 * first, then this constructor reads the timestamp, subject, content and link keys. An absent key
 * leaves its field null. A key whose value is JSON null is returned by getString as the text
 * "null", which isNotBlank treats as present.
 */
package hk.com.evvabex.ecwork.activity.news;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsTab3Item extends NewsTabBase {
    /**
     * Runs after super(jobj), so a JSONException from the base fields stops construction before
     * any of these fields are set.
     */
    public NewsTab3Item(JSONObject jobj) throws JSONException {
        super(jobj);

        if (jobj.has("newsTimestamp")) {
            setNewsTimestamp(jobj.getString("newsTimestamp"));
        }

        if (jobj.has("newsSubject")) {
            setNewsSubject(jobj.getString("newsSubject"));
        }

        if (jobj.has("newsContent")) {
            setNewsContent(jobj.getString("newsContent"));
        }

        // The details screen checks this link for blankness and for a ".pdf" ending to choose the
        // viewer.
        if (jobj.has("newsContentURL")) {
            setNewsContentURL(jobj.getString("newsContentURL"));
        }

        if (jobj.has("newsImageURL")) {
            setNewsImageURL(jobj.getString("newsImageURL"));
        }

        // The details screen uses this for the download button, the inline attachment view and the
        // downloaded file name.
        if (jobj.has("newsAttachURL")) {
            setNewsAttachURL(jobj.getString("newsAttachURL"));
        }


    }

    /**
     * Kept exactly as received. Unlike lastUpdate in the base class, it is never reformatted.
     */
    private String newsTimestamp;

    public String getNewsTimestamp() {
        return newsTimestamp;
    }

    public void setNewsTimestamp(String newsTimestamp) {
        this.newsTimestamp = newsTimestamp;
    }

    private String newsSubject;

    public String getNewsSubject() {
        return newsSubject;
    }

    public void setNewsSubject(String newsSubject) {
        this.newsSubject = newsSubject;
    }

    private String newsContent;

    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    private String newsContentURL;

    public String getNewsContentURL() {
        return newsContentURL;
    }

    public void setNewsContentURL(String newsContentURL) {
        this.newsContentURL = newsContentURL;
    }

    private String newsImageURL;

    public String getNewsImageURL() {
        return newsImageURL;
    }

    public void setNewsImageURL(String newsImageURL) {
        this.newsImageURL = newsImageURL;
    }

    private String newsAttachURL;

    public String getNewsAttachURL() {
        return newsAttachURL;
    }

    public void setNewsAttachURL(String newsAttachURL) {
        this.newsAttachURL = newsAttachURL;
    }

}
