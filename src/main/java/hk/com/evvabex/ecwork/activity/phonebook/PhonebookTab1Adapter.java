/*
 * Adapts the phonebook items to a StickyListHeadersListView and handles row taps. The displayed
 * rows live in the items field, which setItems replaces and getCount reads, so the filters in
 * PhonebookCreateView change what is shown without touching the list given to the ArrayAdapter
 * constructor. getView binds photo, name and department; getHeaderView and getHeaderId take the
 * header text and id from each item; onItemClick sends the tapped item as a JSON string to
 * PhonebookTab1DetailsActivity.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PhonebookTab1Adapter extends ArrayAdapter<PhonebookTab1Item> implements StickyListHeadersAdapter,
        AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private int headerResource;

    /**
     * Current rows; setItems may replace it, so every lookup here goes through this field and not
     * through ArrayAdapter's getItem.
     */
    private List<PhonebookTab1Item> items;

    public PhonebookTab1Adapter(Context context, int resource, int headerResource, List<PhonebookTab1Item> items) {
        super(context, resource, items);

        this.context = context;
        this.resource = resource;
        this.headerResource = headerResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Recycled rows are reused as they are; their views are looked up again on each bind
        // because this method keeps no holder.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }

        // Image
        ImageView imageView = (ImageView) rowView.findViewById(R.id.phonebook_tab_row_item_image);

        // Loading into the same ImageView replaces any request still pending from the row's
        // earlier position, so a recycled row does not show the old photo. A blank URL is passed
        // as null, so Glide shows the profile drawable instead of requesting an empty address.
        Glide.with(parent.getContext())
                .load(StringUtils.isNotBlank(items.get(position).getImageURL()) ?
                        items.get(position).getImageURL() : null)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target target, boolean isFirstResource) {
                        Log.i("EC2", "onLoadFailed");
                        // Returning false lets Glide go on to set the error or loaded image as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model,
                                                   Target target, DataSource dataSource, boolean isFirstResource) {
                        Log.i("EC2", "onResourceReady");
                        return false;
                    }
                })
                .apply(RequestOptions.bitmapTransform(new CircleBitmapTransformation())
                        .error(R.mipmap.img_profile)
                        .placeholder(R.mipmap.img_profile))
                .into(imageView);

        TextView textView = (TextView) rowView.findViewById(R.id.phonebook_tab_row_item_name);
        textView.setText(items.get(position).getName());

        textView = (TextView) rowView.findViewById(R.id.phonebook_tab_row_item_department);
        textView.setText(items.get(position).getDepartment());

        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Header views keep their TextView in a tag so recycled headers skip the lookup.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(headerResource, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.phonebook_tab_row_item_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // set header text
        String headerText = items.get(position).get_header();
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The list starts a new sticky header where this id changes between neighbouring rows.
        return items.get(position).get_headerId();
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView text;
    }

    @Override
    public int getCount() {
        // Overridden because setItems changes only this field; ArrayAdapter's own count would
        // still follow the constructor list.
        return this.items.size();
    }

    public List<PhonebookTab1Item> getItems() {
        return items;
    }

    public void setItems(List<PhonebookTab1Item> items) {
        // Callers must call notifyDataSetChanged afterwards, as PhonebookCreateView does, for the
        // list to redraw.
        this.items = items;
    }

    /**
     * position indexes the current, possibly filtered, items. The details screen parses the item's
     * toString text with new JSONObject, so that text must be the item's JSON.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //create an intent for the new activity
        Intent intent = new Intent(this.context, PhonebookTab1DetailsActivity.class);
        //create a bundle object
        Bundle bundle = new Bundle();
        //add the selected item to the bundle
        bundle.putString("list_view_selected_item", items.get(position).toString());
        //add the bundle to the intent
        intent.putExtras(bundle);
        //fire the intent
        this.context.startActivity(intent);
    }
}
