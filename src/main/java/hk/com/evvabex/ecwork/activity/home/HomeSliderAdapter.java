/*
 * Feeds the home screen's auto image slider with special offer items. Each slide loads its picture
 * with Glide and shows a progress bar until the load ends, then resizes the SliderView to the
 * loaded image's height. Tapping a slide opens GeneralWebViewActivity with the content URL for the
 * current app language. The public mutators replace, add or remove items, and each one refreshes
 * the slider.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.GeneralWebViewActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.SpecialOfferItem;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeSliderAdapter extends SliderViewAdapter<HomeSliderAdapter.SliderAdapterVH> {

    private Context context;
    // list of slider items
    private List<SpecialOfferItem> mHomeSliderItems = new ArrayList<>();
    /**
     * The slider whose height is adjusted after each image load. Its layout params must be
     * LinearLayout.LayoutParams, or the cast in onResourceReady throws ClassCastException.
     */
    private SliderView sliderView;

    // Constructor
    public HomeSliderAdapter(Context context, SliderView sliderView) {
        this.context = context;
        this.sliderView = sliderView;
    }

    /**
     * Keeps the caller's list by reference, so later addItem and deleteItem calls change that same
     * list.
     */
    public void renewItems(List<SpecialOfferItem> sliderItems) {
        this.mHomeSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * Removes by index and shifts later items down; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mHomeSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SpecialOfferItem homeSliderItem) {
        this.mHomeSliderItems.add(homeSliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate;

        // Inflated with a null root, so layout params on the XML root element are not applied.
        inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);

        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        SpecialOfferItem sliderItem = mHomeSliderItems.get(position);

        Glide.with(viewHolder.itemView)
                .load(sliderItem.getNewsImageURL())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Hides the spinner on failure too. Returning false lets Glide go on with
                        // its normal failure handling for the target.
                        viewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFromFirstResource) {
                        // Sets the slider height to the image's intrinsic height in pixels. Every
                        // finished load, including off-screen slides, resizes the slider, so the
                        // last one to finish wins. A drawable with no intrinsic height reports -1,
                        // which as a layout height means MATCH_PARENT. Returning false lets Glide
                        // put the image into the ImageView.
                        viewHolder.progressBar.setVisibility(View.GONE);
                        if (resource != null) {
                            int intrinsicHeight = resource.getIntrinsicHeight();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sliderView.getLayoutParams();
                            lp.height = intrinsicHeight;
                            sliderView.setLayoutParams(lp);
                        }
                        return false;
                    }
                })
                .into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lang = MyUtils.getLanguage(context);

                Intent intent = new Intent(context, GeneralWebViewActivity.class);

                // Picks the URL for the language setting. Any value other than eng, chi or prc
                // adds no target_url, and the activity is still started without it.
                if(lang.equals("eng"))
                    intent.putExtra("target_url", mHomeSliderItems.get(position).getNewsContentURL());
                else if(lang.equals("chi"))
                    intent.putExtra("target_url", mHomeSliderItems.get(position).getNewsContentURLchi());
                else if(lang.equals("prc"))
                    intent.putExtra("target_url", mHomeSliderItems.get(position).getNewsContentURLprc());

                context.startActivity(intent);
            }
        });
    }

    //slider view count could be dynamic size
    @Override
    public int getCount() {
        return mHomeSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        ImageView imageViewBackground;
        View itemView;
        ProgressBar progressBar;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            progressBar = itemView.findViewById(R.id.progressBar_slider);
            this.itemView = itemView;
        }
    }

}
