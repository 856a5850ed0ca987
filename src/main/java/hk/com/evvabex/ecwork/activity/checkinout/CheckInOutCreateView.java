/*
 * Supplies the content view for a check-in/out tab: onCreateView inflates a fixed layout and
 * returns it to the caller without attaching it.
 */
package hk.com.evvabex.ecwork.activity.checkinout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import org.json.JSONArray;

public class CheckInOutCreateView extends BaseCreateView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Context mContext, int position, JSONArray lastRecord, OnPullToRefreshListener onPullToRefreshListener) {
        // Passing false means the container only supplies layout parameters, and the returned view
        // is the inflated layout rather than the container.
        View layout = inflater.inflate(R.layout.check_in_out_tab_1, container, false);
        MyUtils.getLanguage(mContext);
        return layout;
    }
}
