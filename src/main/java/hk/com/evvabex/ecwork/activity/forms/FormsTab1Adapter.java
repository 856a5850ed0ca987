package hk.com.evvabex.ecwork.activity.forms;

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

import java.util.List;

/**
 * Row adapter for forms. It reads from its own items field, which setItems replaces.
 */
public class FormsTab1Adapter extends ArrayAdapter<FormsTab1Item> implements AdapterView.OnItemClickListener {
    private final Context context;
    private int resource;
    private List<FormsTab1Item> items;


    public FormsTab1Adapter(Context context, int resource, List<FormsTab1Item> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view to reuse.
        if (v == null) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflate.inflate(resource, parent, false);
            TextView form = (TextView) v.findViewById(R.id.forms_tab_row_item);
            form.setTag(form.getTextColors());
        }

        TextView label = ((TextView) v.findViewById(R.id.forms_tab_row_item));
        label.setText(items.get(position).getForm());

        if (items.get(position).isUnread()) {
            // Unread forms are drawn in the primary colour.
            label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            label.setTextColor((ColorStateList) label.getTag());
        }

        return v;
    }


    @Override
    public int getCount() {
        // The count comes from the items field, matching getView, not from ArrayAdapter's own
        // list.
        return items.size();
    }


    public List<FormsTab1Item> getItems() {
        return items;
    }

    public void setItems(List<FormsTab1Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int pos,
                            long id) {

        TextView label = ((TextView) view.findViewById(R.id.forms_tab_row_item));
        // The tapped row is recoloured at once, before any reload.
        label.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));

        ((FormsActivity) context).ViewDetails(items.get(pos).getForm(), items.get(pos).getAttachURL(), FormsTab1Item.FORMS_TYPE, items.get(pos).getKey(), items.get(pos).getAttachmentSize());
    }
}
