/*
 * Inflates the home tab layout and turns each object in the supplied JSON array into a
 * HomeTab1Item, copying its seven control settings into static flags on HomeRecyclerViewAdapter,
 * where other home-tab code reads them. The flags are static and every element that parses
 * overwrites all seven, so the last such element decides their values. The returned view gets only
 * its version label filled in. listDummyData separately builds a fixed list of seven tiles from
 * the context that onCreateView stores.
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

import com.smarteist.autoimageslider.SliderView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeControlIndicator extends BaseCreateView {
    private HomeTab1Item item;

    private Context context;
    private String selectedLanguage;
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    private HomeSliderAdapter homeSliderAdapter;
    SliderView sliderView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState,
                             Context context, final int position, final JSONArray jsonArray, OnPullToRefreshListener onPullToRefreshListener) {

        // Stored for listDummyData, which needs it to resolve strings and colors; that method
        // therefore has to run after this one.
        this.context = context;
        View view = inflater.inflate(R.layout.home_tab_1, container, false);
        if(jsonArray!=null)
        {
            if(jsonArray.length()>0)
            {
                for (int i = 0; i < (jsonArray.length()); ++i)
                {
                    try {
                        // An element that throws while being read or parsed is logged and skipped,
                        // and the loop goes on with the next element.
                        HomeTab1Item homeTab1Item = new HomeTab1Item(jsonArray.getJSONObject(i));
                        //set flags
                       if(homeTab1Item.isEenrollmentControl() == false){
                            // Inverted relative to the item: a false isEenrollmentControl sets the
                            // adapter flag to true, and a true one sets it to false. Every other
                            // flag below copies its item value directly.
                            HomeRecyclerViewAdapter.setEenrollmentControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setEenrollmentControlFlag(false);
                        }
                        if(homeTab1Item.isFormControl()){
                            HomeRecyclerViewAdapter.setFormControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setFormControlFlag(false);
                        }
                        if(homeTab1Item.isPayrollControl()){
                            HomeRecyclerViewAdapter.setPayrollControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setPayrollControlFlag(false);
                        }
                        if(homeTab1Item.isLeaveControl()){
                            HomeRecyclerViewAdapter.setLeaveControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setLeaveControlFlag(false);
                        }
                        if(homeTab1Item.isPhonebookControl()){
                            HomeRecyclerViewAdapter.setPhonebookControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setPhonebookControlFlag(false);
                        }
                        if(homeTab1Item.isAttendanceControl()){
                            HomeRecyclerViewAdapter.setAttendanceControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setAttendanceControlFlag(false);
                        }
                        if(homeTab1Item.isEclaimControl()){
                            HomeRecyclerViewAdapter.setEclaimControlFlag(true);
                        }else {
                            HomeRecyclerViewAdapter.setEclaimControlFlag(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }




        // The label reads "v", then versionName, then versionCode in parentheses; for versionName
        // 2.1 and versionCode 14 it shows v2.1(14). Both values come from the same package lookup,
        // which is done twice.
        TextView versionTv = view.findViewById(R.id.home_tab_1_version);
        // If the lookup throws, the trace is printed and the label keeps the text it had after
        // inflation.
        try {
            versionTv.setText("v"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+"("+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Appends seven tiles to the caller's list. The image, title and color at index i of the three
     * arrays form tile i, so the arrays must keep the same order.
     */
    public void listDummyData(List<HomeContentItem> list)
    {

        int[] imgs = {
                R.drawable.asset_10,
                R.drawable.asset_9,
                R.drawable.asset_8,
                R.drawable.asset_7,
                R.drawable.asset_6,
                R.drawable.asset_12,
                R.drawable.asset_11
        };

        // Titles are resolved by key through MyUtils.getString, using the context and
        // selectedLanguage fields.
        String title[] = {
                MyUtils.getString(context,"news","",selectedLanguage),
                MyUtils.getString(context,"specialOffer","",selectedLanguage),
                MyUtils.getString(context,"eEnrolment","",selectedLanguage),
                MyUtils.getString(context,"documents","",selectedLanguage),
                MyUtils.getString(context,"leave","",selectedLanguage),
                MyUtils.getString(context,"phonebook","",selectedLanguage),
                MyUtils.getString(context,"attendance","",selectedLanguage)
        };

        int bgColorList[] = {
                ContextCompat.getColor(context,R.color._0dac67),
                ContextCompat.getColor(context,R.color._68b734),
                ContextCompat.getColor(context,R.color._009944),
                ContextCompat.getColor(context,R.color._23aa39),
                ContextCompat.getColor(context,R.color._58b764),
                ContextCompat.getColor(context,R.color._91c76b),
                ContextCompat.getColor(context,R.color._91c76b),
                ContextCompat.getColor(context,R.color._68b734)
        };

        // The bound i <= 6 gives indices 0 to 6, which is seven tiles and matches the length of
        // imgs and title; adding a tile means raising this bound as well.
        for (int i = 0; i <= 6 ; i++)
        {
            HomeContentItem item = new HomeContentItem();
            item.setImage(imgs[i]);
            item.setTitle(title[i]);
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

    public void removeLastItem(View view) {
        // The guard leaves a missing or empty slider untouched; otherwise the item at count - 1 is removed.
        if (homeSliderAdapter != null && homeSliderAdapter.getCount() - 1 >= 0)
            homeSliderAdapter.deleteItem(homeSliderAdapter.getCount() - 1);
    }

    public void addNewItem(View view) {
        HomeSliderItem sliderItem = new HomeSliderItem();
        sliderItem.setImageUrl("https://images.pexels.com/photos/929778/pexels-photo-929778.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=750&w=1260");
    }


}
