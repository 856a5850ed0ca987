/*
 * Shows the claim types fetched for the user's subscriber and company, and opens the claim form
 * for the type tapped. onCreate attaches the adapter to the empty listClaimCode first, then
 * requests the list; onNext puts the received list into both the field and the adapter. A tap
 * reaches the adapter's onItemClick, which calls register with the row position.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EClaimClaimTypeActivity extends BaseActivity {

    EClaimApiClient apiClient;
    Retrofit retrofit;

    private EClaimClaimTypeAdapter adapter;
    /**
     * It must be the same list the adapter shows, because register indexes it by the position the
     * adapter reports.
     */
    ArrayList<ClaimType> listClaimCode = new ArrayList<ClaimType>();
    ProgressBar progressBar;
    TextView tvClaimTypeMsg;
    TextView tvNoRecord;
    private String selectedLanguage;

    // Subscription for RxJava
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedLanguage = MyUtils.getLanguage(getBaseContext());
        setContentView(R.layout.eclaim_claim_type);
        tvClaimTypeMsg = (TextView) findViewById(R.id.tv_eclaim_claim_type_msg);
        tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        tvClaimTypeMsg.setText(MyUtils.getString(getBaseContext(), "eclaim_select_claim_type_msg", "", selectedLanguage));
        tvNoRecord.setText(MyUtils.getString(getBaseContext(), "eclaim_norecord", "", selectedLanguage));

        // The spinner is hidden in both onComplete and onError, so it never stays up after the
        // request ends.
        showProgressBar(true);

        // Created before the request because onNext calls adapter.refresh. It gets this activity
        // as its context, which it casts back when a row is tapped.
        adapter = new EClaimClaimTypeAdapter(this, R.layout.eclaim_type_row, listClaimCode);
        //setup the list
        ListView listView = findViewById(R.id.lv_eclaim_claim_type);
        listView.setAdapter(adapter);
        // The adapter itself handles taps and forwards the position to register.
        listView.setOnItemClickListener(adapter);

        //call api
        OkHttpClient client = SSLCertUtils.getHttpClient(this);

        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl("https://www.service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiClient = retrofit.create(EClaimApiClient.class);
        // The ids are sent only in encrypted form, through EncryptUtil.encrypt.
        String sid = MyUtils.getUserSubscriberId(this);
        String cid = MyUtils.getUserCompanyId(this);

        //get claim code list
        apiClient.getClaimCodeList(EncryptUtil.encrypt(sid), EncryptUtil.encrypt(cid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<ClaimType>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<ClaimType> claimTypes) {
                        // The field and the adapter now share this list, which keeps register's
                        // indexes in line with the rows shown.
                        listClaimCode = claimTypes;
                        adapter.refresh(listClaimCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If nothing arrived before the failure, the list is still the empty
                        // starting list, so the no-record text appears.
                        tvNoRecord.setVisibility(listClaimCode.size() > 0 ? View.GONE : View.VISIBLE);
                        showProgressBar(false);
                    }

                    @Override
                    public void onComplete() {
                        tvNoRecord.setVisibility(listClaimCode.size() > 0 ? View.GONE : View.VISIBLE);
                        showProgressBar(false);
                    }
                });

        configToolBar(MyUtils.getString(getBaseContext(), "eclaim_newclaims", "", selectedLanguage));
    }

    /**
     * The index is a ListView position, and an index outside listClaimCode throws. The form gets
     * the type under the keys claimCode and claimDesc.
     */
    public void register(int index) {
        ClaimType item = listClaimCode.get(index);
        final Intent intent = new Intent(this, EClaimFormActivity.class);
        final Bundle b = new Bundle();
        b.putString("claimCode", item.getClaimCode());
        b.putString("claimDesc", item.getDescription());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the request if it is still pending, so its callbacks never touch views after
        // destroy.
        disposables.clear();
    }

    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
