/*
 * Shows claim records in a ListView through an ArrayAdapter, and also acts as the list's
 * item-click listener. Rows show the same fields as the pending list, plus a status message for
 * pending codes. Approved (A) and rejected (R) records also get a colored dated line, and approved
 * ones show payroll period and amount. getView and getCount read the adapter's own items field.
 * refreshData, appendData and clearData change that field and notify the ListView. Clicks pass the
 * row position to EClaimStatusActivity, so the context given must be that activity.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EClaimRecordAdapter extends ArrayAdapter<EClaimRecord> implements AdapterView.OnItemClickListener {
    private int resource;
    private List<EClaimRecord> items;
    private List<ClaimType> claimTypeList;
    private List<Division> divisionList;
    private final Context context;

    public EClaimRecordAdapter(Context context, int textViewResourceId, List<EClaimRecord> objects, List<ClaimType> claimTypeList, List<Division> divisionList) {
        // The superclass gets the same list reference. ArrayAdapter's inherited methods, such as
        // getItem, keep reading that original list even after refreshData or clearData point items
        // elsewhere.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
        this.items = objects;
        this.claimTypeList = claimTypeList;
        this.divisionList = divisionList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView supplies one and inflates a new row only when
        // convertView is null.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resource, parent, false);
        }
        // With no view holder, every call repeats these lookups on the row.
        TextView lblRefNo = (TextView) view.findViewById(R.id.lbl_ref_no);
        TextView tvRefNo = (TextView) view.findViewById(R.id.tv_ref_no);
        TextView tvTransDate = (TextView) view.findViewById(R.id.tv_trans_date);
        TextView tvClaimType = (TextView) view.findViewById(R.id.tv_claim_type);
        TextView tvCostCentre = (TextView) view.findViewById(R.id.tv_cost_centre);
        TextView tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        TextView tvStatusDate = (TextView) view.findViewById(R.id.tv_status_date);
        TextView tvPayrollDate = (TextView) view.findViewById(R.id.tv_payroll_date);
        TextView tvPayrollAmount = (TextView) view.findViewById(R.id.tv_payroll_amount);

        lblRefNo.setText(MyUtils.getString(context, "eclaim_refno", "", MyUtils.getLanguage(context)));
        tvRefNo.setText(items.get(position).getRefNo());
        tvTransDate.setText(items.get(position).getTransDate());
        tvClaimType.setText(ClaimType.getClaimTypeFromList(this.claimTypeList,items.get(position).getClaimCode()).toLabel());
        tvCostCentre.setText(Division.getDivisionFromList(this.divisionList,items.get(position).getDivisionCode()).toLabel());
        tvAmount.setText(items.get(position).toAmountLabel());

        // Status drives two switches. The first writes the pending-stage message for P1, P2, P3 or
        // PA. The second fills the date and payroll lines for A or R. A null status throws in the
        // first switch.
        String status = items.get(position).getStatus();
        if(tvStatus != null){
            switch(status){
                case "P1":
                    tvStatus.setText(MyUtils.getString(context, "eclaim_1stapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "P2":
                    tvStatus.setText(MyUtils.getString(context, "eclaim_2ndapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "P3":
                    tvStatus.setText(MyUtils.getString(context, "eclaim_finalapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "PA":
                    tvStatus.setText(MyUtils.getString(context, "eclaim_waitpmtmsg", "", MyUtils.getLanguage(context)));
                    break;
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy/MM");
        // Only tvStatusDate is null-checked. Any layout that has tv_status_date must also have
        // tv_payroll_date and tv_payroll_amount, or the A and R branches throw
        // NullPointerException.
        if(tvStatusDate != null){
            switch(status){
                case "A":
                    String paymentApprovedDate = items.get(position).getPaymentApprovedDate();
                    tvStatusDate.setText(MyUtils.getString(context, "eclaim_pmtapprove", "", MyUtils.getLanguage(context))+" "+paymentApprovedDate);
                    // getContext() returns the context handed to super, which is the same object
                    // as the context field.
                    tvStatusDate.setTextColor(ContextCompat.getColor(getContext(), R.color.eclaim_approve));
                    tvPayrollDate.setText(MyUtils.getString(context, "eclaim_payrolldate", "", MyUtils.getLanguage(context))+" "+ items.get(position).getPayrollPeriod());
                    tvPayrollAmount.setText(items.get(position).toPayrollAmountLabel());
                    break;
                case "R":
                    String paymentRejectedDate = items.get(position).getPaymentRejectedDate();
                    tvStatusDate.setText(MyUtils.getString(context, "eclaim_pmtreject", "", MyUtils.getLanguage(context))+" "+paymentRejectedDate);
                    tvStatusDate.setTextColor(ContextCompat.getColor(getContext(), R.color.eclaim_reject));
                    // Clearing both payroll lines stops a recycled row from an approved record
                    // showing its payroll details on a rejected one.
                    tvPayrollDate.setText("");
                    tvPayrollAmount.setText("");
                    break;
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own items field rather than ArrayAdapter's internal storage, so the
        // count follows refreshData, appendData and clearData.
        return items.size();
    }

    public List<EClaimRecord> getItems(){
        return this.items;
    }
    /**
     * Replaces the list without notifying, so the ListView redraws only after a later notify or
     * layout pass.
     */
    public void setItems(List<EClaimRecord> items){
        this.items = items;
    }

    /**
     * The cast throws ClassCastException if the adapter was built with any context other than
     * EClaimStatusActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ((EClaimStatusActivity)context).register(position);
    }

    public void refreshData(List<EClaimRecord> list){
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Adds in place to the current list, so that list must be mutable; addAll on an unmodifiable
     * list throws UnsupportedOperationException. If items is still the caller's original list, the
     * caller's list grows too.
     */
    public void appendData(List<EClaimRecord> list){
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData(){
        // Points items at a fresh empty list instead of clearing the old one, so a list handed in
        // earlier keeps its contents.
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

}
