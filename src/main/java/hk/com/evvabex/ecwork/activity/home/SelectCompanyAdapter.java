package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;

import java.util.List;

/**
 * Adapter for the company names of the logged-in user. It also acts as the list's item click
 * listener.
 */
public class SelectCompanyAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
    private final Context context;
    private List<String> items;
    private int resource;

    public SelectCompanyAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);

        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        if (view == null)
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.resource, parent, false);

        TextView textView1 = (TextView) view.findViewById(R.id.select_company_row);
        textView1.setText(this.items.get(pos));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The context must be a SelectCompanyActivity; the position is the company's index in
        // the stored user info.
        SelectCompanyActivity activity = (SelectCompanyActivity) this.context;
        activity.SelectedCompany(position);
    }
}
