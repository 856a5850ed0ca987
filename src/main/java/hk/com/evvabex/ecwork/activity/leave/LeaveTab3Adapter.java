/*
 * Binds leave application rows to a list view: each LeaveTab3Item supplies the applicant name,
 * department, leave type, day count with an optional half-day label, and a from–to period, with
 * labels taken from the app's localized strings. A recycled row is reused when one is supplied.
 * When this adapter is the list's item click listener, a click passes the chosen item's string
 * form to the hosting LeaveActivity.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.content.Context;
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

public class LeaveTab3Adapter extends ArrayAdapter<LeaveTab3Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    /**
     * The list read by getView, getCount and onItemClick; setItems replaces it.
     */
    private List<LeaveTab3Item> items;

    public LeaveTab3Adapter(final Context context, final int resource, List<LeaveTab3Item> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // A row is inflated only when there is no recycled view; the list view attaches it, hence
        // attachToRoot false.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        String lang = MyUtils.getLanguage(getContext());

        TextView employee = rowView.findViewById(R.id.leave_tab_row_applicant);
        employee.setText(items.get(position).getUserName());

        TextView department = rowView.findViewById(R.id.leave_tab_row_department);
        department.setText(items.get(position).getDepartment());

        String e = items.get(position).getDescription();
        TextView leaveType = rowView.findViewById(R.id.leave_tab_row_type);
        leaveType.setText(items.get(position).getDescription());

        TextView takenDays = rowView.findViewById(R.id.leave_tab_row_session);
        String s = items.get(position).getDays();
        try {
            int i = Integer.parseInt(s);
        }
        catch (Exception e0) {
        }
        String session = items.get(position).getSession();
        // The plain day count is the default, kept for session F and for any code the branches
        // below don't match.
        takenDays.setText(s);
        if ("F".equals(session)) {
            takenDays.setText(s);
        } else if ("A".equals(session)) {
            takenDays.setText(s + " " + MyUtils.getString(getContext(), "day", "", lang) + " (" +MyUtils.getString(getContext(), "am", "", lang) + ")");
        } else if ("P".equals(session)) {
            takenDays.setText(s + " " + MyUtils.getString(getContext(), "day", "", lang) + " (" +MyUtils.getString(getContext(), "pm", "", lang) + ")");
        }

        TextView period = rowView.findViewById(R.id.leave_tab_row_period);
        String f = items.get(position).getFromDate();
        String t = items.get(position).getToDate();
        // The period reads from-date, the localized "to" word, then to-date, each as stored in the
        // item.
        period.setText(f + " " + MyUtils.getString(getContext(), "to", "", lang) + " " + t);

        return rowView;
    }

    @Override
    public int getCount() {
        // The count follows items, so it reflects any list passed to setItems.
        return items.size();
    }

    public List<LeaveTab3Item> getItems() {
        return items;
    }

    public void setItems(List<LeaveTab3Item> items) {
        this.items = items;
    }

    /**
     * The context is cast to LeaveActivity, so the adapter must be built with that activity or a
     * click throws ClassCastException.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        ((LeaveActivity) this.context).ViewTab3Details(items.get(position).toString());
    }

}
