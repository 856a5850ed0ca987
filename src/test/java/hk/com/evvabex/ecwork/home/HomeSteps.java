package hk.com.evvabex.ecwork.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.EncryptUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/** Steps the home-area tests share: the drawer, intents for other apps, and the stand-in's own view of the data. */
public final class HomeSteps {

    private HomeSteps() {
    }

    /** Taps a drawer item of the main screen. */
    static Activity drawer(AppHost host, int itemId) throws Exception {
        NavigationView nav = host.current().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return host.settle();
    }

    /**
     * Runs the main looper until the app asks another app to act (an intent without a component,
     * which AppHost would not start) and takes that intent; null when none comes in time.
     */
    static Intent intentForOtherApp(long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                return shadowOf(app).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The shown text view under root with exactly this text, or null. */
    static TextView text(View root, String text) {
        return AppHost.text(root, text);
    }

    /** The row of a list or grid (the child of the AdapterView or RecyclerView) that shows text. */
    static View row(View root, String text) {
        View view = text(root, text);
        while (view != null && !(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        return view;
    }

    /** Taps the list row that shows text, as a user would. */
    static Activity tapRow(AppHost host, String text) throws Exception {
        View row = row(host.current().getWindow().getDecorView(), text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            return host.settle();
        }
        return host.click(row);
    }

    /** The page of a ViewPager's current item (where it is scrolling to). */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && child.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A horizontal fling to the left on view (a swipe). */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        touch(view, t, t, MotionEvent.ACTION_DOWN, w * 0.8f);
        touch(view, t, t + 10, MotionEvent.ACTION_MOVE, w * 0.6f);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, w * 0.4f);
        touch(view, t, t + 30, MotionEvent.ACTION_UP, w * 0.2f);
    }

    /** Two quick taps on view. */
    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 3f;
        touch(view, t, t, MotionEvent.ACTION_DOWN, x);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, x);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, x);
    }

    private static void touch(View view, long downTime, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The ids path for S001 / company / user as the app sends them. */
    public static String ids(String company, String user) throws Exception {
        return URLEncoder.encode(EncryptUtil.encrypt("S001"), "UTF-8") + "/" + URLEncoder.encode(EncryptUtil.encrypt(company), "UTF-8") + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(user), "UTF-8");
    }

    /** GET on the stand-in, as a JSON array. */
    static JSONArray getArray(String path) throws Exception {
        return new JSONArray(get(path));
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.company.example:8888" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** PUT of a form on the stand-in; gives the answer. */
    public static String put(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.company.example:8888" + path).openConnection();
        try {
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    /** The keys of the user's notifications on the stand-in. */
    static List<String> notificationKeys(String company, String user) throws Exception {
        JSONArray list = getArray("/notificationGetByCompanyAndUserID/" + ids(company, user));
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            keys.add(list.getJSONObject(i).getString("notificationKey"));
        }
        return keys;
    }
}
