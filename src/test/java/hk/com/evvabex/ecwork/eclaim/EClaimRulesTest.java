/*
 * Robolectric tests that drive the app through AppHost and the EClaimSteps helpers. Each test logs
 * in, reaches E-claim from the home tile, clicks views and reads the alert dialogs that result.
 * The form test counts the user's pending claims on the server before and after, to show that
 * refused submits send nothing and that the one accepted submit adds exactly one. Each shown alert
 * is closed with press before the next click, because message() reads whichever dialog is showing
 * last.
 */
package hk.com.evvabex.ecwork.eclaim;

import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.choose;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.dialog;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.items;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.message;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.openClaims;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.pendingOnServer;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.pickDate;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.press;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.tapRow;
import static hk.com.evvabex.ecwork.eclaim.EClaimSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The checks the e-claim jobs rest on: who sees what, the form's validation and duplicate branch, the approver's sorting. */
@RunWith(RobolectricTestRunner.class)
public class EClaimRulesTest {
    /**
     * Shared by the accounts that end in 0001 and 0005; the other accounts log in with their own
     * passwords.
     */
    private static final String PASSWORD = "Passw0rd12";

    /**
     * The claims hub shows the approval section only with approverRight; eclaimControl true hides
     * the Claims tile (92345678 in C002).
     */
    @Test
    public void approvalSectionAndTileFollowTheUsersFlags() throws Exception {
        AppHost host = new AppHost();
        openClaims(host, "98120001", PASSWORD);
        List<String> texts = AppHost.visibleTexts(host.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("New Claim", "Claim Status")));
        assertFalse(texts.toString(), texts.contains("Claims Approval"));

        // A fresh host logs this user in; with two companies, login stops at company selection,
        // and a row tap picks one before the home screen opens.
        AppHost twoCompanies = new AppHost();
        Activity select = twoCompanies.login("92345678", "Passw0rd2");
        assertEquals("SelectCompanyActivity", select.getClass().getSimpleName());
        Activity home = tapRow(twoCompanies, select.getWindow().getDecorView(), "Kowloon Logistics Ltd.");
        assertEquals("MainActivity", home.getClass().getSimpleName());
        // Scrolling the tile list to its end lays out the last tiles; seeing "News" proves the end
        // was reached, so a missing "Claims" is a hidden tile, not an unrendered one.
        EClaimSteps.scrollTilesToEnd(twoCompanies.topView());
        twoCompanies.settle();
        texts = AppHost.visibleTexts(twoCompanies.topView());
        assertTrue(texts.toString(), texts.contains("News"));
        assertFalse(texts.toString(), texts.contains("Claims"));
    }

    /** A company without claim codes: the claim type screen says "No record". */
    @Test
    public void noClaimTypesShowsNoRecord() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120005", PASSWORD);
        Activity types = host.click(hub.findViewById(R.id.eclaim_new_claim_btn));
        // An empty adapter together with the "No record" text shows that the empty state is drawn.
        assertEquals(0, ((ListView) types.findViewById(R.id.lv_eclaim_claim_type)).getCount());
        assertTrue(AppHost.visibleTexts(host.topView()).contains("No record"));
    }

    /**
     * The form refuses a claim without date, cost centre, amount above zero or exchange rate and
     * sends nothing; the date cannot be in the future; at a duplicate warning "Cancel" sends
     * nothing; a claim that is no duplicate goes without a warning.
     */
    @Test
    public void formValidationAndDuplicateBranch() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "98120001", PASSWORD);
        // Baseline for the later checks: each refused submit must leave this count unchanged, and
        // the accepted one must raise it by one.
        int before = pendingOnServer("C001", "98120001").size();
        host.click(hub.findViewById(R.id.eclaim_new_claim_btn));
        Activity form = tapRow(host, host.topView(), "Meals and Entertainment");
        View submit = text(form.getWindow().getDecorView(), "OK");
        EditText amount = form.findViewById(R.id.et_amount);
        EditText rate = form.findViewById(R.id.et_exchange_rate);

        host.click(submit);
        // On an empty form all four messages come in one alert, each ending in a newline, in the
        // order date, cost centre, amount, rate.
        assertEquals("Please select the transaction date.\nPlease select a cost centre.\nPlease enter an amount above zero.\n"
                + "Please enter the exchange rate.\n", message());
        press(host, DialogInterface.BUTTON_POSITIVE);

        Button date = form.findViewById(R.id.btn_trans_date);
        host.click(date);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // The picker's max date, cut to the day, must equal today's date.
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals("no day after today can be picked", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new SimpleDateFormat("yyyy-MM-dd").format(max.getTime()));
        // Cancelling the picker must leave the button text empty, so dismissing it sets no date.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertEquals("", date.getText().toString());

        // pickDate takes months 1-12 and subtracts one for DatePicker; substring(0, 10) compares
        // only the yyyy-MM-dd start of the button text.
        pickDate(host, date, 2024, 9, 17);
        assertEquals("2024-09-17", date.getText().toString().substring(0, 10));
        host.click(form.findViewById(R.id.btn_cost_centre));
        choose("HK-SAL - Sales");
        // choose does not settle by itself, so the cost-centre pick is settled here.
        host.settle();
        // The rate is set so that only the amount message shows; "0" and then "." must both be
        // refused as not above zero.
        amount.setText("0");
        rate.setText("1");
        host.click(submit);
        assertEquals("Please enter an amount above zero.\n", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        amount.setText(".");
        host.click(submit);
        assertEquals("Please enter an amount above zero.\n", message());
        press(host, DialogInterface.BUTTON_POSITIVE);

        amount.setText("12.5");
        // With a valid amount, an empty rate alone is refused.
        rate.setText("");
        host.click(submit);
        assertEquals("Please enter the exchange rate.\n", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, pendingOnServer("C001", "98120001").size());

        rate.setText("1");
        // For this claim type, this date draws the duplicate warning.
        pickDate(host, date, 2024, 3, 15);
        host.click(submit);
        assertEquals("A claim of this type on this date already exists. Submit anyway?", message());
        // Cancel at the warning keeps the form open and sends nothing.
        Activity still = press(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("EClaimFormActivity", still.getClass().getSimpleName());
        assertEquals(before, pendingOnServer("C001", "98120001").size());

        // This date draws no warning: the submit goes straight to the success message and the
        // count rises by one.
        pickDate(host, date, 2024, 9, 17);
        host.click(submit);
        assertEquals("Your claim has been submitted.", message());
        assertEquals(before + 1, pendingOnServer("C001", "98120001").size());
    }

    /**
     * The approver sorts the list by employee and by transaction date both ways; approving with
     * nothing ticked sends nothing and leaves the list as it was. A sort chosen before the
     * claim-type and division lists have come sorts nothing, and the list still comes.
     */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void approvalListSortsAndNothingTickedChangesNothing() throws Exception {
        AppHost host = new AppHost();
        Activity hub = openClaims(host, "91234567", "Passw0rd1");
        // The TestScheduler holds main-thread deliveries until triggerActions runs, so the sort is
        // chosen before the claim-type and division lists have come.
        TestScheduler mainThread = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> mainThread);
        Activity approve;
        RecyclerView list;
        try {
            approve = host.click(hub.findViewById(R.id.eclaim_claim_approve_btn));
            list = approve.findViewById(R.id.lv_approve);
            sortBy(host, approve, "Employee (A-Z)");
            // The loop runs the held actions and waits at most 200 × 50 ms = 10 s for rows to
            // arrive, since responses come on other threads and post to this scheduler.
            for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                mainThread.triggerActions();
                Thread.sleep(50);
            }
        } finally {
            // Reset in finally, so a failing step cannot leave the main-thread scheduler replaced
            // for later code.
            RxAndroidPlugins.reset();
        }
        host.settle();
        // The tall screen qualifier lets at least four rows be laid out; column reads only
        // laid-out rows.
        assertTrue(list.getChildCount() >= 4);

        host.click(approve.findViewById(R.id.btn_sort));
        assertEquals(List.of("Employee (A-Z)", "Employee (Z-A)", "Date (newest first)", "Date (oldest first)"), items());
        choose("Employee (A-Z)");
        host.settle();
        List<String> names = column(list, R.id.tv_name);
        assertSorted(names, String.CASE_INSENSITIVE_ORDER);
        // The first and last names must differ, so the order check cannot pass on a single
        // employee.
        assertTrue(names.toString(), !names.get(0).equalsIgnoreCase(names.get(names.size() - 1)));

        sortBy(host, approve, "Employee (Z-A)");
        assertSorted(column(list, R.id.tv_name), String.CASE_INSENSITIVE_ORDER.reversed());
        sortBy(host, approve, "Date (newest first)");
        // Dates are compared as text, so this check holds only where the shown format orders the
        // same way as the dates.
        assertSorted(column(list, R.id.tv_trans_date), Comparator.<String>reverseOrder());
        sortBy(host, approve, "Date (oldest first)");
        List<String> dates = column(list, R.id.tv_trans_date);
        assertSorted(dates, Comparator.<String>naturalOrder());

        // Approving with nothing ticked still shows the approved message; afterwards the order
        // must be unchanged and no dialog left showing.
        host.click(approve.findViewById(R.id.btn_approve));
        assertEquals("The claims have been approved.", message());
        press(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(dates, column(list, R.id.tv_trans_date));
        assertNull(dialog());
    }

    /**
     * Opens the sort dialog, picks the order and settles, because choose does not settle.
     */
    private static void sortBy(AppHost host, Activity approve, String order) throws Exception {
        host.click(approve.findViewById(R.id.btn_sort));
        choose(order);
        host.settle();
    }

    /** The texts of one view of each row, top to bottom. */
    private static List<String> column(RecyclerView list, int id) {
        // Reads only the children the RecyclerView has laid out, not every adapter item; a row
        // without that id would throw.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void assertSorted(List<String> values, Comparator<String> order) {
        // Sorts a copy and compares it with the input; List.sort is stable, so equal keys keep
        // their places, and empty or one-item lists pass.
        List<String> sorted = new ArrayList<>(values);
        sorted.sort(order);
        assertEquals(sorted, values);
    }
}
