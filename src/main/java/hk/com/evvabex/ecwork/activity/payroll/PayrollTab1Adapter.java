package hk.com.evvabex.ecwork.activity.payroll;

import android.content.Context;
import android.content.res.ColorStateList;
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

/**
 * Draws the PayrollTab1Item rows and handles their clicks. The context must be a PayrollActivity
 * for onItemClick to work.
 */
public class PayrollTab1Adapter  extends ArrayAdapter<PayrollTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<PayrollTab1Item> items;

    public PayrollTab1Adapter(Context context, int resource, List<PayrollTab1Item> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
            TextView period = (TextView) rowView.findViewById(R.id.payroll_tab_row_item_period);
            period.setTag(period.getTextColors());
        }

        String selectedLanguage = MyUtils.getLanguage(getContext());

        TextView header = (TextView) rowView.findViewById(R.id.payroll_tab_row_item_period);

        String from = items.get(position).getPeriodFrom();
        String to = items.get(position).getPeriodTo();
        // Shows the first four characters of each period. For example, "1234-..." and "5678-..."
        // give "1234/5678". Both values must be non-null and at least four characters long.
        header.setText(from.substring(0,4)+"/"+to.substring(0,4));

        // Rows are recycled, so the colour is set in both branches, not only for unread items.
        if (items.get(position).isUnread()) {
            header.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            header.setTextColor((ColorStateList) header.getTag());
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<PayrollTab1Item> getItems() {
        return items;
    }

    public void setItems(List<PayrollTab1Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.payroll_tab_row_item_period);
        // Only the row's colour changes here. The item's unread flag stays as it was.
        textView.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));


        String selectedLanguage = MyUtils.getLanguage(context);

        String period;
        // The title reads "<from> <localized to> <to>", using the full period strings, not the
        // four-character header.
        period = items.get(position).getPeriodFrom() + " " + MyUtils.getString(context, "to", "", selectedLanguage) + " " + items.get(position).getPeriodTo();

        ((PayrollActivity)context).ViewDetails(period, items.get(position).getAttachURL(), PayrollTabBase.PAYROLL_TAX_TYPE,items.get(position).getKey(),items.get(position).getAttachmentSize());
    }
}
