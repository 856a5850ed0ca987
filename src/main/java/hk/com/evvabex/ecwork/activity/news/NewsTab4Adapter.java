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

import com.bumptech.glide.Glide;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * List adapter for this tab's news rows. Clicking a row opens NewsTab4DetailsActivity.
 */
public class NewsTab4Adapter extends ArrayAdapter<NewsTab4Item> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<NewsTab4Item> items;

    public NewsTab4Adapter(final Context context, final int resource, final List<NewsTab4Item> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        // Rows are recycled, so every view below is set again on each call.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        MyUtils.getLanguage(getContext());

        ImageView imageView = (ImageView) rowView.findViewById(R.id.news_tab_row_item_unread);

        // Both branches are needed, because a recycled row may still show the other state.
        if (items.get(position).isUnread()) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_unread));
        }else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape));
        }

        TextView textView = (TextView) rowView.findViewById(R.id.news_tab_row_item_title);
        textView.setText(items.get(position).getNewsSubject());

        textView = (TextView) rowView.findViewById(R.id.news_tab_row_item_content);
        textView.setText(items.get(position).getNewsContent());

        imageView = (ImageView) rowView.findViewById(R.id.news_tab_row_item_image);

        if (StringUtils.isNotBlank(items.get(position).getNewsImageURL())){
            Glide.with(context).load(items.get(position).getNewsImageURL()).into(imageView);

        }



        return rowView;
    }

    @Override
    public int getCount() {
        // Counts the items field, not the list held by ArrayAdapter. setItems changes only this
        // field, and getView reads it too.
        return items.size();
    }

    public List<NewsTab4Item> getItems() {
        return items;
    }

    public void setItems(List<NewsTab4Item> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Changes only the clicked row's indicator. The item's unread flag stays set, so it is
        // still sent as unread below.
        if (items.get(position).isUnread()) {
            ImageView imageView = (ImageView) view.findViewById(R.id.news_tab_row_item_unread);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape));
        }

        Intent intent = new Intent(context, NewsTab4DetailsActivity.class);
        Bundle extras = new Bundle();

        // These keys must match the ones read in NewsTab4DetailsActivity.onCreate. The item
        // travels as its toString() text, which the details screen parses as JSON.
        extras.putString("list_view_selected_item", items.get(position).toString());
        extras.putBoolean("list_view_selected_item_unread", items.get(position).isUnread());

        intent.putExtras(extras);

        context.startActivity(intent);
    }
}
