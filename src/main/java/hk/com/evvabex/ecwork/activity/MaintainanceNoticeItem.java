/*
 * Copies one JSON object into seven read-only fields: the login flag, plus a title and a content
 * text for each of three language suffixes, Eng, Chi and Prc. There are no setters, so an item
 * stays as the constructor filled it.
 */
package hk.com.evvabex.ecwork.activity;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the getMaintainanceNotice array. A false login flag means login is blocked while
 * the notice is up. Missing keys leave the texts null and the flag false.
 */
public class MaintainanceNoticeItem extends BaseItem {
    /**
     * Read with getBoolean, which also takes the strings "true" and "false". Any other value
     * throws JSONException out of the constructor, and no item is built.
     */
    private boolean maintainLoginFlag;
    /**
     * The six texts are filled independently, so a notice may carry some languages and not others.
     */
    private String noticeTitleEng;
    private String noticeTitleChi;
    private String noticeTitlePrc;
    private String noticeContentEng;
    private String noticeContentChi;
    private String noticeContentPrc;

    /**
     * Every key is checked with has() before it is read, so a partial object still builds. The
     * getters then return null for each language text that was absent.
     */
    public MaintainanceNoticeItem(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("maintainLoginFlag")) {
            this.maintainLoginFlag = jsonObject.getBoolean("maintainLoginFlag");
        }
        if (jsonObject.has("noticeTitleEng")) {
            this.noticeTitleEng = jsonObject.getString("noticeTitleEng");
        }
        if (jsonObject.has("noticeTitleChi")) {
            this.noticeTitleChi = jsonObject.getString("noticeTitleChi");
        }
        if (jsonObject.has("noticeTitlePrc")) {
            this.noticeTitlePrc = jsonObject.getString("noticeTitlePrc");
        }
        // The content values are HTML fragments, shown with loadDataWithBaseURL.
        if (jsonObject.has("noticeContentEng")) {
            this.noticeContentEng = jsonObject.getString("noticeContentEng");
        }
        if (jsonObject.has("noticeContentChi")) {
            this.noticeContentChi = jsonObject.getString("noticeContentChi");
        }
        if (jsonObject.has("noticeContentPrc")) {
            this.noticeContentPrc = jsonObject.getString("noticeContentPrc");
        }
    }

    public boolean getMaintainLoginFlag() {
        return maintainLoginFlag;
    }

    public String getNoticeTitleEng() {
        return noticeTitleEng;
    }

    public String getNoticeTitleChi() {
        return noticeTitleChi;
    }

    public String getNoticeTitlePrc() {
        return noticeTitlePrc;
    }

    public String getNoticeContentEng() {
        return noticeContentEng;
    }

    public String getNoticeContentChi() {
        return noticeContentChi;
    }

    public String getNoticeContentPrc() {
        return noticeContentPrc;
    }
}
