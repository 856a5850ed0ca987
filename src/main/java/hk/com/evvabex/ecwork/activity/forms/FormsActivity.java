/*
 * Lists downloadable forms on a single ViewPager page whose tab strip stays hidden. Every onResume
 * and every pull-to-refresh builds a new FormsLoadData. Its listener replaces the pager adapter
 * with one built from the fetched results and the titles the loader returns, while the progress
 * bar covers the load. ViewDetails handles an opened form: it clears the form's notification,
 * opens the download-and-share screen with the form name and URL, and records an activity log
 * entry.
 */
package hk.com.evvabex.ecwork.activity.forms;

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

import java.util.Map;

import org.json.JSONArray;

public class FormsActivity extends BaseActivity {

    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private OnPullToRefreshListener pullToRefreshListener;

    private ProgressBar progressBar;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private int tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms);

        Bundle b = getIntent().getExtras();

        // Without extras b is null, so getInt throws and the catch falls back to 0; a bundle that
        // lacks the key also yields 0.
        try {
            tab = b.getInt("tab");
        } catch (Exception e) {
            tab = 0;
        }


        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
        mViewPager = (ViewPager) findViewById(R.id.container);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        String lg = MyUtils.getLanguage(this);
        super.configToolBar(MyUtils.getString(this, "forms", "", lg));

        // To refresh content
        pullToRefreshListener = new OnPullToRefreshListener() {
            @Override
            public void onRefresh(final SwipeRefreshLayout pullToRefreshView) {
                // The swipe spinner is stopped at once; refreshContent shows progress with
                // progressBar instead.
                pullToRefreshView.setRefreshing(false);
                refreshContent();
            }
        };

        // Initial adapter with a single section and no data yet
        String[] s = new String[1];
        s[0] = MyUtils.getString(this, "forms", "", lg);
        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(),
                this, FormsCreateView.class.getName(), null, s);


        mViewPager.setCurrentItem(tab);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Hidden because the loader supplies one title, so there is only one page.
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so every return to the screen reloads the
        // list.
        refreshContent();
    }

    /**
     * Requests are queued inside the FormsLoadData constructor, but Volley delivers results on the
     * main thread, so the listener set next is in place before any callback arrives.
     */
    private void refreshContent() {
        progressBar.setVisibility(View.VISIBLE);
        FormsLoadData formsLoadData = new FormsLoadData(this);
        formsLoadData.setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray results, Map<String, Object> p) {
                // FormsLoadData.callback puts "titles" into this map just before it calls
                // onSuccess.
                String[] s = (String[]) p.get("titles");

                // A fresh adapter carrying the refresh listener replaces the old one, so the pages
                // are rebuilt from the new results.
                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(),
                        activity, FormsCreateView.class.getName(), results, s, pullToRefreshListener);

                mViewPager.setAdapter(mSectionsPagerAdapter);
                mViewPager.setCurrentItem(tab);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onErrorResponse(Activity activity, Exception ex, Map<String, Object> p) {
                progressBar.setVisibility(View.GONE);

                String lg = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", lg));

            }
        });
    }


    /**
     * notificationKey identifies the notification that is removed first; type, url and
     * sizeAttachment go to the activity log after the new screen is started.
     */
    public void ViewDetails(String form, String url, String type, String notificationKey, int sizeAttachment) {
        Intent i;
        // One try block covers every step, so an exception in any step skips the rest; e.g. if
        // NotificationDelete throws, no screen opens and nothing is logged.
        try {

            String subscriberId = MyUtils.getUserSubscriberId(this);
            String companyID = MyUtils.getUserCompanyId(this);
            String userID = MyUtils.getUserUserId(this);

            NotificationDelete(this, subscriberId, companyID, userID, notificationKey);

            i = new Intent(this, DownlooadShareActivity.class);

            Bundle b = new Bundle();

            DownloadShareItem dsItem = new DownloadShareItem(form, url);

            b.putString("my_application_download_share", dsItem.toJSONObject().toString());
            i.putExtras(b);

            startActivity(i);

            makeActivityLog(type, url, sizeAttachment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
