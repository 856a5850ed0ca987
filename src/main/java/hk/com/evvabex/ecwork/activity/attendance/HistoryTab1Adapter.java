/*
 * Fills one list row for each edit-history item, writing its date, branch, in and out times and
 * status into a fixed row layout. Rows are reused when the list passes back a convertView, and
 * every text is rewritten on each call. Status codes P, A and R are replaced with localized labels
 * on a colored background. The item list that getCount and getView read can be swapped through
 * setItems.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class HistoryTab1Adapter extends ArrayAdapter<HistoryTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<HistoryTab1Item> items;

    public HistoryTab1Adapter(Context context, int textViewResourceId, List<HistoryTab1Item> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
        this.items = objects;
    }
    /**
     * Reuses convertView when the list offers one and inflates the row layout otherwise. Inflating
     * with a null parent drops the root's layout parameters.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.edithistory_tab_1_item, null);
        } else {
            rowView = convertView;
        }

        // Get current Language
        String strLangCode = MyUtils.getLanguage(getContext());

        TextView date = (TextView) rowView.findViewById(R.id.editHistory_tab_item_dutyDate_text);
        // Appending "" turns a null value into the text "null".
        date.setText(items.get(position).getShiftDate() + "");

        TextView branchCode = (TextView) rowView.findViewById(R.id.editHistory_tab_item_branchCode_text);
        branchCode.setText(items.get(position).getBranchCode() + "");

        TextView timeFrom = (TextView) rowView.findViewById(R.id.editHistory_tab_item_dutyTime_from_text);
        timeFrom.setText(items.get(position).getTimeIn() + "");

        TextView timeTo = (TextView) rowView.findViewById(R.id.editHistory_tab_item_dutyTime_to_text);
        timeTo.setText(items.get(position).getTimeOut() + "");

        TextView status = (TextView) rowView.findViewById(R.id.editHistory_tab_status_label);
        // The raw status is shown first, so a code other than P, A or R stays visible as it is.
        // The branches below replace it with a localized label.
        status.setText(items.get(position).getStatus() + "");
        String statusCode = items.get(position).getStatus();
        // mutate() gives this row its own drawable state, so setting a color here does not change
        // other views that use the same drawable resource.
        GradientDrawable shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.label_status_leavestatuslist).mutate();
        // Calling equalsIgnoreCase on the literal accepts "p" as well as "P", and gives false
        // rather than an exception when the status is null.
        if ("P".equalsIgnoreCase(statusCode)) {
            status.setText(MyUtils.getString(getContext(), "attendance_status_pending", "", strLangCode));
            shape.setColor(ContextCompat.getColor(getContext(),R.color.leaveStatusPendingColor));
            status.setBackground(shape);
        } else if ("A".equalsIgnoreCase(statusCode)) {
             status.setText(MyUtils.getString(getContext(), "attendance_status_approved", "", strLangCode));
             shape.setColor(ContextCompat.getColor(getContext(),R.color.leaveStatusApprovedColor));
             status.setBackground(shape);
        } else if ("R".equalsIgnoreCase(statusCode)) {
             status.setText(MyUtils.getString(getContext(), "attendance_status_rejected", "", strLangCode));
             shape.setColor(ContextCompat.getColor(getContext(),R.color.leaveStatusRejectedColor));
             status.setBackground(shape);
        }

        return rowView;
    }

    /**
     * Counts the items field, which setItems can replace. The list redraws only after
     * notifyDataSetChanged is called.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    public List<HistoryTab1Item> getItems() {
        return items;
    }

    public void setItems(List<HistoryTab1Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
