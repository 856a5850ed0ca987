/*
 * Binds leave balance rows to a list view: each LeaveTab2Item fills the type title, entitled,
 * taken and balance text views of a row layout given by resource id. A recycled row is reused when
 * the list view supplies one; otherwise a new row is inflated. getView and getCount both read the
 * items field, so a list passed to setItems is what later calls display.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class LeaveTab2Adapter extends ArrayAdapter<LeaveTab2Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    /**
     * The list that getView and getCount read; it starts as the list given to the constructor.
     */
    private List<LeaveTab2Item> items;
    private final static int[][] colors = {
            {
                Color.parseColor("#00cbd0"),
                Color.parseColor("#bde4a4"),
                Color.parseColor("#20ac90"),
            },
            {
                Color.parseColor("#ffce9f"),
                Color.parseColor("#ff9d45"),
                Color.parseColor("#ffcd4c"),
            },
            {
                Color.parseColor("#65cdfc"),
                Color.parseColor("#669aca"),
                Color.parseColor("#679bfa"),
            },
            {
                Color.parseColor("#666698"),
                Color.parseColor("#683297"),
                Color.parseColor("#6868f9"),
            },
    };
    private String[] title = {"Absence", "Annual Leave", "Maternity Leave", "No Pay Leave", "Sick Leave"};

    public LeaveTab2Adapter(final Context context, final int resource, List<LeaveTab2Item> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // A row is inflated only when no recycled view is supplied; attachToRoot is false because
        // the list view adds the row itself.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        String lang = MyUtils.getLanguage(LeaveTab2Adapter.this.context);

        TextView leaveTypeTitle = rowView.findViewById(R.id.leave_tab2_leave_type_title);
        leaveTypeTitle.setText(items.get(position).getDescription());

        TextView leaveEntitled = rowView.findViewById(R.id.leave_tab2_leave_entitled);
        // Entitled and taken are shown as the raw strings stored in the item.
        leaveEntitled.setText(items.get(position).getEntitled());

        TextView leaveTaken = rowView.findViewById(R.id.leave_tab2_leave_taken);
        leaveTaken.setText(items.get(position).getTaken());

        TextView leaveBalance = rowView.findViewById(R.id.leave_tab2_leave_balance);
        // Show whole numbers without a decimal part
        float f1 = Float.parseFloat(items.get(position).getBalance());
        // The balance must be a numeric string, as LeaveTab2Item stores it. For "7.0", f1 is 7.0
        // and rounds to 7, so "7" is shown; for "10.5" the rounded 11 differs from f1, so the
        // stored string is shown as is.
        int i1 = Math.round(f1);
        if (f1 == i1) {
            leaveBalance.setText(String.valueOf(i1));
        } else {
            leaveBalance.setText(items.get(position).getBalance());
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // The count comes from items, so it follows any list set through setItems.
        return items.size();
    }

    public List<LeaveTab2Item> getItems() {
        return items;
    }

    public void setItems(List<LeaveTab2Item> items) {
        // Replaces only the list this class reads; it does not notify the list view.
        this.items = items;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

}
