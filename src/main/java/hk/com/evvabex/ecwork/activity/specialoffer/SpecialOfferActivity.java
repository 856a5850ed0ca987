/*
 * Hosts a paged view of offer sections. It first installs a pager adapter that has localized
 * section titles but no data, then starts a SpecialOfferLoadData fetch. On success it replaces the
 * adapter with one built from the fetched array and the titles the loader puts in its argument
 * map. The progress bar shows from the start of the fetch until either callback runs, and an error
 * shows a localized message while leaving the empty pages in place. Each page view is built by
 * SpecialOfferCreateView, which is named to the adapter by class name.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.BaseSectionsPagerAdapter;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.Map;

import org.json.JSONArray;

public class SpecialOfferActivity extends BaseActivity {
	private FragmentStatePagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private ProgressBar progressBar;
	private OnPullToRefreshListener pullToRefreshListener;
	private TextView specialOfferTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offer);

		progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

		mViewPager = (ViewPager) findViewById(R.id.special_offer_container);

		specialOfferTitle = (TextView) findViewById(R.id.special_offer_title);

		String currentDisplayLanguage = MyUtils.getLanguage(this);


		specialOfferTitle.setText(MyUtils.getString(this,"exclusiveBenefits",currentDisplayLanguage));
		configToolBar(MyUtils.getString(this,"specialOffer",currentDisplayLanguage));

		// A first adapter with null data lets the tabs appear with their titles while the request
		// is in flight. The title order here, pension health then special offer, matches the order
		// the loader returns in its titles array.
		mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), this, SpecialOfferCreateView.class.getName(), null, new String[]{MyUtils.getString(this,"pensionHealth","",currentDisplayLanguage),MyUtils.getString(this,"specialOffer","",currentDisplayLanguage)}, pullToRefreshListener);

		try{
			mViewPager.setAdapter(mSectionsPagerAdapter);
		}catch (Exception e){
		e.printStackTrace();
		}

		// Must run after mViewPager and progressBar are assigned, because both callbacks use them.
		refreshContent();
	}

	private void refreshContent() {
		progressBar.setVisibility(View.VISIBLE);
		new SpecialOfferLoadData(this).setListener(new BaseLoadData.BaseActionListener() {
			@Override
			public void onSuccess(Activity activity, JSONArray response, Map<String,Object> argsMap) {
				String currentDisplayLanguage=MyUtils.getLanguage(activity);
				String[] titles = (String[]) argsMap.get("titles");
				// The loader puts titles into argsMap just before calling onSuccess. Building a
				// fresh adapter, rather than updating the old one, is how the fetched array
				// reaches the pages.
				mSectionsPagerAdapter = new BaseSectionsPagerAdapter(getSupportFragmentManager(), activity, SpecialOfferCreateView.class.getName(), response, titles, pullToRefreshListener);
				try{
					
					mViewPager.setAdapter(mSectionsPagerAdapter);
				}catch (Exception e){
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onErrorResponse(Activity activity, Exception error, Map<String,Object> argsMap) {
				progressBar.setVisibility(View.GONE);
				String currentDisplayLanguage=MyUtils.getLanguage(activity);
				showMessage(MyUtils.getString(activity,"error","",currentDisplayLanguage));
			}
		});
	}
}
