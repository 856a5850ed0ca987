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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

/**
 * List adapter for tab 1 news. A tap on a row opens NewsTab1DetailsActivity.
 */
public class NewsTab1Adapter extends ArrayAdapter<NewsTab1Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<NewsTab1Item> items;

    public NewsTab1Adapter(Context context, int resource, List<NewsTab1Item> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Rows are reused when the ListView passes in convertView, so every field set below must
        // be set again for each row.
        if (rowView == null) {
            // get a new rowView
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        MyUtils.getLanguage(getContext());

        NewsTab1Item NewsTab1Item = this.items.get(position);

        LinearLayout linearLayout = rowView.findViewById(R.id.news_tab_container);
        // Every row gets the unread background first, and read rows overwrite it, so a reused row
        // does not keep the wrong colour.
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color._80faf1e0));

        ImageView unread = (ImageView) rowView.findViewById(R.id.news_tab_row_item_unread);
        if (NewsTab1Item.isUnread()) {
            unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_unread));
        } else {
            unread.setVisibility(View.INVISIBLE);
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color._80B1FFBB));
        }

        TextView title = (TextView) rowView.findViewById(R.id.news_tab_row_item_title);
        title.setText(NewsTab1Item.getNewsSubject());

        TextView time = (TextView) rowView.findViewById(R.id.news_tab_row_item_time);
        time.setText(NewsTab1Item.getLastUpdate());

        return rowView;
    }

    @Override
    public int getCount() {
        // The count comes from items, the same list that getView and onItemClick read.
        return this.items.size();
    }

    public List<NewsTab1Item> getItems() {
        return items;
    }

    public void setItems(List<NewsTab1Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the dot on screen changes here. The item's unread flag stays as it was and is
        // passed on below.
        if (this.items.get(position).isUnread()) {
            ImageView unread = (ImageView) view.findViewById(R.id.news_tab_row_item_unread);
            unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape));
        }

        Intent intent = new Intent(context, NewsTab1DetailsActivity.class);
        Bundle b = new Bundle();
        // The item is passed as its toString() text together with its unread flag.
        b.putString("list_view_selected_item", this.items.get(position).toString());
        b.putBoolean("list_view_selected_item_unread", this.items.get(position).isUnread());
        intent.putExtras(b);

        context.startActivity(intent);
    }
}
