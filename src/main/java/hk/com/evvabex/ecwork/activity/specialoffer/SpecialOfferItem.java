/*
 * Holds one news entry's fields, filled from a JSON object on construction, on top of whatever
 * NewsTabBase reads from the same object. Each key is copied only if present, so an absent key
 * leaves its field null rather than empty. SpecialOfferCreateView sorts these items by the base
 * type's getNewsType.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import hk.com.evvabex.ecwork.activity.news.NewsTabBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferItem extends NewsTabBase {
    private String newsTimestamp;
    private String newsSubject;
    private String newsContent;
    private String newsContentURL;
    private String newsContentURLchi;
    private String newsContentURLprc;
    private String newsImageURL;
    private String newsAttachURL;

    /**
     * Throws any JSONException raised by the base constructor or by a getString call. Both callers
     * in this package catch it and skip the entry.
     */
    public SpecialOfferItem(JSONObject json) throws JSONException {
        super(json);

        if (json.has("newsTimestamp"))
            this.setNewsTimestamp(json.getString("newsTimestamp"));
        if (json.has("newsSubject"))
            this.setNewsSubject(json.getString("newsSubject"));
        if (json.has("newsContent"))
            this.setNewsContent(json.getString("newsContent"));
        if (json.has("newsContentURL"))
            this.setNewsContentURL(json.getString("newsContentURL"));
        if (json.has("newsImageURL"))
            this.setNewsImageURL(json.getString("newsImageURL"));
        if (json.has("newsAttachURL"))
            this.setNewsAttachURL(json.getString("newsAttachURL"));
        // The chi and prc variants are read the same way as the main content URL, and none is
        // chosen over another here.
        if (json.has("newsContentURLchi"))
            this.setNewsContentURLchi(json.getString("newsContentURLchi"));
        if (json.has("newsContentURLprc"))
            this.setNewsContentURLprc(json.getString("newsContentURLprc"));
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

    public void setNewsContentURLprc(String newsContentURLprc) {
        this.newsContentURLprc = newsContentURLprc;
    }


    public void setNewsContentURLchi(String newsContentURLchi) {
        this.newsContentURLchi = newsContentURLchi;
    }

    public String getNewsContentURLchi() {
        return newsContentURLchi;
    }

    public String getNewsContentURLprc() {
        return newsContentURLprc;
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
