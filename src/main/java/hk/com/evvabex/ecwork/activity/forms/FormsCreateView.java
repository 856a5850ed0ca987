/*
 * Builds the view for one pager page: a pull-to-refresh list of forms with a localized "no record"
 * placeholder. Each JSON object in results becomes a FormsTab1Item, and FormsTab1Adapter both
 * renders the rows and handles taps on them. A swipe is forwarded to the listener the activity
 * supplied, which reloads the data.
 */
package hk.com.evvabex.ecwork.activity.forms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FormsCreateView extends BaseCreateView {

    private OnPullToRefreshListener pullToRefreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState, final Context context, int iPosition, JSONArray results, final OnPullToRefreshListener pullToRefreshListener) {
        // The swipe callback reads this field when the gesture happens, so a null listener makes
        // swipes do nothing.
        this.pullToRefreshListener = pullToRefreshListener;

        View rootView = inflater.inflate(R.layout.forms_tab_1, container,
                false);


        ListView mainList = (ListView) rootView.findViewById(R.id.forms_tab_listView);
        View empty = rootView.findViewById(R.id.forms_noRecord_linearLayout);
        TextView emptyText = (TextView) rootView.findViewById(R.id.forms_noRecord);
        emptyText.setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

        final SwipeRefreshLayout pullToRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.forms_tab_pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (FormsCreateView.this.pullToRefreshListener != null)
                    FormsCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshView);
            }
        });

        // The list shows this placeholder whenever the adapter has no rows, including when results
        // is null or empty.
        mainList.setEmptyView(empty);
        List<FormsTab1Item> listElements = new ArrayList<FormsTab1Item>();

        if (results != null && results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                // An element that is not an object or that FormsTab1Item fails to parse, e.g. one
                // with a non-numeric "order", is printed and skipped, so one bad record does not
                // empty the whole list.
                try {
                    listElements.add(new FormsTab1Item(results.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FormsTab1Adapter adapter = new FormsTab1Adapter(context,
                R.layout.forms_tab_1_row, listElements);

        mainList.setAdapter(adapter);
        mainList.setOnItemClickListener(adapter);


        return rootView;
    }
}
