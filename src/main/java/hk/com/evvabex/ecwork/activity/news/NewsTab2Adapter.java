/*
 * Binds a list of NewsTab2Item entries to list rows and handles row taps. getView fills the unread
 * dot, subject, content and last-update text for each position. onItemClick clears the dot on the
 * tapped row and opens NewsTab2DetailsActivity with the entry's string form and unread flag as
 * extras. getCount and both methods index the items field, which setItems replaces without
 * redrawing and without changing the list the superclass was built with.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

public class NewsTab2Adapter extends ArrayAdapter<NewsTab2Item>
        implements AdapterView.OnItemClickListener {
    private final Context context;
    /**
     * getView, getCount and onItemClick all read this field, so a position is only valid if it is
     * below items.size().
     */
    private List<NewsTab2Item> items;
    private int resource;

    public NewsTab2Adapter(Context context, int resource, List<NewsTab2Item> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; inflating with attachToRoot false leaves attaching the row to
        // the ListView.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    resource, parent, false);
        }

        MyUtils.getLanguage(getContext());

        ImageView unread = convertView.findViewById(R.id.news_tab_row_item_unread);
        // Both branches set a drawable, so a recycled row never keeps the previous row's dot.
        if (items.get(position).isUnread()) {
            unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_unread));
        } else {
            unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape));
        }

        TextView title = convertView.findViewById(R.id.news_tab_row_item_title);
        title.setText(items.get(position).getNewsSubject());

        TextView content = convertView.findViewById(R.id.news_tab_row_item_content);
        content.setText(items.get(position).getNewsContent());

        TextView lastUpdate = convertView.findViewById(R.id.news_tab_row_item_time);
        lastUpdate.setText(items.get(position).getLastUpdate());

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<NewsTab2Item> getItems() {
        return items;
    }

    public void setItems(List<NewsTab2Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This changes only the tapped row's view; the item's own unread flag is not changed here.
        if (items.get(position).isUnread()) {
            ImageView unread = view.findViewById(R.id.news_tab_row_item_unread);
            unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape));
        }

        Intent intent = new Intent(context, NewsTab2DetailsActivity.class);
        Bundle bundle = new Bundle();
        // The details activity parses this string with new JSONObject, so the item's toString must
        // produce JSON.
        bundle.putString("list_view_selected_item", items.get(position).toString());
        bundle.putBoolean("list_view_selected_item_unread", items.get(position).isUnread());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
