/*
 * Binds the detail entries of one enquiry record into the nested list, each showing date, branch,
 * clock times and an exception text in its own colour. The rows never take clicks, and only the
 * modify button acts. Pressing it shows the shared progress bar and asks the server, by the
 * entry's sequence number, whether an edit record exists. It opens AttendanceModifyActivity with
 * the entry's fields when the reply's isExist is 0, and otherwise shows a toast.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.AttendanceModifyActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the detail entries nested inside one enquiry row. Its request queue is created once
 * and shared. The outer adapter builds a new instance on every bind, and each instance reuses the
 * same queue.
 */
public class EnquiryTab1DetailAdapter extends ArrayAdapter<EnquiryTab1DetailItem> {
    private final Context context;
    private int resource;
    private List<EnquiryTab1DetailItem> items;
    /**
     * Taken from SSLCertUtils in the constructor and used for every existence check this adapter
     * sends.
     */
    private RequestQueue requestQueue;
    String selectedLanguage;
    private final Activity activity;
    ProgressBar progressBar;

    public EnquiryTab1DetailAdapter(Context context, int resource, List<EnquiryTab1DetailItem> objects, Activity activity, ProgressBar progressBar) {
        super(context, resource, objects);
        this.progressBar = progressBar;
        requestQueue = SSLCertUtils.getRequestQueue(context);
        this.activity = activity;
        this.context = context;
        this.resource = resource;
        this.items = objects;
        this.selectedLanguage = MyUtils.getLanguage(context);

    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for every position, so the list neither highlights nor reports clicks on
        // these rows. The modify button keeps its own listener.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a recycled view gets its texts and modify listener set
            // again below.
            view = vi.inflate(R.layout.enquiry_tab_1_item_item, null);

        }

        TextView tvShiftDate = (TextView) view.findViewById(R.id.enquiry_tab_item_dutyDate_text);
        tvShiftDate.setText(items.get(position).getStrShiftDate());

        TextView tvBranchCode = (TextView) view.findViewById(R.id.enquiry_tab_item_branch_text);
        tvBranchCode.setText(items.get(position).getStrBranchCode());

        TextView tvTimeIn = (TextView) view.findViewById(R.id.enquiry_tab_item_clockIn_text);
        tvTimeIn.setText(items.get(position).getStrTimeIn());

        TextView tvTimeOut = (TextView) view.findViewById(R.id.enquiry_tab_item_clockOut_text);
        tvTimeOut.setText(items.get(position).getStrTimeOut());

        TextView tvEnquiryTabException = (TextView) view.findViewById(R.id.enquiry_tab_exception_label);
        tvEnquiryTabException.setText(items.get(position).getStrExceptionDesc());
        tvEnquiryTabException.setTextColor(items.get(position).getColorExceptionDesc());

        ImageButton modifyBtn = (ImageButton) view.findViewById(R.id.enquiry_tab_item_modify_btn);
        // Not focusable, so it does not take focus inside the row.
        modifyBtn.setFocusable(false);
        modifyBtn.setFocusableInTouchMode(false);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when the button is pressed, through the nested list's
                // adapter at the bound position.
                EnquiryTab1DetailItem enquiryTabDetailItem = (EnquiryTab1DetailItem) ((ListView) parent).getAdapter().getItem(position);

                // The worker thread only posts the progress bar to the UI thread, builds the URL
                // and queues the request. Volley delivers both callbacks on the main thread, where
                // the toast, the activity start and the bar changes run.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EnquiryTab1DetailAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EnquiryTab1DetailAdapter.this.progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // The three user fields are encrypted and URL-encoded, then the entry's
                        // sequence number is appended as it is, so a '/' in it adds a path
                        // segment.
                        String url = "https://service.example:8888/checkAttEditRecExistsBySeqNo/" +
                                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(v.getContext(), "subscriberID"))) + "/" +
                                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(v.getContext(), "companyID"))) + "/" +
                                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(v.getContext(), "userID"))) + "/" +
                                enquiryTabDetailItem.getStrSeqNo();
                        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                                url, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {

                                            // A reply without isExist goes to the outer catch,
                                            // which only prints it and skips hiding the bar below,
                                            // so the bar stays shown.
                                            if (!response.has("isExist")) {
                                                throw new Exception();
                                            }

                                            // isExist 0 opens the modify screen, and any other
                                            // number gives the toast. A non-integer isExist throws
                                            // into the outer catch just like a missing one.
                                            if (response.getInt("isExist") == 0) {
                                                try {
                                                    // Ten extras carry the entry's id, branch code,
                                                    // shift date, in and out times, in and out dates,
                                                    // exception text and colour, and sequence number.
                                                    Intent myIntent = new Intent(v.getContext(), AttendanceModifyActivity.class);
                                                    myIntent.putExtra("_id", enquiryTabDetailItem.get_id());
                                                    myIntent.putExtra("branchCode", enquiryTabDetailItem.getStrBranchCode());
                                                    myIntent.putExtra("shiftDate", enquiryTabDetailItem.getStrShiftDate());
                                                    myIntent.putExtra("timeIn", enquiryTabDetailItem.getStrTimeIn());
                                                    myIntent.putExtra("timeOut", enquiryTabDetailItem.getStrTimeOut());
                                                    myIntent.putExtra("dateIn", enquiryTabDetailItem.getStrDateIn());
                                                    myIntent.putExtra("dateOut", enquiryTabDetailItem.getStrDateOut());
                                                    myIntent.putExtra("reason", enquiryTabDetailItem.getStrExceptionDesc());
                                                    myIntent.putExtra("reasonColor", enquiryTabDetailItem.getColorExceptionDesc());
                                                    myIntent.putExtra("seqNo", enquiryTabDetailItem.getStrSeqNo());

                                                    // Started from the button's context. A failure here
                                                    // is printed, and the bar is still hidden below.
                                                    v.getContext().startActivity(myIntent);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {

                                                Toast.makeText(v.getContext(), "Record existed", Toast.LENGTH_SHORT).show();
                                            }
                                            // Reached after either branch once isExist was read as
                                            // an integer.
                                            EnquiryTab1DetailAdapter.this.progressBar.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or server errors only hide the bar, and no message is
                                // shown.
                                EnquiryTab1DetailAdapter.this.progressBar.setVisibility(View.GONE);

                            }
                        });
                        // Adding request to request queue
                        EnquiryTab1DetailAdapter.this.requestQueue.add(jsonObjReq);
                    }
                }).start();
            }
        });


        return view;

    }

    @Override
    public int getCount() {
        // Counts the field list. setItems changes this count but not what ArrayAdapter.getItem
        // reads, and the modify button reads through getItem.
        return this.items.size();
    }

    public List<EnquiryTab1DetailItem> getItems() {
        return items;
    }

    public void setItems(List<EnquiryTab1DetailItem> items) {
        // Only swaps the field and does not notify the list.
        this.items = items;
    }


}
