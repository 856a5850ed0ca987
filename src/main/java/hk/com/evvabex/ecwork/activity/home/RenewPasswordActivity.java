/*
 * Lets a signed-in user set a new password. onCreate fills the labels in the current language and
 * wires the toolbar button to RenewPassword. RenewPassword checks the two entry fields and, if
 * they pass, starts the inner AsyncTask. The task shows the progress bar and blocks touches, then
 * sends the password as a form-encoded PUT to a URL built from the encrypted subscriber, company
 * and user IDs, and records whether the reply was HTTP 200. onPostExecute restores the window and
 * shows either a confirmation dialog that returns to MainActivity or an error message. The task
 * uses the activity's progressBar, so it can only run after onCreate has assigned it.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.MainActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

public class RenewPasswordActivity extends BaseActivity {

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renew_password);
		String selectedLanguage = MyUtils.getCurrentLanguage(this);
		configToolBar(MyUtils.getString(this, "changePassword", "", selectedLanguage));

		Button navButton = findViewById(R.id.tab_details_button);
		navButton.setText(MyUtils.getString(this, "ok1", "", selectedLanguage));
		navButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RenewPassword();
			}
		});
		navButton.setVisibility(View.VISIBLE);

		TextView now = findViewById(R.id.change_password_new_text_view);
		now.setText(MyUtils.getString(this, "pleaseInputNewPassword", "", selectedLanguage));
		TextView ntv = findViewById(R.id.change_password_new_trip_text_view);
		ntv.setText(MyUtils.getString(this, "passwordMustBeAtLeast8CharactersInLength", "", selectedLanguage));
		TextView cpv = findViewById(R.id.change_password_confirm_text_view);
		cpv.setText(MyUtils.getString(this, "reenterNewPassword", "", selectedLanguage));
		// Assigned here because the task's onPreExecute and onPostExecute show and hide it.
		progressBar = findViewById(R.id.progress_loading_bar);
	}

	public void RenewPassword() {
		Log.i("EC2", "RenewPasswordActivity.confirmButtonOnClick()");
		String selectedLanguage = MyUtils.getLanguage(this);

		// alertMessage keeps only the first failed check, because each later check sets it only
		// while it is still blank. The order is: blank new field, then blank confirmation, then
		// mismatch or length. For example, when both fields are empty they are equal and 0 < 8,
		// but the message stays "pleaseInputNewPassword".
		String alertMessage = null;

		EditText nEditText = findViewById(R.id.change_password_new_edit_view);
		if (StringUtils.isBlank(nEditText.getText())) {
			if (StringUtils.isBlank((alertMessage))) {
				alertMessage = MyUtils.getString(this, "pleaseInputNewPassword", "", selectedLanguage);
			}
		}

		EditText cEditText = findViewById(R.id.change_password_confirm_edit_view);
		if (StringUtils.isBlank(cEditText.getText())) {
			if (StringUtils.isBlank((alertMessage))) {
				alertMessage = MyUtils.getString(this, "reenterNewPassword", "", selectedLanguage);
			}
		}

		// Length is tested only when the two entries match, so mismatched entries report
		// inconsistency whatever their length. For example, "abc" typed twice passes equality and
		// then fails because 3 < 8.
		if (!nEditText.getText().toString().equals(cEditText.getText().toString())) {
			if (StringUtils.isBlank((alertMessage))) {
				alertMessage = MyUtils.getString(this, "newPasswordNotConsistent", "", selectedLanguage);
			}
		} else if (nEditText.getText().toString().length() < 8) {
			if (StringUtils.isBlank((alertMessage))) {
				alertMessage = MyUtils.getString(this, "passwordMustBeAtLeast8CharactersInLength", "", selectedLanguage);
			}
		}

		if (StringUtils.isNotBlank(alertMessage)) {
			showMessage(alertMessage);
		} else {
			String subscriberId = MyUtils.getUserSubscriberId(this);
			String companyId = MyUtils.getUserCompanyId(this);
			String userId = MyUtils.getUserUserId(this);

			// Each ID is encrypted, URL-encoded and joined with "&" inside the path, and the task
			// later appends "?lang=" after these segments.
			String API = "https://api.hr-portal.example:8888/renewPassword/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(userId));

			Map<String, Object> map = new HashMap<String, Object>();
			// The stored value is the field's Editable, not a String, and doInBackground turns it
			// into text with String.valueOf before encoding.
			map.put("password", nEditText.getText());

			// execute returns at once, and the result is handled later in the task's onPostExecute
			// on the UI thread.
			new RenewPasswordActivityTask(this, API, "PUT", map, subscriberId, userId).execute();
		}
	}

	private class RenewPasswordActivityTask extends AsyncTask<Void, Integer, Boolean> {
		private Activity activity;

		private String selectedLanguage;

		private String api;
		private String method;
		private Map<String, Object> parameters;
		private String subscriberId;
		private String userId;
		/**
		 * Carries the request outcome to onPostExecute, which reads this field rather than the
		 * Boolean returned by doInBackground.
		 */
		private boolean success;

		public RenewPasswordActivityTask(Activity a, String api, String method, Map<String, Object> parameters, String subscriberId, String userId) {
			activity = a;
			selectedLanguage = MyUtils.getLanguage(activity);

			this.api = api;
			this.method = method;
			this.parameters = parameters;
			this.subscriberId = subscriberId;
			this.userId = userId;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPreExecute() {
			Log.i("EC2", "RenewPasswordActivityTask - onPreExecute");
			progressBar.setVisibility(View.VISIBLE);
			// FLAG_NOT_TOUCHABLE stops the window from taking taps, so the button cannot start a
			// second request while this one runs. onPostExecute clears the flag.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.i("EC2", "RenewPasswordActivityTask - doInBackground");
			HttpsURLConnection conn = null;

			try {
				// Builds key=value pairs joined by "&", with each value URL-encoded as UTF-8. With
				// the single password entry the body is, for example, password=abc12345. If
				// encoding one value fails, that pair is dropped and the loop continues.
				StringBuffer sbParams = new StringBuffer();
				for (String key : parameters.keySet()) {
					try {
						if (sbParams.toString().length() > 0) {
							sbParams.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
						} else {
							sbParams.append(key).append("=").append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				URL url = new URL(api + "?lang=" + selectedLanguage);
				Log.i("EC2", api + "?lang=" + selectedLanguage);
				conn = (HttpsURLConnection) url.openConnection();

				conn.setRequestMethod(method);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is the byte count of the encoded body, which is pure ASCII after
				// URLEncoder, so it matches what writeBytes sends.
				conn.setRequestProperty("Content-Length", "" + Integer.toString(sbParams.toString().getBytes().length));
				conn.setRequestProperty("Content-Language", "en-US");

				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(sbParams.toString());
				wr.flush();
				wr.close();

				// Only an exact 200 counts as success, and any exception thrown before this point
				// leaves the field at its default of false.
				success = false;
				Log.i("EC2", "connection.getResponseCode()=" + conn.getResponseCode());
				if (200 == (conn.getResponseCode())) {
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					// Runs in finally so the connection is released whether or not the request
					// threw.
					conn.disconnect();
				}
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			if (success) {
				String message = MyUtils.getString(activity, "changePassword", "", selectedLanguage) + MyUtils.getString(this.activity, "successfully", "", selectedLanguage);
				// Only "eng" gets a space between the two phrases; other languages join them
				// directly.
				if ("eng".equals(selectedLanguage)) {
					message = MyUtils.getString(activity, "changePassword", "", selectedLanguage) + " " + MyUtils.getString(this.activity, "successfully", "", selectedLanguage);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setMessage(message);
				builder.setPositiveButton(MyUtils.getString(RenewPasswordActivity.this, "ok1", "", MyUtils.getLanguage(RenewPasswordActivity.this)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and
						// removes the activities above it, and finish() closes this screen as
						// well.
						Intent i = new Intent(RenewPasswordActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
				builder.create().show();
			} else {
				showMessage(MyUtils.getString(activity, "error", "", selectedLanguage));
			}
		}
	}
}
