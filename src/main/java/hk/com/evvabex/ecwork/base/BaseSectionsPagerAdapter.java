/*
 * Creates one BasePlaceholderFragment per title, all pointing to the same callback class and
 * refresh listener. Each page receives the element of data at its own index as that page's array,
 * and its section number counts from 1. The page count comes only from titles, so pages past the
 * end of data get null data.
 */
package hk.com.evvabex.ecwork.base;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import org.json.JSONArray;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class BaseSectionsPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private String callbackClass;
    private JSONArray data;
    private JSONArray data2;
    private String[] titles;
    private OnPullToRefreshListener pullToRefreshListener;

    public BaseSectionsPagerAdapter(FragmentManager fm, Context context, String callbackClass, JSONArray data, String[] titles) {
        this(fm,context,callbackClass,data,titles,null);
    }

    public BaseSectionsPagerAdapter(FragmentManager fm, Context context, String callbackClass, JSONArray data, String[] titles, OnPullToRefreshListener pullToRefreshListener) {
        super(fm);
        this.context = context;
        this.callbackClass = callbackClass;
        this.data = data;
        this.titles = titles;
        this.pullToRefreshListener = pullToRefreshListener;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        JSONArray sectionData = null;
        try {
            // For example, with three titles and data of length 2, the page at index 2 skips this
            // block and gets null data and section number 3.
            if (this.data != null && this.data.length() > position) {
                Log.i("EC2","1 this.data="+this.data);
                try {
                    sectionData = this.data.getJSONArray(position);
                }catch (Exception e) {
                    // When the element is a Java List rather than a JSONArray, it is wrapped in a
                    // new JSONArray; if that cast also fails, the outer catch prints the error and
                    // the page gets null data.
                    List list = ((List)this.data.get(position));
                    sectionData = new JSONArray(list);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Adding 1 makes the first page section 1.
        return BasePlaceholderFragment.newInstance(this.callbackClass, position + 1, sectionData, this.pullToRefreshListener);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
