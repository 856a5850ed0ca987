/*
 * Binds a list of RequestTab1Item to rows of the request_tab_1_item layout. It reuses a recycled
 * row when one is offered and fills that row's text views and approval button from the item at the
 * same position. The adapter reads its own items field rather than the list held by ArrayAdapter,
 * so setItems changes what getCount and getView see.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class RequestTab1Adapter extends ArrayAdapter<RequestTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<RequestTab1Item> items;

    public RequestTab1Adapter(Context ctx, int resourceId,
                              List<RequestTab1Item> items) {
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
            // Inflated with a null parent, so layout parameters from the list are not applied to
            // the row's root view.
            rowView = inflater.inflate(R.layout.request_tab_1_item, null);
        }

        MyUtils.getLanguage(getContext());

        TextView txtName = (TextView) rowView.findViewById(R.id.request_tab_name_text);
        // String concatenation turns a null field into the text "null" instead of throwing.
        txtName.setText(""+items.get(position).getUserName());

        TextView txtDutyDate = (TextView) rowView.findViewById(R.id.request_tab_dutyDate_text);
        txtDutyDate.setText(""+items.get(position).getShiftDate());

        TextView txtBranchCode = (TextView) rowView.findViewById(R.id.request_tab_branchCode_text);
        txtBranchCode.setText(""+items.get(position).getBranchCode());

        TextView txtClockIn = (TextView) rowView.findViewById(R.id.request_tab_clockIn_text);
        txtClockIn.setText(""+items.get(position).getTimeIn());

        TextView txtClockOut = (TextView) rowView.findViewById(R.id.request_tab_clockOut_text);
        txtClockOut.setText(""+items.get(position).getTimeOut());

        ImageButton approvalBtn = (ImageButton) rowView.findViewById(R.id.request_tab_approval_btn);
        // Set on every call because rows are recycled. A reused row would otherwise keep the
        // listener of the item it last showed.
        approvalBtn.setOnClickListener(items.get(position).getOnClickListener());

        return rowView;
    }

    @Override
    public int getCount() { return items.size(); }

    public List<RequestTab1Item> getItems() {
        return items;
    }

    /**
     * Replaces only this field, not the list the ArrayAdapter superclass holds, so inherited
     * methods such as getItem keep working on the old list.
     */
    public void setItems(List<RequestTab1Item> items) {
        this.items = items;
    }

  }
