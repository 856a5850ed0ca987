/*
 * Builds the view for one page of a payroll pager. sectionNumber 1, 2 or 3 chooses the layout, the
 * row type and the adapter; any other number returns null. Each case wires pull-to-refresh to the
 * shared listener and sets an empty view with the localized "noRecord" text. It then turns each
 * JSON object in data into a row item, skipping entries that fail, and uses the adapter both as
 * the list's data source and as its click handler.
 */
package hk.com.evvabex.ecwork.activity.payroll;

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

public class PayrollCreateView extends BaseCreateView {
    /**
     * Overwritten on each onCreateView call. The refresh callbacks read it through
     * PayrollCreateView.this, so every view built by this instance uses the most recent listener.
     */
    private OnPullToRefreshListener pullToRefreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Context context, int sectionNumber, JSONArray data, final OnPullToRefreshListener pullToRefreshListener) {
        View rootView = null;
        this.pullToRefreshListener = pullToRefreshListener;

        // Section 1 uses PayrollTab2Item rows and section 2 uses PayrollTab1Item rows.
        switch (sectionNumber) {
            case 1:
                // attachToRoot is false because the pager that calls this adds the returned view
                // itself.
                rootView = inflater.inflate(R.layout.payroll_tab_2, container, false);

                ListView listView = (ListView) rootView.findViewById(R.id.payroll_tab_listView);
                View view = rootView.findViewById(R.id.payroll_noRecord_linearLayout);
                ((TextView) rootView.findViewById(R.id.payroll2_noRecord)).setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                final SwipeRefreshLayout pullToRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.payroll_tab_pull_to_refresh);
                pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With a null listener nothing calls setRefreshing(false), so the
                        // SwipeRefreshLayout spinner keeps showing after a pull.
                        if (PayrollCreateView.this.pullToRefreshListener != null)
                            PayrollCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshView);
                    }
                });
                // The ListView shows this view whenever its adapter is empty, including when data
                // is null or has no entries.
                listView.setEmptyView(view);

                List<PayrollTab2Item> items = new ArrayList<PayrollTab2Item>();
                // Null or empty data leaves items empty, so only the no-record view shows.
                if (data != null && data.length() > 0)
                    for (int i = 0; i < data.length(); ++i) {
                        try {
                            // A bad entry is skipped without dropping the others. For example,
                            // three entries whose second is a plain string give two rows.
                            items.add(new PayrollTab2Item(data.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                int size = items.size();

                PayrollTab2Adapter tabAdapter = new PayrollTab2Adapter(context, R.layout.payroll_tab_2_row, items);
                listView.setAdapter(tabAdapter);
                // The adapter also handles row taps, so tap behaviour lives with the rows it
                // displays.
                listView.setOnItemClickListener(tabAdapter);
                break;
            case 2:
                // Same steps as section 1, with the payroll_tab_1 layout and PayrollTab1Item rows.
                rootView = inflater.inflate(R.layout.payroll_tab_1, container, false);

                ListView listView1 = (ListView) rootView.findViewById(R.id.payroll_tab_listView);
                View view1 = rootView.findViewById(R.id.payroll_noRecord_linearLayout);
                ((TextView) rootView.findViewById(R.id.payroll1_noRecord)).setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));


                final SwipeRefreshLayout pullToRefreshView1 = (SwipeRefreshLayout) rootView.findViewById(R.id.payroll_tab_pull_to_refresh);
                pullToRefreshView1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (PayrollCreateView.this.pullToRefreshListener != null)
                            PayrollCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshView1);
                    }
                });
                listView1.setEmptyView(view1);

                List<PayrollTab1Item> items1 = new ArrayList<PayrollTab1Item>();
                if (data != null && data.length() > 0)
                    for (int i = 0; i < data.length(); ++i) {
                        try {
                            items1.add(new PayrollTab1Item(data.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                int size1 = items1.size();

                PayrollTab1Adapter tabAdapter1 = new PayrollTab1Adapter(context, R.layout.payroll_tab_1_row, items1);
                listView1.setAdapter(tabAdapter1);
                listView1.setOnItemClickListener(tabAdapter1);
                break;
            case 3:
                // Same steps again, with the payroll_tab_3 layout and FormsTab3Item rows.
                rootView = inflater.inflate(R.layout.payroll_tab_3, container, false);

                ListView listView2 = (ListView) rootView.findViewById(R.id.payroll_tab_listView);
                View view2 = rootView.findViewById(R.id.payroll_noRecord_linearLayout);
                ((TextView) rootView.findViewById(R.id.payroll3_noRecord)).setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                final SwipeRefreshLayout pullToRefreshView2 = (SwipeRefreshLayout) rootView.findViewById(R.id.payroll_tab_pull_to_refresh);
                pullToRefreshView2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (PayrollCreateView.this.pullToRefreshListener != null)
                            PayrollCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshView2);
                    }
                });
                listView2.setEmptyView(view2);

                List<FormsTab3Item> items2 = new ArrayList<FormsTab3Item>();
                if (data != null && data.length() > 0)
                    for (int i = 0; i < data.length(); ++i) {
                        try {
                            items2.add(new FormsTab3Item(data.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // The rows are drawn with the forms_tab_1_row layout.
                FormsTab3Adapter tabAdapter2 = new FormsTab3Adapter(context, R.layout.forms_tab_1_row, items2);
                listView2.setAdapter(tabAdapter2);
                listView2.setOnItemClickListener(tabAdapter2);
                break;
        }
        return rootView;
    }
}
