package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app language ("eng", "chi", "prc") as the locale: chi is zh_HK, prc is zh_CN and
 * anything else en, as in ApplyLeaveActivity2.
 */
public class LocaleManager {

    /**
     * For attachBaseContext: applies the saved language. With none saved the context is returned
     * as it is, so the device locale stays (MyUtils.getCurrentLanguage reads its script).
     */
    public static Context setLocale(Context context) {
        String language = context.getSharedPreferences("my_application", Context.MODE_PRIVATE)
                .getString("my_application_selected_language", "");
        if (language == null || language.isEmpty()) {
            return context;
        }
        return updateResources(context, language);
    }

    /**
     * Saves the language; it applies to the screens created from now on.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("my_application", Context.MODE_PRIVATE).edit();
        editor.putString("my_application_selected_language", language);
        editor.commit();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale;
        if ("chi".equals(language)) {
            locale = new Locale("zh", "HK");
        } else if ("prc".equals(language)) {
            locale = new Locale("zh", "CN");
        } else {
            locale = new Locale("en");
        }
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
