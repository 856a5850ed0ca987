/*
 * These Robolectric tests drive the attendance screens through the statically imported
 * AttendanceScreens helpers. openAttendance logs a seeded user in and opens Attendance, and choose
 * and pickDate work the list and date dialogs. hear builds nothing itself: it waits for a scan and
 * hands a prepared iBeacon advertisement to every registered scan callback. waitFor idles the main
 * looper until a condition holds. Each test makes its own AppHost and checks window texts, toasts
 * or view state. Steps depend on order: each refusal dialog is cancelled or dismissed before the
 * next button is tapped.
 */
package hk.com.evvabex.ecwork.attendance;

import static hk.com.evvabex.ecwork.attendance.AttendanceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The checks the clock-in scanner and the request form make, and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttendanceScreens.PermissionDialog.class)
public class AttendanceRulesTest {

    @Test
    public void scannerRefusesPastDutyDateWrongDirectionAndStrangeBeacon() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110003");
        host.click(screen.findViewById(R.id.attendance_clockInOut_btn));

        // Yesterday's duty date only closes an open clock-in: the server's errorDesc is shown.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Formatted as yyyy-MM-dd because choose matches the dialog item by exact text, and the
        // expected refusal below embeds the same string.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        choose(host, screen.findViewById(R.id.attendance_dutyDate_btn), date);
        screen.findViewById(R.id.attendance_clockIn_btn).performClick();
        // showing tests whether the visible texts list contains this string as a whole element, so
        // the sentence, including the date, must match the server's errorDesc exactly.
        String desc = "No open clock-in on " + date + ": only a clock-out can be made for a past duty date.";
        waitFor("the server's refusal", () -> showing(host, desc));
        // Cancelling the latest dialog and settling clears the refusal before the next tap;
        // otherwise it would still be on top when the next refusal is waited for.
        dialog().cancel();
        host.settle();

        // Today, with no clock-in yet, a clock-out is refused once the beacon is heard.
        host.click(screen.findViewById(R.id.attendance_clockInOut_btn));
        screen.findViewById(R.id.attendance_clockOut_btn).performClick();
        // The advertisement carries the registered BEACON_UUID, so the beacon itself is accepted
        // and the refusal comes from the direction rule; hear first waits until the scanner has
        // registered a callback.
        hear(beacon("C4:7F:51:00:10:01", BEACON_UUID, 100, 1));
        waitFor("the direction refusal", () -> showing(host, "This time MUST be clock-In since last record was clock-Out"));
        dialog().cancel();
        // The time-out wait is measured in wall-clock time from the moment the refusal was
        // dismissed; waitFor keeps idling the main looper meanwhile, so seven seconds pass before
        // the next scan is started.
        long shown = System.currentTimeMillis();
        waitFor("the scanner's time-out", () -> System.currentTimeMillis() > shown + 7000);

        // A beacon whose UUID is not the registered one is not taken: nothing is found in time.
        screen.findViewById(R.id.attendance_clockIn_btn).performClick();
        // Same address, major and minor as before; only the UUID differs, so it alone decides
        // whether the beacon is taken.
        hear(beacon("C4:7F:51:00:10:01", "11111111-2222-3333-4444-555555555555", 100, 1));
        waitFor("device not found", () -> showing(host, "No clock-in device found nearby."));
        // Pressing OK dismisses the not-found dialog; the last-punch text stays empty because
        // every attempt in this test was refused.
        host.click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(text(screen, R.id.attendance_last_punch_text).isEmpty());
    }

    /** 98110009's company has no beacons, and the user may not edit attendance. */
    @Test
    public void companyWithoutBeaconsCannotClock() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110009");
        assertEquals(View.GONE, screen.findViewById(R.id.attendance_enquiry_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.attendance_historyApproval_btn).getVisibility());
        host.click(screen.findViewById(R.id.attendance_clockInOut_btn));
        host.click(screen.findViewById(R.id.attendance_clockIn_btn));
        // Checked straight after the tap, with no waitFor and no beacon handed to the scanner.
        assertTrue(showing(host, "The device data does not match. Please try again."));
    }

    @Test
    public void requestFormRefusesBlanksReversedTimesAndOverlaps() throws Exception {
        AppHost host = new AppHost();
        Activity screen = openAttendance(host, "98110006");
        // host.click returns the activity the tap started, so enquiry and add are the screens
        // opened by each button in turn.
        Activity enquiry = host.click(screen.findViewById(R.id.attendance_enquiry_btn));
        Activity add = host.click(enquiry.findViewById(R.id.tab_details_button));

        host.click(add.findViewById(R.id.attendance_add_tab_clockInTime_btn));
        // With no duty date, the time button shows a toast instead of a picker.
        assertEquals("Please select DUTY DATE first", ShadowToast.getTextOfLatestToast());
        host.click(add.findViewById(R.id.attendance_add_tab_submit_btn));
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());

        // pickDate takes months 1 to 12 and subtracts one for the picker's zero-based month, so 11
        // is November.
        pickDate(host, add.findViewById(R.id.attendance_add_tab_duty_btn), 2026, 11, 11);
        choose(host, add.findViewById(R.id.attendance_add_tab_branchCode_btn), "Others");
        // Reset so the next assertion can only pass on a toast from this submit, since its text is
        // the same as the earlier one.
        ShadowToast.reset();
        host.click(add.findViewById(R.id.attendance_add_tab_submit_btn));
        // With "Others" chosen, the free-text branch field filled on the next line is still
        // required, so submit is refused again.
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.attendance_add_tab_branchCode_editText)).setText("Night stocktake");

        // A night shift into the next day; moving its clock-out back to the duty date is reverted.
        choose(host, add.findViewById(R.id.attendance_add_tab_clockOutDate_btn), "2026-11-12");
        // Clock-in 22:00 on the duty date and clock-out 10:00 on the next day make a 12-hour night
        // shift.
        AttendanceJobsTest.pickTime(host, add.findViewById(R.id.attendance_add_tab_clockInTime_btn), 22, 0);
        AttendanceJobsTest.pickTime(host, add.findViewById(R.id.attendance_add_tab_clockOutTime_btn), 10, 0);
        choose(host, add.findViewById(R.id.attendance_add_tab_clockInDate_btn), "2026-11-11");
        ShadowToast.reset();
        // Moving the clock-out to the duty date would put 10:00 before 22:00; the form shows a
        // toast and puts the date back.
        choose(host, add.findViewById(R.id.attendance_add_tab_clockOutDate_btn), "2026-11-11");
        assertEquals("The time range is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("2026-11-12", text(add, R.id.attendance_add_tab_clockOutDate_btn));

        // It runs into the 2026-11-12 shift.
        add.findViewById(R.id.attendance_add_tab_submit_btn).performClick();
        // The overlap is found by the server, so the toast is awaited rather than read at once.
        waitFor("the overlap refusal", () -> "Time overlapped".equals(ShadowToast.getTextOfLatestToast()));
        host.settle();
        // The refused form stays on top instead of returning to the enquiry screen.
        assertEquals("AttendanceAddActivity", host.current().getClass().getSimpleName());
    }
}
