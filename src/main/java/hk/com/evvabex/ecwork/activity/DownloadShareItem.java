package hk.com.evvabex.ecwork.activity;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A title and a file URL handed to DownlooadShareActivity as JSON in the
 * "my_application_download_share" extra. The JSON constructor reads the field names that
 * toJSONObject() writes, so an item survives the round trip.
 */
public class DownloadShareItem extends BaseItem {
    private String title;
    private String url;

    public DownloadShareItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public DownloadShareItem(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("title")) {
            this.title = jsonObject.getString("title");
        }
        if (jsonObject.has("url")) {
            this.url = jsonObject.getString("url");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
