/*
 * Shows the phonebook as a single page in a ViewPager whose TabLayout is kept hidden. onCreate
 * first attaches an adapter with no data so the page exists at once, then refreshContent shows the
 * progress bar and asks PhonebookLoadData for the contacts. On success the adapter is replaced
 * with one built from the returned array, the titles and the pull-to-refresh listener. On failure
 * the bar is hidden and a localized error is shown. A pull on the page calls back through that
 * listener into refreshContent, so every reload follows the same path.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.Map;

import org.json.JSONArray;

public class PhonebookActivity extends BaseActivity {

    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private TabLayout tabLayout;
    private int tab;

    /**
     * Handed only to the adapter built after a successful load; the adapter made in onCreate is
     * built without it.
     */
    private OnPullToRefreshListener pullToRefreshListener;

    /** Progress Loading Bar */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook);

        Bundle bundle = getIntent().getExtras();
        try {
            // A missing key gives 0 from getInt; the catch covers a null bundle when the activity
            // is started without extras, which also falls back to the first page.
            tab = bundle.getInt("tab");
        } catch (Exception e) {
            tab = 0;
        }

        /** Find a view for the ProgressBar */
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        // Get the ViewPager
        mViewPager = (ViewPager) findViewById(R.id.container);

        // Get the Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        final String language = MyUtils.getLanguage(this);
        configToolBar(MyUtils.getString(this, "phonebook", "", language));

        pullToRefreshListener = new OnPullToRefreshListener() {

            @Override
            public void onRefresh(SwipeRefreshLayout pullToRefreshView) {

                // The swipe spinner is stopped at once because refreshContent shows the separate
                // progress bar for the load.
                pullToRefreshView.setRefreshing(false);
                refreshContent();
            }
        };

        // Placeholder adapter with a null array and one title, so the pager has its page before
        // any data arrives; refreshContent later replaces it.
        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(
                getSupportFragmentManager(), this, PhonebookCreateView.class.getName(), null,
                new String[] {MyUtils.getString(this, "phonebook", "", language)});

        // Set up the ViewPager with the sections adapter.
        try {
            mViewPager.setAdapter(mSectionsPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ViewPager clamps the index to its page count, so with a single page any requested tab
        // shows page 0.
        mViewPager.setCurrentItem(tab);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        /* Hide the TabLayout */
        tabLayout.setVisibility(View.GONE);

        makeActivityLog("5001");

        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The request is queued inside the PhonebookLoadData constructor, before setListener runs.
     * Volley posts the reply to the main thread, so it is handled only after this method returns
     * and the listener is attached.
     */
    private void refreshContent() {

        /** Display the ProgressBar */
        progressBar.setVisibility(View.VISIBLE);

        new PhonebookLoadData(this)
                .setListener(new BaseLoadData.BaseActionListener() {

                    @Override
                    public void onSuccess(Activity activity, final JSONArray array,
                                          final Map<String, Object> params) {

                        Log.i("EC2", array.toString());

                        // The "titles" entry is put into params by PhonebookLoadData.callback just
                        // before onSuccess; the array holds one nested array per request URL.
                        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(
                                getSupportFragmentManager(), activity,
                                PhonebookCreateView.class.getName(), array, (String[]) params
                                        .get("titles"), pullToRefreshListener);
                        // Set up the ViewPager with the sections adapter.
                        try {
                            mViewPager.setAdapter(mSectionsPagerAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike onCreate, a reload always returns to the first page, whatever the
                        // "tab" extra was.
                        mViewPager.setCurrentItem(0);

                        // Give the TabLayout the ViewPager
                        tabLayout.setupWithViewPager(mViewPager);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);

                        /* Hide the TabLayout */
                        tabLayout.setVisibility(View.GONE);

                        /** Hide the ProgressBar */
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onErrorResponse(Activity activity, Exception error,
                                                Map<String, Object> params) {
                        // The bar is hidden here too, so it does not stay visible after a failed
                        // load.
                        progressBar.setVisibility(View.GONE);
                        String language = MyUtils.getLanguage(activity);
                        showMessage(MyUtils.getString(activity, "error", "", language));
                    }
                });

        MyUtils.getUserSubscriberId(this);
        MyUtils.getUserCompanyId(this);
    }

}
