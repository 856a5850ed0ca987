/*
 * Builds the view for payroll tab 1 or 2 from a JSON array and returns null for any other
 * position. Tab 1 fills the static PayrollActivity.totalDataLists, guarded by the static
 * neverGetTaxforms flag, and shows that shared list with a CouponTabAdapter. Tab 2 parses the
 * array into FormsTab3Item rows for a FormsTab3Adapter. Both tabs show a no-record layout when
 * their list is empty and pass pull-to-refresh to the listener from the latest call.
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

public class TargetCreateView extends BaseCreateView {

    /**
     * Overwritten on each onCreateView call. The refresh callbacks read this field, not the
     * argument, so every tab built by this instance reports to the most recent listener.
     */
    private OnPullToRefreshListener pullToRefreshListener;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState,
                             Context context, int position, JSONArray jsonArray, OnPullToRefreshListener listener) {

        View view = null;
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
                List<CouponTabItem> otherItems = new ArrayList<CouponTabItem>();
                // A null or empty array skips the fill and leaves neverGetTaxforms unchanged, so a
                // later call can still fill the shared list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // If the PayrollTab1Item constructor throws, the whole object is
                            // skipped, including its entry in the shared list, because this add
                            // comes first in the same try block.
                            data1.add(new PayrollTab1Item(jsonArray.getJSONObject(i)));

                            // The static list is filled only while neverGetTaxforms is true. The
                            // flag is cleared once the whole array has been walked, so the next
                            // load does not append the same items again.
                            if(PayrollActivity.neverGetTaxforms == true){
                                if(jsonArray.getJSONObject(i).has("fileName")){
                                    otherItems.add(new CouponTabItem(jsonArray.getJSONObject(i),"OTHERS"));
                                }else{
                                    PayrollActivity.totalDataLists.add(new CouponTabItem(jsonArray.getJSONObject(i),"Tax Form"));
                                }
                                if (i == jsonArray.length() - 1) {
                                    PayrollActivity.neverGetTaxforms = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the flag here as well means it goes false even when the last object
                    // failed before reaching the inner check.
                    PayrollActivity.neverGetTaxforms = false;
                    // Inserting the collected OTHERS items at index 0 keeps their order among
                    // themselves. Example: with an empty list and objects [tax A, file B, tax C],
                    // totalDataLists ends as [B, A, C].
                    if(otherItems.size()>0){
                        PayrollActivity.totalDataLists.addAll(0, otherItems); /* items with a file name go first */
                    }
                }
                int totalItemTabl = PayrollActivity.totalDataLists.size();
                int itemTabl = data1.size();
                // The adapter is built on the shared list, not on this call's array. Once the flag
                // is false, later calls add nothing to that list.
                CouponTabAdapter adapter = new CouponTabAdapter(context, R.layout.coupon_tab_row,PayrollActivity.totalDataLists);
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
                            // An object that fails to parse is logged and left out, so the tab can
                            // show fewer rows than the array has.
                            data3.add(new FormsTab3Item(jsonArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                FormsTab3Adapter adapter2 = new FormsTab3Adapter(context, R.layout.forms_tab_1_row_x, data3);
                listView3.setAdapter(adapter2);
                listView3.setOnItemClickListener(adapter2);
                break;
        }
        return view;
    }
}
