package hk.com.evvabex.ecwork.account;

import static hk.com.evvabex.ecwork.account.AccountSteps.alert;
import static hk.com.evvabex.ecwork.account.AccountSteps.controllerOnTop;
import static hk.com.evvabex.ecwork.account.AccountSteps.logIn;
import static hk.com.evvabex.ecwork.account.AccountSteps.logOut;
import static hk.com.evvabex.ecwork.account.AccountSteps.messageThenOk;
import static hk.com.evvabex.ecwork.account.AccountSteps.prefs;
import static hk.com.evvabex.ecwork.account.AccountSteps.tap;
import static hk.com.evvabex.ecwork.account.AccountSteps.text;
import static hk.com.evvabex.ecwork.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.home.HomeSteps;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

/** Start, sign-in and sign-out, from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The labels, no maintenance notice, the language pick, and the version check. */
    @Test
    public void startShowsLabelsInThePickedLanguageAndOlderBuildsMustUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = new AppHost().launch();
        assertEquals("LoginActivity2", login.getClass().getSimpleName());
        assertEquals("Staff App", text(login, R.id.login_title));
        assertEquals("Phone Number", text(login, R.id.login_phone_number_text_view));
        // The stand-in serves no notice: the notice sheet stays hidden. This build is current.
        assertEquals(View.GONE, login.findViewById(R.id.bottom_sheet).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        RadioRealButtonGroup languages = login.findViewById(R.id.radioRealButtonGroup_language);
        languages.getChildAt(1).performClick();
        assertEquals("員工應用程式", text(login, R.id.login_title));
        assertEquals("登入", text(login, R.id.login_button));
        languages.getChildAt(2).performClick();
        assertEquals("员工应用程式", text(login, R.id.login_title));
        assertEquals("忘记密码", text(login, R.id.forget_password_button));
        // The pick is kept: the next start opens in it.
        login = new AppHost().launch();
        assertEquals("员工应用程式", text(login, R.id.login_title));
        ((RadioRealButtonGroup) login.findViewById(R.id.radioRealButtonGroup_language)).getChildAt(0).performClick();
        assertEquals("Login", text(login, R.id.login_button));

        // An older build than the subscriber's andBuildNumber (1) must update.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 0;
        installed.setLongVersionCode(0);
        new AppHost().launch();
        AlertDialog update = alert();
        assertEquals("A new version of the app is available. Please update to continue.", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=hk.com.evvabex.ecwork", store.getDataString());
    }

    /** A notice that blocks login is pinned open over the login screen; without one the sheet stays hidden. */
    @Test
    public void blockingMaintenanceNoticeStaysOpen() throws Exception {
        HomeSteps.put("/standin/maintenanceNotice", "maintainLoginFlag=false&noticeTitleEng=System+upgrade"
                + "&noticeTitleChi=%E7%B3%BB%E7%B5%B1%E5%8D%87%E7%B4%9A&noticeContentEng=%3Cp%3EBack+at+noon%3C%2Fp%3E"
                + "&noticeContentChi=%3Cp%3E%3C%2Fp%3E&noticeContentPrc=%3Cp%3E%3C%2Fp%3E");
        try {
            Activity login = new AppHost().launch();
            View sheet = login.findViewById(R.id.bottom_sheet);
            assertEquals(View.VISIBLE, sheet.getVisibility());
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
            assertFalse(behavior.isHideable());
            assertEquals("System upgrade", ((TextView) login.findViewById(R.id.noticeTitleText)).getText().toString());
        } finally {
            HomeSteps.put("/standin/maintenanceNotice", "");
        }
    }

    /** Login with one company: home screen, then log out back to the remembered phone. */
    @Test
    public void oneCompanyOpensHomeAndLogoutKeepsTheRememberedPhone() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();
        assertEquals("", text(login, R.id.login_phone_edit));

        Activity home = logIn(host, "91234567", "Passw0rd1", true);
        assertEquals("MainActivity", home.getClass().getSimpleName());
        assertTrue(AppHost.visibleTexts(host.topView()).stream().anyMatch(t -> t.contains("Chan Tai Man")));
        assertEquals("C001", MyUtils.getUserCompanyId(home));
        assertTrue(Constance.IS_LOGIN);
        // The home screen fetched the API token from the stand-in.
        assertFalse(prefs().getString(Constance.SHARED_PREFERENCES_AUTH_TOKEN, "").isEmpty());

        login = logOut(host);
        assertEquals("LoginActivity2", login.getClass().getSimpleName());
        assertFalse(Constance.IS_LOGIN);
        assertEquals("91234567", text(login, R.id.login_phone_edit));
        CheckBox remember = login.findViewById(R.id.remember_me_checkbox);
        assertTrue(remember.isChecked());
        // Editing the phone forgets it.
        type(login, R.id.login_phone_edit, "9123456");
        assertFalse(remember.isChecked());
        assertFalse(prefs().getBoolean("my_application_remember_me", true));
    }

    /** Login with several companies: a company over its limit is refused; another opens home. */
    @Test
    public void severalCompaniesChooseOneThenHome() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity choose = logIn(host, "97100007", "Retail2026", false);
        assertEquals("SelectCompanyActivity", choose.getClass().getSimpleName());
        assertTrue(AppHost.visibleTexts(host.topView()).containsAll(List.of(
                "Please select the company to log in to", "Harbour Trading Ltd.", "Peak Retail Group")));
        shadowOf((ListView) choose.findViewById(R.id.selectcompany_listView)).performItemClick(1);
        host.settle();
        assertEquals("Login is not available for this company at the moment.", messageThenOk(host));
        assertEquals("SelectCompanyActivity", host.current().getClass().getSimpleName());

        // The other company on the same list.
        shadowOf((ListView) choose.findViewById(R.id.selectcompany_listView)).performItemClick(0);
        Activity home = host.settle();
        assertEquals("MainActivity", home.getClass().getSimpleName());
        assertEquals("C001", MyUtils.getUserCompanyId(home));
        assertEquals("Harbour Trading Ltd.", MyUtils.getUserInfo(home, "companyName"));
    }

    /** What the login screen refuses: blank fields, wrong password, locked, company over its limit. */
    @Test
    public void loginRefusals() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "", "", false);
        assertEquals("Please enter Phone Number", messageThenOk(host));
        logIn(host, "91234567", " ", false);
        assertEquals("Please enter Password", messageThenOk(host));
        logIn(host, "91234567", "Passw0rd9", false);
        assertEquals("Login failed. Please check your mobile number and password.", messageThenOk(host));
        logIn(host, "94567890", "Passw0rd4", false);
        assertEquals("Your account is locked. Please contact your company administrator.", messageThenOk(host));
        Activity screen = logIn(host, "96789012", "Passw0rd6", false);
        assertEquals("Login is not available for this company at the moment.", messageThenOk(host));
        assertEquals("LoginActivity2", screen.getClass().getSimpleName());
    }

    /** Login with a forced renewal: the new password is checked, stored, and then logs in. */
    @Test
    public void forcedRenewalSetsANewPassword() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity renew = logIn(host, "97100001", "Renew2026", false);
        assertEquals("RenewPasswordActivity", renew.getClass().getSimpleName());
        View ok = renew.findViewById(R.id.tab_details_button);

        host.click(ok);
        assertEquals("New Password", messageThenOk(host));
        type(renew, R.id.change_password_new_edit_view, "Renewed2027");
        type(renew, R.id.change_password_confirm_edit_view, "Renewed2028");
        host.click(ok);
        assertEquals("The new passwords do not match.", messageThenOk(host));
        type(renew, R.id.change_password_new_edit_view, "Renew27");
        type(renew, R.id.change_password_confirm_edit_view, "Renew27");
        host.click(ok);
        assertEquals("The password must be at least 8 characters long.", messageThenOk(host));

        type(renew, R.id.change_password_new_edit_view, "Renewed2027");
        type(renew, R.id.change_password_confirm_edit_view, "Renewed2027");
        host.click(ok);
        assertEquals("Change Password Successfully", AccountSteps.alertMessage());
        Activity home = tap(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals("MainActivity", home.getClass().getSimpleName());

        logOut(host);
        logIn(host, "97100001", "Renew2026", false);
        assertEquals("Login failed. Please check your mobile number and password.", messageThenOk(host));
        home = logIn(host, "97100001", "Renewed2027", false);
        assertEquals("MainActivity", home.getClass().getSimpleName());
    }

    /** Back after less than five minutes stays; after more, the login screen opens. */
    @Test
    public void moreThanFiveMinutesAwayAsksForLoginAgain() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "91234567", "Passw0rd1", false);
        assertEquals("MainActivity", awayAndBack(host, 4).getClass().getSimpleName());
        assertEquals("LoginActivity2", awayAndBack(host, 6).getClass().getSimpleName());
    }

    /**
     * The user leaves the app from the screen on top (its window loses focus, it pauses and stops)
     * and comes back after the given minutes: the background time the app stored is moved back by
     * that much before the screen starts again.
     */
    private static Activity awayAndBack(AppHost host, int minutes) throws Exception {
        ActivityController<? extends Activity> top = controllerOnTop(host);
        // The host delivers no window focus changes, which on a device clear these flags when a
        // finished screen's window goes (BaseActivity.onWindowFocusChanged): here the user is on a
        // focused screen with nothing being closed.
        BaseActivity.isFinishPressed = false;
        BaseActivity.isBackPressed = false;
        BaseActivity.isLogoutPressed = false;
        top.windowFocusChanged(false);
        top.pause().stop();
        long left = prefs().getLong("my_application_background_counter", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - left) < 60000);
        prefs().edit().putLong("my_application_background_counter", left - minutes * 60000L).commit();
        top.restart().resume();
        top.windowFocusChanged(true);
        return host.settle();
    }
}
