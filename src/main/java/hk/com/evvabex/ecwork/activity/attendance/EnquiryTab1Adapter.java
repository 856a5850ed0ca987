/*
 * Binds each attendance enquiry record to a row view. Each row gets a status bar colour and a
 * confirm button shown or hidden by the record's acknowledge status, plus a nested list of the
 * record's detail entries. Pressing confirm opens a modal summary dialog, and its confirm button
 * calls updateAcknowledgeStatus, which sends a PUT and, on success, redraws that row's button and
 * bar. The add button opens AttendanceAddActivity for the row's duty date. Every bound row tags
 * its expandable detail part with its position, and onItemClick finds that part by the tag and
 * toggles it, so a row must have been bound by getView before a click can open it.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.AttendanceAddActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Also serves as the list's item click listener, so onItemClick runs only if the list registers
 * this adapter with setOnItemClickListener.
 */
public class EnquiryTab1Adapter extends ArrayAdapter<EnquiryTab1Item> implements AdapterView.OnItemClickListener {
    private final Context context;
    private int resource;
    /**
     * getView, getCount and the dialog read this list. setItems can swap it, but the list passed
     * to super stays the one ArrayAdapter.getItem reads.
     */
    private List<EnquiryTab1Item> items;
    String selectedLanguage;
    private final Activity activity;
    /**
     * Prefix written before every line of the confirm dialog's text.
     */
    private String dialogLeftMargin = "\t";
    /**
     * Shared by all rows: each dialog that opens overwrites these with its own two buttons.
     */
    private Button btnEnquiryConfirm_Cancel, btnEnquiryConfirm_Confirm;
    /**
     * Raised by one on every getView call.
     */
    int hardcodeCount = 0;
    /**
     * Passed on to each nested detail adapter, which shows and hides it around its server check.
     */
    ProgressBar progressBar;

    public EnquiryTab1Adapter(Context context, int resource, List<EnquiryTab1Item> objects, Activity activity, ProgressBar progressBar) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
        // The language is read only here, so every later title and message uses the language
        // current when the adapter was built.
        this.selectedLanguage = MyUtils.getLanguage(context);
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's own layout_ attributes are not
            // applied.
            view = vi.inflate(R.layout.enquiry_tab_1_item, null);

        }

        TextView tv = (TextView) view.findViewById(R.id.enquiry_tab_item_dutyDate_text);
        tv.setText(items.get(position).getStrShiftDate());

        TextView tvBranchCode = (TextView) view.findViewById(R.id.enquiry_tab_item_branch_text);
        String strBranchCode = items.get(position).getStrBranchCode();
        tvBranchCode.setText(items.get(position).getStrBranchCode());

        TextView tvTimeIn = (TextView) view.findViewById(R.id.enquiry_tab_item_clockIn_text);
        tvTimeIn.setText(items.get(position).getStrTimeIn());

        TextView tvTimeOut = (TextView) view.findViewById(R.id.enquiry_tab_item_clockOut_text);
        tvTimeOut.setText(items.get(position).getStrTimeOut());

        TextView tvEnquiryTabException = (TextView) view.findViewById(R.id.enquiry_tab_exception_label);
        tvEnquiryTabException.setText(items.get(position).getStrExceptionDesc());
        tvEnquiryTabException.setTextColor(items.get(position).getColorExceptionDesc());

        TextView tvEnquiryTabItemWorkHourTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_workHour_title);
        TextView tvEnquiryTabItemPlanHourTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_planHour_title);
        TextView tvEnquiryTabItemLateTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_late_title);
        TextView tvEnquiryTabItemShortTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_short_title);
        TextView tvEnquiryTabItemOverTimeTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_overTime_title);
        TextView tvEnquiryTabItemEarlyTitle = (TextView) view.findViewById(R.id.enquiry_tab_item_early_title);

        // Titles are looked up by key in the selected language on every bind.
        tvEnquiryTabItemWorkHourTitle.setText(MyUtils.getString(getContext(), "attendance_work_hour", "", selectedLanguage));
        tvEnquiryTabItemPlanHourTitle.setText(MyUtils.getString(getContext(), "attendance_plan_hour", "", selectedLanguage));
        tvEnquiryTabItemLateTitle.setText(MyUtils.getString(getContext(), "attendance_late", "", selectedLanguage));
        tvEnquiryTabItemShortTitle.setText(MyUtils.getString(getContext(), "attendance_short", "", selectedLanguage));
        tvEnquiryTabItemOverTimeTitle.setText(MyUtils.getString(getContext(), "attendance_overtime", "", selectedLanguage));
        tvEnquiryTabItemEarlyTitle.setText(MyUtils.getString(getContext(), "attendance_early", "", selectedLanguage));


        TextView tvEnquiryTabItemWorkHourValue = (TextView) view.findViewById(R.id.enquiry_tab_item_workHour_text);
        TextView tvEnquiryTabItemPlanHourValue = (TextView) view.findViewById(R.id.enquiry_tab_item_planHour_text);
        TextView tvEnquiryTabItemLateValue = (TextView) view.findViewById(R.id.enquiry_tab_item_late_text);
        TextView tvEnquiryTabItemShortValue = (TextView) view.findViewById(R.id.enquiry_tab_item_short_text);
        TextView tvEnquiryTabItemOverTimeValue = (TextView) view.findViewById(R.id.enquiry_tab_item_overTime_text);
        TextView tvEnquiryTabItemEarlyValue = (TextView) view.findViewById(R.id.enquiry_tab_item_early_text);

        // Appending "" turns each value into text whatever its type, and a null reference shows as
        // the word null.
        tvEnquiryTabItemWorkHourValue.setText(items.get(position).getStrMinWorked() + "");
        tvEnquiryTabItemPlanHourValue.setText(items.get(position).getStrMinPlanned() + "");
        tvEnquiryTabItemLateValue.setText(items.get(position).getStrMinLate() + "");
        tvEnquiryTabItemShortValue.setText(items.get(position).getStrMinShort() + "");
        tvEnquiryTabItemOverTimeValue.setText(items.get(position).getStrMinOTTotal() + "");
        tvEnquiryTabItemEarlyValue.setText(items.get(position).getStrMinEarly() + "");

        final Button confirmBtn = (Button) view.findViewById(R.id.enquiry_tab_item_confirm_btn);
        final View statusBar = view.findViewById(R.id.enquiry_tab_status_bar);

        // A null status throws NullPointerException at the switch, because a switch on a String
        // calls its hashCode.
        String ackStatus = items.get(position).getStrAcknowledgeStatus();
        // Statuses 1 and 2 share one bar colour, 3 and 4 another, and 5 a third. Only 2 and 5 show
        // the confirm button. Any other value sets neither bar nor button, so a reused view keeps
        // what its previous row had.
        switch (ackStatus) {
            case "1":
                statusBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmBtn.setVisibility(View.GONE);
                break;
            case "2":
                statusBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                confirmBtn.setVisibility(View.VISIBLE);
                break;
            case "3":
            case "4":
                statusBar.setBackgroundColor(Color.parseColor("#34AB8F"));
                confirmBtn.setVisibility(View.GONE);
                break;
            case "5":
                statusBar.setBackgroundColor(Color.parseColor("#FF930C"));
                confirmBtn.setVisibility(View.VISIBLE);
                break;


        }
        hardcodeCount++;

        confirmBtn.setText(MyUtils.getString(getContext(), "attendance_confirm", "", this.selectedLanguage));
        // Not focusable, so the button does not take focus from the row and the list still
        // delivers item clicks to onItemClick.
        confirmBtn.setFocusable(false);
        confirmBtn.setFocusableInTouchMode(false);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the activity, not the adapter's context, because a dialog needs an
                // activity window.
                Dialog dialog = new Dialog(EnquiryTab1Adapter.this.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Not cancelable, so back presses and outside touches leave it open and only its
                // two buttons close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.enquiry_confirm_dialog);

                TextView text = (TextView) dialog.findViewById(R.id.enquir_confirm_dialog_text);
                // Some values come from this row's TextViews, read when the button is pressed, and
                // the rest from the item at position. The last five labels get no value. Example:
                // for a row showing duty date D, the first line is a tab, the localized duty date
                // label, a colon, five tabs and then D.
                text.setText(
                        dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_dutydate", "", selectedLanguage) + ":" + "\t\t\t\t\t" + tv.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_in", "", selectedLanguage) + ":\t\t\t\t\t\t\t\t\t\t\t\t" + tvTimeIn.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_out", "", selectedLanguage) + ":                              " + tvTimeOut.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_planned_hour", "        ", selectedLanguage) + ":             " + tvEnquiryTabItemPlanHourValue.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_worked_hour", "         ", selectedLanguage) + ":              " + tvEnquiryTabItemWorkHourValue.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_break_hour", "         ", selectedLanguage) + ":                 " + items.get(position).getStrMinBreak() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_ot_hour", "        ", selectedLanguage) + ":                      " + items.get(position).getStrMinOT() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_midnight_hour", "         ", selectedLanguage) + ":          " + items.get(position).getStrMinMidnightOT() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_short_hour", "           ", selectedLanguage) + ":                  " + tvEnquiryTabItemShortValue.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_loaned_store", "         ", selectedLanguage) + ":              " + tvBranchCode.getText() + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_total_sub_code_hour", "        ", selectedLanguage) + ": " + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_leave_code", "           ", selectedLanguage) + ": " + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_remark", "               ", selectedLanguage) + ":    " + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_approver_id", "          ", selectedLanguage) + ":     " + "\n"
                                + dialogLeftMargin + MyUtils.getString(EnquiryTab1Adapter.this.getContext(), "attendance_approver_name", "        ", selectedLanguage) + ":           "

                );


                // Kept in the shared field, while this listener holds its own dialog and row views
                // through the closure.
                btnEnquiryConfirm_Confirm = (Button) dialog.findViewById(R.id.btn_enquiry_confirm_dialog_confirm);
                btnEnquiryConfirm_Confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is drawn as confirmed once the server has confirmed it. The
                        // status stored in items is not changed, so a later rebind of this
                        // position draws it from the old status again.
                        updateAcknowledgeStatus(items.get(position).getStrBranchCode(), items.get(position).getStrShiftDate(), confirmBtn, statusBar);
                        // The dialog closes at once, before any reply, so the outcome shows later
                        // only in the row and a toast.
                        dialog.dismiss();
                    }
                });

                btnEnquiryConfirm_Cancel = (Button) dialog.findViewById(R.id.btn_enquiry_confirm_dialog_cancel);
                btnEnquiryConfirm_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling sends nothing and leaves the row as it is.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        ImageButton addBtn = (ImageButton) view.findViewById(R.id.enquiry_tab_item_add_btn);
        addBtn.setFocusable(false);
        addBtn.setFocusableInTouchMode(false);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the item through the list's adapter at the bound position, and only its
                // shift date is passed on.
                EnquiryTab1Item enquiryTab1Item = (EnquiryTab1Item) ((ListView) parent).getAdapter().getItem(position);
                Intent attendanceAddIntent = new Intent(v.getContext(), AttendanceAddActivity.class);
                attendanceAddIntent.putExtra("dutyDate", enquiryTab1Item.getStrShiftDate());
                v.getContext().startActivity(attendanceAddIntent);
            }
        });


        //open/close detail part
        View detailPart = view.findViewById(R.id.enquiry_tab_expand_part);
        // The Integer tag lets onItemClick find this part with findViewWithTag. getView never sets
        // its visibility, so a reused view keeps whatever open or closed state it had.
        detailPart.setTag(position);
        try {
            List<EnquiryTab1DetailItem> itemsForList = new LinkedList<>();
            ListView lv = (ListView) view.findViewById(R.id.enquiry_tab_item_listLayout);
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            // Builds one detail item per JSON object in the record's detail array. A non-object
            // entry throws, and the catch below then skips the rest of this block.
            JSONArray nestedArrayValue = items.get(position).getJsonArrayDlt();
            for (int i = 0; i < nestedArrayValue.length(); i++) {
                itemsForList.add(new EnquiryTab1DetailItem(nestedArrayValue.getJSONObject(i)));
            }

            int listCountHardCode = nestedArrayValue.length();
            int itemHeightHardCode = 250;
            // Each entry gets a fixed 250 pixels of list height: 3 entries give 750 and none gives
            // 0.
            params.height = listCountHardCode * itemHeightHardCode;
            lv.setLayoutParams(params);

            // A fresh detail adapter is built on every bind, handed the same activity and progress
            // bar.
            EnquiryTab1DetailAdapter detailAdapter = new EnquiryTab1DetailAdapter(getContext(), R.layout.enquiry_tab_1_item_item, itemsForList, this.activity, this.progressBar);
            lv.setAdapter(detailAdapter);
            // Keeps the nested list from taking focus away from the outer row.
            lv.setFocusable(false);

            view.invalidate();
        } catch (Exception e) {
            // Any failure is only printed, and the row is still returned with whatever was set
            // before it.
            e.printStackTrace();
        }
        return view;

    }

    @Override
    public int getCount() {
        // Counts the field list, not the one given to super, so after setItems the count follows
        // the new list.
        return this.items.size();
    }

    public List<EnquiryTab1Item> getItems() {
        return items;
    }

    public void setItems(List<EnquiryTab1Item> items) {
        // Only swaps the field and does not notify the list, so the caller must refresh it for the
        // change to show.
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's parent is the list. Searching it for the position tag returns the
        // first matching descendant, and if no bound row carries that tag the result is null and
        // the next line throws.
        ListView listView = (ListView) view.getParent();
        View detailPart = listView.findViewWithTag(position);
        if (detailPart.getVisibility() == View.VISIBLE) {
            detailPart.setVisibility(View.GONE);
        } else {
            detailPart.setVisibility(View.VISIBLE);
        }

        ((ListView) view.getParent()).requestFocus();
    }

    /**
     * Always returns true. The PUT is only queued here; its reply is logged and told, and a
     * confirmation draws the row's button and bar as confirmed. The three user fields are
     * encrypted and URL-encoded, but branchCode and shiftDate are appended as they are, so a '/' in
     * either changes the path. A new request queue is created on every call. The
     * form body sets acknowledgeStatus to "3", the value getView draws with the green bar.
     */
    private boolean updateAcknowledgeStatus(String branchCode, String shiftDate, final Button confirmBtn, final View statusBar) {
        boolean result = true;
        // URLEncoder.encode without a charset uses the platform's default encoding.
        String URL = "https://service.example:8888/updateAcknowledgeStatus/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(context, "subscriberID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(context, "companyID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(context, "userID"))) + "/" +
                branchCode + "/" + shiftDate;
        // The queue uses the HTTP stack from SSLCertUtils and is stopped in both callbacks once
        // its single request has a reply.
        final RequestQueue requestQueue = Volley.newRequestQueue(context, SSLCertUtils.getHurlStack(context));

        StringRequest strReq = new StringRequest(Request.Method.PUT,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("EC2", "updateAcknowledgeStatus: " + response.toString());
                requestQueue.stop();
                // These are the views captured when confirm was pressed. If the row has since been
                // reused for another record, that record's row is the one redrawn.
                confirmBtn.setVisibility(View.GONE);
                statusBar.setBackgroundColor(Color.parseColor("#34AB8F"));
                // The success text is fixed English, while the error toast below uses the
                // localized error string.
                Toast.makeText(EnquiryTab1Adapter.this.getContext(), "Record confirmed", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("EC2", "Error updateAcknowledgeStatus: " + error.getMessage());
                requestQueue.stop();
                Toast.makeText(EnquiryTab1Adapter.this.getContext(), MyUtils.getString(context, "error", "", selectedLanguage), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends getParams as a form-encoded body for PUT requests, so the server
                // receives acknowledgeStatus=3.
                params.put("acknowledgeStatus", "3");

                return params;
            }

        };

        requestQueue.add(strReq);

        return result;
    }
}
