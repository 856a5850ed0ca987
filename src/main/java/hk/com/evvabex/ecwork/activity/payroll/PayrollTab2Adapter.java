/*
 * Turns a list of pay slip entries into list rows that show each entry's period, coloured by its
 * unread flag. A tap hands the entry's period, attachment URL, key and size to
 * PayrollActivity.ViewDetails with the pay slip type code. getView, getCount and onItemClick all
 * read the items field, so setItems changes what they see, but it does not redraw the list by
 * itself.
 */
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

public class PayrollTab2Adapter extends ArrayAdapter<PayrollTab2Item>
        implements AdapterView.OnItemClickListener {

    /**
     * ArrayAdapter's own methods, such as getItem, still use the list given to the constructor,
     * which is a different list once setItems has run.
     */
    private List<PayrollTab2Item> items;
    private int resource;
    private final Context context;

    public PayrollTab2Adapter(Context context, int _resource, List<PayrollTab2Item> _items) {
        super(context, _resource, _items);
        this.context = context;
        this.resource = _resource;
        this.items = _items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            TextView period = (TextView) convertView.findViewById(R.id.payroll_tab_row_item_period);
            // The colours are saved before any colour is set, so the tag holds the layout's own
            // colours. A recycled view keeps this tag, which lets an earlier unread colour be
            // undone when the view is reused for a read row.
            period.setTag(period.getTextColors());
        }
        String language = MyUtils.getLanguage(getContext());

        TextView textView = (TextView) convertView.findViewById(R.id.payroll_tab_row_item_period);
        textView.setText(items.get(position).getPeriod());
        // Unread rows get the primary color. Read rows get the row view's own color list, kept in
        // its tag when the row is inflated.
        if (items.get(position).isUnread()) {
            textView.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        } else {
            textView.setTextColor((ColorStateList) textView.getTag());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<PayrollTab2Item> getItems() {
        return items;
    }

    public void setItems(List<PayrollTab2Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.payroll_tab_row_item_period);
        textView.setTextColor(ContextCompat.getColor(context,android.R.color.tab_indicator_text));

        String language = MyUtils.getLanguage(context);
        String itemHeader = items.get(position).getPeriod();
        ((PayrollActivity) context).ViewDetails(itemHeader, items.get(position).getAttachURL(), PayrollTabBase.PAYROLL_PAY_SLIP_TYPE, items.get(position).getKey(), items.get(position).getAttachmentSize());
    }
}
