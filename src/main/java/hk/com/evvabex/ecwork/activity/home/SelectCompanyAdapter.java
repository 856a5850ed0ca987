package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import hk.com.evvabex.ecwork.R;

import java.util.List;

/**
 * Adapter for the company names of the logged-in user, each shown in the row's
 * select_company_row text. It also acts as the list's item click listener.
 */
public class SelectCompanyAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
    private final Context context;

    public SelectCompanyAdapter(Context context, int resource, List<String> items) {
        super(context, resource, R.id.select_company_row, items);
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The context must be a SelectCompanyActivity; the position is the company's index in
        // the stored user info.
        SelectCompanyActivity activity = (SelectCompanyActivity) this.context;
        activity.SelectedCompany(position);
    }
}
