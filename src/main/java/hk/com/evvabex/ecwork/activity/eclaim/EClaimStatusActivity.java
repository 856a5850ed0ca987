/*
 * Shows claim status in two tabs, pending and history, inside a ViewPager. onCreate reads the
 * starting tab and builds localized titles and a Retrofit client. It then zips three requests
 * (claim codes, divisions and pending claims), each sent with encrypted subscriber, company and
 * user ids, and stores the three results in fields. On completion refreshContent builds the pager
 * and tabs on the main thread. On error the progress bar is hidden and a toast is shown. The tab
 * field follows the selected page, so a pull-to-refresh rebuild reopens the same page.
 * Subscriptions live in a CompositeDisposable that is cleared on destroy.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EClaimStatusActivity extends BaseActivity{
    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Index 0 holds the pending title and index 1 the history title; filled in onCreate from
     * localized strings.
     */
    private String[] titles = new String[2];
    private JSONArray dataArray;
    private ProgressBar progressBar;
    private OnPullToRefreshListener pullToRefreshListener;
    /**
     * Page shown whenever the pager is rebuilt. It starts from the intent extra and is updated by
     * the page-change listener as the user swipes.
     */
    private int tab;
    Retrofit retrofit;
    EClaimApiClient apiClient;

    /**
     * These three lists are replaced wholesale by the zip combiner, not filled in place.
     */
    ArrayList<ClaimType> listClaimType = new ArrayList<>();
    ArrayList<Division> listDivision = new ArrayList<>();
    ArrayList<EClaimRecord> listPending = new ArrayList<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eclaim_status);

        // getExtras can return null, and getInt on null throws; the catch sets tab to 0. A missing
        // key also gives 0, because Bundle.getInt defaults to 0.
        Bundle bundle = this.getIntent().getExtras();
        try{
            tab = bundle.getInt("tab");
        }catch(Exception exception){
            tab = 0;
        }

        String language = MyUtils.getLanguage(this);
        titles[0] = MyUtils.getString(getBaseContext(), "eclaim_pending", "", language);
        titles[1] = MyUtils.getString(getBaseContext(), "eclaim_history", "", language);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // Handed to the pager adapter. It stops the spinner first, then rebuilds the pager, which
        // reads tab again and keeps the user on the same page.
        pullToRefreshListener = new OnPullToRefreshListener(){
            @Override
            public void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
                swipeRefreshLayout.setRefreshing(false);
                refreshContent();
            }
        };

        configToolBar(MyUtils.getString(this,"eclaim_claimstatus", "", language));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recording the page here is what lets refreshContent restore it after a
                // pull-to-refresh.
                tab = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        /*创建 Retrofit 实例*/
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://www.claims-service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        apiClient = retrofit.create(EClaimApiClient.class);
        // The stored user's ids are read once here and encrypted separately for each request
        // below.
        String subscriberId = MyUtils.getUserSubscriberId(this);
        String companyId = MyUtils.getUserCompanyId(this);
        String userId = MyUtils.getUserUserId(this);

        // Stays visible until refreshContent or onError hides it.
        showProgressBar(true);

        // zip waits for one result from each of the three requests and passes them to the combiner
        // in argument order. If any request fails, onError runs and the other requests are
        // disposed.
        Observable.zip(
            apiClient.getClaimCodeList(EncryptUtil.encrypt(subscriberId), EncryptUtil.encrypt(companyId)),
            apiClient.getDivisionList(EncryptUtil.encrypt(subscriberId), EncryptUtil.encrypt(companyId)),
            apiClient.getEclaimPending(EncryptUtil.encrypt(subscriberId), EncryptUtil.encrypt(companyId), EncryptUtil.encrypt(userId)),
            (ArrayList<ClaimType> listClaimType, ArrayList<Division> listDivision, ArrayList<EClaimRecord> listPending) -> {
                // The combiner runs before observeOn moves delivery to the main thread, so these
                // fields are set before onComplete calls refreshContent.
                this.listClaimType = listClaimType;
                this.listDivision = listDivision;
                this.listPending = listPending;
                return true;
            }
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Collected so onDestroyView can cancel requests still in flight.
                disposables.add(disposable);
            }
            @Override
            public void onNext(final Boolean b) {
            }

            // A failure hides the progress bar, says so and builds no pager.
            @Override
            public void onError(Throwable e) {
                Log.e("eclaim", "Loading claim status failed", e);
                showProgressBar(false);
                Toast.makeText(EClaimStatusActivity.this, MyUtils.getString(EClaimStatusActivity.this, "error", "", MyUtils.getLanguage(EClaimStatusActivity.this)), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Runs once after the single zipped item and builds the pager on the main thread.
                refreshContent();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Clearing subscriptions before super.onDestroy keeps late network callbacks from touching
        // the destroyed activity's views.
        onDestroyView();
        super.onDestroy();
    }


    private void refreshContent(){
        // Builds a new pager adapter on every call. It gets the EClaimCreateView class name, an
        // empty JSONArray, the tab titles and the refresh listener.
        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), this,
                EClaimCreateView.class.getName(), new JSONArray(), this.titles, this.pullToRefreshListener);

        // A failure in setAdapter is only printed, and setup continues with the tabs.
        try{
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }catch(Exception exception){
            exception.printStackTrace();
        }

        // Restores the remembered page; on first load this is the tab from the intent.
        mViewPager.setCurrentItem(tab);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // setupWithViewPager rebuilds the tabs from the pager's adapter. MODE_FIXED sizes the two
        // tabs evenly across the width.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setVisibility(View.VISIBLE);

        showProgressBar(false);
    }

    /**
     * Called by EClaimRecordAdapter on row click; it logs the current tab and does not use index.
     */
    public void register(int index){
        Log.d("eclaim", String.valueOf(tab));
    }

    public void showProgressBar(boolean isShow){
        // GONE rather than INVISIBLE, so the bar's space is released from the layout while hidden.
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void onDestroyView() {
        // clear disposes every held subscription but leaves the container usable for new ones.
        disposables.clear();
    }
}
