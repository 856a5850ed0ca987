/*
 * Binds StatusTab1Item records to rows of the status_tab_1_item layout, showing shift date,
 * branch, clock-in and clock-out times, and a status label. The status letter sets the label's
 * text and background colour. P, A and R, in either case, each map to a text fetched by key
 * through MyUtils.getString and to a colour from resources. Like the request adapter, it reads its
 * own items field, which setItems replaces without touching the list held by ArrayAdapter.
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

public class StatusTab1Adapter extends ArrayAdapter<StatusTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<StatusTab1Item> items;

    public StatusTab1Adapter(Context ctx, int resourceId,
                        List<StatusTab1Item> items) {
        super(ctx, resourceId, items);
        this.context = ctx;
        this.resource = resourceId;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.status_tab_1_item, null);

            }

            // Fetched once per row and passed, together with the text key, to every
            // MyUtils.getString call below.
            String sLang = MyUtils.getLanguage(getContext());

            TextView txtDate = (TextView) rowView.findViewById(R.id.status_tab_date_text);
            txtDate.setText(""+items.get(position).getShiftDate());

            TextView txtBranch = (TextView) rowView.findViewById(R.id.status_tab_branch_text);
            txtBranch.setText(""+items.get(position).getBranchCode());

            TextView txtShiftFrom = (TextView) rowView.findViewById(R.id.status_tab_shift_from_text);
            txtShiftFrom.setText(""+items.get(position).getTimeIn());

            TextView txtShiftTo = (TextView) rowView.findViewById(R.id.status_tab_shift_to_text);
            txtShiftTo.setText(""+items.get(position).getTimeOut());

            TextView statusTxt = (TextView) rowView.findViewById(R.id.status_tab_status_label);
            // Shows the raw status first. The branches below overwrite it for the three known
            // letters, so any other value stays on screen, or "null" when status is absent.
            statusTxt.setText(""+items.get(position).getStatus());

            String status = items.get(position).getStatus();
            // mutate gives this row its own drawable state, so setting a colour here does not
            // change the shared drawable that other rows draw with.
            GradientDrawable bgShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.label_status_leavestatuslist).mutate();
            // equalsIgnoreCase on the constant returns false for a null status instead of
            // throwing, so a record without a status falls through all three branches.
            if ("P".equalsIgnoreCase(status)) {
                statusTxt.setText(MyUtils.getString(getContext(),"attendance_status_pending","",sLang));
                bgShape.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusPendingColor));
                statusTxt.setBackground(bgShape);
            }else if ("A".equalsIgnoreCase(status)) {
                statusTxt.setText(MyUtils.getString(getContext(),"attendance_status_approved","",sLang));
                bgShape.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusApprovedColor));
                statusTxt.setBackground(bgShape);
            }else if ("R".equalsIgnoreCase(status)) {
                statusTxt.setText(MyUtils.getString(getContext(),"attendance_status_rejected","",sLang));
                bgShape.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusRejectedColor));
                statusTxt.setBackground(bgShape);
            }

            // For an unmatched status no background is set here, so a recycled row keeps the
            // background from the item it showed before.
            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<StatusTab1Item> getItems() {
            return items;
        }

        /**
         * Replaces only the adapter's own reference. getCount and getView follow it, while
         * inherited methods such as getItem still use the original list.
         */
        public void setItems(List<StatusTab1Item> items) {
            this.items = items;
        }

}
