/*
 * Works the notification list opened from the home bell and checks the server's stored keys after
 * each action. The long test deletes a row by swiping it and tapping its delete button, then
 * double-taps rows to open their screens, or nothing for a type without one. Next it adds fourteen
 * notifications on the server and scrolls down, so rows are drawn in reused views, and checks that
 * swipe-delete and double-tap act on the touched row. The other test shows that clear-all deletes
 * only after the dialog's OK. titles builds rows straight from the adapter, and scrollToEnd
 * scrolls a third of the list's height at a time.
 */
package hk.com.evvabex.ecwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Notifications, from the bell on the home screen: the list, delete by swipe, clear all, double-tap to open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class NotificationTest {

    /**
     * 98100002 has a payslip (4001), a maintenance (5001, no screen of its own), a profile (7000) and a news (2001) notification;
     * the test then adds twelve news notices and e-claim's 9001 and 9002 through the stand-in.
     */
    @Test
    public void listSwipeToDelete_andDoubleTapOpensItsScreenAndDeletesIt() throws Exception {
        AppHost host = new AppHost();
        // The bell is the app bar's right layout; clicking it on the main screen opens the list.
        Activity list = host.click(host.login("98100002", "Passw0rd8").findViewById(R.id.appbar_right_layout));
        assertEquals("NotificationActivity", list.getClass().getSimpleName());
        assertEquals("newest first", Arrays.asList("Your payslip is ready", "Scheduled maintenance", "Please check your contact details", "Year-end dinner"),
                titles(list));

        View payslip = HomeSteps.row(list.getWindow().getDecorView(), "Your payslip is ready");
        HomeSteps.swipeLeft(payslip);
        // A left swipe must move the row's second child left by exactly the delete button's width,
        // within half a pixel.
        assertEquals("the swipe shows the delete button", -payslip.findViewById(R.id.delete).getWidth(), ((ViewGroup) payslip).getChildAt(1).getTranslationX(), 0.5f);
        host.click(payslip.findViewById(R.id.delete));
        assertEquals(Arrays.asList("Scheduled maintenance", "Please check your contact details", "Year-end dinner"), titles(list));
        // The server keeps the three remaining keys, in the same order as the list.
        assertEquals(Arrays.asList("K5001-98100002", "K7000-98100002", "K2001-C001"), HomeSteps.notificationKeys("C001", "98100002"));

        // A type with no screen: nothing opens and the notification stays.
        HomeSteps.doubleTap(HomeSteps.row(list.getWindow().getDecorView(), "Scheduled maintenance"));
        // A type with no screen of its own leaves the list on top with all three rows.
        assertEquals("NotificationActivity", host.settle().getClass().getSimpleName());
        assertEquals(3, titles(list).size());

        HomeSteps.doubleTap(HomeSteps.row(list.getWindow().getDecorView(), "Please check your contact details"));
        assertEquals("ProfileActivity", host.settle().getClass().getSimpleName());
        // Opening the profile screen deleted only that notification on the server.
        assertEquals(Arrays.asList("K5001-98100002", "K2001-C001"), HomeSteps.notificationKeys("C001", "98100002"));

        host.current().onBackPressed();
        assertEquals("NotificationActivity", host.settle().getClass().getSimpleName());
        // On return the list is reloaded and no longer shows the opened notification.
        assertEquals(Arrays.asList("Scheduled maintenance", "Year-end dinner"), titles(list));

        HomeSteps.doubleTap(HomeSteps.row(list.getWindow().getDecorView(), "Year-end dinner"));
        assertEquals("NewsActivity", host.settle().getClass().getSimpleName());
        assertEquals(Arrays.asList("K5001-98100002"), HomeSteps.notificationKeys("C001", "98100002"));

        // A list longer than the screen, scrolled down, so rows are shown in reused row views;
        // e-claim's two types come last.
        for (int i = 1; i <= 14; i++) {
            // The first twelve are news notices, the 13th and 14th the two e-claim types; the day
            // part is 30 - i, 29 for i = 1 and 16 for i = 14, so later ones are older and sort
            // lower, newest first.
            String type = i <= 12 ? "2001" : i == 13 ? "9001" : "9002";
            String subject = i <= 12 ? String.format("Notice %02d", i) : i == 13 ? "Your claim was approved" : "A claim waits for your approval";
            HomeSteps.put("/standin/notification", "subscriberID=S001&companyID=C001&userID=98100002&notificationKey=N" + i + "&type=" + type
                    + "&subjecteng=" + URLEncoder.encode(subject, "UTF-8") + "&lastUpdate=2026-11-" + (30 - i));
        }
        // Going back from the news screen reloads the list: the one old row plus fourteen new ones
        // gives 15.
        host.current().onBackPressed();
        host.settle();
        assertEquals(15, titles(list).size());
        scrollToEnd(host, list);
        // After scrolling to the end the row is found among reused row views, so deleting it must
        // act on the row as it is now bound.
        View notice = HomeSteps.row(list.getWindow().getDecorView(), "Notice 11");
        HomeSteps.swipeLeft(notice);
        host.click(notice.findViewById(R.id.delete));
        List<String> keys = HomeSteps.notificationKeys("C001", "98100002");
        // Fifteen keys less the deleted one leaves 14.
        assertEquals("the touched row is deleted", 14, keys.size());
        assertFalse(keys.contains("N11"));
        List<String> shown = titles(list);
        // Newest first, the older maintenance notice still leads, followed by the first news
        // notice.
        assertEquals(shown.toString(), Arrays.asList("Scheduled maintenance", "Notice 01"), shown.subList(0, 2));
        assertFalse(shown.contains("Notice 11"));

        scrollToEnd(host, list);
        // Each e-claim notice is reached after scrolling again, since the list is reloaded each
        // time it shows.
        HomeSteps.doubleTap(HomeSteps.row(list.getWindow().getDecorView(), "Your claim was approved"));
        assertEquals("EClaimStatusActivity", host.settle().getClass().getSimpleName());
        assertFalse(HomeSteps.notificationKeys("C001", "98100002").contains("N13"));
        host.current().onBackPressed();
        host.settle();
        scrollToEnd(host, list);
        HomeSteps.doubleTap(HomeSteps.row(list.getWindow().getDecorView(), "A claim waits for your approval"));
        assertEquals("EClaimClaimApproveActivity", host.settle().getClass().getSimpleName());
        keys = HomeSteps.notificationKeys("C001", "98100002");
        // The two opened e-claim notices are deleted too: 14 less two gives 12.
        assertEquals(12, keys.size());
        assertFalse(keys.contains("N14"));
    }

    /** Scrolls the list down to its last row, a few rows at a time, as a finger does. */
    private static void scrollToEnd(AppHost host, Activity list) throws Exception {
        ListView rows = list.findViewById(R.id.notification_listView);
        // canScrollList(1) asks whether the list can still move down; the loop ends at the bottom,
        // and at once when the list already fits.
        while (rows.canScrollList(1)) {
            // A third of the height per step, with settle after each, makes the list reuse row
            // views along the way instead of jumping straight to the end.
            rows.scrollListBy(rows.getHeight() / 3);
            host.settle();
        }
    }

    @Test
    public void clearAllDeletesEveryNotificationOnlyWhenConfirmed() throws Exception {
        AppHost host = new AppHost();
        Activity list = host.click(host.login("98100003", "Passw0rd8").findViewById(R.id.appbar_right_layout));
        assertEquals(3, titles(list).size());

        host.click(list.findViewById(R.id.tab_details_button));
        // getLatestDialog gives the confirmation dialog just shown by the click.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Clear all notifications?", "Cancel", "OK"), AppHost.visibleTexts(host.topView()));
        // Cancel must leave every row both in the list and on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertEquals(3, titles(list).size());
        assertEquals(3, HomeSteps.notificationKeys("C001", "98100003").size());

        host.click(list.findViewById(R.id.tab_details_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(Collections.emptyList(), titles(list));
        assertEquals(Collections.emptyList(), HomeSteps.notificationKeys("C001", "98100003"));

        host.current().onBackPressed();
        Activity main = host.settle();
        // With no notifications left, the home screen hides the unread badge.
        assertEquals("no unread badge", View.GONE, main.findViewById(R.id.appbar_right_text).getVisibility());
    }

    /** The titles of the list's rows, as its adapter fills them. */
    private static List<String> titles(Activity list) {
        ListView rows = list.findViewById(R.id.notification_listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView gives a new row for each position, so titles covers every item
            // and not only those on screen.
            View row = rows.getAdapter().getView(i, null, rows);
            titles.add(((TextView) row.findViewById(R.id.ntfcn_tab_row_item_title)).getText().toString());
        }
        return titles;
    }
}
