package hk.com.evvabex.ecwork.eclaim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.activity.eclaim.EClaimApiClient;
import hk.com.evvabex.ecwork.activity.home.HomeRecyclerViewAdapter;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The steps the e-claim tests share: reaching E-claim from the home tile, finding and using views and dialogs. */
final class EClaimSteps {
    private EClaimSteps() {
    }

    /** Logs in from the app's start and taps the home screen's "Claims" tile. */
    static Activity openClaims(AppHost host, String phone, String password) throws Exception {
        host.login(phone, password);
        scrollTilesToEnd(host.topView());
        host.settle();
        View tile = text(host.topView(), "Claims");
        assertNotNull("the home screen shows the Claims tile: " + AppHost.visibleTexts(host.topView()), tile);
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        return host.click(tile);
    }

    /** Scrolls the home screen's tile lists to their last tile, as a user scrolls to reach it. */
    static void scrollTilesToEnd(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof HomeRecyclerViewAdapter) {
            RecyclerView tiles = (RecyclerView) root;
            tiles.scrollToPosition(tiles.getAdapter().getItemCount() - 1);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollTilesToEnd(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** The first visible TextView (or Button) under root whose text is exactly the given one, else null. */
    static TextView text(View root, String text) {
        return AppHost.text(root, text);
    }

    /** Clicks the visible view with that text, or its nearest clickable parent. */
    static Activity tap(AppHost host, View root, String label) throws Exception {
        View view = text(root, label);
        assertNotNull("shown: " + label, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return host.click(view);
    }

    /** Taps the row of a ListView that shows that text, as the list's item click. */
    static Activity tapRow(AppHost host, View root, String label) throws Exception {
        View view = text(root, label);
        assertNotNull("shown: " + label, view);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return host.settle();
    }

    /** The showing dialog, else null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the showing AlertDialog. */
    static String message() {
        Dialog dialog = dialog();
        assertTrue("an alert is showing", dialog instanceof AlertDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the showing AlertDialog. */
    static Activity press(AppHost host, int which) throws Exception {
        ((AlertDialog) dialog()).getButton(which).performClick();
        return host.settle();
    }

    /** The item labels of the showing list dialog. */
    static List<String> items() {
        ListView list = ((AlertDialog) dialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Taps the item with that label in the showing list dialog (without settling). */
    static void choose(String label) {
        ListView list = ((AlertDialog) dialog()).getListView();
        int position = items().indexOf(label);
        assertTrue("the dialog offers " + label, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the date picker of a button, sets the date (month 1-12) and confirms it. */
    static void pickDate(AppHost host, View button, int year, int month, int day) throws Exception {
        host.click(button);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.getDatePicker().updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Runs the main looper's clock forward (delayed posts, animations), then settles. */
    static Activity pause(AppHost host, long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return host.settle();
    }

    /** The user's decided claims in the date range as the server lists them (first page of 20), as JSON. */
    static JSONArray historyOnServer(String companyId, String userId, String from, String to) throws Exception {
        String url = "https://www.service.example:8888/getEClaimHistory/" + String.join("/", Uri.encode(EncryptUtil.encrypt("S001")),
                Uri.encode(EncryptUtil.encrypt(companyId)), Uri.encode(EncryptUtil.encrypt(userId)), from, to) + "?page=0&pageSize=20";
        try (Response response = SSLCertUtils.getHttpClient(RuntimeEnvironment.getApplication()).newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONArray(response.body().string());
        }
    }

    /** The user's pending claims as the server lists them, through the app's own e-claim client. */
    static List<EClaimRecord> pendingOnServer(String companyId, String userId) {
        EClaimApiClient api = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(RuntimeEnvironment.getApplication()))
                .baseUrl("https://www.service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(EClaimApiClient.class);
        return api.getEclaimPending(EncryptUtil.encrypt("S001"), EncryptUtil.encrypt(companyId), EncryptUtil.encrypt(userId)).blockingFirst();
    }
}
