/*
 * Applies a language chosen in a settings spinner. Each spinner position maps to a language code.
 * When the code differs from the last one applied, it is saved in the app's shared preferences,
 * and the hosting activity's drawer menu titles and the settings labels under rootView are
 * relabelled at once.
 */
package hk.com.evvabex.ecwork.activity.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

public class LanguageOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private Activity activity;
    private View rootView;
    /**
     * The last language applied. It starts as the value passed in and must be non-null, since
     * onItemSelected calls equals on it. Passing the current language means the spinner's initial
     * report of that same language changes nothing.
     */
    private String existsLanguage;

    public LanguageOnItemSelectedListener(View rootView,
                                          Activity activity,
                                          String existsLanguage) {
        this.rootView = rootView;
        this.activity = activity;
        this.existsLanguage = existsLanguage;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String selectedLanguage = MyUtils.getLanguage(activity);
        // Positions 0, 1 and 2 map to 'eng', 'chi' and 'prc'. Any other position keeps the
        // language already stored.
        switch (pos) {
            case 0:
                selectedLanguage = "eng";
                break;
            case 1:
                selectedLanguage = "chi";
                break;
            case 2:
                selectedLanguage = "prc";
                break;
            default:
                selectedLanguage = MyUtils.getLanguage(activity);
                break;
        }

        // Reselecting the language already applied returns without writing or relabelling
        // anything.
        if (!this.existsLanguage.equals(selectedLanguage)) {
            this.existsLanguage = selectedLanguage;

            SharedPreferences settings = activity.getSharedPreferences("my_application",
                    android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("my_application_selected_language", selectedLanguage);
            // commit writes synchronously, so the new language is stored before the views are
            // relabelled and before any screen opened later reads it in its onCreate.
            editor.commit();

            // The drawer belongs to the hosting activity, not to rootView, so it is looked up
            // through the activity. Each menu item id below must exist there, or findItem returns
            // null.
            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
            Menu navigationMenu = navigationView.getMenu();

            navigationMenu.findItem(R.id.nav_home).setTitle(MyUtils.getString(activity, "home", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_news).setTitle(MyUtils.getString(activity, "news", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_leave).setTitle(MyUtils.getString(activity, "leave", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_attendance).setTitle(MyUtils.getString(activity, "attendance", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_eclaim).setTitle(MyUtils.getString(activity, "eclaim", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_special_offer).setTitle(MyUtils.getString(activity, "specialOffer", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_payroll).setTitle(MyUtils.getString(activity, "payroll", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_phone_book).setTitle(MyUtils.getString(activity, "phonebook", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_check_in_out).setTitle(MyUtils.getString(activity, "checkInOut", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_setting).setTitle(MyUtils.getString(activity, "setting", "", selectedLanguage));
            navigationMenu.findItem(R.id.nav_userful_contact).setTitle(MyUtils.getString(activity, "usefulContact", "", selectedLanguage));

            // Only these five settings views under rootView are relabelled here.
            SwitchCompat notificationSwitch = rootView.findViewById(R.id.setting_notification_switch);
            notificationSwitch.setText(MyUtils.getString(activity, "notification", "", selectedLanguage));

            SwitchCompat fingerprintSwitch = rootView.findViewById(R.id.setting_fingerprint_switch);
            fingerprintSwitch.setText(MyUtils.getString(activity, "fingerprint", "", selectedLanguage));

            TextView languageTitle = rootView.findViewById(R.id.setting_language_title);
            languageTitle.setText(MyUtils.getString(activity, "language", "", selectedLanguage));

            TextView passwordTitle = rootView.findViewById(R.id.setting_password_title);
            passwordTitle.setText(MyUtils.getString(activity, "changePassword", "", selectedLanguage));

            Button changeButton = rootView.findViewById(R.id.setting_password_button);
            changeButton.setText(MyUtils.getString(activity, "change", "", selectedLanguage));
        }
    }

    /**
     * An empty selection stores and relabels nothing; the event is only logged.
     */
    public void onNothingSelected(AdapterView<?> arg0) {
        Log.i("EC2", "onNothingSelected");
    }
}
