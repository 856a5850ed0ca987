/*
 * Binds claims awaiting approval to RecyclerView rows and lets the approver tick each one and type
 * a comment. Both inputs are written straight into the EClaimApproveRecord objects of the
 * adapter's list, so getItems returns the user's checks and comments. Each view holder owns one
 * EditTextListener, which onBindViewHolder moves to the bound row. Claim and division codes become
 * labels through the lookup lists given to the constructor, and the detail button passes the row
 * to EClaimDetailActivity as JSON.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimApproveRecord;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class EClaimApproveAdapter extends RecyclerView.Adapter<EClaimApproveAdapter.EClaimApproveViewHolder> implements AdapterView.OnItemClickListener {
    private Context context;
    private int resource;
    private List<EClaimApproveRecord> items;
    private List<ClaimType> listClaimType;
    private List<Division> listDivision;

    private int mTouchItemPosition = -1;

    /**
     * The lists are kept by reference, so edits made in the rows change the caller's record
     * objects.
     */
    public EClaimApproveAdapter(Context context, int resource, List<EClaimApproveRecord> items, List<ClaimType> listClaimType, List<Division> listDivision) {
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.listClaimType = listClaimType;
        this.listDivision = listDivision;
    }

    @Override
    public EClaimApproveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eclaim_approve_row, parent, false);
        // Each holder gets its own watcher; it is attached once here and retargeted on every bind
        // rather than added again.
        EClaimApproveViewHolder viewHolder = new EClaimApproveViewHolder(view, items, new EditTextListener());
        // The parent's context replaces the constructor's and is the one later used for strings
        // and to start the detail screen.
        this.context=parent.getContext();
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(EClaimApproveViewHolder viewHolder, int position) {

        // Captured as final so the click lambdas below act on the row bound now; a later bind
        // replaces them with new lambdas.
        final int adapterPosition = viewHolder.getAdapterPosition();

        viewHolder.btnCheck.setOnClickListener(null);

        viewHolder.tvName.setText(items.get(adapterPosition).getUserName());
        viewHolder.tvDept.setText(items.get(adapterPosition).getUserDept());
        viewHolder.tvRefNo.setText(MyUtils.getString(context, "eclaim_refno", "", MyUtils.getLanguage(context)) + " " + items.get(adapterPosition).getRefNo());
        viewHolder.tvCurrency.setText(items.get(adapterPosition).getCurrency()+ "$");
        viewHolder.tvAmount.setText(items.get(adapterPosition).getAmount());
        viewHolder.tvTransDate.setText(items.get(adapterPosition).getTransDate());
        viewHolder.tvClaimType.setText(ClaimType.getClaimTypeFromList(listClaimType, items.get(adapterPosition).getClaimCode()).toLabel());
        viewHolder.tvCostCentre.setText(Division.getDivisionFromList(listDivision, items.get(adapterPosition).getDivisionCode()).toLabel());
        // The drawable is always set from the record, because a recycled holder may still show
        // another row's check state.
        viewHolder.btnCheck.setBackgroundResource(items.get(adapterPosition).isChecked() ? R.drawable.ic_checkbox_big_checked : R.drawable.ic_checkbox_big_unchecked);

        // Point the comment watcher at this row before setting text, so the text set here is stored on the right item
        viewHolder.editTextListener.updatePosition(adapterPosition);
        // setText fires onTextChanged, so loading the stored comment also writes that same text
        // back to the item once.
        viewHolder.etComment.setText(items.get(adapterPosition).getApproverComment());


        // Toggling flips the flag in the record and redraws only this button, without notifying
        // the adapter.
        viewHolder.btnCheck.setOnClickListener(v -> {
            items.get(adapterPosition).setChecked(!items.get(adapterPosition).isChecked());
            viewHolder.btnCheck.setBackgroundResource(items.get(adapterPosition).isChecked() ? R.drawable.ic_checkbox_big_checked : R.drawable.ic_checkbox_big_unchecked);
        });


        viewHolder.btnDetail.setOnClickListener(v -> {
            ClaimType claimType=ClaimType.getClaimTypeFromList(listClaimType, items.get(adapterPosition).getClaimCode());
            Division division=Division.getDivisionFromList(listDivision, items.get(adapterPosition).getDivisionCode());

            Intent intent = new Intent(context, EClaimDetailActivity.class);
            // The extras are JSON strings under the keys claimType, costCentre and record, so the
            // detail screen has to parse them back.
            intent.putExtra("claimType", new Gson().toJson(claimType));
            intent.putExtra("costCentre", new Gson().toJson(division));
            intent.putExtra("record", new Gson().toJson(items.get(adapterPosition)));
            context.startActivity(intent);
        });

    }
    /**
     * Swaps the whole list and redraws every row; the watchers read the adapter's field, so they
     * follow the new list at once.
     */
    public void refreshData(List<EClaimApproveRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }



    public List<EClaimApproveRecord> getItems() {
        return items;
    }

    /**
     * Unlike refreshData, this does not notify, so the rows on screen keep the old data until the
     * adapter is told to redraw.
     */
    public void setItems(List<EClaimApproveRecord> items) {
        this.items = items;
    }

    class EClaimApproveViewHolder extends RecyclerView.ViewHolder {

        Button btnCheck;
        TextView tvName;
        TextView tvDept;
        TextView tvRefNo;
        TextView tvCurrency;
        TextView tvAmount;
        TextView tvTransDate;
        Button btnDetail;
        TextView tvClaimType;
        TextView tvCostCentre;
        EditText etComment;

        public EditTextListener editTextListener;

        List<EClaimApproveRecord> items;

        private EClaimApproveViewHolder(View itemView, List<EClaimApproveRecord> items, EditTextListener editTextListener) {
            super(itemView);

            this.btnCheck=itemView.findViewById(R.id.btn_check);
            this.tvName=itemView.findViewById(R.id.tv_name);
            this.tvDept=itemView.findViewById(R.id.tv_department);
            this.tvRefNo=itemView.findViewById(R.id.tv_ref_no);
            this.tvCurrency=itemView.findViewById(R.id.tv_currency);
            this.tvAmount=itemView.findViewById(R.id.tv_amount);
            this.tvTransDate=itemView.findViewById(R.id.tv_trans_date);
            this.btnDetail=itemView.findViewById(R.id.btn_detail);
            this.tvClaimType=itemView.findViewById(R.id.tv_claim_type);
            this.tvCostCentre=itemView.findViewById(R.id.tv_cost_centre);

            this.etComment=itemView.findViewById(R.id.et_comment);

            this.editTextListener=editTextListener;
            this.etComment.addTextChangedListener(editTextListener);

            this.items=items;
        }

    }


    private class EditTextListener implements TextWatcher {

        /**
         * Starts at 0; onBindViewHolder sets it before filling the field, so the first write goes
         * to the bound row.
         */
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on each keystroke: typing "ok" into row 3 stores "o" and then "ok" on
            // items.get(3) of the adapter's current list.
            items.get(position).setApproverComment(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
