/*
 * Supplies the fragments for a tabbed pager: positions 0, 1 and 2 each yield a newly built tab
 * fragment, and the tab count is whatever the constructor was given.
 */
package hk.com.evvabex.ecwork.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class HistoryApprovalPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    HistoryApprovalActivity activity;

    public HistoryApprovalPagerAdapter(FragmentManager fm, int NumOfTabs , HistoryApprovalActivity hap) {
        super(fm);
        this.activity = hap;
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StatusTabFragment();
            case 1:
                return new EditHistoryTabFragment();
            case 2:
                // The host activity reaches this tab through a static field set just before
                // creation; a state pager adapter may rebuild off-screen tabs, so the assignment
                // repeats every time this tab is created.
                RequestTabFragment.activity = activity;
                return new RequestTabFragment();

        }
        // Any position outside 0 to 2 yields null, so the tab count passed in must stay at three
        // or below.
        return null;
    }

    @Override
    public int getCount() {
        return (this.mNumOfTabs);
    }
}
