package hk.com.evvabex.ecwork.activity.phonebook;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One colleague of the company directory, from phonebookByCompany. The screens pass toString()
 * (this item's own Gson form) on and parse it again, so the JSON keys are the field names. Items
 * with _headerId 0 are listed first, under the sticky header _header.
 */
public class PhonebookTab1Item extends BaseItem {
    private String name;
    // The department filter compares it with equals, so it is never null.
    private String department = "";
    private String imageURL;
    private String email1;
    private String email2;
    private String tel3;
    private String tel4;
    private String _header;
    private int _headerId;

    public PhonebookTab1Item(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("name")) this.name = jsonObject.getString("name");
        if (jsonObject.has("department")) this.department = jsonObject.getString("department");
        if (jsonObject.has("imageURL")) this.imageURL = jsonObject.getString("imageURL");
        if (jsonObject.has("email1")) this.email1 = jsonObject.getString("email1");
        if (jsonObject.has("email2")) this.email2 = jsonObject.getString("email2");
        if (jsonObject.has("tel3")) this.tel3 = jsonObject.getString("tel3");
        if (jsonObject.has("tel4")) this.tel4 = jsonObject.getString("tel4");
        if (jsonObject.has("_header")) this._header = jsonObject.getString("_header");
        if (jsonObject.has("_headerId")) this._headerId = jsonObject.getInt("_headerId");
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public String getTel3() {
        return tel3;
    }

    public String getTel4() {
        return tel4;
    }

    public String get_header() {
        return _header;
    }

    public int get_headerId() {
        return _headerId;
    }
}
