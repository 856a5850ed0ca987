/*
 * These Robolectric tests log seeded users in through AppHost and open Documents (PayrollActivity)
 * from the drawer, or FormsActivity from the drawer header. They then check the lists, the viewer
 * that opens for a row, and the rows the server stores. A list is found by the class of its
 * adapter among the ListViews under R.id.container, and rows are tapped by their text through
 * Screens.tapRow, which returns the activity that opens. The server's JSON is read back through
 * Screens.server, so a test can check the effect of opening a document, such as an acknowledgement
 * or a cleared unread flag. Helpers at the end find views depth-first and go back by finishing the
 * top activity.
 */
package hk.com.evvabex.ecwork.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.activity.forms.FormsTab1Adapter;
import hk.com.evvabex.ecwork.activity.payroll.CouponTabAdapter;
import hk.com.evvabex.ecwork.activity.payroll.FormsTab3Adapter;
import hk.com.evvabex.ecwork.activity.payroll.PayrollActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Documents (PayrollActivity, drawer "Documents"): the private tab merged from five calls, a
 * document opened in DownlooadShareActivity (PDF or web view) and shared, the acknowledgement of
 * an "OTHERS" document, a password-protected payslip; the company forms of the public tab and of
 * FormsActivity (drawer header). Seeded: data.json "taxforms", "payslips", "coupons",
 * "userDocuments", "forms" and their PDFs in "documents".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DocumentsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Test
    public void privateTabMergesTheUsersOwnDocuments() throws Exception {
        // The answers come before the screen's first layout.
        Activity main = host.login("91234567", "Passw0rd1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payroll, 0);
        // The activity is built from the intent the drawer item started, and only created, so the
        // five answers can be handled before start, resume and layout.
        ActivityController<PayrollActivity> controller =
                Robolectric.buildActivity(PayrollActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        Activity documents = controller.get();
        // Idles until both pagers have adapters, i.e. the answers have been turned into lists, and
        // only then lets the activity become visible.
        Screens.idleUntil(() -> ((ViewPager) documents.findViewById(R.id.container)).getAdapter() != null
                && ((ViewPager) documents.findViewById(R.id.container2)).getAdapter() != null);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // The rows of the five answers, in the order the answers came: the documents of the
        // colleague 92345678 in the same company are not among them.
        List<List<String>> rows = Screens.rows(privateList(documents));
        // The two user documents head the list in a fixed order. The other four rows are checked
        // only as a set, giving six in all, because their order follows when each answer arrived.
        assertEquals(Arrays.asList("Others", "Contract renewal 2027"), rows.get(0));
        assertEquals(Arrays.asList("Others", "Training certificate", "Expiry Date: 2027-06-30"), rows.get(1));
        assertEquals(6, rows.size());
        assertTrue(rows.containsAll(Arrays.asList(
                Arrays.asList("Coupon", "2026-12", "Expiry Date: 2026-12-31"),
                Arrays.asList("Pay Slip", "2026-11", "Expiry Date: 2027-11-30"),
                Arrays.asList("Pay Slip", "2026-10", "Expiry Date: 2027-10-31"),
                Arrays.asList("Tax Form", "2025/2026", "Expiry Date: 2027-05-01"))));
    }

    @Test
    public void payslipOpensAsPdfAndIsSharedAsTheDownloadedFile() throws Exception {
        Activity documents = openDocuments();
        Activity viewer = Screens.tapRow(host, privateList(documents), "2026-10");

        assertEquals("DownlooadShareActivity", viewer.getClass().getSimpleName());
        assertEquals("2026-10", title(viewer));
        assertPdfShown(viewer, "payslip-2026-10-91234567.pdf");

        // The share below is read back from the intent handed to the system.
        Screens.newFileProviderRoots();
        viewer.findViewById(R.id.tab_details_share).performClick();
        Intent chooser = Screens.outsideIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hk.com.evvabex.ecwork.fileprovider", uri.getAuthority());
        // The shared file lies under the app's external files directory in ecWork. Its bytes must
        // equal the server's copy fetched directly, which shows the whole download was saved.
        File file = new File(viewer.getExternalFilesDir(null), "ecWork/payslip-2026-10-91234567.pdf");
        assertTrue(uri.getPath().endsWith("/ecWork/payslip-2026-10-91234567.pdf"));
        assertArrayEquals(download("files/payslip-2026-10-91234567.pdf"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void openingAnUnacknowledgedDocumentAcknowledgesItOnTheServer() throws Exception {
        // Checked before opening, so the true flag read afterwards can only come from opening the
        // document.
        assertFalse(userDocument("UD-91234567-1").getBoolean("acknowledgeFlag"));
        Activity documents = openDocuments();

        Activity viewer = Screens.tapRow(host, privateList(documents), "Contract renewal 2027");
        assertEquals("Contract renewal 2027", title(viewer));
        assertPdfShown(viewer, "contract-renewal-91234567.pdf");
        JSONObject acknowledged = userDocument("UD-91234567-1");
        assertTrue(acknowledged.getBoolean("acknowledgeFlag"));
        assertTrue(acknowledged.has("acknowledgeDate"));
        back();

        // An acknowledged one is opened without a second acknowledgement.
        viewer = Screens.tapRow(host, privateList(host.current()), "Training certificate");
        assertPdfShown(viewer, "training-certificate-91234567.pdf");
        // Opening a document that is already acknowledged must not add an acknowledgeDate on the
        // server.
        assertFalse(userDocument("UD-91234567-2").has("acknowledgeDate"));
        back();

        // A link that does not end in "pdf" (the coupon's picture) opens in the web view.
        viewer = Screens.tapRow(host, privateList(host.current()), "2026-12");
        WebView web = viewer.findViewById(R.id.tab_details_web);
        // The viewer loads the coupon's picture link in the web view, and the PDF view stays
        // empty.
        assertEquals("https://www.staffapp.example:8888/img/dining-coupon-2026-12.png", shadowOf(web).getLastLoadedUrl());
        assertTrue(AppHost.visibleTexts(viewer.findViewById(R.id.pdfView)).isEmpty());
    }

    @Test
    public void passwordProtectedPayslipNeedsItsPassword() throws Exception {
        Activity documents = openDocuments();

        Activity viewer = Screens.tapRow(host, privateList(documents), "2026-11");
        // The viewer first shows only the password dialog, with its title, message and two
        // buttons.
        assertEquals(Arrays.asList("Password", "This document is protected. Please enter its password.", "Cancel", "OK"),
                AppHost.visibleTexts(host.topView()));
        enterPassword("CTM2025");
        // With the wrong password the PDF text starts with the file name but has no "page" count,
        // so the document is not opened.
        String shown = AppHost.visibleTexts(viewer.findViewById(R.id.pdfView)).get(0);
        assertTrue(shown, shown.startsWith("PDF: payslip-2026-11-91234567.pdf") && !shown.contains("page"));
        back();

        // Reopened from the list, so the right password is tried in a fresh password dialog.
        viewer = Screens.tapRow(host, privateList(host.current()), "2026-11");
        enterPassword("CTM2026");
        assertPdfShown(viewer, "payslip-2026-11-91234567.pdf");
    }

    @Test
    public void companyFormsOpenFromThePublicTab() throws Exception {
        Activity documents = openDocuments();
        TabLayout tabs = documents.findViewById(R.id.sliding_tabs);
        assertEquals("Private", tabs.getTabAt(0).getText().toString());
        assertEquals("Public", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        host.settle();
        // The public tab's list is told apart from the private one by its FormsTab3Adapter.
        ListView publicList = list(documents, FormsTab3Adapter.class);
        assertEquals(Arrays.asList(Arrays.asList("Leave application form"), Arrays.asList("Change of address form"),
                Arrays.asList("Expense claim form")), Screens.rows(publicList));
        Activity viewer = Screens.tapRow(host, publicList, "Expense claim form");
        assertEquals("Expense claim form", title(viewer));
        assertPdfShown(viewer, "form-expense-claim.pdf");
    }

    @Test
    public void formsScreenListsTheFormsAndReadsAnUnreadOne() throws Exception {
        assertTrue(form("F-C001-2").getBoolean("unread"));
        Activity main = host.login("97900001", "Passw0rd9");
        // This user's company hides payroll (not forms) and the phonebook.
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Only the phonebook is hidden for this company; the Documents item stays visible.
        assertTrue(nav.getMenu().findItem(R.id.nav_payroll).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_phone_book).isVisible());

        // The forms button of the drawer's header.
        Activity forms = host.click(firstImageButton(nav.getHeaderView(0)));
        assertEquals("FormsActivity", forms.getClass().getSimpleName());
        assertEquals("Forms", title(forms));
        ListView list = list(forms, FormsTab1Adapter.class);
        assertEquals(Arrays.asList(Arrays.asList("Leave application form"), Arrays.asList("Change of address form"),
                Arrays.asList("Expense claim form")), Screens.rows(list));
        // The form with a notification is unread: coloured, and read once opened.
        int primary = ContextCompat.getColor(forms, R.color.colorPrimary);
        assertEquals(primary, Screens.text(list, "Change of address form").getCurrentTextColor());
        assertFalse(primary == Screens.text(list, "Leave application form").getCurrentTextColor());
        Activity viewer = Screens.tapRow(host, list, "Change of address form");
        assertEquals("Change of address form", title(viewer));
        assertPdfShown(viewer, "form-change-of-address.pdf");
        // Opening the form clears its unread flag on the server and removes its notification from
        // this user's list.
        assertFalse(form("F-C001-2").getBoolean("unread"));
        assertFalse(Screens.server("notificationGetByCompanyAndUserID", "S001", "C001", "97900001").contains("K6001-F2-C001"));
        // Two backs close the viewer and then FormsActivity, leaving the main screen for the
        // drawer.
        back();
        back();

        assertEquals("PayrollActivity", Screens.drawerItem(host, host.current(), R.id.nav_payroll).getClass().getSimpleName());
    }

    private Activity openDocuments() throws Exception {
        Activity main = host.login("91234567", "Passw0rd1");
        Activity documents = Screens.drawerItem(host, main, R.id.nav_payroll);
        assertEquals("PayrollActivity", documents.getClass().getSimpleName());
        return documents;
    }

    /**
     * Finishes the top activity and settles, so host.current() is the screen underneath.
     */
    private void back() throws Exception {
        host.current().finish();
        host.settle();
    }

    /**
     * Fills the first EditText found in the latest alert dialog, presses OK and settles so the
     * viewer can open the PDF.
     */
    private void enterPassword(String password) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Depth-first search that returns the first EditText at or below view, or null when there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search as editText, for the first ImageButton.
     */
    private static View firstImageButton(View view) {
        if (view instanceof android.widget.ImageButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstImageButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The PDF view shows the downloaded file (a temp file named after the link) opened. */
    private static void assertPdfShown(Activity viewer, String name) {
        // The page text, then the scroll handle's page number.
        List<String> texts = AppHost.visibleTexts(viewer.findViewById(R.id.pdfView));
        // The first visible text must name the file and end with the page count; a document that
        // was not opened lacks ", page 1 of 1".
        assertTrue(texts.toString(), texts.get(0).startsWith("PDF: " + name) && texts.get(0).endsWith(", page 1 of 1"));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tab_details_title)).getText().toString();
    }

    private static ListView privateList(Activity documents) {
        return list(documents, CouponTabAdapter.class);
    }

    /**
     * Returns the first ListView under R.id.container whose adapter is an instance of that class,
     * or fails the test.
     */
    private static ListView list(Activity activity, Class<?> adapter) {
        for (ListView list : Screens.lists(activity.findViewById(R.id.container))) {
            if (adapter.isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no list of " + adapter.getSimpleName());
    }

    /** The server's row of the forms list (as 97900001 sees it) with that _id. */
    private static JSONObject form(String id) throws Exception {
        // Reads the forms as user 97900001 of company C001 sees them and picks the row by its _id.
        JSONArray forms = new JSONArray(Screens.server("and/forms", "S001", "C001", "97900001"));
        for (int i = 0; i < forms.length(); i++) {
            if (id.equals(forms.getJSONObject(i).getString("_id"))) {
                return forms.getJSONObject(i);
            }
        }
        throw new AssertionError("no form " + id);
    }

    /** The server's row of the user's documentsByUser list with that _id. */
    private static JSONObject userDocument(String id) throws Exception {
        // Reads the documentsByUser list of user 91234567 and picks the row by its _id.
        JSONArray docs = new JSONArray(Screens.server("documentsByUser", "S001", "C001", "91234567"));
        for (int i = 0; i < docs.length(); i++) {
            if (id.equals(docs.getJSONObject(i).getString("_id"))) {
                return docs.getJSONObject(i);
            }
        }
        throw new AssertionError("no document " + id);
    }

    private static byte[] download(String path) throws Exception {
        // Fetches a file straight from the server the app's links point to, for a byte-by-byte
        // comparison.
        try (InputStream in = new URL("https://www.staffapp.example:8888/" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
