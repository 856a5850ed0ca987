/*
 * Shows pending expense-claim records as RecyclerView rows. Each row gets a localized
 * reference-number label, the record's reference number, transaction date and amount, plus
 * claim-type and cost-centre labels looked up by code in the lists given at construction. A
 * localized message also shows the approval stage. The adapter reads whatever list its items field
 * points to at bind time. refreshData swaps that list and redraws every row, while setItems swaps
 * it silently.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class EClaimPendingAdapter extends RecyclerView.Adapter<EClaimPendingAdapter.EClaimPendingViewHolder> {

    /**
     * Layout resource id inflated for every new row in onCreateViewHolder.
     */
    private int resource;
    /**
     * Held by reference and public, so outside changes to this list show up on the next bind or
     * count without being copied.
     */
    public List<EClaimRecord> items;
    private List<ClaimType> claimTypeList;
    private List<Division> divisionList;
    private final Context context;

    public EClaimPendingAdapter(Context context, int resource, List<EClaimRecord> items, List<ClaimType> claimTypeList, List<Division> divisionList) {
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.claimTypeList = claimTypeList;
        this.divisionList = divisionList;
    }

    @Override
    public EClaimPendingAdapter.EClaimPendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new EClaimPendingViewHolder(view, items);
    }

    @Override
    public void onBindViewHolder(EClaimPendingViewHolder holder, final int position) {
        holder.lblRefNo.setText(MyUtils.getString(context, "eclaim_refno", "", MyUtils.getLanguage(context)));
        holder.tvRefNo.setText(items.get(position).getRefNo());
        holder.tvTransDate.setText(items.get(position).getTransDate());
        // The record's claim code is resolved against the claim-type list passed in at
        // construction, and that entry's label is shown; the cost-centre line below does the same
        // with the division list.
        holder.tvClaimType.setText(ClaimType.getClaimTypeFromList(this.claimTypeList,items.get(position).getClaimCode()).toLabel());
        holder.tvCostCentre.setText(Division.getDivisionFromList(this.divisionList,items.get(position).getDivisionCode()).toLabel());
        holder.tvAmount.setText(items.get(position).toAmountLabel());

        // Switching on a String throws NullPointerException when it is null, so each record needs
        // a non-null status. Codes P1, P2, P3 and PA map to first-approval, second-approval,
        // final-approval and awaiting-payment messages. Any other code writes nothing and leaves
        // the view's current text.
        String status = items.get(position).getStatus();
        // findViewById returns null when the inflated layout has no tv_status view, so this check
        // lets the adapter serve layouts without a status line.
        if(holder.tvStatus != null){
            switch(status){
                case "P1":
                    holder.tvStatus.setText(MyUtils.getString(context, "eclaim_1stapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "P2":
                    holder.tvStatus.setText(MyUtils.getString(context, "eclaim_2ndapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "P3":
                    holder.tvStatus.setText(MyUtils.getString(context, "eclaim_finalapprovemsg", "", MyUtils.getLanguage(context)));
                    break;
                case "PA":
                    holder.tvStatus.setText(MyUtils.getString(context, "eclaim_waitpmtmsg", "", MyUtils.getLanguage(context)));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public List<EClaimRecord> getItems(){
        return this.items;
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller must trigger a redraw, for
     * example through notifyDataSetChanged.
     */
    public void setItems(List<EClaimRecord> items){
        this.items = items;
    }

    /**
     * Replaces the list and redraws every row; notifyDataSetChanged gives no per-item animation.
     */
    public void refreshData(List<EClaimRecord> list){
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's TextViews once at inflation so each bind skips the findViewById calls.
     */
    class EClaimPendingViewHolder extends RecyclerView.ViewHolder {
        TextView lblRefNo;
        TextView tvRefNo;
        TextView tvTransDate;
        TextView tvClaimType;
        TextView tvCostCentre;
        TextView tvAmount;
        TextView tvStatus;
        /**
         * Keeps the list reference from creation time; a later refreshData changes only the
         * adapter's items field, not this one.
         */
        List<EClaimRecord> listItem;

        private EClaimPendingViewHolder(View itemView, List<EClaimRecord> items) {
            super(itemView);

            this.lblRefNo = itemView.findViewById(R.id.lbl_ref_no);
            this.tvRefNo = itemView.findViewById(R.id.tv_ref_no);
            this.tvTransDate = itemView.findViewById(R.id.tv_trans_date);
            this.tvClaimType = itemView.findViewById(R.id.tv_claim_type);
            this.tvCostCentre = itemView.findViewById(R.id.tv_cost_centre);
            this.tvAmount = itemView.findViewById(R.id.tv_amount);
            this.tvStatus = itemView.findViewById(R.id.tv_status);
            this.listItem = items;

        }
    }
}
