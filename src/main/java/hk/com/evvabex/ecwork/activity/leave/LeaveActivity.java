/*
 * Shows the leave screen as swipeable tabs, rebuilt from freshly loaded data each time the
 * activity resumes. onResume calls refreshContent, which starts a LeaveLoadData request. On
 * success, the returned array and titles build a new BaseSectionsPagerAdapter, the pager returns
 * to the remembered tab, and a page listener is swapped in. Selecting the first tab logs activity
 * and marks its unread notifications; selecting the second logs the balance view. The shared field
 * tab comes from the intent, follows every swipe and is set to 2 before opening tab-3 details, so
 * each reload reopens the last page.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.Activity;
import android.content.Intent;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveActivity extends BaseActivity {

    private ProgressBar progressBar;
    private FragmentStatePagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private JSONArray dataArray;
    private OnPullToRefreshListener pullToRefreshListener;
    /**
     * Index of the page to show after the next reload; it defaults to 0.
     */
    private int tab;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);

        Bundle bundle = this.getIntent().getExtras();
        // If the intent has no extras, bundle is null and the call throws, so the catch falls back
        // to the first tab; a missing key also yields 0.
        try {
            tab = bundle.getInt("tab");
        } catch (Exception e) {
            tab = 0;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        mViewPager = (ViewPager) findViewById(R.id.container);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        pullToRefreshListener = new OnPullToRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout mSwipeRefreshLayout) {
                // The swipe spinner stops at once, because refreshContent shows progressBar while
                // loading instead.
                mSwipeRefreshLayout.setRefreshing(false);
                refreshContent();
            }
        };
        // set toolbar title
        String language = MyUtils.getLanguage(this);
        configToolBar(MyUtils.getString(this, "leave", "", language));

        // This listener is added once and never removed, so tab always holds the page last swiped
        // to across reloads.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start and on every return, for example back from LeaveTab3DetailsActivity,
        // so the data is always reloaded.
        refreshContent();
    }

    private void refreshContent() {
        progressBar.setVisibility(View.VISIBLE);
        LeaveLoadData leaveLoadData = new LeaveLoadData(LeaveActivity.this);
        leaveLoadData.setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray dataArray, Map<String, Object> params) {
                LeaveActivity.this.dataArray = dataArray;
                // A new adapter is built on every load; params must carry a String[] under
                // "titles" for the tab labels.
                mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, LeaveCreateView.class.getName(), dataArray, (String[]) params.get("titles"), pullToRefreshListener);
                try {
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs before the new listener below is attached, so only the tab-tracking
                // listener sees this selection.
                mViewPager.setCurrentItem(tab);

                // Removing the previous load's listener keeps exactly one logging listener;
                // otherwise each refresh would add another and log once more per swipe.
                if (pageChangeListener != null) {
                    mViewPager.removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            makeActivityLog(LeaveTabBase.LEAVE_STATUS_TYPE);
                            NotificationDelete4Tab1();
                        } else if (position == 1) {
                            makeActivityLog(LeaveTabBase.LEAVE_BALANCE_TYPE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                mViewPager.addOnPageChangeListener(pageChangeListener);

                // The listener is not fired for the initially selected page, so handle it here
                if(tab == 0){
                    makeActivityLog(LeaveTabBase.LEAVE_STATUS_TYPE);
                    NotificationDelete4Tab1();
                }
                else if(tab == 1){
                    makeActivityLog(LeaveTabBase.LEAVE_BALANCE_TYPE);
                }
                // Tab labels come from the adapter, so this must follow setAdapter.
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(Activity activity, Exception error, Map<String, Object> params) {
                // On failure the previously shown tabs, if any, stay in place and only an error
                // message is added.
                progressBar.setVisibility(View.GONE);
                String language = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", language));
            }
        });
    }

    /**
     * Expects element 0 of dataArray to be the tab-1 list of notification objects, each with
     * "notificationKey" and "unread".
     */
    public void NotificationDelete4Tab1() {
        Log.i("EC2", dataArray.toString());
        if (dataArray != null && dataArray.length() > 0) {
            try {

                JSONArray item = dataArray.getJSONArray(0);
                //After pressing the Tab 1 view, all unread notifications will be marked as read
                for (int i = 0; i < item.length(); i++) {
                    JSONObject object = item.getJSONObject(i);
                    Log.i("EC2", "notificationKey = " + object.getString("notificationKey") + " unread=" + object.getBoolean("unread"));
                    // A missing key throws here, and the empty catch below then ends the loop,
                    // skipping the remaining items.
                    if (object.getBoolean("unread") && StringUtils.isNotBlank(object.getString("notificationKey"))) {
                        Log.i("EC2", "notificationKey = " + object.getString("notificationKey") + " unread=" + object.getBoolean("unread"));
                        // Sends one request per unread item, so a list with three unread keys
                        // triggers three NotificationDelete calls.
                        ViewTab1Details(object.getString("notificationKey"));
                    }
                }

            } catch (Exception e) {
            }

        }
    }

    // Tab 1
    public void ViewTab1Details(String selectedNotificationKey) {
        // Identifies the stored user by subscriber, company and user ids together with the
        // notification key.
        NotificationDelete(LeaveActivity.this, MyUtils.getUserSubscriberId(LeaveActivity.this),
                MyUtils.getUserCompanyId(LeaveActivity.this),
                MyUtils.getUserUserId(LeaveActivity.this),
                selectedNotificationKey);
    }

    // Tab 3
    public void ViewTab3Details(String selectedItem) {
        // Return to this tab when coming back to this page
        tab = 2;
        Intent intent = new Intent(LeaveActivity.this, LeaveTab3DetailsActivity.class);
        Bundle bundle = new Bundle();
        // LeaveTab3DetailsActivity receives the selected item string under the key
        // "list_view_selected_item".
        bundle.putString("list_view_selected_item", selectedItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
