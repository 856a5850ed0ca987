/*
 * Builds payroll tab 1 or 2 from a JSON array and returns null for other positions. Tab 1 parses
 * every object into a PayrollTab1Item list shown by a PayrollTab1Adapter. While the static
 * PayrollActivity.neverGetTaxforms flag is true, it also appends each object to the static
 * totalDataLists as a Tax Form entry. Tab 2 parses FormsTab3Item rows for a FormsTab3Adapter using
 * the forms_tab_1_row layout. Refresh gestures in either tab go to the listener from the latest
 * onCreateView call.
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

public class _PayrollCreateView extends BaseCreateView {

    private OnPullToRefreshListener pullToRefreshListener;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState,
                             Context context, int position, JSONArray jsonArray, OnPullToRefreshListener listener) {

        View view = null;
        // Kept in a field that the refresh callbacks read, so a later call on this instance also
        // redirects refreshes from tabs built earlier.
        pullToRefreshListener = listener;

        switch (position) {
            case 1:
                view = _inflater.inflate(R.layout.payroll_tab_1, _container, false);
                ListView listView1 = (ListView) view.findViewById(R.id.payroll_tab_listView);
                final View noRecordLinearLayout1 = view.findViewById(R.id.payroll_noRecord_linearLayout);
                TextView noRecord1 = (TextView) view.findViewById(R.id.payroll1_noRecord);
                noRecord1.setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                final SwipeRefreshLayout pullToRefreshView1 = (SwipeRefreshLayout) view.findViewById(R.id.payroll_tab_pull_to_refresh);
                pullToRefreshView1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (pullToRefreshListener != null) {
                            pullToRefreshListener.onRefresh(pullToRefreshView1);
                        }
                    }
                });
                listView1.setEmptyView(noRecordLinearLayout1);

                List<PayrollTab1Item> data1 = new ArrayList<>();
                // A null or empty array leaves data1 empty, so the list shows the no-record
                // layout, and the flag is not touched.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            data1.add(new PayrollTab1Item(jsonArray.getJSONObject(i)));

                            if(PayrollActivity.neverGetTaxforms == true){
                                // Every object is appended in array order with the Tax Form label,
                                // whatever keys it has.
                                PayrollActivity.totalDataLists.add(new CouponTabItem(jsonArray.getJSONObject(i),"Tax Form"));
                                // Reached only when the last object parses. If it throws, the flag
                                // stays true for the next call.
                                if (i == jsonArray.length() - 1) {
                                    PayrollActivity.neverGetTaxforms = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                int totalItemTabl = PayrollActivity.totalDataLists.size();
                int itemTabl = data1.size();
                // The adapter gets this call's own data1, so its rows follow the array just passed
                // in, less any objects that failed to parse.
                PayrollTab1Adapter adapter = new PayrollTab1Adapter(context, R.layout.payroll_tab_1_row, data1);
                listView1.setAdapter(adapter);
                listView1.setOnItemClickListener(adapter);
                break;
            case 2:
                view = _inflater.inflate(R.layout.payroll_tab_3, _container, false);

                ListView listView3 = (ListView) view.findViewById(R.id.payroll_tab_listView);
                final View noRecordLinearLayout3 = view.findViewById(R.id.payroll_noRecord_linearLayout);
                TextView noRecord3 = (TextView) view.findViewById(R.id.payroll3_noRecord);
                noRecord3.setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                final SwipeRefreshLayout pullToRefreshView3 = (SwipeRefreshLayout) view.findViewById(R.id.payroll_tab_pull_to_refresh);
                pullToRefreshView3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (pullToRefreshListener != null) {
                            pullToRefreshListener.onRefresh(pullToRefreshView3);
                        }
                    }
                });
                listView3.setEmptyView(noRecordLinearLayout3);

                List<FormsTab3Item> data3 = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Parse failures are logged and the object is dropped, so a bad entry
                            // only leaves out its own row.
                            data3.add(new FormsTab3Item(jsonArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                FormsTab3Adapter adapter2 = new FormsTab3Adapter(context, R.layout.forms_tab_1_row, data3);
                listView3.setAdapter(adapter2);
                listView3.setOnItemClickListener(adapter2);
                break;
        }
        return view;
    }
}
