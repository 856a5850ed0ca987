/*
 * Drives the logged-in home screen through AppHost and checks it against what the app renders and
 * what the server records. The first test reads the tile grid, the image slider, the version label
 * and the unread badge. It then writes a new push token into the app's shared preferences and
 * shows that the token reaches the server only after the home screen shows again. A second login
 * confirms that tile flags are worked out again for each user. The other test opens the slider's
 * current item in the web view screen and closes it back to the main screen.
 */
package hk.com.evvabex.ecwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: the slider, the tile grid with the user's *Control flags, the version, the unread badge, the push token; a slider item's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * 98100001 has leave, phonebook and e-claim hidden and e-enrolment off, and three notifications.
     * Then 91234567, with nothing hidden, gets every tile: the flags do not stay from the user before.
     */
    @Test
    public void homeShowsSliderTilesVersionAndBadge_andSendsAChangedPushToken() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("98100001", "Passw0rd8");
        assertEquals("MainActivity", main.getClass().getSimpleName());
        // The main activity's container is a ViewPager that keeps neighbouring pages attached;
        // shownPage picks the page at the current item, so later lookups search the home tab only.
        View home = HomeSteps.shownPage(main.findViewById(R.id.container));

        // Only the four tiles not hidden by this user's flags remain, in the adapter's order.
        assertEquals(Arrays.asList("News", "Special Offer", "Documents", "Attendance"), tiles(home));
        // The slider widget holds its own ViewPager as first child; the expected count of 2 is the
        // adapter's item count, not the number of attached pages.
        ViewPager slider = (ViewPager) ((ViewGroup) home.findViewById(R.id.homeImageSlider)).getChildAt(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeImageSlider).getVisibility());
        assertEquals("the two home-type (2005) items", 2, slider.getAdapter().getCount());
        assertNotNull("the slider picture from the stand-in", ((ImageView) HomeSteps.shownPage(slider).findViewById(R.id.iv_auto_image_slider)).getDrawable());
        PackageInfo app = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        // The expected label is built from the installed package info, so for versionName 1.2 and
        // versionCode 5 it would be "v1.2(5)", and no version is hard-coded here.
        assertEquals("v" + app.versionName + "(" + app.versionCode + ")", ((TextView) home.findViewById(R.id.home_tab_1_version)).getText().toString());
        TextView badge = main.findViewById(R.id.appbar_right_text);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the user's notification count, three for this user.
        assertEquals("3", badge.getText().toString());

        // No token yet: nothing is sent.
        String tokenPath = "/standin/pushToken/" + HomeSteps.ids("C001", "98100001");
        // With no token record the server answers an error status, which
        // HttpURLConnection.getInputStream raises as FileNotFoundException; a normal answer means
        // a token was sent too early.
        try {
            HomeSteps.get(tokenPath);
            fail("a push token was sent before there was one");
        } catch (FileNotFoundException expected) {
        }
        // The push service hands the app a new token; the next time the home screen shows, it goes to /sns.
        main.getSharedPreferences("my_application", Context.MODE_PRIVATE).edit()
                .putString("my_application_token", "fcm-98100001-new").putBoolean("my_application_token_has_update", true).commit();
        // Opening the notification list and going back makes the home screen show again, which is
        // when the pending token is sent; commit rather than apply writes the preferences before
        // the click runs.
        host.click(main.findViewById(R.id.appbar_right_layout));
        host.current().onBackPressed();
        assertEquals("MainActivity", host.settle().getClass().getSimpleName());
        JSONObject stored = new JSONObject(HomeSteps.get(tokenPath));
        assertEquals("fcm-98100001-new", stored.getString("token"));
        // The stored record also carries the platform as "and".
        assertEquals("and", stored.getString("os"));

        // A fresh AppHost logs in a second user; all eight tiles appearing shows that the first
        // user's hidden flags did not carry over.
        main = new AppHost().login("91234567", "Passw0rd1");
        assertEquals(Arrays.asList("News", "Special Offer", "e-Enrolment", "Documents", "Leave", "Phonebook", "Attendance", "Claims"),
                tiles(HomeSteps.shownPage(main.findViewById(R.id.container))));
    }

    @Test
    public void sliderItemOpensItsPageInAWebView() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("91234567", "Passw0rd1");
        ViewPager slider = (ViewPager) ((ViewGroup) HomeSteps.shownPage(main.findViewById(R.id.container)).findViewById(R.id.homeImageSlider)).getChildAt(0);

        Activity page = host.click(HomeSteps.shownPage(slider));

        assertEquals("GeneralWebViewActivity", page.getClass().getSimpleName());
        String url = shadowOf((WebView) page.findViewById(R.id.webView_main_generalWebViewActivity)).getLastLoadedUrl();
        assertEquals("https://www.staffapp.example:8888/page/N2501?lang=eng", url);
        assertTrue("the stand-in serves the page", HomeSteps.get(url.substring(url.indexOf("/page/"))).contains("<h2>Welcome to the staff app</h2>"));
        assertEquals("MainActivity", host.click(page.findViewById(R.id.button_toolBarClose_generalWebViewActivity)).getClass().getSimpleName());
    }

    /** The tile titles, in order, as the grid's adapter binds them. */
    private static List<String> tiles(View home) {
        RecyclerView grid = home.findViewById(R.id.home_list_container);
        // The cast is unchecked because getAdapter returns a wildcard type; createViewHolder and
        // bindViewHolder need a concrete holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a newly created and bound holder, as RecyclerView would do in
            // layout, so every item is read in adapter order, including any outside the visible
            // area.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.home_item_title)).getText().toString());
        }
        return titles;
    }
}
