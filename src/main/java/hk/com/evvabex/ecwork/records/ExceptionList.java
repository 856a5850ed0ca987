/*
 * Caches exception-code descriptions in three languages from a JSON array and looks one up in the
 * app's current language. setExceptionDesc must run first: it marks the cache active, keeps the
 * context and rebuilds three maps keyed by exceptionCode. Until then getExceptionDesc returns
 * null. The language is read again on every lookup, so a language change takes effect without
 * reloading.
 */
package hk.com.evvabex.ecwork.records;

import android.content.Context;

import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ExceptionList {
    /**
     * A code with no description in a given language is missing from that language's map only.
     */
    static Map<String, String> prcDesc;
    static Map<String, String> engDesc;
    static Map<String, String> chiDesc;
    private static String selectedLanguage;
    private static boolean isActive;
    /**
     * The context from the last setExceptionDesc call, kept for later language lookups.
     */
    private static Context context;

    public static void setExceptionDesc(Context context, JSONArray exceptionObjs) {
        // Set before parsing, so lookups still use whatever the maps hold if parsing stops early.
        isActive=true;
        ExceptionList.context = context;
        engDesc = new HashMap<String, String>();
        chiDesc = new HashMap<String, String>();
        prcDesc = new HashMap<String, String>();
        try {
            for (int i = 0; i < exceptionObjs.length(); i++) {

                // Rows without exceptionCode are skipped; for a repeated code, the later row
                // overwrites the earlier one.
                if ( exceptionObjs.getJSONObject(i).has("exceptionCode")) {
                    if ( exceptionObjs.getJSONObject(i).has("exceptionDescriptionEng") ) {
                        engDesc.put(exceptionObjs.getJSONObject(i).getString("exceptionCode"), exceptionObjs.getJSONObject(i).getString("exceptionDescriptionEng"));
                    }
                    if ( exceptionObjs.getJSONObject(i).has("exceptionDescriptionChi") ) {
                        chiDesc.put(exceptionObjs.getJSONObject(i).getString("exceptionCode"), exceptionObjs.getJSONObject(i).getString("exceptionDescriptionChi"));
                    }
                    if ( exceptionObjs.getJSONObject(i).has("exceptionDescriptionPrc") ) {
                        prcDesc.put(exceptionObjs.getJSONObject(i).getString("exceptionCode") , exceptionObjs.getJSONObject(i).getString("exceptionDescriptionPrc"));
                    }
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop; rows already read stay in the maps.
            e.printStackTrace();
        }
    }

    public static String getExceptionDesc(String exceptioncode) {
        if (!isActive)  return null;

        selectedLanguage = MyUtils.getLanguage(context);

        // A language other than eng, chi or prc returns null, as does a code missing from the
        // chosen map.
        switch (selectedLanguage) {
            case "eng":
                return engDesc.get(exceptioncode);
            case "chi":
                return chiDesc.get(exceptioncode);
            case "prc":
                return prcDesc.get(exceptioncode);
        }
        return null;
    }
}
