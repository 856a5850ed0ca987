/*
 * Startup screen that either handles a notification key passed in the launching intent or
 * downloads the language table and then moves on to login. A non-blank key is saved to shared
 * preferences. If a user is logged in and the app was not just in the background, the key's
 * subscriber, company and user ids are compared with the stored ones to decide whether to open
 * NotificationActivity. With a logged-in user the splash then finishes. In every other case
 * SplashActivityTask fetches the languages on a background thread and stores them through
 * DBHelper. It then opens LoginActivity2, or shows an error message and stays here.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.NotificationActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.DBHelper;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        if(intent != null){
            // fcmkey and isAppWentToBg are not declared in this class, so they come from
            // BaseActivity; getStringExtra gives null when the extra is absent.
            fcmkey = intent.getStringExtra("key");
        }

        Log.i("EC2", "fcmkey=[" + fcmkey + "]; isAppWentToBg=[" + isAppWentToBg + "]");

        if(StringUtils.isNotBlank(fcmkey)){

            SharedPreferences.Editor editor = this.getSharedPreferences(
                    "my_application", Context.MODE_PRIVATE).edit();
            editor.putString("my_application_fcm_key", fcmkey);
            // commit writes synchronously, so the key is stored before any activity is started
            // below.
            editor.commit();

            if(Constance.IS_LOGIN){
                // When the app was only in the background, no screen is opened here and the splash
                // just finishes.
                if(!isAppWentToBg){ // when killed, going directly to notification
                    Log.i("EC2", "Splash notifiction checking");
                    String subscriberId   = MyUtils.getFCMInfo(fcmkey, "subscriberId");
                    String companyId   = MyUtils.getFCMInfo(fcmkey, "companyId");
                    String userId   = MyUtils.getFCMInfo(fcmkey, "userId");
                    // All three ids from the key must match the signed-in user before
                    // NotificationActivity opens; a key for another account opens nothing.
                    if(MyUtils.getUserSubscriberId(this).equals(subscriberId) && MyUtils.getUserCompanyId(this).equals(companyId)  && MyUtils.getUserUserId(this).equals(userId) ){
                        Intent i = new Intent(this, NotificationActivity.class);
                        startActivity(i);
                    }

                    // The key is cleared after this check whether or not the ids matched.
                    fcmkey = null;
                }
                this.finish();
            }
            else{

                SplashActivityTask task = new SplashActivityTask(this, findViewById(R.id.progressbar));
                task.execute();
            }

        } else{

            SplashActivityTask task = new SplashActivityTask(this, findViewById(R.id.progressbar));
            task.execute();
        }

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs the language download off the UI thread. As a non-static inner class, it calls
     * showMessage, startActivity and finish on the enclosing SplashActivity.
     */
    private class SplashActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private ProgressBar progressBar;
        private JSONArray subscrbiberInfo;
        private String message;


        public SplashActivityTask(Activity context, ProgressBar progressBar) {
            this.activity = context;
            this.progressBar = progressBar;
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(final Void... params) {
            try
            {
                // onPostExecute reads only message: null means success, and any text keeps the
                // user on the splash and shows that text.
                message = null;

                HttpsURLConnection connection = null;

                try {

                    URL url = new URL("https://api.company.example:8888/languages");

                    connection = (HttpsURLConnection)url.openConnection();

                    // Only a 200 status is read; any other status sets message without reading the
                    // body.
                    if (200 == connection.getResponseCode()) {
                        InputStream is = new BufferedInputStream(connection.getInputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(is));
                        StringBuilder total = new StringBuilder();
                        // Lines are rejoined with '\n', which JSON parsing treats as whitespace,
                        // so the array text is unchanged in meaning.
                        for (String line; (line = r.readLine()) != null;) {
                            total.append(line).append('\n');
                        }
                        String languageJson = total.toString();
                        JSONArray languages = new JSONArray(languageJson);
                        if (languages.length() > 0) {

                            List<LanguagesItem> chatItems = new ArrayList<LanguagesItem>();
                            for (int i = 0; i < languages.length(); i++) {
                                // Each array element becomes a LanguagesItem. A malformed element
                                // throws into the catch below, and the download is then reported
                                // as a connection failure.
                                LanguagesItem item = new LanguagesItem(languages.getJSONObject(i));
                                chatItems.add(item);
                            }
                            if(chatItems.size()>0){
                                DBHelper.insert(activity,chatItems);
                            }
                        } else {
                            // 获取的json 数据为空
                            //should alert message if failed
                            message = "Fail to download languages (11)";
                        }
                    }
                    else {
                        //should alert message if failed
                        message = "Fail to connect server (12)";
                    }

                } catch(Exception e) {
                    Log.e("EC2", "error", e);
                    // Any exception in the download, including a JSON parse error, gets this
                    // single generic message.
                    message = "Unable to connect to server. You have no internet connection or the server is under maintenance, please try again later.";
                } finally {
                    if(connection != null) {
                        // The connection is released on every path, success or failure.
                        connection.disconnect();
                    }
                }

            }
            catch (Exception e)
            {
                return false;
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Boolean result) {
            if(StringUtils.isNotBlank(message)){
                showMessage(message);
            }
            else{
                // CLEAR_TOP removes any activities above an existing LoginActivity2 in the task,
                // and finish removes the splash so back does not return to it.
                Intent intent = new Intent(activity,
                        LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }
}
