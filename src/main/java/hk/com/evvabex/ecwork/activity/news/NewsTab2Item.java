/*
 * Holds one news entry of this kind, built from a JSON object on top of the fields NewsTabBase
 * reads. The constructor copies each of its six String keys only when it is present, and any
 * missing key leaves its field null. The adapter reads the subject and content, and the details
 * activity reads the content and attachment URLs.
 */
package hk.com.evvabex.ecwork.activity.news;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsTab2Item extends NewsTabBase {

    private String newsTimestamp;
    private String newsSubject;
    private String newsContent;
    private String newsContentURL;
    private String newsImageURL;
    private String newsAttachURL;

    /**
     * super reads the base fields first; JSONException from either part reaches the caller.
     */
    public NewsTab2Item(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // The has checks stop getString from throwing on absent keys, so a missing key just leaves
        // the field null.
        if (jsonObject.has("newsTimestamp")) {
            setNewsTimestamp(jsonObject.getString("newsTimestamp"));
        }
        if (jsonObject.has("newsSubject")) {
            setNewsSubject(jsonObject.getString("newsSubject"));
        }
        if (jsonObject.has("newsContent")) {
            setNewsContent(jsonObject.getString("newsContent"));
        }
        if (jsonObject.has("newsContentURL")) {
            setNewsContentURL(jsonObject.getString("newsContentURL"));
        }
        if (jsonObject.has("newsImageURL")) {
            setNewsImageURL(jsonObject.getString("newsImageURL"));
        }
        if (jsonObject.has("newsAttachURL")) {
            setNewsAttachURL(jsonObject.getString("newsAttachURL"));
        }
    }

    public String getNewsTimestamp() {
        return newsTimestamp;
    }

    public void setNewsTimestamp(String newsTimestamp) {
        this.newsTimestamp = newsTimestamp;
    }

    public String getNewsSubject() {
        return newsSubject;
    }

    public void setNewsSubject(String newsSubject) {
        this.newsSubject = newsSubject;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public String getNewsContentURL() {
        return newsContentURL;
    }

    public void setNewsContentURL(String newsContentURL) {
        this.newsContentURL = newsContentURL;
    }

    public String getNewsImageURL() {
        return newsImageURL;
    }

    public void setNewsImageURL(String newsImageURL) {
        this.newsImageURL = newsImageURL;
    }

    public String getNewsAttachURL() {
        return newsAttachURL;
    }

    public void setNewsAttachURL(String newsAttachURL) {
        this.newsAttachURL = newsAttachURL;
    }
}
