/*
 * Builds the view for the contact page: it inflates a sticky-header list and, when data is
 * present, fills it with two HomeTab1Item rows, one under the pension-provider header and one
 * under the mobile-application-provider header. Their logo, phone, URL and email come from
 * MyUtils.getSubscriberInfo. The adapter is set even when no rows were built, so the page shows an
 * empty list before loading finishes. Any scroll state change hides the soft keyboard.
 */
package hk.com.evvabex.ecwork.activity.userfulcontact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.HomeTab1Item;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserfulContactCreateView extends BaseCreateView {

    StickyListHeadersListView listView;
    List<HomeTab1Item> models;
    private UserfulContactTab1Adapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, final Context context, int sectionNumber, JSONArray response, OnPullToRefreshListener onPullToRefreshListener) {

        String language = MyUtils.getLanguage(context);

        View rootView = inflater.inflate(R.layout.userful_contact_tab_1, container, false);
        listView = rootView.findViewById(R.id.contact_tab_listView);
        models = new ArrayList<>();

        // The activity's first pager adapter passes null here, so rows are only built when the
        // adapter is rebuilt with data after loading.
        if (response != null && response.length() > 0) {
            try {
                HomeTab1Item item;
                // Only the first row is built from the response, using its object at index 0; the
                // second row starts from an empty item.
                item = new HomeTab1Item(response.getJSONObject(0));
                // Distinct header ids 0 and 1 give each row its own sticky header.
                item.set_headerId(0);
                item.set_header(MyUtils.getString(context, "yourPensionProvider", "", language));
                // context must be an Activity for these casts to succeed.
                item.setPhotoURL(MyUtils.getSubscriberInfo((Activity)context,"logoURL"));
                // The "+852 " prefix is added in front of the stored phone value.
                item.setMobile("+852 " + MyUtils.getSubscriberInfo((Activity)context,"phone"));
                item.setCompanyUrl(MyUtils.getSubscriberInfo((Activity)context,"URL"));
                // The two rows differ in these flags: true for the first, false for the second.
                item.setAgentInfoValid(true);
                item.setMpfAppValid(true);
                models.add(item);
                item = new HomeTab1Item();
                item.set_headerId(1);
                item.set_header(MyUtils.getString(context, "yourMobileApplicationProvider", "", language));
                item.setPhotoURL(MyUtils.getSubscriberInfo((Activity)context,"evvabexLogoURL"));
                item.setMobile("+852 " + MyUtils.getSubscriberInfo((Activity)context,"evvabexPhone"));
                item.setCompanyUrl(MyUtils.getSubscriberInfo((Activity)context,"evvabexURL"));
                item.setEmail(MyUtils.getSubscriberInfo((Activity)context,"evvabexEmail"));
                item.setAgentInfoValid(false);
                item.setMpfAppValid(false);
                models.add(item);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        adapter = new UserfulContactTab1Adapter(context, R.layout.userful_contact_tab_1_row, R.layout.userful_contact_tab_1_row_header, models);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getSystemService may return null, hence the check before hiding the keyboard.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                }
            }

            // Left empty; the listener interface requires this method.
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        return rootView;

    }

}
