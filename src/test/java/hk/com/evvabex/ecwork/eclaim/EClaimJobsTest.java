/*
 * Runs each e-claim job end to end through the app's screens, then checks the result on screen
 * and, through EClaimSteps, on the server: submitting, listing, withdrawing, approving and opening
 * claims. Every test builds its own AppHost and logs in. The bulk-approval test also logs a second
 * host in as the applicant to see the approver's decisions. The private helpers turn gestures into
 * touch events on the real list views, register an outside gallery and read rows through the
 * adapters. The tall-screen tests keep laid out every row that row() searches.
 */
package hk.com.evvabex.ecwork.eclaim;

import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.choose;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.items;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.message;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.openClaims;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.pause;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.pendingOnServer;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.pickDate;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.press;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.tap;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.tapRow;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The e-claim jobs, each from the app's start (log in, the home screen's Claims tile) against the
 * stand-in. Seeded for these jobs (stubs/server/data.json, password Passw0rd12, all in C001 with
 * 91234567 as approver): claim codes and cost centres of C001; 98120001 (a claim of MEAL on
 * 2024-03-15), 98120002 (three pending claims, eight decided ones), 98120003 (two pending claims
 * to withdraw), 98120004 (three claims for 91234567 to decide).
 */
@RunWith(RobolectricTestRunner.class)
public class EClaimJobsTest {
    /**
     * Shared by the seeded claim users; the approver logs in with its own password.
     */
    private static final String PASSWORD = "Passw0rd12";

    /** The hub offers new claim and claim status, and the approval section to an approver. */
    @Test
    public void hubShowsApprovalToAnApprover() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "91234567", "Passw0rd1");
        assertEquals("EClaimActivity", hub.getClass().getSimpleName());
        // Reads every visible text of the top window, so the test passes whatever order the tiles
        // take.
        List<String> texts = AppHost.visibleTexts(host.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("New Claim", "Claim Status", "Claims Approval")));

        // The drawer's Eclaim item opens the same hub.
        host.current().onBackPressed();
        // Back from the hub returns to the main screen, whose drawer holds the Eclaim item.
        NavigationView nav = host.settle().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_eclaim).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_eclaim, 0);
        assertEquals("EClaimActivity", host.settle().getClass().getSimpleName());
    }

    /** The claim types come from the server; a tap opens the form for that type. */
    @Test
    public void claimTypesComeFromTheServer() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120001", PASSWORD);
        Activity types = host.click(hub.findViewById(R.id.eclaim_new_claim_btn));
        List<String> texts = AppHost.visibleTexts(host.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Please select a claim type", "Meals and Entertainment",
                "Local Transport", "Overseas Travel", "Medical", "Stationery")));
        // The absence of "No record" shows that the types loaded from the server instead of the
        // empty state.
        assertFalse(texts.contains("No record"));

        // The rows are looked up from the types screen's decor view, so the tap lands on its list.
        Activity form = tapRow(host, types.getWindow().getDecorView(), "Local Transport");
        assertEquals("EClaimFormActivity", form.getClass().getSimpleName());
        assertNotNull(text(host.topView(), "Local Transport"));
    }

    /**
     * A claim with date, cost centre, currency, amount, rate, detail and one picture; the
     * server knows a claim of that type on that date, the user goes on, and the claim is stored
     * with its picture.
     */
    @Test
    public void submitClaimWithPictureAfterDuplicateWarning() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120001", PASSWORD);
        // Counting first makes the later check relative, so claims already pending do not matter.
        int before = pendingOnServer("C001", "98120001").size();
        host.click(hub.findViewById(R.id.eclaim_new_claim_btn));
        Activity form = tapRow(host, host.topView(), "Meals and Entertainment");

        pickDate(host, form.findViewById(R.id.btn_trans_date), 2024, 3, 15);
        host.click(form.findViewById(R.id.btn_cost_centre));
        // Cost centres are offered as code and name, in this order.
        assertEquals(List.of("HK-OPS - Operations", "HK-SAL - Sales", "HK-FIN - Finance", "HK-IT - Information Technology"), items());
        choose("HK-OPS - Operations");
        host.settle();
        ((EditText) form.findViewById(R.id.et_currency)).setText("HKD");
        ((EditText) form.findViewById(R.id.et_amount)).setText("88.6");
        ((EditText) form.findViewById(R.id.et_exchange_rate)).setText("1");
        ((EditText) form.findViewById(R.id.et_detail)).setText("Lunch with the warehouse team");
        attachPicture(host, form);
        // A drawable on the image view shows the picked file was decoded and kept.
        assertNotNull("the form shows the picture", ((ImageView) form.findViewById(R.id.attachment_image)).getDrawable());

        tap(host, form.getWindow().getDecorView(), "OK");
        // This user already has a claim of this type on this date, so the server warns before
        // storing.
        assertEquals("A claim of this type on this date already exists. Submit anyway?", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your claim has been submitted.", message());
        // The second positive press dismisses the success message and returns to the hub.
        Activity back = press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("EClaimActivity", back.getClass().getSimpleName());

        List<EClaimRecord> pending = pendingOnServer("C001", "98120001");
        assertEquals(before + 1, pending.size());
        // The new claim is expected first in the pending list.
        EClaimRecord claim = pending.get(0);
        // Joining the stored fields gives one string to compare, ending with the status the server
        // gives a new claim.
        assertEquals("2024-03-15 MEAL HK-OPS HKD 88.6 1 Lunch with the warehouse team P1", String.join(" ", claim.getTransDate(),
                claim.getClaimCode(), claim.getDivisionCode(), claim.getCurrency(), claim.getAmount(), claim.getExchangeRate(),
                claim.getDetails(), claim.getStatus()));
        // Fetches the stored picture with the app's own HTTP client, so the request uses the same
        // TLS set-up the app uses for this server.
        try (Response response = SSLCertUtils.getHttpClient(form).newCall(new Request.Builder().url(claim.getAttachmentURL()).build()).execute()) {
            // The file the app wrote to its private imageDir is what it uploaded; equal bytes show
            // the server keeps the picture unchanged.
            byte[] sent = Files.readAllBytes(new File(form.getDir("imageDir", 0), "attach.png").toPath());
            assertEquals(200, response.code());
            assertArrayEquals(sent, response.body().bytes());
        }
    }

    /** The pending tab lists the claims in progress; history pages five at a time for the dates chosen. */
    @Test
    public void pendingAndHistoryTabs() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120002", PASSWORD);
        Activity status = host.click(hub.findViewById(R.id.eclaim_claim_status_btn));
        List<String> texts = AppHost.visibleTexts(host.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Pending", "History", "EC000101", "Waiting for second approval",
                "HKD$ 120.50", "MEAL - Meals and Entertainment", "HK-FIN - Finance", "EC000102", "Waiting for payment")));

        tap(host, status.getWindow().getDecorView(), "History");
        // The history controls sit on the pager page that holds the list, found by climbing from
        // it.
        View page = historyPage(status);
        pickDate(host, page.findViewById(R.id.btn_from), 2024, 1, 1);
        pickDate(host, page.findViewById(R.id.btn_to), 2024, 12, 31);
        host.click(page.findViewById(R.id.btn_search));
        ListView list = page.findViewById(R.id.lv_history);
        // Only five rows come before the footer on the first page, in descending ref. no. order.
        assertEquals(List.of("EC000109", "EC000108", "EC000107", "EC000106", "EC000105"), refNos(list));
        // Builds row 0 fresh from the adapter, so its texts can be read whether or not it is laid
        // out.
        texts = AppHost.visibleTexts(list.getAdapter().getView(0, null, list));
        assertTrue(texts.toString(), texts.containsAll(List.of("Payment approved on 2024-06-05", "Payroll Period: 2024-06", "HKD$ 210.00")));

        loadMore(host, list);
        // The next page adds the two remaining claims of the range, giving seven.
        assertEquals(List.of("EC000109", "EC000108", "EC000107", "EC000106", "EC000105", "EC000104", "EC000103"), refNos(list));
        loadMore(host, list);
        // A further load finds nothing more, so the list stays at seven.
        assertEquals(7, refNos(list).size());
    }

    /** Swiping a pending claim withdraws it: gone from the list and from the server. */
    @Test
    public void swipeWithdrawsPendingClaim() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120003", PASSWORD);
        Activity status = host.click(hub.findViewById(R.id.eclaim_claim_status_btn));
        RecyclerView list = status.findViewById(R.id.lv_pending);
        // The adapter's count covers every pending claim, whether laid out or not.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(text(list, "EC000111"));

        swipeLeft(host, list, "EC000111");
        // The withdrawn row leaves the adapter, not only the screen.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(text(list, "EC000111"));
        assertNotNull(text(list, "EC000112"));
        // The server's pending list confirms the withdrawal was sent, leaving only the other
        // claim.
        List<EClaimRecord> left = pendingOnServer("C001", "98120003");
        assertEquals(1, left.size());
        assertEquals("EC000112", left.get(0).getRefNo());
    }

    /**
     * The approver ticks claims, writes a comment on each and approves or rejects them in
     * one go; they leave the list, and the applicant finds them decided in the history tab.
     */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void approveAndRejectInBulk() throws Exception {
        // The tall, narrow screen keeps every approval row laid out, which row() needs because it
        // searches only the list's children.
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "91234567", "Passw0rd1");
        Activity approve = host.click(hub.findViewById(R.id.eclaim_claim_approve_btn));
        RecyclerView list = approve.findViewById(R.id.lv_approve);
        // Ticks set which claims the next bulk action takes; each claim carries its own comment.
        tick(host, list, "EC000121", "Taxi receipt checked");
        tick(host, list, "EC000123", "Conference approved");
        host.click(approve.findViewById(R.id.btn_approve));
        // Waits past two seconds before reading the result message.
        pause(host, 2100);
        assertEquals("The claims have been approved.", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        // Decided claims leave the approver's list.
        assertNull(text(list, "Ref. No. EC000121"));
        assertNull(text(list, "Ref. No. EC000123"));

        // The remaining claim is ticked on its own, so the reject applies to it alone.
        tick(host, list, "EC000122", "Team dinners are not claimable");
        host.click(approve.findViewById(R.id.btn_reject));
        pause(host, 2100);
        assertEquals("The claims have been rejected.", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertNull(text(list, "Ref. No. EC000122"));

        // A second host gives the applicant a separate session, so the approver's work is seen as
        // that user sees it.
        AppHost applicant = new AppHost();
        hub = openClaims(applicant, "98120004", PASSWORD);
        Activity status = applicant.click(hub.findViewById(R.id.eclaim_claim_status_btn));
        // A decided claim no longer shows as pending for the applicant.
        assertNull(text(status.findViewById(R.id.lv_pending), "EC000121"));
        tap(applicant, status.getWindow().getDecorView(), "History");
        View page = historyPage(status);
        pickDate(applicant, page.findViewById(R.id.btn_from), 2024, 8, 1);
        pickDate(applicant, page.findViewById(R.id.btn_to), 2024, 8, 31);
        applicant.click(page.findViewById(R.id.btn_search));
        ListView history = page.findViewById(R.id.lv_history);
        // The three decided claims appear in descending ref. no. order, all within the month
        // picked.
        assertEquals(List.of("EC000123", "EC000122", "EC000121"), refNos(history));
        // Decisions are dated the day they are made, so the expected text uses the test's own
        // date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            texts.addAll(AppHost.visibleTexts(history.getAdapter().getView(i, null, history)));
        }
        // Two of the three were approved and carry today's date.
        assertEquals(2, texts.stream().filter(("Payment approved on " + today)::equals).count());
        assertTrue(texts.toString(), texts.containsAll(List.of("Payment rejected on " + today, "USD$ 310.00", "HKD$ 45.00")));
        JSONArray decided = EClaimSteps.historyOnServer("C001", "98120004", "2024-08-01", "2024-08-31");
        // A TreeMap sorts by ref. no., so its text form has a fixed order to compare.
        Map<String, String> comments = new TreeMap<>();
        for (int i = 0; i < decided.length(); i++) {
            comments.put(decided.getJSONObject(i).getString("refNo"), decided.getJSONObject(i).getString("approverComment"));
        }
        assertEquals("{EC000121=Taxi receipt checked, EC000122=Team dinners are not claimable, EC000123=Conference approved}", comments.toString());
    }

    /** An approver opens a claim's detail and its attachment. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void claimDetailAndAttachment() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "91234567", "Passw0rd1");
        Activity approve = host.click(hub.findViewById(R.id.eclaim_claim_approve_btn));
        View row = row(approve.findViewById(R.id.lv_approve), "EC000101");
        Activity detail = host.click(row.findViewById(R.id.btn_detail));
        assertEquals("EClaimDetailActivity", detail.getClass().getSimpleName());
        List<String> texts = AppHost.visibleTexts(host.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Tsang Mei Kuen", "Finance", "EC000101", "MEAL - Meals and Entertainment",
                "2024-06-03 18:30:00", "2024-06-03", "HK-FIN - Finance", "HKD$ 120.50", "1", "Lunch with the auditors")));

        Activity viewer = host.click(detail.findViewById(R.id.ib_attachment));
        assertEquals("DownlooadShareActivity", viewer.getClass().getSimpleName());
        WebView web = viewer.findViewById(R.id.tab_details_web);
        // The attachment opens in a web view that loads the image address the server holds for
        // this claim.
        assertEquals("https://www.staffapp.example:8888/img/receipt-000101.png", shadowOf(web).getLastLoadedUrl());
    }

    // ---- steps of these jobs

    /** Picks a picture in the gallery for the form's one attachment. */
    private static void attachPicture(AppHost host, Activity form) throws Exception {
        // Grants storage reading and registers a gallery that answers image picks, so the picker
        // intent resolves to an activity.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        // Writes a 400 by 300 JPEG into the cache, so the result can point at a real file the app
        // can read.
        File file = new File(app.getCacheDir(), "receipt.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The camera button is taken as the first child of the image view's parent.
        View camera = ((ViewGroup) form.findViewById(R.id.attachment_image).getParent()).getChildAt(0);
        host.click(camera);
        choose("Gallery");
        // The pick is recorded on the form as an activity started for a result; its intent is
        // reused to send the answer back.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // If the pick also sits in the app-wide queue of started intents with no component, it is
        // taken off, so a later nextIntent or outsideIntent does not return it.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
        }
        // Hands the form the picked file's URI as a successful result, as the gallery would.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Settling lets the form load and show the picture before the test reads it.
        host.settle();
    }

    /** The history page of the status screen (the pager's page that holds lv_history). */
    private static View historyPage(Activity status) {
        View list = status.findViewById(R.id.lv_history);
        assertNotNull("the history tab is built", list);
        View page = list;
        // Climbs parents from the list until a view holds the from-date button; that view must
        // exist above the list, because the loop stops only there.
        while (page.findViewById(R.id.btn_from) == null) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** The ref. nos of the history list's rows, as the list draws them (the footer left out). */
    private static List<String> refNos(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter counts the footer, so it is subtracted: six entries with one footer give
        // five ref. nos.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built by the adapter rather than read from the screen, so rows scrolled
            // away still count.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_ref_no)).getText().toString());
        }
        return out;
    }

    /** Drags the history list up until its footer ("load more") shows, then lets go. */
    private static void loadMore(AppHost host, ListView list) throws Exception {
        for (int i = 0; i < 10; i++) {
            // The drag runs up the middle from 80% to 20% of the height. On a 1000-pixel list that
            // is 800 to 200, 60 pixels per step over ten steps 20 ms apart.
            float x = list.getWidth() / 2f;
            float from = list.getHeight() * 0.8f;
            float to = list.getHeight() * 0.2f;
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
            }
            // held still before lifting the finger, so the list stops where it is
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, to, 0));
            pause(host, 500);
            // The footer is the adapter's last entry, so once the last visible position reaches
            // count - 1 the load has been triggered. Otherwise another drag follows, up to ten in
            // all.
            if (list.getLastVisiblePosition() == list.getCount() - 1) {
                return;
            }
        }
        throw new AssertionError("the list's footer never showed");
    }

    /** Swipes the pending list's row of that ref. no. left, across the whole row. */
    private static void swipeLeft(AppHost host, RecyclerView list, String refNo) throws Exception {
        View row = text(list, refNo);
        // Climbs from the matching text to the row that is a direct child of the list, whose top
        // and height give the touch height.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts at 90% of the width and moves 8.5% per step. On a 360-pixel list that runs from
        // 324 down to 18 after ten steps, 85% across.
        float x = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.085f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.85f, y, 0));
        pause(host, 1000);
        pause(host, 500);
    }

    /** The approval list's row of that ref. no. */
    private static View row(RecyclerView list, String refNo) {
        // Only laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, "Ref. No. " + refNo) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + refNo);
    }

    /** Ticks the approval list's row of that ref. no. and writes the comment. */
    private static void tick(AppHost host, RecyclerView list, String refNo, String comment) throws Exception {
        View row = row(list, refNo);
        // The comment is typed after the tick, into the same row's comment field.
        host.click(row.findViewById(R.id.btn_check));
        ((EditText) row.findViewById(R.id.et_comment)).setText(comment);
    }
}
