/*
 * Builds the page for one news tab. The position picks the layout, row layout, item class and
 * adapter; each object in the given JSONArray becomes one item of that tab's type, and the adapter
 * both fills the ListView and handles its taps. Each tab's SwipeRefreshLayout forwards a swipe to
 * the OnPullToRefreshListener handed in, which the host activity uses to reload. The four cases
 * differ only in those resource IDs and classes.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsCreateView extends BaseCreateView {

    /**
     * Overwritten on each onCreateView call. The swipe callbacks read this field when the swipe
     * happens, not when the page was built, so they use the most recently passed listener.
     */
    private OnPullToRefreshListener pullToRefreshListener;

    /**
     * result is the array handed in for this tab and may be null or empty, which yields an empty
     * list. The returned view is detached, since inflate is called with attachToRoot false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Context context, int position, JSONArray result, OnPullToRefreshListener pullToRefreshListener) {
        View rootView = null;

        this.pullToRefreshListener = pullToRefreshListener;

        // Positions run from 1 to 4; any other value matches no case and the method returns null.
        switch (position) {
            case 1: {
                rootView = inflater.inflate(R.layout.news_tab_1, container, false);

                final ListView listView = (ListView) rootView.findViewById(R.id.news_tab_listView);

                List<NewsTab1Item> eventDataArray = new ArrayList<>();

                // Entries that are not JSON objects, or that the item constructor rejects, throw
                // and are skipped, so the list can be shorter than result; for an array of 5 with
                // one bad entry, 4 rows are shown.
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            eventDataArray.add(new NewsTab1Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                NewsTab1Adapter adapter = new NewsTab1Adapter(context, R.layout.news_tab_1_row, eventDataArray);
                listView.setAdapter(adapter);
                // The adapter is also the item click listener, so row taps are handled by the same
                // object that holds the rows.
                listView.setOnItemClickListener(adapter);

                final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.news_tab_pull_to_refresh);
                // A swipe does not reload anything here; it only hands the SwipeRefreshLayout to
                // the listener, which decides when to stop the spinner.
                pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Null when the adapter was given no listener; the swipe then does nothing
                        // further.
                        if (NewsCreateView.this.pullToRefreshListener != null) {
                            NewsCreateView.this.pullToRefreshListener.onRefresh(pullToRefresh);
                        }
                    }
                });

                break;
            }
            // Same steps as case 1, using the tab 2 layout and NewsTab2Item rows.
            case 2: {
                rootView = inflater.inflate(R.layout.news_tab_2, container, false);

                final ListView listView = (ListView) rootView.findViewById(R.id.news_tab_listView);

                List<NewsTab2Item> eventDataArray = new ArrayList<>();

                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            eventDataArray.add(new NewsTab2Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                NewsTab2Adapter adapter = new NewsTab2Adapter(context, R.layout.news_tab_2_row, eventDataArray);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);

                final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.news_tab_pull_to_refresh);
                pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (NewsCreateView.this.pullToRefreshListener != null) {
                            NewsCreateView.this.pullToRefreshListener.onRefresh(pullToRefresh);
                        }
                    }
                });

                break;
            }
            // Same steps as case 1, using the tab 3 layout and NewsTab3Item rows.
            case 3: {
                rootView = inflater.inflate(R.layout.news_tab_3, container, false);

                final ListView listView = (ListView) rootView.findViewById(R.id.news_tab_listView);

                List<NewsTab3Item> eventDataArray = new ArrayList<>();

                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            eventDataArray.add(new NewsTab3Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                NewsTab3Adapter adapter = new NewsTab3Adapter(context, R.layout.news_tab_3_row, eventDataArray);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);

                final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.news_tab_pull_to_refresh);
                pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (NewsCreateView.this.pullToRefreshListener != null) {
                            NewsCreateView.this.pullToRefreshListener.onRefresh(pullToRefresh);
                        }
                    }
                });

                break;
            }
            // Same steps as case 1, using the tab 4 layout and NewsTab4Item rows.
            case 4: {
                rootView = inflater.inflate(R.layout.news_tab_4, container, false);

                final ListView listView = (ListView) rootView.findViewById(R.id.news_tab_listView);

                List<NewsTab4Item> eventDataArray = new ArrayList<>();

                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            eventDataArray.add(new NewsTab4Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                NewsTab4Adapter adapter = new NewsTab4Adapter(context, R.layout.news_tab_4_row, eventDataArray);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);

                final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.news_tab_pull_to_refresh);
                pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (NewsCreateView.this.pullToRefreshListener != null) {
                            NewsCreateView.this.pullToRefreshListener.onRefresh(pullToRefresh);
                        }
                    }
                });

                break;
            }
        }
        return rootView;
    }

}
