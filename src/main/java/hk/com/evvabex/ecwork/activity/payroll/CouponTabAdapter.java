/*
 * Binds CouponTabItem rows for the payroll document list and handles taps on them. getView fills a
 * type label, a title and an expiry line according to each item's record type string ("Pay Slip",
 * "Coupon", "Tax Form" or "OTHERS"). For an unacknowledged OTHERS item, onItemClick first queues a
 * PUT to the documents service through a request queue that all instances share. It then asks the
 * hosting PayrollActivity to show the attachment. The items field, not the list handed to
 * ArrayAdapter, drives the row count, the rows and the taps.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.List;

import org.json.JSONObject;

public class CouponTabAdapter extends ArrayAdapter<CouponTabItem> implements AdapterView.OnItemClickListener {

    private final Context context;
    private int resource;
    private List<CouponTabItem> items;
    /**
     * Static so every adapter shares one queue; it is created on first need from the application
     * context, so it does not hold on to the Activity.
     */
    private static RequestQueue requestQueue;

    public CouponTabAdapter(Context context, int resource, List<CouponTabItem> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    /**
     * Reuses the recycled row when one is given. A record type outside the four known strings
     * leaves the label, title and expiry text as they were on the recycled row or as inflated.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String language = MyUtils.getLanguage(getContext());

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(resource, parent, false);
        }

        TextView recordType = (TextView) view.findViewById(R.id.rec_type_row_item);
        switch (items.get(position).getRecordType()){
            case "Pay Slip":
                recordType.setText(MyUtils.getString(context, "paySlip", "", language));
                break;
            case "Coupon":
                recordType.setText(MyUtils.getString(context, "coupon", "", language));
                break;
            case "OTHERS":
                recordType.setText(MyUtils.getString(context, "mpf_personal_information_address_region_others", "", language));
                break;
            case "Tax Form":
                recordType.setText(MyUtils.getString(context, "taxForm", "", language));
                break;
        };

        TextView filename = (TextView) view.findViewById(R.id.filename_item);
        TextView expiryDate = (TextView) view.findViewById(R.id.expiry_date_item);
        // Pay Slip and Coupon use the same layout: the period as the title, and a localized expiry
        // prefix before the raw expiryDate string.
        if (items.get(position).getRecordType().equals("Pay Slip") || items.get(position).getRecordType().equals("Coupon")) {
            filename.setText(items.get(position).getPeriod());
            expiryDate.setText(MyUtils.getString(context, "expiryDate", "", language)+" "+items.get(position).getExpiryDate());
        } else if (items.get(position).getRecordType().equals("Tax Form")){
            String periodFrom = items.get(position).getPeriodFrom();
            String periodTo = items.get(position).getPeriodTo();
            // Uses the first four characters of each bound: periodFrom "ABCD-xx" and periodTo
            // "WXYZ-yy" give "ABCD/WXYZ". A bound shorter than four characters throws
            // StringIndexOutOfBoundsException.
            filename.setText(periodFrom.substring(0,4) + "/" + periodTo.substring(0,4));
            expiryDate.setText(MyUtils.getString(context, "expiryDate", "", language)+" "+items.get(position).getExpiryDate());
        } else if (items.get(position).getRecordType().equals("OTHERS")){
            filename.setText(items.get(position).getFileName());
            // The expiry line is set when expiryDate is not empty and cleared otherwise. A null
            // expiryDate throws here.
            if (!items.get(position).getExpiryDate().equals(""))
                expiryDate.setText(MyUtils.getString(context, "expiryDate", "", language)+" "+items.get(position).getExpiryDate());
            else
                expiryDate.setText("");
        }

        return view;
    }

    /**
     * Counts the items field, so after setItems the row count follows the new list.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    public List<CouponTabItem> getItems() {
        return items;
    }

    /**
     * Swaps the list that getCount, getView and onItemClick read; ArrayAdapter's own list stays
     * the one given to the constructor, and the ListView redraws only after the adapter is
     * notified.
     */
    public void setItems(List<CouponTabItem> items) {
        this.items = items;
    }

    /**
     * For an unacknowledged OTHERS item both steps run: the PUT is queued and the details screen
     * opens at once, without waiting for the reply. The item's acknowledgeFlag is not changed
     * here, so each tap on it queues another PUT. The context must be a PayrollActivity, or the
     * cast throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String language = MyUtils.getLanguage(context);

        if (items.get(position).getRecordType().equals("OTHERS") && !items.get(position).isAcknowledgeFlag()) {
            // Instantiate the RequestQueue once and reuse it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            RequestQueue queue = requestQueue;

            // The path ends in the item's _id. The request carries no body, and its listeners only
            // log the outcome.
            String url = "https://www.portal.example:8888/documentsByUser/" + items.get(position).get_id();

            // Send a PUT request for the unacknowledged document.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.PUT, url, null,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("TAG", "Response: " + response.toString());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", "Error: " + error.toString());
                        }
                    }
            );

            // Add the request to the RequestQueue.
            queue.add(postRequest);
        }

        // Each type builds its own title and passes it with the attachment URL, the fixed "4001"
        // argument, the key and the attachment size. An unknown type opens nothing.
        if (items.get(position).getRecordType().equals("Pay Slip") || items.get(position).getRecordType().equals("Coupon")) {
            String title = items.get(position).getPeriod();
            ((PayrollActivity) context).ViewDetails(title,items.get(position).getAttachURL(), "4001", items.get(position).getKey(), items.get(position).getAttachmentSize());
        } else if (items.get(position).getRecordType().equals("Tax Form")){
            // Tax Form titles show the full periodFrom, a localized "to" word and the full
            // periodTo.
            String title = items.get(position).getPeriodFrom() + " " + MyUtils.getString(context, "to", "", language) + " " + items.get(position).getPeriodTo();
            ((PayrollActivity) context).ViewDetails(title,items.get(position).getAttachURL(), "4001", items.get(position).getKey(), items.get(position).getAttachmentSize());
        } else if (items.get(position).getRecordType().equals("OTHERS")){
            String title = items.get(position).getFileName();
            ((PayrollActivity) context).ViewDetails(title,items.get(position).getAttachURL(), "4001", items.get(position).getKey(), items.get(position).getAttachmentSize());
        }


    }
}
