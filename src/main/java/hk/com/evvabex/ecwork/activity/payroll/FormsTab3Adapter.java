/*
 * Lists FormsTab3Item forms by name and opens one on a tap. getView shows each form's name.
 * onItemClick recolors the tapped row's text and starts DownlooadShareActivity with a
 * DownloadShareItem built from the form name and attachment URL, serialized to JSON under the
 * "my_application_download_share" extra.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class FormsTab3Adapter extends ArrayAdapter<FormsTab3Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<FormsTab3Item> items;

    public FormsTab3Adapter(Context context, int resource, List<FormsTab3Item> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    /**
     * Recycles rows; the text color set in onItemClick is not reset here, so a recycled row keeps
     * it.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MyUtils.getLanguage(getContext());

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(resource, parent, false);
        }

        TextView tv = (TextView) view.findViewById(R.id.forms_tab_row_item_x);
        tv.setText(items.get(position).getForm());

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<FormsTab3Item> getItems() {
        return items;
    }

    /**
     * Replaces the list that getCount, getView and onItemClick read; ArrayAdapter's own list is
     * left as it was.
     */
    public void setItems(List<FormsTab3Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView tv = (TextView) view.findViewById(R.id.forms_tab_row_item_x);
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));

        // Any exception from building the JSON or starting the activity is printed, and the tap
        // then does nothing more.
        try {
            Intent intent = new Intent(context, DownlooadShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("my_application_download_share", new DownloadShareItem(items.get(position).getForm(), items.get(position).getAttachURL()).toJSONObject().toString());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
