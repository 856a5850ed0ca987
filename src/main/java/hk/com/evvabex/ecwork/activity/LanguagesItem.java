/*
 * Holds one label's text in three language variants, filled either from a JSON object or from a
 * reference plus a comma-separated list of names; any field not supplied stays null.
 */
package hk.com.evvabex.ecwork.activity;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesItem extends BaseItem {
    private String ref;
    private String english;
    private String traditional;
    private String simplified;

    /**
     * Each key is optional: "label" goes to ref, "eng" to english, "chi" to traditional and "prc"
     * to simplified, and an absent key leaves its field null.
     */
    public LanguagesItem(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("label")) {
            this.setRef(jsonObject.getString("label"));
        }
        if(jsonObject.has("eng")) {
            this.setEnglish(jsonObject.getString("eng"));
        }
        if(jsonObject.has("chi")) {
            this.setTraditional(jsonObject.getString("chi"));
        }
        if(jsonObject.has("prc")) {
            this.setSimplified(jsonObject.getString("prc"));
        }
    }

    /**
     * Both arguments must be non-blank or every field stays null. Parts map by position, e.g.
     * names "Yes,Ja,Oui" gives english "Yes", traditional "Ja" and simplified "Oui"; any part
     * after the third is ignored.
     */
    public LanguagesItem(String ref, String names) {
        if(StringUtils.isNotBlank(ref) && StringUtils.isNotBlank(names)) {
            // String.split drops trailing empty parts, so "Yes,," yields one part and only english
            // is set, while "," yields none; that is why each index is checked against the length.
            String[] list = names.split(",");
            this.ref = ref;
            if(list.length > 0) {this.setEnglish(list[0]);}
            if(list.length > 1) {this.setTraditional(list[1]);}
            if(list.length > 2) {this.setSimplified(list[2]);}
        }
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getTraditional() {
        return traditional;
    }

    public void setTraditional(String traditional) {
        this.traditional = traditional;
    }

    public String getSimplified() {
        return simplified;
    }

    public void setSimplified(String simplified) {
        this.simplified = simplified;
    }

}
