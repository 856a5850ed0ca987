/*
 * Gives subclasses a JSON form: toString serialises the object's fields with Gson, and
 * toJSONObject parses that text back, returning null on any failure.
 */
package hk.com.evvabex.ecwork.base;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BaseItem {
    public JSONObject toJSONObject() {
        JSONObject j;
        try {
            j = new JSONObject(this.toString());
        } catch (Exception e) {
            j = null;
        }

        return j;
    }

    public String toString() {
        return new Gson().toJson(this).toString();
    }
}
