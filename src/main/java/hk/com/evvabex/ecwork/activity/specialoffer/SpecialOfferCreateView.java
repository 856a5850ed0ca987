/*
 * Builds one pager page holding two horizontal lists, one for special offers and one for pension
 * and health items, from the JSON array the pager adapter passes in. Each entry is parsed as a
 * SpecialOfferItem and routed by its news type, and entries of any other type are dropped. When no
 * entry of a type is found, including when the array is null or empty, that list's coming-soon
 * label stays visible and its RecyclerView is left without a layout manager or adapter.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.news.NewsTabBase;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.GridSpacingItemDecoration;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialOfferCreateView extends BaseCreateView {
	private OnPullToRefreshListener pullToRefreshListener;

	private String selectedLanguage;

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState, final Context context, int sectionNumber, final JSONArray result, OnPullToRefreshListener pullToRefreshListener) {
		this.pullToRefreshListener = pullToRefreshListener;

		selectedLanguage=MyUtils.getCurrentLanguage(context);
		View rootView = layoutinflater.inflate(R.layout.special_offer_recyclerview, container, false);
		((TextView) rootView.findViewById(R.id.special_offer_list_title)).setText(MyUtils.getString(context,"specialOffer","",selectedLanguage));
		((TextView) rootView.findViewById(R.id.medical_list_title)).setText(MyUtils.getString(context,"pensionHealth","",selectedLanguage));

		TextView specialOfferComingSoon = (TextView) rootView.findViewById(R.id.special_offer_coming_soon);
		specialOfferComingSoon.setText(MyUtils.getString(context,"comingSoon","",selectedLanguage));
		TextView medicalComingSoon = (TextView) rootView.findViewById(R.id.medical_coming_soon);
		medicalComingSoon.setText(MyUtils.getString(context,"comingSoon","",selectedLanguage));

		List<SpecialOfferItem> listSpecialOffer = new ArrayList<>();
		List<SpecialOfferItem> listMedical = new ArrayList<>();

		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				try {
					// The entry is parsed again for each check and once more when added, so an
					// entry matching neither type costs two parses and is skipped. An entry that
					// throws while parsing, or whose type is null, lands in the catch, is logged
					// and skipped, and the loop goes on with the next index.
					if (new SpecialOfferItem(result.getJSONObject(i)).getNewsType().equals(NewsTabBase.getSpecialOfferType())) {
						listSpecialOffer.add(new SpecialOfferItem(result.getJSONObject(i)));
					} else if (new SpecialOfferItem(result.getJSONObject(i)).getNewsType().equals(NewsTabBase.getPensionHealthType())) {
						listMedical.add(new SpecialOfferItem(result.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (!listSpecialOffer.isEmpty()) {
			specialOfferComingSoon.setVisibility(View.GONE);
			RecyclerView rvView = (RecyclerView) rootView.findViewById(R.id.special_offer_list_container);
			// A span count of 1 with HORIZONTAL orientation lays the items out as a single row
			// that scrolls sideways.
			GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
			rvView.setLayoutManager(layoutManager);
			rvView.addItemDecoration(new GridSpacingItemDecoration(70, 0));
			// The adapter gets the list as built, so items show in the order they appear in the
			// result array.
			rvView.setAdapter(new SpecialOfferRecyclerViewAdapter(context, listSpecialOffer));
		}

		if (!listMedical.isEmpty()) {
			medicalComingSoon.setVisibility(View.GONE);
			RecyclerView rvView2 = (RecyclerView) rootView.findViewById(R.id.medical_list_container);
			GridLayoutManager layoutManager2 = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
			rvView2.setLayoutManager(layoutManager2);
			rvView2.addItemDecoration(new GridSpacingItemDecoration(70, 0));
			rvView2.setAdapter(new SpecialOfferRecyclerViewAdapter(context, listMedical));
		}

		return rootView;
	}

	public void listDummyData(List<SpecialOfferContentItem> mlistSpecialOfferData) {
		String[] title = {"最新消息", "尊享優惠", "電子表格"};
		String[] img = {"https://i.picsum.photos/id/350/300/150.jpg", "https://i.picsum.photos/id/971/300/150.jpg", "https://i.picsum.photos/id/619/300/150.jpg"};
		// Appends exactly three entries, pairing title[i] with img[i]. The bound i <= 2 matches
		// both arrays' length of three, so resizing either array means changing this bound too.
		for(int i = 0; i <= 2; i++) {
			SpecialOfferContentItem specialOfferContentItem = new SpecialOfferContentItem();
			specialOfferContentItem.setImage(img[i]);
			specialOfferContentItem.setTitle(title[i]);
			mlistSpecialOfferData.add(specialOfferContentItem);
		}
	}
}
