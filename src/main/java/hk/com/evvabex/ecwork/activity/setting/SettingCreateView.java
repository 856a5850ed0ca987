/*
 * Builds the settings tab view: it inflates the layout, labels the notification and fingerprint
 * switches, the language spinner and the password row in the current language, and wires the
 * spinner and the change-password button. The switches here only get their text; no checked state
 * or listener is set on them. Spinner changes go to LanguageOnItemSelectedListener, which receives
 * the root view, the context cast to Activity, and the current language code.
 */
package hk.com.evvabex.ecwork.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import org.json.JSONArray;

public class SettingCreateView extends BaseCreateView {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState,
                             final Context context,
                             int index,
                             final JSONArray data,
                             final OnPullToRefreshListener onPullToRefreshListener) {
        View rootView = inflater.inflate(R.layout.setting_tab_1, container, false);
        String selectedLanguage = MyUtils.getLanguage(context);
        SwitchCompat notificationSwitchCompat = rootView.findViewById(R.id.setting_notification_switch);
        notificationSwitchCompat.setText(MyUtils.getString(context, "notification", "", selectedLanguage));
        SwitchCompat fingerprintSwitchCompat = rootView.findViewById(R.id.setting_fingerprint_switch);
        fingerprintSwitchCompat.setText(MyUtils.getString(context, "fingerprint", "", selectedLanguage));
        TextView settingLanguageTitleTextView = rootView.findViewById(R.id.setting_language_title);
        settingLanguageTitleTextView.setText(MyUtils.getString(context, "language", "", selectedLanguage));
        Spinner languageSpinner = rootView.findViewById(R.id.setting_language_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.language_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);

        // Maps the stored language code to a spinner row: "chi" gives 1, "prc" gives 2, and any
        // other value, including null, gives 0. The row order in language_array must match these
        // codes.
        int index1 = 0;
        if("chi".equals(selectedLanguage)) {
            index1 = 1;
        }
        else
        if("prc".equals(selectedLanguage)) {
            index1 = 2;
        }
        languageSpinner.setSelection(index1);
        // The context is cast to Activity, so this view must be created with an Activity context
        // or the cast throws ClassCastException.
        languageSpinner.setOnItemSelectedListener(
                new LanguageOnItemSelectedListener(rootView, (Activity) context, selectedLanguage));

        TextView settingPasswordTextView = rootView.findViewById(R.id.setting_password_title);
        settingPasswordTextView.setText(MyUtils.getString(context, "changePassword", "", selectedLanguage));
        Button changeButton = rootView.findViewById(R.id.setting_password_button);
        changeButton.setText(MyUtils.getString(context, "change", "", selectedLanguage));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is started from the passed context, which is the same object the
                // spinner listener receives as an Activity.
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                context.startActivity(intent);
            }
        });

        return rootView;
    }
}
