/*
 * Shows news in a four-tab ViewPager and fills it from the server. onCreate first installs an
 * adapter with the localized tab titles and no data, so the pager appears at once, then calls
 * refreshContent. refreshContent starts a NewsLoadData request, and on success builds a new
 * adapter from the fetched JSONArray and the titles found in the data map, then swaps it in. One
 * pull-to-refresh listener is handed to every adapter, so a swipe in any tab reruns
 * refreshContent.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.Map;

import org.json.JSONArray;

public class NewsActivity extends BaseActivity {

    /**
     * Replaced with a new instance on every successful load rather than updated in place.
     */
    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private OnPullToRefreshListener pullToRefreshListener;
    private ViewPager mViewPager;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
        mViewPager = (ViewPager) findViewById(R.id.container);

        String language = MyUtils.getLanguage(this);

        configToolBar(MyUtils.getString(this, "news", "", language));

        // Clears the swipe spinner at once; the activity's own progress bar shows the reload
        // instead.
        pullToRefreshListener = new OnPullToRefreshListener() {
            @Override
            public void onRefresh(final SwipeRefreshLayout pullToRefresh) {
                pullToRefresh.setRefreshing(false);
                refreshContent();
            }
        };

        // Create the adapter that will return a fragment for each of the four
        // sections of the activity.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Built with a null result, so each tab shows an empty list until the first load finishes.
        mSectionsPagerAdapter = new BaseSectionsPagerAdapter(supportFragmentManager, this, NewsCreateView.class.getName(), null, new String[]{MyUtils.getString(this, "myNews", "", language), MyUtils.getString(this, "myResources", "", language), MyUtils.getString(this, "pensionHealth", "", language), MyUtils.getString(this, "specialOffer", "", language)}, pullToRefreshListener);

        // Set up the ViewPager with the sections adapter.
        try {
            mViewPager.setAdapter(mSectionsPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshContent();
    }

    /**
     * Each call makes a new NewsLoadData, whose constructor already queues the request. Setting
     * the listener just afterwards works because Volley posts responses to the main thread, so
     * callback cannot run before this method returns.
     */
    private void refreshContent() {
        progressBar.setVisibility(View.VISIBLE);

        NewsLoadData newsLoadData = new NewsLoadData(this);
        newsLoadData.setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray resultJSONArray, Map<String, Object> data) {
                MyUtils.getLanguage(activity);

                // data.get("titles") is the title array NewsLoadData puts in the map, and
                // resultJSONArray holds one nested array per tab in tab order.
                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, NewsCreateView.class.getName(), resultJSONArray, (String[]) data.get("titles"), pullToRefreshListener);

                // Set up the ViewPager with the sections adapter.
                try {
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(Activity activity, Exception e, Map<String, Object> data) {
                // Hides the loader and shows the localized error text; the pager keeps whatever
                // adapter it already had.
                progressBar.setVisibility(View.GONE);
                String language = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", language));
            }
        });
    }

}
