/*
 * Runs the leave screens as users do, through AppHost logins and the drawer, against a server
 * whose data persists across tests. Helpers find things the way a user would: the calendar is
 * turned with setCurrentDate, day cells are found by walking the view tree and asking each DayView
 * for its date by reflection, and approval rows are found by scrolling a ListView until a row
 * shows every wanted text. Decorator results are read back from the day cells, the disc from a
 * private background field and holiday colours from text spans. Each dialog is dismissed through
 * its positive button and the host is settled before the next step.
 */
package hk.com.evvabex.ecwork.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The leave jobs from the app's start against the stand-in: the calendar, the balances, applying,
 * approving and rejecting, and an application's attachment. Seeded users (C001, approver
 * 91234567): 98400001 (applications of every status in December 2026, one decision unread; only
 * the calendar test opens its leave), 98400002 (counts leave by hour) and 98400003 (applications
 * waiting for approval in January and February 2027). The server's data carries over between
 * tests, so each test checks only what the others leave as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LeaveTest {

    /**
     * Resolves a colour resource to its ARGB int, the form in which the calendar's disc and text
     * colours are compared.
     */
    private static int colour(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void calendarColoursStatusesAndHolidaysAndListsADaysLeaves() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("98400001", "Passw0rd81");
        TextView badge = main.findViewById(R.id.appbar_right_text);
        // The badge shows 1 because exactly one decision for this user is still unread at login.
        assertEquals("1", badge.getText().toString());

        Activity leave = openLeave(host, main);
        // A user who approves no one gets only two tabs; the approver's third tab is checked in a
        // later test.
        assertEquals(Arrays.asList("Status", "Leave Balance"), tabTitles(leave));
        MaterialCalendarView calendar = month(host, 2026, 12);
        assertEquals(colour(R.color.leaveStatusApprovedColor), background(day(calendar, 2026, 12, 8)));
        assertEquals(colour(R.color.leaveStatusRejectedColor), background(day(calendar, 2026, 12, 3)));
        assertEquals(colour(R.color.leaveStatusPendingColor), background(day(calendar, 2026, 12, 21)));
        // Today's cell may be decorated on its own, so if today is the usual plain day the next
        // day is checked instead.
        int plain = CalendarDay.today().equals(CalendarDay.from(2026, 11, 10)) ? 11 : 10;
        // A day with no leave has no disc, which background reports as 0.
        assertEquals(0, background(day(calendar, 2026, 12, plain)));
        assertEquals(colour(R.color.calendarPublicHolidayColor), textColour(day(calendar, 2026, 12, 25)));
        assertEquals(colour(R.color.calendarSpecialHolidayColor), textColour(day(calendar, 2026, 12, 24)));
        // An ordinary working day has no colour span on its number, which textColour reports as 0.
        assertEquals(0, textColour(day(calendar, 2026, 12, 23)));

        host.click(day(calendar, 2026, 12, 15));
        // The day's dialog lists each leave as type, length with its half, then status, followed
        // by the Close button.
        assertEquals(Arrays.asList("Annual Leave", "0.5 day(s) (PM)", "Approved", "Sick Leave", "0.5 day(s) (AM)", "Pending", "Close"),
                AppHost.visibleTexts(host.topView()));
        closeDialog(host);

        // The approval of 7-9 December was unread; the calendar marked it read.
        leave.onBackPressed();
        assertEquals("MainActivity", host.settle().getClass().getSimpleName());
        // Opening the calendar marked the one unread decision read, so the badge is hidden once
        // the main screen is back.
        assertFalse(badge.isShown());
    }

    @Test
    public void balancesTabListsEachTypesEntitlementTakenAndBalance() throws Exception {
        AppHost host = new AppHost();
        Activity leave = openLeave(host, host.login("98400002", "Passw0rd82"));
        host.click(tab(leave, 1));
        View page = page(leave.findViewById(R.id.leave_tab2_balance_as_of));
        // Worked: annual leave is 12 entitled, 2.5 taken, leaving 9.5; sick leave has none taken,
        // so its balance equals the 12 entitled.
        assertEquals(Arrays.asList("Balance as of 2026-12-01", "Leave Type", "Entitled", "Taken", "Leave Balance",
                "Annual Leave", "12", "2.5", "9.5", "Sick Leave", "12", "0", "12"),
                AppHost.visibleTexts(page));
    }

    @Test
    public void applicationIsStoredShownPendingAndReachesTheApprover() throws Exception {
        AppHost host = new AppHost();
        Activity leave = openLeave(host, host.login("98400002", "Passw0rd82"));
        MaterialCalendarView calendar = month(host, 2027, 1);
        // Tapping two days selects a range; the apply screen opens with the first as start and the
        // second as end.
        host.click(day(calendar, 2027, 1, 18));
        host.click(day(calendar, 2027, 1, 20));
        Activity apply = host.click(leave.findViewById(R.id.fab));
        assertEquals("ApplyLeaveActivity2", apply.getClass().getSimpleName());
        assertEquals("2027-01-18", text(apply, R.id.leave_tab_apply_leave_start_date2));
        assertEquals("2027-01-20", text(apply, R.id.leave_tab_apply_leave_end_date2));

        Spinner type = apply.findViewById(R.id.leave_tab_apply_leave_spinner);
        assertEquals(Arrays.asList("Annual Leave", "Sick Leave", "Compensation Leave", "No Pay Leave"), items(type));
        // Index 0 is Annual Leave in the order asserted just above.
        type.setSelection(0);
        Spinner duration = apply.findViewById(R.id.leave_tab_apply_leave_duration_spinner);
        assertEquals(Arrays.asList("Full Day", "AM", "PM"), items(duration));
        // Index 1 is AM, so the leave is for half of each day.
        duration.setSelection(1);

        // This user's company counts leave by the hour.
        TextView hours = apply.findViewById(R.id.leave_tab_hour_text2);
        assertTrue(hours.isShown());
        host.click(hours);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.dialog_timepicker)).setHour(3);
        host.click(picker.findViewById(R.id.timepicker_confirm_btn));
        assertEquals("3Hr", hours.getText().toString());

        ((EditText) apply.findViewById(R.id.leave_tab_apply_remark)).setText("Moving house");
        attachPhoto(host, apply);

        host.click(apply.findViewById(R.id.tab_details_button));
        assertEquals(Arrays.asList("Your leave application has been submitted.", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);
        // Confirming the submitted dialog closes the apply screen and returns to the calendar.
        assertEquals("LeaveActivity", host.current().getClass().getSimpleName());

        calendar = month(host, 2027, 1);
        // The middle day of the new range shows the pending disc.
        assertEquals(colour(R.color.leaveStatusPendingColor), background(day(calendar, 2027, 1, 19)));
        host.click(day(calendar, 2027, 1, 19));
        // Worked: three days at half a day each give 1.5 days, shown with the AM marker.
        assertEquals(Arrays.asList("Annual Leave", "1.5 day(s) (AM)", "Pending", "Close"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);

        // The approver finds it, with its half day, remark and photo.
        AppHost approver = new AppHost();
        Activity approvals = openLeave(approver, approver.login("91234567", "Passw0rd1"));
        // Tab index 2 is the approver's Approve tab.
        approver.click(tab(approvals, 2));
        View row = row(approvals, "Ng Wing Sze", "Annual Leave");
        assertEquals(Arrays.asList("Ng Wing Sze", "Accounts", "Annual Leave", "1.5 day(s) (AM)", "2027-01-18 to 2027-01-20"),
                AppHost.visibleTexts(row));
        Activity details = clickRow(approver, row);
        assertTrue(AppHost.visibleTexts(details.getWindow().getDecorView()).contains("Moving house"));
        // The attachment button is shown only because a photo was attached when applying.
        assertTrue(details.findViewById(R.id.leave_tab_row_attachment).isShown());
    }

    @Test
    public void applyChecksTheDatesAndShowsTheServersRefusal() throws Exception {
        AppHost host = new AppHost();
        Activity leave = openLeave(host, host.login("98400003", "Passw0rd83"));

        // No day picked yet.
        host.click(leave.findViewById(R.id.fab));
        // With no day picked the fab does not open the apply screen; it raises an error dialog
        // over the calendar.
        assertEquals("LeaveActivity", host.current().getClass().getSimpleName());
        assertEquals(Arrays.asList("Date must be filled in", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);

        // 15 February already has a pending application: the day shows it, then the server refuses.
        MaterialCalendarView calendar = month(host, 2027, 2);
        host.click(day(calendar, 2027, 2, 15));
        // Tapping the day shows its existing pending leave in a dialog, which must be closed
        // before the fab can be used.
        closeDialog(host);
        Activity apply = host.click(leave.findViewById(R.id.fab));
        // This user does not count leave by the hour, so the hour field is not shown.
        assertFalse(apply.findViewById(R.id.leave_tab_hour_text2).isShown());
        host.click(apply.findViewById(R.id.tab_details_button));
        // The refusal comes from the server, since the day already holds a pending application.
        assertEquals(Arrays.asList("You have already applied for leave on these dates.", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);

        // A start after the end moves the end to it; 26 days are more than the balance.
        pickDate(host, apply.findViewById(R.id.leave_tab_apply_leave_start_date2), 2027, 3, 1);
        // The new start is after the old end, so the end is moved to the same day as the start.
        assertEquals("2027-03-01", text(apply, R.id.leave_tab_apply_leave_end_date2));
        pickDate(host, apply.findViewById(R.id.leave_tab_apply_leave_end_date2), 2027, 3, 26);
        host.click(apply.findViewById(R.id.tab_details_button));
        // Worked: a range of 26 days is more than this user's balance, and the server refuses it.
        assertEquals(Arrays.asList("Not enough leave balance for this application.", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);

        // An end before the start moves the start to it.
        pickDate(host, apply.findViewById(R.id.leave_tab_apply_leave_end_date2), 2027, 2, 20);
        // The new end is before the start, so the start is moved back to the end's day.
        assertEquals("2027-02-20", text(apply, R.id.leave_tab_apply_leave_start_date2));
        assertEquals("ApplyLeaveActivity2", host.current().getClass().getSimpleName());

        // 11 to 13 January on the calendar, the start then moved to the 12th: two whole days.
        apply.onBackPressed();
        host.settle();
        calendar = month(host, 2027, 1);
        host.click(day(calendar, 2027, 1, 11));
        host.click(day(calendar, 2027, 1, 13));
        apply = host.click(leave.findViewById(R.id.fab));
        // Moving the start one day into the three-day range leaves two full days, as the day's
        // dialog shows below.
        pickDate(host, apply.findViewById(R.id.leave_tab_apply_leave_start_date2), 2027, 1, 12);
        ((Spinner) apply.findViewById(R.id.leave_tab_apply_leave_spinner)).setSelection(3);
        host.click(apply.findViewById(R.id.tab_details_button));
        // Closes the submitted dialog, which also returns to the calendar.
        closeDialog(host);
        host.click(day(month(host, 2027, 1), 2027, 1, 12));
        assertEquals(Arrays.asList("No Pay Leave", "2 day(s) (Full Day)", "Pending", "Close"), AppHost.visibleTexts(host.topView()));
    }

    @Test
    public void approverApprovesAndRejectsAndTheApplicantSeesIt() throws Exception {
        AppHost host = new AppHost();
        Activity leave = openLeave(host, host.login("91234567", "Passw0rd1"));
        // The approver has a third tab, Approve, that other users lack.
        assertEquals(Arrays.asList("Status", "Leave Balance", "Approve"), tabTitles(leave));
        host.click(tab(leave, 2));
        assertEquals(Arrays.asList("Tang Hoi Yan", "Warehouse", "Sick Leave", "0.5 day(s) (AM)", "2027-01-05 to 2027-01-05"),
                AppHost.visibleTexts(row(leave, "Tang Hoi Yan", "2027-01-05")));

        Activity details = clickRow(host, row(leave, "Tang Hoi Yan", "2027-01-25"));
        assertTrue(AppHost.visibleTexts(details.getWindow().getDecorView()).containsAll(
                Arrays.asList("Tang Hoi Yan", "Warehouse", "Annual Leave", "2027-01-25", "2027-01-29", "Family trip")));
        ((EditText) details.findViewById(R.id.leave_tab_row_approver_remark)).setText("Enjoy your trip");
        host.click(details.findViewById(R.id.leave_tab_row_approver_approve));
        assertEquals(Arrays.asList("Annual Leave Approved", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);
        assertEquals("LeaveActivity", host.current().getClass().getSimpleName());
        // Once approved, the application leaves the approval list, so findRow returns null instead
        // of failing.
        assertNull(findRow(leave, "Tang Hoi Yan", "2027-01-25"));

        details = clickRow(host, row(leave, "Tang Hoi Yan", "2027-01-05"));
        ((EditText) details.findViewById(R.id.leave_tab_row_approver_remark)).setText("Stock-take that morning");
        host.click(details.findViewById(R.id.leave_tab_row_approver_reject));
        assertEquals(Arrays.asList("Sick Leave Rejected", "OK"), AppHost.visibleTexts(host.topView()));
        closeDialog(host);
        // A rejected application leaves the list in the same way.
        assertNull(findRow(leave, "Tang Hoi Yan", "2027-01-05"));

        // The applicant is told, and sees both decisions and the days taken.
        AppHost applicant = new AppHost();
        Activity main = applicant.login("98400003", "Passw0rd83");
        // Both decisions are unread when the applicant logs in, so the badge shows 2.
        assertEquals("2", ((TextView) main.findViewById(R.id.appbar_right_text)).getText().toString());
        Activity own = openLeave(applicant, main);
        MaterialCalendarView calendar = month(applicant, 2027, 1);
        // A day inside the approved range takes the approved colour, and the rejected half day
        // takes the rejected colour.
        assertEquals(colour(R.color.leaveStatusApprovedColor), background(day(calendar, 2027, 1, 26)));
        assertEquals(colour(R.color.leaveStatusRejectedColor), background(day(calendar, 2027, 1, 5)));
        applicant.click(day(calendar, 2027, 1, 26));
        // Five weekdays in the approved range count as five full days.
        assertEquals(Arrays.asList("Annual Leave", "5 day(s) (Full Day)", "Approved", "Close"), AppHost.visibleTexts(applicant.topView()));
        closeDialog(applicant);
        applicant.click(tab(own, 1));
        List<String> balances = AppHost.visibleTexts(page(own.findViewById(R.id.leave_tab2_balance_as_of)));
        // The first five texts are the as-of line and the four column headers; worked: 14
        // entitled, 5 taken just now, 9 left.
        assertEquals(Arrays.asList("Annual Leave", "14", "5", "9"), balances.subList(5, 9));
    }

    @Test
    public void approverOpensAnApplicationsAttachment() throws Exception {
        AppHost host = new AppHost();
        Activity leave = openLeave(host, host.login("91234567", "Passw0rd1"));
        host.click(tab(leave, 2));

        Activity details = clickRow(host, row(leave, "Tang Hoi Yan", "2027-01-07"));
        View attachment = details.findViewById(R.id.leave_tab_row_attachment);
        assertTrue(attachment.isShown());
        Activity shown = host.click(attachment);
        // The class name is asserted exactly as the app spells it.
        assertEquals("DownlooadShareActivity", shown.getClass().getSimpleName());
        // The PDF view names the downloaded copy of the file.
        String pdf = null;
        for (String text : AppHost.visibleTexts(shown.getWindow().getDecorView())) {
            // Keeps the last text that starts with the PDF prefix, so pdf stays null if the viewer
            // shows none.
            pdf = text.startsWith("PDF: ") ? text : pdf;
        }
        // The file name comes first and the page count last; anything between is allowed for the
        // downloaded copy's name.
        assertTrue(pdf, pdf.startsWith("PDF: medical-certificate-LA0008.pdf") && pdf.endsWith(", page 1 of 1"));

        // An application without one has no attachment button.
        shown.onBackPressed();
        host.settle();
        details.onBackPressed();
        host.settle();
        details = clickRow(host, row(leave, "Tang Hoi Yan", "2027-02-15"));
        assertFalse(details.findViewById(R.id.leave_tab_row_attachment).isShown());
    }

    // ---------------------------------------------------------------------------------------------

    /** Leave from the drawer, as a user opens it. */
    private static Activity openLeave(AppHost host, Activity main) throws Exception {
        assertEquals("MainActivity", main.getClass().getSimpleName());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The leave entry must be visible in the drawer; a hidden entry fails here instead of
        // being opened anyway.
        assertTrue(drawer.getMenu().findItem(R.id.nav_leave).isVisible());
        // performIdentifierAction runs the item as if tapped, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_leave, 0);
        // settle returns the activity on top once the start has run, which must be the leave
        // screen.
        Activity leave = host.settle();
        assertEquals("LeaveActivity", leave.getClass().getSimpleName());
        return leave;
    }

    private static List<String> tabTitles(Activity leave) {
        TabLayout tabs = leave.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static View tab(Activity leave, int index) {
        // The tab's own view is returned so that clicking it selects the tab as a tap would.
        return ((TabLayout) leave.findViewById(R.id.sliding_tabs)).getTabAt(index).view;
    }

    /** The tab page that holds a view. */
    private static View page(View view) {
        // Walks up until the parent is the ViewPager; the view must sit inside one, or the walk
        // reaches a parent that is not a View.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The calendar turned to a month (1-12), as its arrows would. */
    private static MaterialCalendarView month(AppHost host, int year, int month) throws Exception {
        MaterialCalendarView calendar = host.current().findViewById(R.id.leave_tab_calendar);
        // CalendarDay counts months from 0, so month 12 becomes 11 here; the settle lets the new
        // page lay out its day cells.
        calendar.setCurrentDate(CalendarDay.from(year, month - 1, 1));
        host.settle();
        return calendar;
    }

    /** The shown day cell of a date. */
    private static View day(MaterialCalendarView calendar, int year, int month, int day) throws Exception {
        List<View> cells = new ArrayList<>();
        // The cells are gathered from the whole calendar, which can include pages for other
        // months.
        collect(calendar, cells);
        for (View cell : cells) {
            // DayView is found only by its simple name, so its getDate method is looked up and
            // called by reflection.
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            // Only visible cells match, so a date's copy on another page or a hidden cell from a
            // neighbouring month is skipped.
            if (cell.getVisibility() == View.VISIBLE && CalendarDay.from(year, month - 1, day).equals(getDate.invoke(cell))) {
                return cell;
            }
        }
        // An AssertionError fails the test with the date that was asked for.
        throw new AssertionError("no day " + year + "-" + month + "-" + day);
    }

    private static void collect(View view, List<View> cells) {
        // Cells are matched by simple name; a matching view is not searched further, and any other
        // ViewGroup is walked child by child.
        if (view.getClass().getSimpleName().equals("DayView")) {
            cells.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    /** The colour of the disc a decorator drew behind a day (0 for none). */
    private static int background(View day) throws Exception {
        // The disc is read from a private field of the cell, because a decorator's background is
        // not exposed.
        Field field = day.getClass().getDeclaredField("customBackground");
        field.setAccessible(true);
        Drawable drawable = (Drawable) field.get(day);
        // A null field means no decorator drew a disc; otherwise it must be a GradientDrawable,
        // and its default colour is returned.
        return drawable == null ? 0 : ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    /** The colour a decorator gave a day's number (0 for none). */
    private static int textColour(View day) {
        CharSequence text = ((TextView) day).getText();
        // A day's number only carries colour as spans, so plain text means no colour was set.
        if (!(text instanceof Spanned)) {
            return 0;
        }
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // With several colour spans on the number, the last one found is the one returned.
        return spans.length == 0 ? 0 : spans[spans.length - 1].getForegroundColor();
    }

    private static void closeDialog(AppHost host) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so a step that closed it early fails here.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into the text compared with the expected
            // list.
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Taps a date field and sets its picker (month 1-12). */
    private static void pickDate(AppHost host, View field, int year, int month, int day) throws Exception {
        host.click(field);
        // The date field opens a DatePickerDialog, which is the latest dialog right after the
        // click.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0, so month 3 becomes 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Attach, then Gallery; a gallery app hands back a picture. */
    private static void attachPhoto(AppHost host, Activity apply) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);

        // The attach control is taken as the second child of the attachment title's parent, so a
        // layout change there breaks this lookup.
        View camera = ((ViewGroup) apply.findViewById(R.id.leave_tab_apply_attachment_title).getParent()).getChildAt(1);
        host.click(camera);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is Gallery.
        shadowOf(choice).clickOnItem(1);
        // Taking the intent from the activity's for-result list gives the pick intent that
        // receiveResult must answer.
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The same start is also recorded on the application; taking it here removes it from that
        // list so later reads of started activities do not see it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        File photo = new File(apply.getCacheDir(), "receipt.jpg");
        // A small JPEG is enough; the app only needs a real image file to attach.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", photo);
        // The file URI is returned with RESULT_OK on the pick intent, as the gallery would.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
    }

    /** The approval list's row that shows all the texts, scrolled to as a user would, or null. */
    private static View findRow(Activity leave, String... texts) {
        // The ListView is looked up within the approval tab's page, so lists on the other tabs are
        // not searched.
        ListView list = page(leave.findViewById(R.id.leave_tab3_pull_to_refresh)).findViewById(R.id.leave_tab_listView);
        for (int position = 0; position < list.getCount(); position++) {
            // Positions outside the visible range are selected and the main looper is idled for 50
            // ms so the list lays out a view for that position.
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // ListView children cover only the visible positions, so the child index is the
            // position minus the first visible one.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            List<String> shown = AppHost.visibleTexts(row);
            boolean all = true;
            for (String text : texts) {
                // Each text may be part of a shown string, and all of them must be found in the
                // same row.
                all &= shown.stream().anyMatch(s -> s.contains(text));
            }
            if (all) {
                return row;
            }
        }
        return null;
    }

    private static View row(Activity leave, String... texts) {
        View row = findRow(leave, texts);
        // Fails with the texts that were looked for, where findRow would only return null.
        assertNotNull("no row " + Arrays.toString(texts), row);
        return row;
    }

    private static Activity clickRow(AppHost host, View row) throws Exception {
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The click goes through performItemClick with the row's position and id, which the list's
        // item click listener needs.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity details = host.settle();
        assertEquals("LeaveTab3DetailsActivity", details.getClass().getSimpleName());
        return details;
    }
}
