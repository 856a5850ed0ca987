/*
 * Drives fingerprint login end to end through AppHost and AccountSteps. In the first test a user
 * turns both settings switches on or over, checks they come back from the server, logs out and is
 * met by the finger prompt: a failed read keeps the login screen with an error, and a good read
 * opens home. In the second test a user whose companies have different passwords is refused after
 * a good read. Before each test the device is given a sensor, a secure lock screen and the key
 * store; after each test the key store is uninstalled.
 */
package hk.com.evvabex.ecwork.account;

import static hk.com.evvabex.ecwork.account.AccountSteps.drawerItem;
import static hk.com.evvabex.ecwork.account.AccountSteps.logIn;
import static hk.com.evvabex.ecwork.account.AccountSteps.logOut;
import static hk.com.evvabex.ecwork.account.AccountSteps.messageThenOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;
import standin.platform.AndroidKeyStoreStandIn;

/**
 * The settings switches go to the server and come back; with fingerprint on,
 * the next login is by finger. The device: Robolectric's fingerprint manager (a sensor with one
 * enrolled finger), a secure lock screen, the permission granted, and the key store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /**
     * Kept from setup so a test can make the next finger read fail or succeed at the moment it
     * chooses.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void deviceWithFingerprint() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        // Together with the lines below, this sets up the device that the first test relies on
        // when it asserts that the fingerprint switch starts off yet enabled.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(Context.KEYGUARD_SERVICE))).setIsKeyguardSecure(true);
    }

    @After
    public void removeKeyStore() {
        AndroidKeyStoreStandIn.uninstall();
    }

    @Test
    public void switchesAreStoredAndFingerprintLogsIn() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "97100005", "Finger2026", true);
        Activity settings = drawerItem(host, R.id.nav_setting);
        assertEquals("SettingActivity", settings.getClass().getSimpleName());
        SwitchCompat notification = settings.findViewById(R.id.setting_notification_switch);
        SwitchCompat fingerprint = settings.findViewById(R.id.setting_fingerprint_switch);
        // The notification switch's starting state is read rather than assumed, and later it is
        // expected to be the opposite.
        boolean notified = notification.isChecked();
        assertFalse(fingerprint.isChecked());
        assertTrue(fingerprint.isEnabled());
        // host.click settles after each tap, so whatever the first switch starts finishes before
        // the second is tapped.
        host.click(notification);
        host.click(fingerprint);

        // Closed and opened again, the screen shows what the server sent back.
        host.click(settings.findViewById(R.id.tab_details_button));
        // The variable is moved to the newly opened screen, since the closed one would only show
        // its old state.
        settings = drawerItem(host, R.id.nav_setting);
        assertEquals(!notified, ((SwitchCompat) settings.findViewById(R.id.setting_notification_switch)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_fingerprint_switch)).isChecked());
        host.click(settings.findViewById(R.id.tab_details_button));

        // Logged out, the login screen offers the finger at once.
        Activity login = logOut(host);
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprint).getVisibility());
        // The prompt comes up without a tap, as the newest dialog, so it is taken from
        // ShadowDialog rather than from the activity's views.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppHost.visibleTexts(prompt.getWindow().getDecorView()).containsAll(List.of("Fingerprint Login", "Cancel")));
        // A failed read leaves the prompt open and the login screen in place, and puts the error
        // in the prompt's own status text.
        sensor.authenticationFails();
        host.settle();
        assertEquals("Login failed. Please check your mobile number and password.",
                ((TextView) prompt.findViewById(R.id.fingerprint_dialog_status)).getText().toString());
        assertEquals("LoginActivity2", host.current().getClass().getSimpleName());

        // The same prompt now succeeds: it closes, home opens with the user's name, and settings
        // still show both switches as set after the new login.
        sensor.authenticationSucceeds();
        Activity home = host.settle();
        assertFalse(prompt.isShowing());
        assertEquals("MainActivity", home.getClass().getSimpleName());
        // The name sits inside a longer text, so it is matched with contains rather than equality.
        assertTrue(AppHost.visibleTexts(host.topView()).stream().anyMatch(t -> t.contains("Ho Wai Man")));
        settings = drawerItem(host, R.id.nav_setting);
        assertEquals(!notified, ((SwitchCompat) settings.findViewById(R.id.setting_notification_switch)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_fingerprint_switch)).isChecked());
    }

    /** Fingerprint login refused: the finger stands for one password, and this user's companies have two. */
    @Test
    public void fingerprintIsRefusedWhenTheCompaniesHaveDifferentPasswords() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        logIn(host, "97100006", "Finger2026a", true);
        Activity settings = drawerItem(host, R.id.nav_setting);
        // Only the fingerprint switch is turned on before logging out, which brings up the finger
        // prompt as in the first test.
        host.click(settings.findViewById(R.id.setting_fingerprint_switch));
        host.click(settings.findViewById(R.id.tab_details_button));
        logOut(host);

        // The sensor accepts the finger, yet the app answers with an alert and stays on login;
        // messageThenOk reads the alert and then closes it with OK.
        sensor.authenticationSucceeds();
        host.settle();
        assertEquals("Your companies use different passwords. Please log in with your password.", messageThenOk(host));
        assertEquals("LoginActivity2", host.current().getClass().getSimpleName());
    }
}
