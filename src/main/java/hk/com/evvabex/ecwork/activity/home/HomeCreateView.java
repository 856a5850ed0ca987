/*
 * Builds the main home tab. It parses the JSON array into SpecialOfferItem objects and keeps those
 * whose news type matches NewsTabBase.getHomeType(). Those items are shown in an image slider, and
 * the slider is hidden when none match. Below that it fills a two-column grid with tiles from
 * listDummyData, which adds a tile for each function whose static HomeRecyclerViewAdapter flag is
 * not set, so the grid reflects the flag values present when onCreateView runs. The three index
 * fields are instance state that listDummyData advances while it fills its parallel arrays.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.news.NewsTabBase;
import hk.com.evvabex.ecwork.activity.specialoffer.SpecialOfferItem;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeCreateView extends BaseCreateView {
    private HomeTab1Item item;

    private Context context;
    private String selectedLanguage;
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    private HomeSliderAdapter homeSliderAdapter;
    SliderView sliderView;
    /**
     * Size of each tile array: two fixed tiles plus at most six optional ones, so the six
     * conditional blocks in listDummyData can write no further than index 7.
     */
    final int CURRENT_TOTAL_FUNCTIONS = 8;
    final int TOTQL_FIXED_FUNCTIONS = 2;
    /**
     * Next free slot in the image, title and color arrays. All three start at 2, just past the
     * fixed news and special-offer tiles, and listDummyData uses the final color index as the tile
     * count.
     */
    private int currentItemIndex = TOTQL_FIXED_FUNCTIONS;
    private int currentTitleIndex = TOTQL_FIXED_FUNCTIONS;
    private int currentColorIndex = TOTQL_FIXED_FUNCTIONS;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState,
                             Context context, final int position, final JSONArray jsonArray, OnPullToRefreshListener onPullToRefreshListener) {

        this.context = context;
        View view = inflater.inflate(R.layout.home_tab_1, container, false);
        List<SpecialOfferItem> list = new ArrayList<>();
        if(jsonArray!=null)
        {
            if(jsonArray.length()>0)
            {
                for (int i = 0; i < (jsonArray.length()); ++i)
                {
                    try {
                        SpecialOfferItem specialOfferItem = new SpecialOfferItem(jsonArray.getJSONObject(i));
                        // Elements of any other type are dropped; an element that fails to parse
                        // or compare is logged and skipped.
                        if(specialOfferItem.getNewsType().equals(NewsTabBase.getHomeType()))
                            list.add(specialOfferItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Read before listDummyData runs below, because every tile title is resolved in this
        // language.
        selectedLanguage = MyUtils.getCurrentLanguage(context);
        sliderView = view.findViewById(R.id.homeImageSlider);
        // The adapter is created only when there is something to show, so homeSliderAdapter stays
        // null for a tab with no matching items.
        if(!list.isEmpty())
        {
            homeSliderAdapter = new HomeSliderAdapter(context, sliderView);
            sliderView.setSliderAdapter(homeSliderAdapter);
            homeSliderAdapter.renewItems(list);
            sliderView.setIndicatorAnimation(IndicatorAnimations.WORM); //set indicator animation
            sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        }
        else
        {
            sliderView.setVisibility(View.GONE);
        }


        // Tiles are built once the language is known and before the grid adapter is created, since
        // the adapter is given the finished list.
        ArrayList<HomeContentItem> list2 = new ArrayList<>();
        listDummyData(list2);

        RecyclerView recyclerView = view.findViewById(R.id.home_list_container);
        int numberOfColumns = 2;
        // With two columns, tiles are laid out in pairs in the order listDummyData added them, so
        // news and special offer always share the first row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, numberOfColumns));



        homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(context, list2);
        recyclerView.setAdapter(homeRecyclerViewAdapter);



        TextView versionTv = view.findViewById(R.id.home_tab_1_version);
        try {
            // Same label format as in HomeControlIndicator, for example v3.0(21); a failed lookup
            // only prints the trace.
            versionTv.setText("v"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+"("+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Appends a fixed set of six tiles, the same as the first six in
     * HomeControlIndicator.listDummyData but with no attendance tile. It reads context and
     * selectedLanguage, so onCreateView must have run first.
     */
    public void listNoAttendance(List<HomeContentItem> list)
    {

        int[] imgs = {
                R.drawable.asset_10,
                R.drawable.asset_9,
                R.drawable.asset_8,
                R.drawable.asset_7,
                R.drawable.asset_6,
                R.drawable.asset_12
        };

        String title[] = {
                MyUtils.getString(context,"news","",selectedLanguage),
                MyUtils.getString(context,"specialOffer","",selectedLanguage),
                MyUtils.getString(context,"eEnrolment","",selectedLanguage),
                MyUtils.getString(context,"documents","",selectedLanguage),
                MyUtils.getString(context,"leave","",selectedLanguage),
                MyUtils.getString(context,"phonebook","",selectedLanguage)
        };

        int bgColorList[] = {
                ContextCompat.getColor(context,R.color._0dac67),
                ContextCompat.getColor(context,R.color._68b734),
                ContextCompat.getColor(context,R.color._009944),
                ContextCompat.getColor(context,R.color._23aa39),
                ContextCompat.getColor(context,R.color._58b764),
                ContextCompat.getColor(context,R.color._91c76b)
        };

        // Indices 0 to 5 match the six entries of each array.
        for (int i = 0; i <= 5 ; i++)
        {
            HomeContentItem item = new HomeContentItem();
            item.setImage(imgs[i]);
            item.setTitle(title[i]);
            item.setBgColor(bgColorList[i]);
            list.add(item);
        }
    }

    /**
     * Fills three parallel arrays (images, titles and colors), then turns each filled slot into a
     * tile. Slots 0 and 1 are always news and special offer, and each later function takes the
     * next slot only when its flag is not set. The three passes use the same conditions in the
     * same order, which keeps slot i of every array on the same tile.
     */
    public void listDummyData(List<HomeContentItem> list)
    {

        int [] imgArray = new int[CURRENT_TOTAL_FUNCTIONS];
        imgArray[0] =   R.drawable.asset_10;/// news
        imgArray[1] =   R.drawable.asset_9;//specialoffer

        // Example: with the enrolment, leave and eclaim flags set and the others clear, documents
        // takes slot 2, phonebook slot 3 and attendance slot 4. The index ends at 5, giving five
        // tiles.
        if(!HomeRecyclerViewAdapter.isEenrollmentControlFlagSet()){
            imgArray[currentItemIndex] = R.drawable.asset_8;/// enroll
            ++currentItemIndex;
        }

        // The documents tile appears when either the form flag or the payroll flag is clear; only
        // having both set hides it.
        if(!HomeRecyclerViewAdapter.isFormControlFlagSet() || !HomeRecyclerViewAdapter.isPayrollControlFlagSet()){
            imgArray[currentItemIndex] = R.drawable.asset_19;/// doc
            ++currentItemIndex;
        }

        if(!HomeRecyclerViewAdapter.isLeaveControlFlagSet()){
            imgArray[currentItemIndex] = R.drawable.asset_6;/// leave
            ++currentItemIndex;
        }

        if(!HomeRecyclerViewAdapter.isPhonebookFlagSet()){
            imgArray[currentItemIndex] = R.drawable.asset_12;/// phone
            ++currentItemIndex;
        }

        if(!HomeRecyclerViewAdapter.isAttendanceControlFlagSet()){
            imgArray[currentItemIndex] = R.drawable.asset_11; /// attendance
            ++currentItemIndex;
        }

        if(!HomeRecyclerViewAdapter.isEclaimControlFlagSet()){
            imgArray[currentItemIndex] = R.drawable.eclaim; /// claim
            ++currentItemIndex;
        }



        // Slots past the final index stay null and are never read, because the tile loop stops at
        // the filled count.
        String titleArray[] = new String[CURRENT_TOTAL_FUNCTIONS];
        titleArray[0] = MyUtils.getString(context,"news","",selectedLanguage);
        titleArray[1] = MyUtils.getString(context,"specialOffer","",selectedLanguage);

        if(!HomeRecyclerViewAdapter.isEenrollmentControlFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"eEnrolment","",selectedLanguage);
            ++currentTitleIndex;
        }

        if(!HomeRecyclerViewAdapter.isFormControlFlagSet() || !HomeRecyclerViewAdapter.isPayrollControlFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"documents","",selectedLanguage);
            ++currentTitleIndex;
        }

        if(!HomeRecyclerViewAdapter.isLeaveControlFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"leave","",selectedLanguage);
            ++currentTitleIndex;
        }

        if(!HomeRecyclerViewAdapter.isPhonebookFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"phonebook","",selectedLanguage);
            ++currentTitleIndex;
        }

        if(!HomeRecyclerViewAdapter.isAttendanceControlFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"attendance","",selectedLanguage);
            ++currentTitleIndex;
        }

        if(!HomeRecyclerViewAdapter.isEclaimControlFlagSet()){
            titleArray[currentTitleIndex] = MyUtils.getString(context,"claims","",selectedLanguage);
            ++currentTitleIndex;
        }


        // The attendance and claims tiles reuse the news and special-offer colors.
        int bgColorList[] = new int[CURRENT_TOTAL_FUNCTIONS];
        bgColorList[0] =    ContextCompat.getColor(context,R.color._0dac67);
        bgColorList[1] =    ContextCompat.getColor(context,R.color._68b734);
        if(!HomeRecyclerViewAdapter.isEenrollmentControlFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._009944);
            ++currentColorIndex;
        }

        if(!HomeRecyclerViewAdapter.isFormControlFlagSet() || !HomeRecyclerViewAdapter.isPayrollControlFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._23aa39);
            ++currentColorIndex;
        }

        if(!HomeRecyclerViewAdapter.isLeaveControlFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._58b764);
            ++currentColorIndex;
        }

        if(!HomeRecyclerViewAdapter.isPhonebookFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._91c76b);
            ++currentColorIndex;
        }

        if(!HomeRecyclerViewAdapter.isAttendanceControlFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._0dac67);
            ++currentColorIndex;
        }

        if(!HomeRecyclerViewAdapter.isEclaimControlFlagSet()){
            bgColorList[currentColorIndex] = ContextCompat.getColor(context,R.color._68b734);
            ++currentColorIndex;
        }



        // currentColorIndex equals the other two indices here, since all three advanced under the
        // same conditions. Changing one pass without the others would pair an image with the wrong
        // title or color.
        for (int i = 0; i < currentColorIndex ; i++)
        {
            HomeContentItem item = new HomeContentItem();
            item.setImage(imgArray[i]);
            item.setTitle(titleArray[i]);
            item.setBgColor(bgColorList[i]);
            list.add(item);
        }

    }

    public void renewItems(View view) {
        List<HomeSliderItem> sliderItemList = new ArrayList<>();
        //dummy data
        for (int i = 0; i < 5; i++) {
            HomeSliderItem sliderItem = new HomeSliderItem();
            if (i % 2 == 0) {
                sliderItem.setImageUrl("https://i.picsum.photos/id/350/1260/750.jpg");
            } else {
                sliderItem.setImageUrl("https://i.picsum.photos/id/248/1260/750.jpg");
            }
            sliderItemList.add(sliderItem);
        }
    }

    /**
     * Removes the last slider item; with a count of zero the guard leaves the slider as it is.
     */
    public void removeLastItem(View view) {
        if (homeSliderAdapter.getCount() - 1 >= 0)
            homeSliderAdapter.deleteItem(homeSliderAdapter.getCount() - 1);
    }

    public void addNewItem(View view) {
        HomeSliderItem sliderItem = new HomeSliderItem();
        sliderItem.setImageUrl("https://images.pexels.com/photos/929778/pexels-photo-929778.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=750&w=1260");
    }


}
