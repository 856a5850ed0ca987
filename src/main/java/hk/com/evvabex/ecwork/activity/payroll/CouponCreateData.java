/*
 * Turns a payroll JSON result array into CouponTabItem entries appended to the shared static list
 * PayrollActivity.totalDataLists, and picks the record type by tab index. Index 1 labels every
 * entry "Coupon". Index 2 labels entries carrying a fileName "OTHERS" and the rest "Pay Slip". The
 * static flags PayrollActivity.neverGetCoupons and neverGetPayslips gate the appending, so each
 * category is added once after any non-empty array until a flag is set again. A layout and a
 * PayrollTab2Item list are built per call, and the method returns null.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponCreateData extends BaseCreateView {
    private OnPullToRefreshListener pullToRefreshListener;
    /**
     * Any index other than 1 or 2 falls through the switch with no side effects. A null or empty
     * resultArray leaves both flags set, so a later call that has data can still add its items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Context context, int index, JSONArray resultArray, OnPullToRefreshListener pullToRefreshListener) {
        View view;

        this.pullToRefreshListener = pullToRefreshListener;

        switch (index)
        {
            case 1:
                view = inflater.inflate(R.layout.payroll_tab_2, container, false);
                ListView listView1 = (ListView)view.findViewById(R.id.payroll_tab_listView);
                List<PayrollTab2Item> payrollList = new ArrayList<>();
                List<CouponTabItem> couponItems = new ArrayList<>();
                if (resultArray!=null && resultArray.length()>0) {
                    for (
                            int i = 0; i < resultArray.length(); i++) {
                        try {
                            payrollList.add(new PayrollTab2Item(resultArray.getJSONObject(i)));
                            // Coupon items are gathered in a local list and added in one step
                            // after the loop; with three readable entries the shared list grows by
                            // three Coupon items at its end.
                            if (PayrollActivity.neverGetCoupons) {
                                couponItems.add(new CouponTabItem(resultArray.getJSONObject(i),"Coupon"));
                                if (i==resultArray.length()-1)
                                    PayrollActivity.neverGetCoupons = false;
                            }
                        } catch (Exception e) {
                            // A failing entry is skipped and the loop goes on. The flag is cleared
                            // once the whole array has been walked.
                            e.printStackTrace();
                        }

                    }
                    PayrollActivity.neverGetCoupons = false;
                }
                // This also runs for a null array and then adds nothing, since couponItems is
                // empty.
                PayrollActivity.totalDataLists.addAll(couponItems);
                PayrollActivity.totalDataLists.size();
                payrollList.size();
                break;
            case 2:
                view = inflater.inflate(R.layout.payroll_tab_2, container, false);
                ListView listView2 = (ListView)view.findViewById(R.id.payroll_tab_listView);
                List<PayrollTab2Item> payrollList2 = new ArrayList<>();
                List<CouponTabItem> couponItems3 = new ArrayList<>();
                if (resultArray!=null && resultArray.length()>0) {
                    for (
                            int i = 0; i < resultArray.length(); i++) {
                        try {
                            payrollList2.add(new PayrollTab2Item(resultArray.getJSONObject(i)));

                            // Unlike case 1, Pay Slip items go onto the shared list at once, while
                            // OTHERS items wait in couponItems3.
                            if (PayrollActivity.neverGetPayslips){
                                // Entries with a file name are other documents, the rest are pay slips
                                if (resultArray.getJSONObject(i).has("fileName")){
                                    couponItems3.add(new CouponTabItem(resultArray.getJSONObject(i),"OTHERS"));
                                } else {
                                    PayrollActivity.totalDataLists.add(new CouponTabItem(resultArray.getJSONObject(i),"Pay Slip"));
                                }

                                if (i==resultArray.length()-1)
                                    PayrollActivity.neverGetPayslips = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    PayrollActivity.neverGetPayslips = false;
                    // OTHERS items are inserted at the front and keep their array order. Example:
                    // for an array [A with fileName, B, C with fileName], B is appended during the
                    // loop, then A and C are inserted at index 0, giving A, C, the earlier items,
                    // B.
                    if (couponItems3.size()>0){
                        PayrollActivity.totalDataLists.addAll(0,couponItems3);
                    }
                }
                PayrollActivity.totalDataLists.size();
                payrollList2.size();
                break;
        }

        return null;
    }
}
