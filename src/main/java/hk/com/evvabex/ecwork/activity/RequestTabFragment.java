/*
 * Shows a list of records fetched for the stored subscriber, company and user, and opens a detail
 * fragment when a row is tapped. onCreateView finds the views and calls LoadDataFromDB.
 * LoadDataFromDB clears the list, requests the records over Volley and fills a RequestTab1Adapter,
 * or shows the no-data label on an empty reply or any failure. A tap hides the list and swaps in
 * an ApprovalFragment that also gets a static reference back to this fragment. Update reloads the
 * list and makes it visible again, while Clear only empties it.
 */
package hk.com.evvabex.ecwork.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.RequestTab1Adapter;
import hk.com.evvabex.ecwork.activity.attendance.RequestTab1Item;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class RequestTabFragment extends Fragment implements View.OnClickListener {

    static HistoryApprovalActivity activity;
    private View rootView;
    String selectedLanguage;
    ListView listView;
    private ProgressBar progressBar;
    private TextView noDataFoundLabel;
    /**
     * Holds this instance for the anonymous response listener, which passes it to each
     * RequestTab1Item it builds.
     */
    private RequestTabFragment requestTabFragment;

    private RequestTab1Adapter requestAdapter;
    /**
     * Created lazily by LoadDataFromDB and set to null in onDestroy, so a later load builds a new
     * queue.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectedLanguage = MyUtils.getLanguage(getContext());
        rootView = inflater.inflate(R.layout.request_tab_1,container,false);
        listView = rootView.findViewById(R.id.request_tab_listLayout);
        requestTabFragment = this;
        progressBar = rootView.findViewById(R.id.progress_loading_bar);
        noDataFoundLabel = rootView.findViewById(R.id.no_data_found_label);
        noDataFoundLabel.setText(MyUtils.getString(getContext(),"attendance_no_record","",selectedLanguage));
        LoadDataFromDB(listView);


        return rootView;
    }


    @Override
    public void onClick(View view) {
        // The clicked view's parent must be a LinearLayout row inside listView, or the cast fails;
        // its list position selects the item from requestAdapter.
        int position = listView.getPositionForView((LinearLayout) view.getParent());
        View linearLayout = rootView.findViewById(R.id.request_tab_listLayout);
        // The list stays hidden while the approval fragment is shown; LoadDataFromDB makes it
        // visible again when Update is called.
        linearLayout.setVisibility(View.GONE);

        // Create a new Fragment to be placed in the activity layout
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.request_container,
                ApprovalFragment.newInstance((RequestTab1Item) requestAdapter.getItems().get(position), this),"approval_subTab");
        // ApprovalFragment receives this fragment both through newInstance and through its static
        // field.
        ApprovalFragment.requestTabFragment = this;

        // Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }


    /**
     * The view argument is cast to ListView when results arrive, so callers pass listView. The old
     * adapter is removed first so stale rows vanish while the request runs.
     */
    public void LoadDataFromDB(View view){

        listView.setAdapter(null);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noDataFoundLabel.setVisibility(View.GONE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), SSLCertUtils.getHurlStack(getContext()));
        }
        // Each path segment is a stored user value, encrypted and then URL-encoded, in subscriber,
        // company, user order.
        String url = "https://api.company.example:8888/getAttEditApproves/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "subscriberID"))) + "/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "companyID"))) + "/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(getContext(), "userID")));

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<RequestTab1Item> requestTabList = new LinkedList<>();
                        try {
                            // If any element fails to parse, the whole list is dropped and the
                            // catch shows the no-data label instead of partial results.
                            for (int i = 0; i < response.length(); i++) {

                                RequestTab1Item item = new RequestTab1Item(response.getJSONObject(i), requestTabFragment);
                                requestTabList.add(item);
                            }
                            if(requestTabList.size()==0){
                                noDataFoundLabel.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else{
                                requestAdapter = new RequestTab1Adapter(view.getContext(), R.layout.request_tab_1_item, requestTabList);
                                ((ListView) view).setAdapter(requestAdapter);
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
                        noDataFoundLabel.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static activity field, which is shared by every instance of this fragment.
        activity = null;
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Empties the list without fetching again or showing the no-data label; Update reloads it.
     */
    public void Clear(){
        listView.setAdapter(null);
        listView.deferNotifyDataSetChanged();
    }

    public void Update(){
        LoadDataFromDB(listView);
    }
}
