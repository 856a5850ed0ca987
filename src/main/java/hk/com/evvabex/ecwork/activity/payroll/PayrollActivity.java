/*
 * Shows the user's documents in a tabbed pager. onCreate reads the starting tab from the intent
 * extras, finds the views and calls refreshContent. refreshContent starts two loaders: the coupon
 * result is regrouped and fed to a hidden second pager, and the payroll result fills the visible
 * pager and its tabs. A pull-to-refresh on any page comes back through pullToRefreshListener to
 * refreshContent, and page swipes store the index in tab so that a reload reopens the same page.
 * ViewDetails clears a notification, opens the download/share screen for one document and logs the
 * access.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PayrollActivity extends BaseActivity{

    public static final String REC_TAXFORM = "Tax Form";
    public static final String REC_PAYSLIP = "Pay Slip";
    public static final String REC_COUPON = "Coupon";
    public static final String REC_OTHERS = "OTHERS";

    /**
     * Static, so these flags keep their values across instances of this activity for the life of
     * the process.
     */
    public static Boolean neverGetTaxforms = true;
    public static Boolean neverGetPayslips = true;
    public static Boolean neverGetCoupons = true;

    /**
     * Static list shared across the process; it outlives any single instance of this activity.
     */
    public static List<CouponTabItem> totalDataLists = new ArrayList<CouponTabItem>();

    /**
     * Pager adapter
     */
    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    /**
     * Adapter for the hidden mViewPager2; it is replaced on every reload.
     */
    private FragmentStatePagerAdapter mSectionsPagerAdapter2;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager, mViewPager2;
    private TabLayout tabLayout;
    private String selectedLanguage;
    private ProgressBar progressBar;
    private OnPullToRefreshListener pullToRefreshListener;
    /**
     * Index of the visible page: set from the extras, updated on each swipe and reapplied after
     * every reload.
     */
    private int tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payroll);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // A missing "tab" key already yields 0; the catch covers a null Bundle when the intent
        // carries no extras.
        try {
            tab = b.getInt("tab");
        } catch(Exception e){
            tab = 0;
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);


        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager2 = (ViewPager) findViewById(R.id.container2);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        selectedLanguage = MyUtils.getLanguage(this);
        configToolBar(MyUtils.getString(this, "documents", "", selectedLanguage));

        // Passed to every page through the adapters, so a pull on any list stops that spinner at
        // once and reloads everything.
        pullToRefreshListener = new OnPullToRefreshListener(){

            @Override
            public void onRefresh(SwipeRefreshLayout pullToRefreshView) {
                pullToRefreshView.setRefreshing(false);
                refreshContent();
            }
        };
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Keeps tab current so that refreshContent returns the user to the page they were on.
            public void onPageSelected(int a) {
                tab = a;
            }

        });


        refreshContent();
    }

    /**
     * Both loaders answer asynchronously and in no fixed order. Each success builds new adapters,
     * which replace the old pages. The spinner is cleared by the payroll success or by either
     * error, but not by the coupon success.
     */
    private void refreshContent(){
        progressBar.setVisibility(View.VISIBLE);

        new CouponsLoadData(this).setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray data, Map<String, Object> info) {
                // With three groups, merge the third into the first and swap the first two
                if (data.length() == 3) {
                    // Example: groups [A, B, C] become [B, A+C]. If A has 2 items, B has 3 and C
                    // has 1, the result is [3 items, 3 items]. data1 is changed in place, so index
                    // 1 ends up holding A with C appended.
                    try {
                        JSONArray data1 = data.getJSONArray(0);
                        JSONArray data2 = data.getJSONArray(1);
                        JSONArray data3 = data.getJSONArray(2);

                        for (int i = 0; i < data3.length(); ++i) {
                            data1.put(data3.get(i));
                        }
                        data.put(0, data2);
                        data.put(1, data1);
                        data.remove(2);

                    } catch (JSONException e) {
                        // The failure is only logged; the pages below are still built from data as
                        // it stands.
                        e.printStackTrace();
                    }
                }
                // The hidden pager below builds its pages, which add the coupons and pay slips to
                // the private list, only once laid out, so they are run here as it would.
                for (int i = 0; i < data.length(); i++) {
                    // Section numbers start at 1, so group 0 is passed as section 1.
                    new CouponCreateData().onCreateView(getLayoutInflater(), mViewPager2, null, activity, i + 1, data.optJSONArray(i), null);
                }
                // The titles given here never appear on screen, because this pager is hidden just
                // below.
                mSectionsPagerAdapter2 = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, CouponCreateData.class.getName(), data, new String[]{"Private2", "Private2", "Public2"}, pullToRefreshListener);
                mViewPager2.setAdapter(mSectionsPagerAdapter2);

                // GONE rather than INVISIBLE, so the hidden pager takes up no layout space.
                mViewPager2.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(Activity activity, Exception ex, Map<String, Object> info) {
                // A failure only hides the spinner and shows the localized "error" text; the
                // current pages are left as they are.
                progressBar.setVisibility(View.GONE);
                String selectedLanguage = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "",
                        selectedLanguage));
            }
        });

        new PayrollLoadData(this).setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray data, Map<String, Object> info) {
                // Set up the adapter, which returns a fragment for each of the sections.
                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, TargetCreateView.class.getName(), data, new String[]{MyUtils.getString(activity, "mydoc_private_title", "", selectedLanguage),MyUtils.getString(activity, "mydoc_public_title", "", selectedLanguage)}, pullToRefreshListener);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                // Restores the remembered page before the tabs are attached, so the matching tab
                // is selected when setupWithViewPager runs.
                mViewPager.setCurrentItem(tab);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(Activity activity, Exception ex, Map<String, Object> info) {
                progressBar.setVisibility(View.GONE);
                String selectedLanguage = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "",
                        selectedLanguage));
            }
        });
    }

    /**
     * Steps run in order: clear the notification for key, open the viewer, then log activityCode,
     * url and size. An exception at any step skips the remaining steps and is only printed. The
     * document is passed to DownlooadShareActivity as a JSON string under
     * "my_application_download_share".
     */
    public void ViewDetails(String title, String url, String activityCode, String key, int size) {
        try{
            NotificationDelete(this,
                    MyUtils.getUserSubscriberId(this),
                    MyUtils.getUserCompanyId(this),
                    MyUtils.getUserUserId(this),
                    key);

            Intent intent = new Intent(this,
                    DownlooadShareActivity.class);
            Bundle b = new Bundle();
            b.putString("my_application_download_share", new DownloadShareItem(title, url).toJSONObject().toString());
            intent.putExtras(b);
            startActivity(intent);
            makeActivityLog(activityCode, url, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
