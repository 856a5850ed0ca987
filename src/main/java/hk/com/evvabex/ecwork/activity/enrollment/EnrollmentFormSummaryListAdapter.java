/*
 * RecyclerView adapter that shows one row per summary Item: the fund name and its allocation as a
 * percentage. It stores the caller's list reference rather than a copy, so changes to that list
 * appear only after a notify call on the adapter.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;

import java.util.ArrayList;

public class EnrollmentFormSummaryListAdapter extends RecyclerView.Adapter<EnrollmentFormSummaryListAdapter.EnrollmentFormSummaryListViewHolder> {

    private ArrayList<Item> dataList;
    private Context context;

    public EnrollmentFormSummaryListAdapter(ArrayList<Item> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public EnrollmentFormSummaryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_summary_activity, parent, false);
        return new EnrollmentFormSummaryListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnrollmentFormSummaryListViewHolder holder, int position) {
        Item item = dataList.get(position);
        holder.fundName.setText(item.fundName);
        // Appends a percent sign to the whole-number allocation, e.g. 35 becomes "35%".
        holder.allocation.setText(item.allocation + "%");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the two TextViews once per row view, so binding does not search the layout again.
     */
    class EnrollmentFormSummaryListViewHolder extends RecyclerView.ViewHolder {
        TextView fundName, allocation;

        private EnrollmentFormSummaryListViewHolder(View v) {
            super(v);
            fundName = (TextView) v.findViewById(R.id.textView_fundName_summaryActivityList);
            allocation = (TextView) v.findViewById(R.id.textView_allocation_summaryActivityList);
        }
    }

    /**
     * Row data filled in by EnrollmentFormSummaryActivity; fundCode is used there for sorting, and
     * the adapter does not display it.
     */
    public static class Item {
        String fundName;
        String fundCode;
        int allocation = 0;
    }
}
