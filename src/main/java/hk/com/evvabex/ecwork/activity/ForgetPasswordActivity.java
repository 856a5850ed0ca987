package hk.com.evvabex.ecwork.activity;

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

/**
 * Screen for a forgotten password. The user enters the phone number used to log in; the server
 * resets the password and sends the new one to the user. It returns to LoginActivity2 only when
 * the server answers HTTP 200.
 */
public class ForgetPasswordActivity extends BaseActivity {

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		String selectedLanguage = MyUtils.getCurrentLanguage(this);
		configToolBar(MyUtils.getString(this, "forgotPassword", "", selectedLanguage));

		Button navButton = findViewById(R.id.tab_details_button);
		navButton.setText(MyUtils.getString(this, "ok1", "", selectedLanguage));
		navButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ForgetPassword();
			}
		});
		navButton.setVisibility(View.VISIBLE);

		TextView ptv = findViewById(R.id.forget_password_phone_text_view);
		ptv.setText(MyUtils.getString(this, "phoneNumber", "", selectedLanguage));
		progressBar = findViewById(R.id.progress_loading_bar);
	}

	public void ForgetPassword() {
		Log.i("EC2", "ForgetPasswordActivity.confirmButtonOnClick()");
		String selectedLanguage = MyUtils.getCurrentLanguage(this);

		EditText pEditText = findViewById(R.id.forget_password_phone_edit_view);
		if (StringUtils.isBlank(pEditText.getText())) {
			// English puts a space between "please enter" and the field name, as on the login
			// screen.
			if ("eng".equals(selectedLanguage)) {
				showMessage(MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + " " + MyUtils.getString(this, "phoneNumber", "", selectedLanguage));
			} else {
				showMessage(MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + MyUtils.getString(this, "phoneNumber", "", selectedLanguage));
			}
		} else {
			// The same fields as the login request, without the password. A blank stored
			// subscriber id falls back to "S001".
			String subscriberId = StringUtils.defaultIfBlank(MyUtils.getSubscriberId(this), "S001");
			Map<String, String> map = new HashMap<String, String>();
			map.put("subscriberId", EncryptUtil.encrypt(subscriberId));
			map.put("userId", EncryptUtil.encrypt(pEditText.getText().toString()));

			String API = "https://app-server.example:8888/and/forgetPassword";
			new ForgetPasswordActivityTask(this, API, "POST", map).execute();
		}
	}

	/**
	 * The outcome is carried in the success field, as in RenewPasswordActivity.
	 */
	private class ForgetPasswordActivityTask extends AsyncTask<Void, Integer, Boolean> {
		private Activity activity;

		private String selectedLanguage;

		private String api;
		private String method;
		private Map<String, String> parameters;
		private boolean success;

		public ForgetPasswordActivityTask(Activity a, String api, String method, Map<String, String> parameters) {
			activity = a;
			selectedLanguage = MyUtils.getCurrentLanguage(activity);

			this.api = api;
			this.method = method;
			this.parameters = parameters;
		}

		@Override
		public void onPreExecute() {
			Log.i("EC2", "ForgetPasswordActivityTask - onPreExecute");
			progressBar.setVisibility(View.VISIBLE);
			// Blocks touches while the request runs, so the OK button cannot send it twice.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.i("EC2", "ForgetPasswordActivityTask - doInBackground");
			HttpsURLConnection conn = null;

			try {
				StringBuffer sbParams = new StringBuffer();
				for (String key : parameters.keySet()) {
					if (sbParams.toString().length() > 0) {
						sbParams.append("&");
					}
					sbParams.append(key).append("=").append(URLEncoder.encode(parameters.get(key), "UTF-8"));
				}
				URL url = new URL(api + "?lang=" + selectedLanguage);
				Log.i("EC2", api + "?lang=" + selectedLanguage);
				conn = (HttpsURLConnection) url.openConnection();

				conn.setRequestMethod(method);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", "" + Integer.toString(sbParams.toString().getBytes().length));
				conn.setRequestProperty("Content-Language", "en-US");

				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(sbParams.toString());
				wr.flush();
				wr.close();

				// Only a 200 response counts as success.
				success = false;
				Log.i("EC2", "connection.getResponseCode()=" + conn.getResponseCode());
				if (200 == (conn.getResponseCode())) {
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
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
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setMessage(MyUtils.getString(this.activity, "passwordHasBeenSent", "", selectedLanguage) + ", " + MyUtils.getString(this.activity, "pleaseUseThisPasswordToLogin", "", selectedLanguage));
				builder.setPositiveButton(MyUtils.getString(ForgetPasswordActivity.this, "ok1", "", selectedLanguage), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// CLEAR_TOP returns to an existing login screen; finish() closes this one.
						Intent i = new Intent(ForgetPasswordActivity.this, LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
