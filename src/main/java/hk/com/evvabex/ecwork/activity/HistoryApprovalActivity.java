package hk.com.evvabex.ecwork.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

/**
 * Three-tab attendance edit screen: pending status at index 0, edit history at index 1 and the
 * requests waiting for this user's approval at index 2. HistoryApprovalPagerAdapter gives no page
 * titles, so the tabs are added here with their labels and linked to the pager both ways.
 */
public class HistoryApprovalActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_approval);

        String language = MyUtils.getLanguage(this);
        configToolBar(MyUtils.getString(this, "attendance_history_approval", "", language));

        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        tabLayout.addTab(tabLayout.newTab().setText(MyUtils.getString(this, "attendance_status", "", language)));
        tabLayout.addTab(tabLayout.newTab().setText(MyUtils.getString(this, "attendance_record", "", language)));
        tabLayout.addTab(tabLayout.newTab().setText(MyUtils.getString(this, "attendance_approve", "", language)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The tab count must stay at most 3, because the adapter has no page past index 2.
        HistoryApprovalPagerAdapter adapter = new HistoryApprovalPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }
}
