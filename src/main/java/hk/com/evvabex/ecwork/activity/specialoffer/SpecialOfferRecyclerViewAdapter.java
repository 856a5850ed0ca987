/*
 * Shows each special offer as a RecyclerView row: binding loads the item's image with Glide into
 * the row's ImageView and sets its subject as the title. The row's progress bar is hidden once the
 * image load succeeds or fails. Tapping a row starts SpecialOfferDetailsActivity, passing the
 * item's image URL, subject, content, attachment URL and content URL as extras. The constructor
 * keeps a reference to the caller's list rather than a copy, so row count and binding read that
 * same list, and the adapter must be notified when the list changes.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hk.com.evvabex.ecwork.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialOfferRecyclerViewAdapter extends RecyclerView.Adapter<SpecialOfferRecyclerViewAdapter.ViewHolder> {
    /**
     * The initial empty list is replaced in the constructor; if the caller passes null,
     * getItemCount throws NullPointerException.
     */
    private List<SpecialOfferItem> specialOfferContentItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;


    // data is passed into the constructor
    SpecialOfferRecyclerViewAdapter(Context context, List<SpecialOfferItem> specialOfferContentItems) {
        this.context = context;
        // The inflater is created once from the context and reused for every row.
        this.mInflater = LayoutInflater.from(context);
        this.specialOfferContentItems = specialOfferContentItems;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // it to RecyclerView to attach the row.
        View view = mInflater.inflate(R.layout.special_offer_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Glide binds the request to the row view, and loading into the same ImageView replaces
        // any earlier request for a recycled row.
        Glide.with(holder.itemView)
                .load(specialOfferContentItems.get(position).getNewsImageURL())
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide still handle the failure on the target itself;
                    // the listener only hides the progress bar.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    // Returning false lets Glide set the drawable into itemImage as usual.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.itemImage);
        holder.itemTitle.setText(specialOfferContentItems.get(position).getNewsSubject());
        // A new listener is set on every bind, replacing the old one, so a recycled row opens the
        // item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SpecialOfferDetailsActivity.class);
                // The extra keys are literal strings, so any reader of this intent must use the
                // same spellings; note the attachment URL goes under
                // "my_application_download_share".
                intent.putExtra("offerImageUrl",specialOfferContentItems.get(position).getNewsImageURL());
                intent.putExtra("offerTitle", specialOfferContentItems.get(position).getNewsSubject());
                intent.putExtra("offerContent",specialOfferContentItems.get(position).getNewsContent());
                intent.putExtra("my_application_download_share",specialOfferContentItems.get(position).getNewsAttachURL());
                intent.putExtra("offerContentUrl",specialOfferContentItems.get(position).getNewsContentURL());
                context.startActivity(intent);
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return this.specialOfferContentItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder  {
        /**
         * Views are found once per holder so binding does not search the layout again on each
         * scroll.
         */
        TextView itemTitle;
        ImageView itemImage;
        ProgressBar progressBar;
        View itemView;

        ViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.offer_item_title);
            itemImage = itemView.findViewById(R.id.offer_item_image);
            progressBar = itemView.findViewById(R.id.offer_progressBar);
            this.itemView = itemView;
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns only the subject string, not the item, and throws IndexOutOfBoundsException for
        // an id outside the list.
        return specialOfferContentItems.get(id).getNewsSubject();
    }

}
