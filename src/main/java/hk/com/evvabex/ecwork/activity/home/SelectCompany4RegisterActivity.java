/*
 * Lists the companies tied to an email during registration and, when one is chosen, asks the
 * server to complete registration for that company. onCreate reads a JSON array and the email from
 * the launching Intent's extras and turns each element into a map of IDs, phone number and a
 * company name chosen by language. It gives the list to SelectCompany4RegisterAdapter, which is
 * also set as the list's item click listener. register(index) builds a PUT URL from the encrypted
 * subscriber, company and phone values of that row and starts the inner task with the email as the
 * form body. On HTTP 200 the task shows a password-sent dialog that leads to LoginActivity2;
 * otherwise it shows an error.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.LoginActivity2;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCompany4RegisterActivity extends BaseActivity {

	private ProgressBar progressBar;

	private String email;
	/**
	 * Filled only when the JSON extra is non-blank. register reads it by position, so it needs the
	 * list built in onCreate and an index from 0 to size-1.
	 */
	private List<Map<String, String>> models;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcompany);
		this.setActivityName("SelectCompany4RegisterActivity");
		String selectedLanguage = MyUtils.getCurrentLanguage(this);
		configToolBar(MyUtils.getString(this, "selectCompany", "", selectedLanguage));

		progressBar = findViewById(R.id.progress_loading_bar);

		String dataJson = null;
		Bundle bundle = this.getIntent().getExtras();
		// If there are no extras, dataJson and email stay null, and the blank check below skips
		// building the list.
		if (bundle != null) {
			dataJson = bundle.getString("select_company_type_json");
			email = bundle.getString("select_company_type_email");
		}

		if (StringUtils.isNotBlank(dataJson)) {

			TextView message = findViewById(R.id.selectcompany_message);
			message.setText(MyUtils.getString(this, "pleaseSelectCompany", "", selectedLanguage));

			models = new ArrayList<Map<String, String>>();
			JSONArray jsonArray = MyUtils.getJSONArray(dataJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = MyUtils.getJSONObject(jsonArray, i);
				Map<String, String> map = new HashMap<String, String>();
				// The JSON keys subscriberID and companyID are stored under the map keys
				// subscriberId and companyId, which register reads.
				map.put("subscriberId", MyUtils.getJSONString(jsonObject, "subscriberID"));
				map.put("companyId", MyUtils.getJSONString(jsonObject, "companyID"));
				map.put("phoneNo", MyUtils.getJSONString(jsonObject, "phoneNo"));
				// "chi" picks companyNameChi, "prc" picks companyNamePrc, and any other language,
				// including "eng", falls back to companyNameEng.
				if ("chi".equals(selectedLanguage)) {
					map.put("companyName", MyUtils.getJSONString(jsonObject, "companyNameChi"));
				} else if ("prc".equals(selectedLanguage)) {
					map.put("companyName", MyUtils.getJSONString(jsonObject, "companyNamePrc"));
				} else {
					map.put("companyName", MyUtils.getJSONString(jsonObject, "companyNameEng"));
				}
				models.add(map);
			}

			SelectCompany4RegisterAdapter adapter = new SelectCompany4RegisterAdapter(this, R.layout.select_company_row, models);
			ListView listView = findViewById(R.id.selectcompany_listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		}
	}

	public void register(int index) {
		Map<String, String> model = models.get(index);
		String subscriberId = model.get("subscriberId");
		String companyId = model.get("companyId");
		String phoneNo = model.get("phoneNo");

		// Each value is encrypted, URL-encoded and joined with "&" in the path, and the task
		// appends "?lang=" after it.
		String API = "https://api.hr-portal.example:8888/updateRegister/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(phoneNo));
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);

		new SelectCompany4RegisterActivityTask(this, API, "PUT", map).execute();
	}

	private class SelectCompany4RegisterActivityTask extends AsyncTask<Void, Integer, Boolean> {
		private Activity activity;

		private String selectedLanguage;

		private String api;
		private String method;
		private Map<String, String> parameters;
		private boolean success;

		public SelectCompany4RegisterActivityTask(Activity a, String api, String method, Map<String, String> parameters) {
			activity = a;
			// The language fetched here sets the lang query parameter and the language of the
			// result messages.
			selectedLanguage = MyUtils.getCurrentLanguage(activity);

			this.api = api;
			this.method = method;
			this.parameters = parameters;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPreExecute() {
			Log.i("EC2", "SelectCompany4RegisterActivity - onPreExecute");
			// Only the progress bar is shown, and the window stays touchable while the request
			// runs.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.i("EC2", "SelectCompany4RegisterActivity - doInBackground");
			HttpsURLConnection conn = null;

			try {
				// Encodes each entry as key=value in UTF-8 joined by "&". With the single email
				// entry the body looks like email=a%40b.com, because URLEncoder turns "@" into
				// %40.
				StringBuffer sbParams = new StringBuffer();
				for (String key : parameters.keySet()) {
					try {
						if (sbParams.toString().length() > 0) {
							sbParams.append("&").append(key).append("=").append(URLEncoder.encode(parameters.get(key), "UTF-8"));
						} else {
							sbParams.append(key).append("=").append(URLEncoder.encode(parameters.get(key), "UTF-8"));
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
				conn.setRequestProperty("Content-Length", "" + Integer.toString(sbParams.toString().getBytes().length));
				conn.setRequestProperty("Content-Language", "en-US");

				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(sbParams.toString());
				wr.flush();
				wr.close();

				// Reset before the response is read, so any exception or non-200 code leaves it
				// false for onPostExecute.
				success = false;
				Log.i("EC2", "connection.getResponseCode()=" + conn.getResponseCode());
				if (200 == (conn.getResponseCode())) {
					new BufferedInputStream(conn.getInputStream());

					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally so the connection is released even when writing or reading
				// throws.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);

			if (success) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				// Joins the two localized phrases with ", " to form one message.
				builder.setMessage(MyUtils.getString(this.activity, "passwordHasBeenSent", "", selectedLanguage) + ", " + MyUtils.getString(this.activity, "pleaseUseThisPasswordToLogin", "", selectedLanguage));
				builder.setPositiveButton(MyUtils.getString(SelectCompany4RegisterActivity.this, "ok1", "", MyUtils.getLanguage(SelectCompany4RegisterActivity.this)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The Intent uses the task's stored activity as context, and
						// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
						// LoginActivity2 before finish() closes this screen.
						Intent i = new Intent(SelectCompany4RegisterActivityTask.this.activity, LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
				builder.create().show();
			} else {
				showMessage(MyUtils.getString(this.activity, "error", "", selectedLanguage));
			}
		}
	}
}
