/*
 * Shows the signed-in user's pending attendance edit records in a pull-to-refresh list.
 * onCreateView binds the list, the progress bar and the empty-state label, then calls
 * LoadDataFromDB. LoadDataFromDB fetches a JSON array over a Volley queue that it creates on first
 * use, and fills the list through StatusTab1Adapter. Every load, whether it is the first one or
 * comes from a swipe, first resets the view to the loading state, and each success, parse-failure
 * and error path hides the progress bar again. The queue is kept across loads and stopped in
 * onDestroy.
 */
package hk.com.evvabex.ecwork.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.IDataLoading;
import hk.com.evvabex.ecwork.activity.attendance.StatusTab1Adapter;
import hk.com.evvabex.ecwork.activity.attendance.StatusTab1Item;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTabFragment extends Fragment implements IDataLoading {

    ListView listView;

    /**
     * Language code read once per view creation and used to look up the localized empty-state
     * text.
     */
    String selectedLanguage;

    private ProgressBar progressBar;
    private TextView noDataFoundLabel;
    /**
     * Created on the first load and reused after that; onDestroy sets it back to null so a later
     * load builds a fresh one.
     */
    private RequestQueue queue;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        selectedLanguage = MyUtils.getLanguage(getContext());
        View view = inflater.inflate(R.layout.status_tab_1, container, false);

        listView = view.findViewById(R.id.status_tab_listLayout);

        noDataFoundLabel = view.findViewById(R.id.no_data_found_label);
        // The label text is set only here; LoadDataFromDB only toggles its visibility.
        noDataFoundLabel.setText(MyUtils.getString(getContext(), "attendance_no_record", "", selectedLanguage));

        progressBar = view.findViewById(R.id.progress_loading_bar);

        LoadDataFromDB(listView);

        final SwipeRefreshLayout pullToRefreshView = view.findViewById(R.id.status_tab_notifications_pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the fragment's own progress bar shows
                // the reload instead.
                pullToRefreshView.setRefreshing(false);

                LoadDataFromDB(listView);
            }
        });

        return view;
    }


    /**
     * The view argument must be the ListView, since the success path casts it; both callers pass
     * the listView field.
     */
    @Override
    public void LoadDataFromDB(View view) {
        // Clear adapter for calling again
        listView.setAdapter(null);

        // Reset view for calling again
        progressBar.setVisibility(View.VISIBLE);
        noDataFoundLabel.setVisibility(View.GONE);



        if (queue == null) {
            // The queue is built on the HTTP stack from SSLCertUtils, so every request this
            // fragment sends goes through that stack.
            queue = Volley.newRequestQueue(getContext(), SSLCertUtils.getHurlStack(getContext()));
        }

        // The path carries three user-info values, each encrypted and then URL-encoded so that
        // characters such as '/' in the encrypted text stay inside one path segment.
        String url =  "https://www.app-server.example:8888/getAttEditPendingRecord/" +
                      URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "subscriberID"))) + "/" +
                      URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "companyID"))) + "/" +
                      URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "userID")));


        // build the request
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        LinkedList<StatusTab1Item> items = new LinkedList<StatusTab1Item>();
                        try {

                            // Each array element becomes one StatusTab1Item. If any element fails,
                            // the catch below shows the empty-state label and no partial list is
                            // set. An empty array shows the same label.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                items.add(new StatusTab1Item(object));
                            }

                            // If no record, show no record
                            if (items.size() == 0) {
                                noDataFoundLabel.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                            } else {
                                // The adapter is built from the list's own context with the
                                // status_tab_1_item row layout.
                                StatusTab1Adapter adapter = new StatusTab1Adapter(view.getContext(), R.layout.status_tab_1_item, items);
                                ((ListView) view).setAdapter(adapter);
                                ((ListView) view).deferNotifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            noDataFoundLabel.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure leaves the list without an adapter and shows the same label
                // used for an empty result.
                noDataFoundLabel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        queue.add(request);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatching, and clearing the field lets LoadDataFromDB
        // build a new queue if it is called again.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
}
