package hk.com.evvabex.ecwork.activity.leave;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

/**
 * Lists leave applications. Unread rows get a gray background, and the status label is colored by
 * its code.
 */
public class LeaveTab1Adapter extends ArrayAdapter<LeaveTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<LeaveTab1Item> items;

    public LeaveTab1Adapter(final Context context, final int resource, List<LeaveTab1Item> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is. Every field below that is set unconditionally overwrites
        // what the previous row showed.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        String lang = MyUtils.getLanguage(getContext());

        View row = rowView.findViewById(R.id.leave_tab_row);
        // Both branches set a color, so a recycled row never keeps the previous row's background.
        if (items.get(position).isUnread()) {
            row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLightGray));
        } else {
            row.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        TextView name = rowView.findViewById(R.id.leave_tab_row_type);
        name.setText(items.get(position).getDescription());

        TextView status = rowView.findViewById(R.id.leave_tab_row_status);
        String s = items.get(position).getStatus();
        GradientDrawable sd = (GradientDrawable) context.getResources().getDrawable(R.drawable.label_status_leavestatuslist).mutate();
        // Codes are matched ignoring case. Any other code leaves the label text and background as
        // inflated, or as last set on a recycled row.
        if ("P".equalsIgnoreCase(s)) {
            status.setText(MyUtils.getString(getContext(), "pending", "", lang));
            sd.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusPendingColor));
            status.setBackground(sd);
        } else if ("A".equalsIgnoreCase(s)) {
            status.setText(MyUtils.getString(getContext(), "approved", "", lang));
            sd.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusApprovedColor));
            status.setBackground(sd);
        } else if ("R".equalsIgnoreCase(s)) {
            status.setText(MyUtils.getString(getContext(), "rejected", "", lang));
            sd.setColor(ContextCompat.getColor(getContext(), R.color.leaveStatusRejectedColor));
            status.setBackground(sd);
        }

        TextView period = rowView.findViewById(R.id.leave_tab_row_period);
        period.setText(items.get(position).getDescribablePeriod(getContext()));

        TextView session = rowView.findViewById(R.id.leave_tab_row_session);
        session.setText(items.get(position).getDescribableSession(getContext()));

        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<LeaveTab1Item> getItems() {
        return items;
    }

    public void setItems(List<LeaveTab1Item> items) {
        this.items = items;
    }

    /**
     * Row clicks do nothing here.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }
}
