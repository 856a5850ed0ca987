package hk.com.evvabex.ecwork.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

/** Steps of the sign-in and account screens as a user takes them, for the tests of this package. */
final class AccountSteps {
    private AccountSteps() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_application", Context.MODE_PRIVATE);
    }

    /** On the login screen: types phone and password, ticks remember-me if asked, taps Login. */
    static Activity logIn(AppHost host, String phone, String password, boolean rememberMe) throws Exception {
        Activity login = host.current();
        assertEquals("LoginActivity2", login.getClass().getSimpleName());
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_password_edit, password);
        CheckBox remember = login.findViewById(R.id.remember_me_checkbox);
        if (remember.isChecked() != rememberMe) {
            host.click(remember);
        }
        return host.click(login.findViewById(R.id.login_button));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest alert dialog, which must be showing. */
    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("no dialog showing", dialog.isShowing());
        return dialog;
    }

    static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /** Taps a button of the showing alert dialog and lets the app settle. */
    static Activity tap(AppHost host, int which) throws Exception {
        alert().getButton(which).performClick();
        return host.settle();
    }

    /** The message of the showing alert; then OK closes it. */
    static String messageThenOk(AppHost host) throws Exception {
        String message = alertMessage();
        tap(host, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /** Taps an item of the home screen's drawer menu. */
    static Activity drawerItem(AppHost host, int id) throws Exception {
        NavigationView nav = host.current().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        return host.settle();
    }

    /** Home screen: the drawer header's Logout, then Logout in the confirmation. */
    static Activity logOut(AppHost host) throws Exception {
        NavigationView nav = host.current().findViewById(R.id.nav_view);
        View logout = nav.getHeaderView(0).findViewById(R.id.header_logout_textView);
        host.click(logout);
        assertEquals("Logout?", alertMessage());
        return tap(host, DialogInterface.BUTTON_POSITIVE);
    }

    /** The host's controller of the screen on top (AppHost keeps them to itself). */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> controllerOnTop(AppHost host) throws Exception {
        Field field = AppHost.class.getDeclaredField("stack");
        field.setAccessible(true);
        List<ActivityController<? extends Activity>> stack = (List<ActivityController<? extends Activity>>) field.get(host);
        return stack.get(stack.size() - 1);
    }
}
