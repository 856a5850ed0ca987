/*
 * Runs each attendance job under Robolectric, with a shadow for permission dialogs and statically
 * imported screen helpers such as openAttendance, pickDate, choose, dialog, hear, beacon and
 * waitFor. Each test opens the attendance screen as a staff number, presses buttons and dialogs,
 * and checks what the enquiry, history and approval lists draw. The helpers row, detail and
 * barColor read one adapter row, while enquiry, pickTime, submit, open and decide bundle common
 * steps. Replies that arrive later are awaited by idling the main looper or polling with waitFor.
 * Some tests change server records mid-test, through HomeSteps.put or a direct HTTP post, to mimic
 * changes made elsewhere.
 */
package hk.com.evvabex.ecwork.attendance;

import static hk.com.evvabex.ecwork.attendance.AttendanceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.records.BranchList;
import hk.com.evvabex.ecwork.records.ExceptionList;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Each attendance job from the app's start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttendanceScreens.PermissionDialog.class)
public class AttendanceJobsTest {

    @Test
    public void screenShowsServerClockLastPunchAndItsDay() throws Exception {
        AppHost host = new AppHost();
        // openAttendance logs in as this staff number and returns the attendance screen.
        Activity screen = openAttendance(host, "98110001");
        // The clock's next tick comes after the server's time has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both the date and the clock are checked against the device's current time, because the
        // screen shows the server's current time, not a stored value.
        Date now = new Date();
        // The expected date uses the default locale and is upper-cased to match how the screen
        // renders the day and month names.
        assertEquals(new SimpleDateFormat("EEE dd, MMM yyyy", Locale.getDefault()).format(now).toUpperCase(), text(screen, R.id.attendance_time_date));
        LocalTime shown = LocalTime.parse(text(screen, R.id.attendance_time_Hr_Min));
        // floorMod folds the difference into 0 to 1439 minutes so midnight cannot break the check.
        // If the screen shows 23:59 and now is 00:00, between gives -1439 minutes and floorMod
        // gives 1. If the screen runs one minute ahead, -1 becomes 1439, which the second clause
        // accepts.
        long minutes = Math.floorMod(Duration.between(shown, LocalTime.now()).toMinutes(), 24 * 60);
        assertTrue(shown + " is not now", minutes <= 1 || minutes == 24 * 60 - 1);

        // These three values come from the account's stored last punch, not from today.
        assertEquals("2026-11-28", text(screen, R.id.attendance_last_punch_text));
        assertEquals("KL02", text(screen, R.id.attendance_branchCode_text));
        assertEquals("Clock Out at 19:02", text(screen, R.id.attendance_status_text));
        host.click(screen.findViewById(R.id.attendance_punch_log_btn));
        String log = text(host.topView(), R.id.logo_text);
        assertTrue(log, log.contains("01      2026-11-28   09:55      KL02            In\n"));
        assertTrue(log, log.contains("02      2026-11-28   19:02      KL02            Out\n"));
        // split drops trailing empty strings, so a count of 3 means one line beyond the two punch
        // lines.
        assertEquals(3, log.split("\n").length);
        host.click(host.topView().findViewById(R.id.btn_check_ok));

        // Static lookups filled while the attendance screen loaded; "Others" closes the branch
        // list after the real codes.
        assertEquals("Missing punch", ExceptionList.getExceptionDesc("MISS"));
        assertEquals(Arrays.asList("HK01", "KL02", "NT03", "Others"), BranchList.getBranchCodes());
    }

    /** Clock in, then out: the beacon's advertisement reaches the scan callback. */
    @Test
    public void clockInAndOutByBeacon() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110002");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The clock in and out button sets the duty date to today before either punch is offered.
        host.click(screen.findViewById(R.id.attendance_clockInOut_btn));
        assertEquals(today, text(screen, R.id.attendance_dutyDate_btn));

        // The beacon's address and values decide which branch the confirm dialog names; the
        // clock-out beacon below leads to a different branch.
        punch(host, screen, R.id.attendance_clockIn_btn, beacon("C4:7F:51:00:10:01", BEACON_UUID, 100, 1), "Clock In", "HK01");
        assertEquals(today, text(screen, R.id.attendance_last_punch_text));
        assertEquals("HK01", text(screen, R.id.attendance_branchCode_text));
        // Only the prefix is checked because the time shown is the moment of the punch.
        assertTrue(text(screen, R.id.attendance_status_text).startsWith("Clock In at "));

        punch(host, screen, R.id.attendance_clockOut_btn, beacon("C4:7F:51:00:20:01", BEACON_UUID, 200, 1), "Clock Out", "KL02");
        assertEquals("KL02", text(screen, R.id.attendance_branchCode_text));
        assertTrue(text(screen, R.id.attendance_status_text).startsWith("Clock Out at "));
        host.click(screen.findViewById(R.id.attendance_punch_log_btn));
        String log = text(host.topView(), R.id.logo_text);
        assertTrue(log, log.contains("01      " + today) && log.contains("HK01            In\n"));
        assertTrue(log, log.contains("02      " + today) && log.contains("KL02            Out\n"));
    }

    private static void punch(AppHost host, Activity screen, int button, ScanResult beacon, String heading, String branch) throws Exception {
        // performClick rather than host.click, so the scan can be fed through hear before anything
        // settles.
        screen.findViewById(button).performClick();
        hear(beacon);
        // The dialog follows the branch's answer by 1.5 s, so the clock runs on while waiting.
        waitFor("the confirm dialog", () -> {
            // Each poll advances the main looper by 100 ms, so the 1.5 s delay before the dialog
            // elapses within about fifteen polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return host.topView().findViewById(R.id.btn_clock_io_confirm) != null;
        });
        assertEquals(heading, text(host.topView(), R.id.clock_in_out_heading));
        assertTrue(text(host.topView(), R.id.clock_in_out_text).contains("Branch            " + branch));
        host.topView().findViewById(R.id.btn_clock_io_confirm).performClick();
        waitFor("the result", () -> host.topView().findViewById(R.id.btn_clock_in_out_result_ok) != null);
        assertEquals("Clocked successfully.", text(host.topView(), R.id.clock_in_out_result_text));
        host.click(host.topView().findViewById(R.id.btn_clock_in_out_result_ok));
        // The result's OK sends the screen to reload its last punch; the wait ends once the status
        // starts with the same heading as the dialog.
        waitFor("the new last punch", () -> text(screen, R.id.attendance_status_text).startsWith(heading));
    }

    @Test
    public void enquiryShowsDaysPunchesAndSummary() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110004");
        Activity enquiry = host.click(screen.findViewById(R.id.attendance_enquiry_btn));
        pickDate(host, enquiry.findViewById(R.id.enquiry_tab_search_from_btn), 2026, 11, 2);
        // From moved into another month: To goes to that month's end.
        assertEquals("2026-11-30", text(enquiry, R.id.enquiry_tab_search_to_btn));
        // Narrowing To keeps the search to the four days checked below.
        pickDate(host, enquiry.findViewById(R.id.enquiry_tab_search_to_btn), 2026, 11, 6);
        host.click(enquiry.findViewById(R.id.enquiry_tab_search_btn));
        // The totals add up the rows below: worked 08:10 + 07:40 + 10:30 + 00:00 = 26:20, planned
        // 4 × 08:00 = 32:00, short 00:20 + 08:00 = 08:20, overtime 00:05 + 02:30 = 02:35, and the
        // 00:20 late comes from one day.
        assertEquals(Arrays.asList("4", "26:20", "32:00", "00:20", "08:20", "02:35"), Arrays.asList(text(enquiry, R.id.enquiry_tab_duty_text),
                text(enquiry, R.id.enquiry_tab_workHour_text), text(enquiry, R.id.enquiry_tab_planHour_text), text(enquiry, R.id.enquiry_tab_late_text),
                text(enquiry, R.id.enquiry_tab_short_text), text(enquiry, R.id.enquiry_tab_overTime_text)));
        ListView list = enquiry.findViewById(R.id.enquiry_tab_listLayout);
        assertEquals(4, list.getCount());
        assertEquals(Arrays.asList("2026-11-02", "HK01", "08:55", "18:05", "", "08:10", "08:00", "00:00", "00:00", "00:05", "00:00"), row(list, 0));
        assertEquals(Arrays.asList("2026-11-03", "HK01", "09:20", "18:00", "Late", "07:40", "08:00", "00:20", "00:20", "00:00", "00:00"), row(list, 1));
        assertEquals(Arrays.asList("2026-11-04", "HK01", "09:00", "20:30", "", "10:30", "08:00", "00:00", "00:00", "02:30", "00:00"), row(list, 2));
        // A day with no clock-out shows " - " as its out time, reports "Missing punch", and counts
        // the whole planned 08:00 as short.
        assertEquals(Arrays.asList("2026-11-05", "HK01", "09:00", " - ", "Missing punch", "00:00", "08:00", "00:00", "08:00", "00:00", "00:00"), row(list, 3));
        // Only the days waiting for confirmation (not the confirmed 2026-11-02) offer it.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.enquiry_tab_item_confirm_btn).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.enquiry_tab_item_confirm_btn).getVisibility());
        // The day with a break splits into two punch segments in its nested list, while the row
        // itself shows the first in and the last out.
        ListView punches = list.getAdapter().getView(2, null, list).findViewById(R.id.enquiry_tab_item_listLayout);
        assertEquals(2, punches.getCount());
        assertEquals(Arrays.asList("2026-11-04", "HK01", "09:00", "12:00"), detail(punches, 0));
        assertEquals(Arrays.asList("2026-11-04", "HK01", "13:00", "20:30"), detail(punches, 1));
    }

    /** A day row as shown: date, branch, in, out, exception, worked, planned, late, short, overtime, early. */
    static List<String> row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so it does not depend on which
        // rows the ListView has laid out.
        View v = list.getAdapter().getView(i, null, list);
        List<String> out = new ArrayList<>();
        // The ids are read in the order listed in the method's comment, so expected lists must
        // follow that column order.
        for (int id : new int[] {R.id.enquiry_tab_item_dutyDate_text, R.id.enquiry_tab_item_branch_text, R.id.enquiry_tab_item_clockIn_text,
                R.id.enquiry_tab_item_clockOut_text, R.id.enquiry_tab_exception_label, R.id.enquiry_tab_item_workHour_text, R.id.enquiry_tab_item_planHour_text,
                R.id.enquiry_tab_item_late_text, R.id.enquiry_tab_item_short_text, R.id.enquiry_tab_item_overTime_text, R.id.enquiry_tab_item_early_text}) {
            out.add(text(v, id));
        }
        return out;
    }

    static List<String> detail(ListView list, int i) {
        // A punch line has the same first four columns as a day row: date, branch, in and out.
        View v = list.getAdapter().getView(i, null, list);
        return Arrays.asList(text(v, R.id.enquiry_tab_item_dutyDate_text), text(v, R.id.enquiry_tab_item_branch_text),
                text(v, R.id.enquiry_tab_item_clockIn_text), text(v, R.id.enquiry_tab_item_clockOut_text));
    }

    static int barColor(View row) {
        // The status bar's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.enquiry_tab_status_bar).getBackground()).getColor();
    }

    /**
     * Only From is picked; To keeps whatever the screen derives from it, which is that month's
     * end.
     */
    static Activity enquiry(AppHost host, String phone, int year, int month, int day) throws Exception {
        Activity screen = openAttendance(host, phone);
        Activity enquiry = host.click(screen.findViewById(R.id.attendance_enquiry_btn));
        pickDate(host, enquiry.findViewById(R.id.enquiry_tab_search_from_btn), year, month, day);
        host.click(enquiry.findViewById(R.id.enquiry_tab_search_btn));
        return enquiry;
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void confirmedDayStaysConfirmedWhenReloaded() throws Exception {
        AppHost host = new AppHost();
        Activity enquiry = enquiry(host, "98110005", 2026, 11, 10);
        ListView list = enquiry.findViewById(R.id.enquiry_tab_listLayout);
        View row = list.getChildAt(0);
        assertEquals("2026-11-10", text(row, R.id.enquiry_tab_item_dutyDate_text));
        // The row's bar colour is used as the confirmed marker: it changes once the day is
        // confirmed.
        assertEquals(0xFFFFFFFF, barColor(row));
        host.click(row.findViewById(R.id.enquiry_tab_item_confirm_btn));
        assertTrue(text(host.topView(), R.id.enquir_confirm_dialog_text).contains("2026-11-10"));
        host.click(host.topView().findViewById(R.id.btn_enquiry_confirm_dialog_confirm));
        assertEquals("Record confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF34AB8F, barColor(row));

        // A new search reloads from the server, and a freshly built row keeps the confirmed colour
        // with no confirm button, so the state was stored and not only redrawn.
        host.click(enquiry.findViewById(R.id.enquiry_tab_search_btn));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(0xFF34AB8F, barColor(row));
        assertEquals(View.GONE, row.findViewById(R.id.enquiry_tab_item_confirm_btn).getVisibility());

        // The next day, confirmed elsewhere after the list was loaded: the refusal is told, and
        // the row is not drawn as confirmed.
        assertEquals("2026-11-11", text(list.getChildAt(1), R.id.enquiry_tab_item_dutyDate_text));
        // Sets the next day's server record to the status used when it was confirmed elsewhere,
        // while the loaded list still offers confirmation.
        hk.com.evvabex.ecwork.home.HomeSteps.put("/updateAcknowledgeStatus/" + hk.com.evvabex.ecwork.home.HomeSteps.ids("C001", "98110005") + "/HK01/2026-11-11", "acknowledgeStatus=3");
        host.click(list.getChildAt(1).findViewById(R.id.enquiry_tab_item_confirm_btn));
        host.click(host.topView().findViewById(R.id.btn_enquiry_confirm_dialog_confirm));
        // The refused confirm shows only the generic error, and the row keeps its confirm button.
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.enquiry_tab_item_confirm_btn).getVisibility());
    }

    @Test
    public void requestNewRecordForAnotherPlace() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110006");
        Activity enquiry = host.click(screen.findViewById(R.id.attendance_enquiry_btn));
        Activity add = host.click(enquiry.findViewById(R.id.tab_details_button));
        assertEquals("AttendanceAddActivity", add.getClass().getSimpleName());
        pickDate(host, add.findViewById(R.id.attendance_add_tab_duty_btn), 2026, 11, 13);
        // Picking "Others" is what makes the free-text place field be used as the branch.
        choose(host, add.findViewById(R.id.attendance_add_tab_branchCode_btn), "Others");
        ((EditText) add.findViewById(R.id.attendance_add_tab_branchCode_editText)).setText("Lantau Pier");
        pickTime(host, add.findViewById(R.id.attendance_add_tab_clockInTime_btn), 9, 0);
        pickTime(host, add.findViewById(R.id.attendance_add_tab_clockOutTime_btn), 17, 30);
        // The clock-out date is chosen from a list rather than a date picker, so a shift can end
        // on another day.
        choose(host, add.findViewById(R.id.attendance_add_tab_clockOutDate_btn), "2026-11-13");
        ((EditText) add.findViewById(R.id.attendance_add_tab_remark_editText)).setText("Ferry pier duty");
        submit(host, add.findViewById(R.id.attendance_add_tab_submit_btn));
        assertEquals("Submitted successfully.", ShadowToast.getTextOfLatestToast());
        // After a successful submit the add screen closes and the enquiry screen is on top again.
        assertEquals("EnquiryActivity", host.current().getClass().getSimpleName());

        // Back to the attendance screen, whose history button lists the new request.
        enquiry.onBackPressed();
        host.settle();
        Activity history = host.click(screen.findViewById(R.id.attendance_historyApproval_btn));
        ListView pending = history.findViewById(R.id.status_tab_listLayout);
        assertEquals(1, pending.getCount());
        View v = pending.getAdapter().getView(0, null, pending);
        // The pending request shows the typed place in the branch column.
        assertEquals(Arrays.asList("2026-11-13", "Lantau Pier", "09:00", "17:30", "Pending"), Arrays.asList(text(v, R.id.status_tab_date_text),
                text(v, R.id.status_tab_branch_text), text(v, R.id.status_tab_shift_from_text), text(v, R.id.status_tab_shift_to_text), text(v, R.id.status_tab_status_label)));
    }

    /** Sets a time in the time dialog a time button opens, and confirms it. */
    static void pickTime(AppHost host, View button, int hour, int minute) throws Exception {
        host.click(button);
        // dialog() is expected to return the time dialog the button just opened.
        Dialog dialog = dialog();
        TimePicker picker = dialog.findViewById(R.id.dialog_timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        host.click(dialog.findViewById(R.id.timepicker_confirm_btn));
    }

    /** Submits: the overlap check runs, then the confirm dialog's Submit. */
    static void submit(AppHost host, View button) throws Exception {
        // performClick, not host.click, because the overlap check answers later; waitFor then
        // polls until the confirm dialog is showing.
        button.performClick();
        waitFor("the confirm dialog", () -> showing(host, "Submit this record?"));
        host.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void amendPunchOnceWhileItIsPending() throws Exception {
        AppHost host = new AppHost();
        Activity enquiry = enquiry(host, "98110007", 2026, 11, 16);
        ListView list = enquiry.findViewById(R.id.enquiry_tab_listLayout);
        // Clicking the day row expands it to show its punch segments.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        ListView punches = list.getChildAt(0).findViewById(R.id.enquiry_tab_item_listLayout);
        // The second segment has no clock-out yet, which is the punch being amended.
        assertEquals(Arrays.asList("2026-11-16", "HK01", "13:05", " - "), detail(punches, 1));
        View second = punches.getChildAt(1);
        Activity modify = host.click(second.findViewById(R.id.enquiry_tab_item_modify_btn));
        waitFor("the amendment screen", () -> host.current().getClass().getSimpleName().equals("AttendanceModifyActivity"));
        // The amendment screen opens only after a later reply, so host.current is read instead of
        // the activity host.click returned.
        modify = host.current();
        assertEquals("2026-11-16", text(modify, R.id.attendance_modify_tab_dutyDate_text));
        assertEquals("13:05", text(modify, R.id.attendance_modify_tab_clockInTime_btn));
        pickTime(host, modify.findViewById(R.id.attendance_modify_tab_clockOutTime_btn), 18, 10);
        assertEquals("18:10", text(modify, R.id.attendance_modify_tab_clockOutTime_btn));
        ((EditText) modify.findViewById(R.id.attendance_modify_tab_remark_editText)).setText("Forgot to clock out");
        submit(host, modify.findViewById(R.id.attendance_modify_tab_submit_btn));
        assertEquals("EnquiryActivity", host.current().getClass().getSimpleName());

        host.click(punches.getChildAt(1).findViewById(R.id.enquiry_tab_item_modify_btn));
        // A second amendment of the same punch is refused with a toast while the first is pending,
        // and no screen opens.
        waitFor("the refusal", () -> "Record existed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("EnquiryActivity", host.current().getClass().getSimpleName());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void approverApprovesOneRequestAndRejectsAnother() throws Exception {
        AppHost host = new AppHost();
        // The approver logs in with an explicit password instead of the one openAttendance
        // otherwise uses.
        Activity screen = openAttendance(host, "91234567", "Passw0rd1");
        Activity history = host.click(screen.findViewById(R.id.attendance_historyApproval_btn));
        TabLayout tabs = history.findViewById(R.id.sliding_tabs);
        // The third tab holds the request list that open and decide search.
        tabs.getTabAt(2).select();
        host.settle();
        // "No" to the confirmation, then Back: the list is shown again.
        open(host, history, "2026-11-18");
        host.click(history.findViewById(R.id.approval_tab_reject_btn));
        // Answering No sends nothing, so the request stays open for the later steps.
        host.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        history.onBackPressed();
        host.settle();
        assertTrue(history.findViewById(R.id.request_tab_listLayout).isShown());
        // A request decided elsewhere while it is open: the refusal is told, and the page stays.
        open(host, history, "2026-11-20");
        // Posts a decision on this request directly to the API, as another approver would, while
        // the request is open in the app.
        java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL("https://api.company.example:8888/attendanceEditApprove").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.getOutputStream().write("applicationID=AE3&action=R".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        host.click(history.findViewById(R.id.approval_tab_approval_btn));
        host.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The app's own approval is then refused with the generic error, and the detail page stays
        // open.
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(history.findViewById(R.id.approval_tab_approval_btn).isShown());
        history.onBackPressed();
        host.settle();
        decide(host, history, "2026-11-18", "Agreed: left at six", R.id.approval_tab_approval_btn);
        assertEquals("The request has been approved.", ShadowToast.getTextOfLatestToast());
        decide(host, history, "2026-11-19", "No site visit on record", R.id.approval_tab_reject_btn);
        assertEquals("The request has been rejected.", ShadowToast.getTextOfLatestToast());
        ListView requests = history.findViewById(R.id.request_tab_listLayout);
        // The null check covers a list left with no adapter; no remaining request may belong to
        // the applicant whose two requests were just decided.
        for (int i = 0; requests.getAdapter() != null && i < requests.getCount(); i++) {
            assertTrue(!"Chow Ka Wai".equals(text(requests.getAdapter().getView(i, null, requests), R.id.request_tab_name_text)));
        }

        // A second host logs in as the applicant to see the outcome from that side.
        AppHost applicant = new AppHost();
        screen = openAttendance(applicant, "98110008");
        history = applicant.click(screen.findViewById(R.id.attendance_historyApproval_btn));
        tabs = history.findViewById(R.id.sliding_tabs);
        // The second tab holds the applicant's own edit history.
        tabs.getTabAt(1).select();
        applicant.settle();
        pickDate(applicant, history.findViewById(R.id.editHistory_tab_search_from_btn), 2026, 11, 18);
        pickDate(applicant, history.findViewById(R.id.editHistory_tab_search_to_btn), 2026, 11, 19);
        applicant.click(history.findViewById(R.id.editHistory_tab_search_btn));
        ListView decided = history.findViewById(R.id.editHistory_tab_listLayout);
        assertEquals(2, decided.getCount());
        // A set is used because the two decided rows may come in either order.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View v = decided.getAdapter().getView(i, null, decided);
            rows.add(text(v, R.id.editHistory_tab_item_dutyDate_text) + " " + text(v, R.id.editHistory_tab_item_branchCode_text) + " "
                    + text(v, R.id.editHistory_tab_item_dutyTime_from_text) + "-" + text(v, R.id.editHistory_tab_item_dutyTime_to_text) + " " + text(v, R.id.editHistory_tab_status_label));
        }
        assertEquals(new HashSet<>(Arrays.asList("2026-11-18 HK01 09:02-18:00 Approved", "2026-11-19 Client site Tsuen Wan 10:00-16:00 Rejected")), rows);
    }

    /** Opens the request of Chow Ka Wai for that duty date, comments and approves or rejects it. */
    static void decide(AppHost host, Activity history, String dutyDate, String comment, int button) throws Exception {
        open(host, history, dutyDate);
        ((EditText) history.findViewById(R.id.approval_tab_comment_editText)).setText(comment);
        host.click(history.findViewById(button));
        host.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the request of Chow Ka Wai for that duty date in the shown list. */
    static void open(AppHost host, Activity history, String dutyDate) throws Exception {
        ListView requests = history.findViewById(R.id.request_tab_listLayout);
        // Only the ListView's laid-out children are searched, which is why the approval test runs
        // on a tall screen; if two rows match, the last one wins.
        View row = null;
        for (int i = 0; i < requests.getChildCount(); i++) {
            View v = requests.getChildAt(i);
            if (text(v, R.id.request_tab_name_text).equals("Chow Ka Wai") && text(v, R.id.request_tab_dutyDate_text).equals(dutyDate)) {
                row = v;
            }
        }
        // The failure message lists the visible texts, so a missing row shows what was on screen
        // instead.
        assertTrue(dutyDate + " not in " + AppHost.visibleTexts(requests), row != null);
        host.click(row.findViewById(R.id.request_tab_approval_btn));
    }
}
