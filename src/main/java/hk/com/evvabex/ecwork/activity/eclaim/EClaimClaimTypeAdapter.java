/*
 * Shows each claim type as one row with its description and forwards row taps to the hosting
 * EClaimClaimTypeActivity. It reads its own items list rather than the ArrayAdapter's, so refresh
 * can swap in a new list.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.ClaimType;

import java.util.ArrayList;
import java.util.List;

public class EClaimClaimTypeAdapter extends ArrayAdapter<ClaimType> implements AdapterView.OnItemClickListener {
    private final Context context;
    /**
     * Replaced by refresh; getView and getCount read only this list.
     */
    private List<ClaimType> items;
    private int resource;

    public EClaimClaimTypeAdapter(Context context, int resource, List<ClaimType> items) {
        super(context, resource, items);

        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // A recycled row is reused as is, and only its text is reset below.
        if (view == null)
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.resource, parent, false);

        TextView textView1 = (TextView) view.findViewById(R.id.eclaim_type_row);
        textView1.setText(this.items.get(pos).getDescription());

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<ClaimType> getItems() {
        return items;
    }

    public void setItems(List<ClaimType> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter's context to be an EClaimClaimTypeActivity; any other
        // context throws ClassCastException on the first tap.
        EClaimClaimTypeActivity customView = (EClaimClaimTypeActivity) this.context;
        customView.register(position);
    }

    public void refresh(ArrayList<ClaimType> list) {
        // notifyDataSetChanged makes the ListView ask getCount and getView again, so the new list
        // shows.
        items = list;
        notifyDataSetChanged();
    }
}
