package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the companies a new user can register with; each row shows the model's
 * "companyName". It also acts as the list's item click listener.
 */
public class SelectCompany4RegisterAdapter extends ArrayAdapter<Map<String, String>> implements AdapterView.OnItemClickListener {
    private final Context context;

    public SelectCompany4RegisterAdapter(Context context, int resource, List<Map<String, String>> items) {
        super(context, resource, R.id.select_company_row, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View row = super.getView(pos, view, parent);
        ((TextView) row.findViewById(R.id.select_company_row)).setText(getItem(pos).get("companyName"));
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The context must be a SelectCompany4RegisterActivity.
        SelectCompany4RegisterActivity activity = (SelectCompany4RegisterActivity) this.context;
        activity.register(position);
    }
}
