/*
 * Deletes the signed-in user's account after two confirmations: the user must type a value equal
 * to the stored user id, then accept a dialog. onCreate labels the screen in the stored language,
 * builds a Retrofit client with scalar conversion and RxJava2 call support, and reads the three
 * ids once. Accepting the dialog sends the encrypted ids through SettingApiClient.deleteAccount on
 * the io scheduler and handles the outcome on the main thread. Completion shows a success dialog
 * that leads to LoginActivity2, and an error shows a message. Each subscription is collected so
 * that onDestroy can dispose a request still in flight.
 */
package hk.com.evvabex.ecwork.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.LoginActivity2;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Read once in onCreate and reused by validation and the request callbacks for their messages.
     */
    public String selectedLanguage;

    private TextView tvWarning;
    private TextView tvMobile;
    private EditText etMobile;
    private Button btnConfirm;
    private ProgressBar progressBar;

    Retrofit retrofit;
    SettingApiClient apiClient;

    /**
     * Filled in onCreate and encrypted again for each request.
     */
    String subscriberID = "";
    String companyID = "";
    String userID = "";

    /**
     * Collects each request subscription from onSubscribe; onDestroy clears it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);

        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        selectedLanguage = MyUtils.getLanguage(this);
        configToolBar(MyUtils.getString(this, "deleteAccount", "", selectedLanguage));

        btnConfirm = (Button) findViewById(R.id.tab_details_button);
        btnConfirm.setText(MyUtils.getString(this, "ok1", "", selectedLanguage));
        btnConfirm.setVisibility(View.VISIBLE);

        tvWarning = (TextView) findViewById(R.id.tv_warning);
        tvWarning.setText(MyUtils.getString(this, "deleteAccWarning", "", selectedLanguage));

        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvMobile.setText(MyUtils.getString(this, "deleteAccInputMobile", "", selectedLanguage));

        etMobile = (EditText) findViewById(R.id.et_mobile);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);


        // The scalars converter hands responses over as plain strings. The call adapter lets
        // SettingApiClient methods return RxJava2 types like the one subscribed to below. The HTTP
        // client comes from SSLCertUtils.
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://www.hrportal.example:8888")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiClient = retrofit.create(SettingApiClient.class);

        subscriberID = MyUtils.getUserSubscriberId(this);
        companyID = MyUtils.getUserCompanyId(this);
        userID = MyUtils.getUserUserId(this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs before any dialog opens. A mismatch shows its own message and
                // nothing else happens.
                if (validation()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
                    builder.setMessage(MyUtils.getString(DeleteAccountActivity.this,
                            "deleteAccCfmContent",
                            "",
                            selectedLanguage));
                    // The cancel button has no listener, so it only dismisses the dialog.
                    builder.setNegativeButton(MyUtils.getString(
                            DeleteAccountActivity.this,
                            "cancel",
                            "",
                            MyUtils.getLanguage(DeleteAccountActivity.this)),
                            null
                    );
                    builder.setPositiveButton(MyUtils.getString(
                            DeleteAccountActivity.this,
                            "ok1",
                            "",
                            MyUtils.getLanguage(DeleteAccountActivity.this)),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    // Only the progress bar is shown here; unlike the
                                    // change-password task, the window stays touchable during the
                                    // request.
                                    progressBar.setVisibility(View.VISIBLE);

                                    // The request runs on the io scheduler, and every callback
                                    // below runs on the main thread, where views can be changed.
                                    apiClient.deleteAccount(EncryptUtil.encrypt(subscriberID),
                                            EncryptUtil.encrypt(companyID),
                                            EncryptUtil.encrypt(userID))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<String>() {

                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    // Tracking the disposable lets onDestroy cancel the
                                                    // request, so no callback runs against a destroyed
                                                    // activity.
                                                    disposables.add(d);
                                                }

                                                // The response body is not inspected. Success
                                                // depends only on the stream completing without an
                                                // error.
                                                @Override
                                                public void onNext(String response) {
                                                }

                                                // Network failures end up here, and so do non-2xx
                                                // responses, which the RxJava2 adapter turns into an
                                                // error.
                                                @Override
                                                public void onError(Throwable e) {
                                                    progressBar.setVisibility(View.GONE);
                                                    showMessage(MyUtils.getString(DeleteAccountActivity.this, "error", "", selectedLanguage));
                                                }

                                                @Override
                                                public void onComplete() {

                                                    progressBar.setVisibility(View.GONE);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
                                                    builder.setMessage(MyUtils.getString(
                                                            DeleteAccountActivity.this,
                                                            "successfully",
                                                            "",
                                                            selectedLanguage));
                                                    builder.setPositiveButton(MyUtils.getString(
                                                            DeleteAccountActivity.this,
                                                            "ok1", "",
                                                            MyUtils.getLanguage(DeleteAccountActivity.this)),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {

                                                                    // With CLEAR_TOP, if LoginActivity2 is already in
                                                                    // the task, the activities above it are removed and
                                                                    // it comes to the front; otherwise a new one starts.
                                                                    // finish also closes this screen.
                                                                    Intent intent = new Intent(getApplicationContext(), LoginActivity2.class)
                                                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Compares the typed text, trimmed, with the stored user id. For example, ' abc ' passes when
     * the stored id is 'abc', while 'ABC' fails because equals is case-sensitive.
     */
    private Boolean validation() {

        if (!etMobile.getText().toString().trim().equals(MyUtils.getUserUserId(this))) {

            showMessage(MyUtils.getString(this, "deleteAccValid", "", selectedLanguage));
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposes every tracked subscription before the activity is torn down.
        disposables.clear();
        super.onDestroy();
    }

}
