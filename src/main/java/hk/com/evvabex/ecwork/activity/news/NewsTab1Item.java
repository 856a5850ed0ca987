/*
 * Holds one news entry of this kind, built from a JSON object on top of the fields NewsTabBase
 * reads. The constructor copies each known key only when it is present. A missing key leaves its
 * String field null, except the three language content fields, which start as empty strings, and
 * newsBgColor, which stays 0. The remaining members are plain accessors; the details activity
 * reads the subject, timestamp, image, attachment and per-language content URLs through them.
 */
package hk.com.evvabex.ecwork.activity.news;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsTab1Item extends NewsTabBase {

    private String newsTimestamp;
    private String newsSubject;
    private String newsContent;
    private String newsContentURL;
    private String newsContentURLchi;
    private String newsContentURLprc;
    private String newsImageURL;
    private String newsAttachURL;
    /**
     * These three start as empty strings, so their getters return "" rather than null when the key
     * is absent.
     */
    private String newsContentEng = "";
    private String newsContentChi = "";
    private String newsContentPrc = "";
    /**
     * Stays 0 when the key is absent.
     */
    private int newsBgColor;

    /**
     * super runs first and reads the shared base fields; any JSONException propagates to the
     * caller, and both callers in the details activity wrap this constructor in try.
     */
    public NewsTab1Item(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // The has checks guard getString and getInt, which throw for absent keys; a key that is
        // present but not convertible still throws.
        if (jsonObject.has("newsTimestamp"))
            setNewsTimestamp(jsonObject.getString("newsTimestamp"));
        if (jsonObject.has("newsSubject"))
            setNewsSubject(jsonObject.getString("newsSubject"));
        if (jsonObject.has("newsContent"))
            setNewsContent(jsonObject.getString("newsContent"));
        if (jsonObject.has("newsContentURL"))
            setNewsContentURL(jsonObject.getString("newsContentURL"));
        if (jsonObject.has("newsContentURLchi"))
            setNewsContentURLchi(jsonObject.getString("newsContentURLchi"));
        if (jsonObject.has("newsContentURLprc"))
            setNewsContentURLprc(jsonObject.getString("newsContentURLprc"));
        if (jsonObject.has("newsImageURL"))
            setNewsImageURL(jsonObject.getString("newsImageURL"));
        if (jsonObject.has("newsAttachURL"))
            setNewsAttachURL(jsonObject.getString("newsAttachURL"));
        // getInt throws JSONException if the value cannot be read as an int, failing the whole
        // constructor.
        if (jsonObject.has("newsBgColor"))
            setNewsBgColor(jsonObject.getInt("newsBgColor"));

        if (jsonObject.has("newsContentEng"))
            setNewsContentEng(jsonObject.getString("newsContentEng"));
        if (jsonObject.has("newsContentChi"))
            setNewsContentChi(jsonObject.getString("newsContentChi"));
        if (jsonObject.has("newsContentPrc"))
            setNewsContentPrc(jsonObject.getString("newsContentPrc"));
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

    /**
     * Unlike the three language variants, this returns null when newsContent was absent from the
     * JSON.
     */
    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContentEng(String newsContentEng) {
        this.newsContentEng = newsContentEng;
    }

    public void setNewsContentChi(String newsContentChi) {
        this.newsContentChi = newsContentChi;
    }

    public void setNewsContentPrc(String newsContentPrc) {
        this.newsContentPrc = newsContentPrc;
    }

    public String getNewsContentEng() {
        return newsContentEng;
    }

    public String getNewsContentChi() {
        return newsContentChi;
    }

    public String getNewsContentPrc() {
        return newsContentPrc;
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

    public String getNewsContentURLchi() {
        return newsContentURLchi;
    }

    public void setNewsContentURLchi(String newsContentURLchi) {
        this.newsContentURLchi = newsContentURLchi;
    }

    public String getNewsContentURLprc() {
        return newsContentURLprc;
    }

    public void setNewsContentURLprc(String newsContentURLprc) {
        this.newsContentURLprc = newsContentURLprc;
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

    public void setNewsBgColor(int newsBgColor) {
        this.newsBgColor = newsBgColor;
    }

    public int getNewsBgColor() {
        return newsBgColor;
    }

}
