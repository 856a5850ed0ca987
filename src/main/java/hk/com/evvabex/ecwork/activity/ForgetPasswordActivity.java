package hk.com.evvabex.ecwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.CustomStringRequest;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for a forgotten password. The user enters the phone number used to log in; the server
 * resets the password and sends the new one to the user. It returns to LoginActivity2 only when
 * the server answers with success.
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
			final Map<String, String> map = new HashMap<String, String>();
			map.put("subscriberId", EncryptUtil.encrypt(StringUtils.defaultIfBlank(MyUtils.getSubscriberId(this), "S001")));
			map.put("userId", EncryptUtil.encrypt(pEditText.getText().toString()));
			sendRequest(map, selectedLanguage);
		}
	}

	/**
	 * POSTs the form; only a success answer (HTTP 2xx) shows the "sent" dialog and returns to
	 * LoginActivity2. Touches are blocked meanwhile, so OK cannot send it twice.
	 */
	private void sendRequest(final Map<String, String> parameters, final String selectedLanguage) {
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		RequestQueue queue = SSLCertUtils.getRequestQueue(this);
		CustomStringRequest request = new CustomStringRequest(Request.Method.POST,
				"https://app-server.example:8888/and/forgetPassword?lang=" + selectedLanguage,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressBar.setVisibility(View.GONE);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
						builder.setMessage(MyUtils.getString(ForgetPasswordActivity.this, "passwordHasBeenSent", "", selectedLanguage) + ", " + MyUtils.getString(ForgetPasswordActivity.this, "pleaseUseThisPasswordToLogin", "", selectedLanguage));
						builder.setPositiveButton(MyUtils.getString(ForgetPasswordActivity.this, "ok1", "", selectedLanguage), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// CLEAR_TOP returns to an existing login screen; finish() closes this one.
								Intent i = new Intent(ForgetPasswordActivity.this, LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});
						builder.create().show();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				showMessage(MyUtils.getString(ForgetPasswordActivity.this, "error", "", selectedLanguage));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return parameters;
			}
		};
		queue.add(request);
	}
}
