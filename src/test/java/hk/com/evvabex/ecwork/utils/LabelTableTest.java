/*
 * Checks the label table end to end under Robolectric. Two LanguagesItem rows built from JSON go
 * in through DBHelper.insert. DBHelper.getString is then read with an explicit language code, and
 * MyUtils.getString with the code saved in shared preferences. The assertions fix the lookup
 * rules: a null language reads the eng value, an unknown label returns the caller's default, and a
 * known label lacking the asked language returns null rather than that default.
 */
package hk.com.evvabex.ecwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hk.com.evvabex.ecwork.activity.LanguagesItem;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The downloaded label table: stored by DBHelper.insert, read back per language. */
@RunWith(RobolectricTestRunner.class)
public class LabelTableTest {

    @Test
    public void labelsAreStoredAndReadPerLanguageWithDefaultForMissingOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The second row carries only an eng key, which the last DBHelper assertion relies on.
        DBHelper.insert(context, Arrays.asList(
                new LanguagesItem(new JSONObject("{\"label\":\"loginFailure\",\"eng\":\"Login failed\",\"chi\":\"登入失敗\",\"prc\":\"登录失败\"}")),
                new LanguagesItem(new JSONObject("{\"label\":\"engOnly\",\"eng\":\"Only English\"}"))));

        assertEquals("Login failed", DBHelper.getString(context, "loginFailure", "x", "eng"));
        assertEquals("登入失敗", DBHelper.getString(context, "loginFailure", "x", "chi"));
        assertEquals("登录失败", DBHelper.getString(context, "loginFailure", "x", "prc"));
        assertEquals("Login failed", DBHelper.getString(context, "loginFailure", "x", null));
        assertEquals("default", DBHelper.getString(context, "noSuchLabel", "default", "chi"));
        // The label exists, so its missing chi value comes back as null and the default is not
        // used.
        assertNull(DBHelper.getString(context, "engOnly", "default", "chi"));

        // Screens read through MyUtils, in the language the user picked.
        context.getSharedPreferences("my_application", Context.MODE_PRIVATE).edit()
                .putString("my_application_selected_language", "prc").commit();
        // MyUtils.getString takes no language argument and reads the prc code from preferences, so
        // the commit() above must run first.
        assertEquals("登录失败", MyUtils.getString(context, "loginFailure", "x"));
        assertEquals("fallback", MyUtils.getString(context, "noSuchLabel", "fallback"));
    }
}
