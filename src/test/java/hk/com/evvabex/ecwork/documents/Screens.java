package hk.com.evvabex.ecwork.documents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.EncryptUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the tests of this package do as a user: the drawer, list rows, outside intents. */
final class Screens {

    private Screens() {
    }

    /**
     * Logs in from the app's start like AppHost.login, waiting for the login screen first: the
     * first start on another platform level takes longer than one settle.
     */
    static Activity loginAfterSlowStart(AppHost host, String phone, String password) throws Exception {
        Activity login = host.launch();
        for (int i = 0; i < 20 && !login.getClass().getSimpleName().equals("LoginActivity2"); i++) {
            login = host.settle();
        }
        ((TextView) login.findViewById(R.id.login_phone_edit)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password_edit)).setText(password);
        return host.click(login.findViewById(R.id.login_button));
    }

    /** Picks a drawer item of the main screen, as a tap on it does. */
    static Activity drawerItem(AppHost host, Activity main, int itemId) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return host.settle();
    }

    /** Taps the row of the list whose texts include text. */
    static Activity tapRow(AppHost host, AbsListView list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.visibleTexts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                return host.settle();
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The visible texts of each row of a list. */
    static List<List<String>> rows(AbsListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppHost.visibleTexts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The shown list views under root (pages of a pager that are not shown are left out). */
    static List<ListView> lists(View root) {
        List<ListView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<ListView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            out.add((ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first visible TextView under root whose text is text. */
    static TextView text(View root, String text) {
        return AppHost.text(root, text);
    }

    /**
     * After a tap that ends in an intent for another app (share, dial, store, contacts), runs the
     * main looper until that intent is started and takes it (the host only starts this app's).
     */
    static Intent outsideIntent() throws Exception {
        Intent next = nextIntent();
        if (next.getComponent() != null) {
            throw new AssertionError("started " + next.getComponent());
        }
        return next;
    }

    /** Runs the main looper until the app starts an activity, and takes its intent. */
    static Intent nextIntent() throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper (background tasks meanwhile go on) until done, for up to 20 s. */
    static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * FileProvider keeps the roots (cache, external files...) it first read in a static map for
     * the process, but each test gets new folders: forget them, as a new process would.
     */
    static void newFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The stand-in's answer to GET path (ids given plain are encrypted as the app does). */
    static String server(String path, String... ids) throws Exception {
        StringBuilder url = new StringBuilder("https://www.staffapp.example:8888/" + path);
        for (String id : ids) {
            url.append('/').append(URLEncoder.encode(EncryptUtil.encrypt(id), "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
