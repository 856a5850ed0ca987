/*
 * Each test logs in with its own account, opens the settings screen from the home drawer, and
 * drives one of the two settings jobs. The confirm helper fills the old, new and confirmation
 * fields, taps OK and returns the alert's message, so each refusal check takes one line. Password
 * changes are proved end to end: after logging out, the replaced password fails and the newest one
 * opens the home screen. Deleting the account ends on the login screen, and its credentials then
 * fail.
 */
package hk.com.evvabex.ecwork.account;

import static hk.com.evvabex.ecwork.account.AccountSteps.alertMessage;
import static hk.com.evvabex.ecwork.account.AccountSteps.drawerItem;
import static hk.com.evvabex.ecwork.account.AccountSteps.logIn;
import static hk.com.evvabex.ecwork.account.AccountSteps.logOut;
import static hk.com.evvabex.ecwork.account.AccountSteps.messageThenOk;
import static hk.com.evvabex.ecwork.account.AccountSteps.tap;
import static hk.com.evvabex.ecwork.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

/** From the home screen's drawer: change password, delete account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared by both tests to show that changed or deleted credentials no longer log in.
     */
    private static final String LOGIN_FAILED = "Login failed. Please check your mobile number and password.";

    @Test
    public void changePasswordChecksTheFieldsThenTheNewOneLogsIn() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "97100003", "Change2026", false);
        // drawerItem opens the drawer entry and returns the settings screen that results.
        Activity settings = drawerItem(host, R.id.nav_setting);
        Activity change = host.click(settings.findViewById(R.id.setting_password_button));
        assertEquals("ChangePasswordActivity", change.getClass().getSimpleName());
        // Kept for the final successful attempt; confirm looks the button up again on each call.
        View ok = change.findViewById(R.id.tab_details_button);

        // Refusal order: a wrong old password is reported first; then, with the right old
        // password, a mismatch; then length, since "Chg2027" has 7 characters against a minimum of
        // 8; and last, reuse of the old password.
        assertEquals("The old password is not correct.", confirm(host, change, "Change2025", "Change2027", "Change2027"));
        assertEquals("The new passwords do not match.", confirm(host, change, "Change2026", "Change2027", "Change2028"));
        assertEquals("The password must be at least 8 characters long.", confirm(host, change, "Change2026", "Chg2027", "Chg2027"));
        assertEquals("The new password cannot be the same as the old one.", confirm(host, change, "Change2026", "Change2026", "Change2026"));

        // The old-password field still holds the correct value typed by the last confirm call, so
        // only the new and confirmation fields need retyping.
        type(change, R.id.change_password_new_edit_view, "Change2027");
        type(change, R.id.change_password_confirm_edit_view, "Change2027");
        host.click(ok);
        assertEquals("Change Password Successfully", alertMessage());
        // After a change, the positive button returns to the settings screen rather than to home.
        settings = tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("SettingActivity", settings.getClass().getSimpleName());

        // A second change in the same session starts from the new password; '+' and '&' are sent as typed.
        change = host.click(settings.findViewById(R.id.setting_password_button));
        type(change, R.id.change_password_old_edit_view, "Change2027");
        // The '+' and '&' characters have special meaning in URL-encoded form data; logging in
        // with this exact string at the end proves it was stored as typed.
        type(change, R.id.change_password_new_edit_view, "Peak+View&2028");
        type(change, R.id.change_password_confirm_edit_view, "Peak+View&2028");
        host.click(change.findViewById(R.id.tab_details_button));
        assertEquals("Change Password Successfully", alertMessage());
        settings = tap(host, DialogInterface.BUTTON_POSITIVE);

        host.click(settings.findViewById(R.id.tab_details_button));
        logOut(host);
        // The intermediate password fails, so the server keeps only the latest change.
        logIn(host, "97100003", "Change2027", false);
        assertEquals(LOGIN_FAILED, messageThenOk(host));
        assertEquals("MainActivity", logIn(host, "97100003", "Peak+View&2028", false).getClass().getSimpleName());
    }

    /** Types old, new and confirmation, taps OK: the message shown, then closed. */
    private static String confirm(AppHost host, Activity change, String old, String password, String again) throws Exception {
        // Every field is overwritten, so no earlier attempt's text carries into this one.
        type(change, R.id.change_password_old_edit_view, old);
        type(change, R.id.change_password_new_edit_view, password);
        type(change, R.id.change_password_confirm_edit_view, again);
        host.click(change.findViewById(R.id.tab_details_button));
        // messageThenOk also closes the alert, so the next call starts with no dialog open.
        return messageThenOk(host);
    }

    @Test
    public void deleteAccountNeedsTheOwnNumberThenSignsOut() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "97100004", "Delete2026", false);
        Activity settings = drawerItem(host, R.id.nav_setting);
        Activity delete = host.click(settings.findViewById(R.id.delete_account_button));
        assertEquals("DeleteAccountActivity", delete.getClass().getSimpleName());
        View ok = delete.findViewById(R.id.tab_details_button);

        type(delete, R.id.et_mobile, "97100005");
        host.click(ok);
        // Another valid-looking number is refused locally with a message before any confirmation
        // is asked.
        assertEquals("The mobile number does not match your account.", messageThenOk(host));

        // The spaces around the right number are accepted, so the input is compared after
        // trimming.
        type(delete, R.id.et_mobile, " 97100004 ");
        host.click(ok);
        // Deletion asks for confirmation first; only the positive tap sends it.
        assertEquals("Delete your account? This cannot be undone.", alertMessage());
        tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully", alertMessage());
        // The success alert's button signs out and lands on the login screen.
        Activity login = tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity2", login.getClass().getSimpleName());

        logIn(host, "97100004", "Delete2026", false);
        // The deleted account fails exactly like a wrong password.
        assertEquals(LOGIN_FAILED, messageThenOk(host));
    }
}
