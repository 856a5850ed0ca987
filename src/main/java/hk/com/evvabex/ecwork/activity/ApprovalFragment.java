/*
 * Shows one attendance edit request in a page and lets the user approve or reject it with a
 * comment. newInstance copies the request's fields into the fragment arguments and saves the
 * request list fragment in a static field. onCreateView reads those arguments back, fills
 * localized labels and sets up confirm dialogs that call UpdateApproval. UpdateApproval posts the
 * decision. On success it hides this page, clears the list, goes back if the page is resumed and
 * always refreshes the list. onDestroyView then shows the list again, so newInstance must run
 * before any of these can reach the list.
 */
package hk.com.evvabex.ecwork.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.RequestTab1Item;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.util.HashMap;
import java.util.Map;

public class ApprovalFragment extends Fragment {

    EditText editTextComment;
    Button btnApproval, btnReject;
    /**
     * Because the field is static, it is shared by every instance and overwritten by each
     * newInstance call. Clear, Update and the visibility reset all go to the last list passed in.
     */
    static RequestTabFragment requestTabFragment;
    Fragment fragment;
    String selectedLanguage;
    private View rootView;

    /**
     * The request needs all eight getters. applicationID is never shown on screen, but getParams
     * later sends it as the request's key.
     */
    public static ApprovalFragment newInstance(RequestTab1Item item, RequestTabFragment reqTabFragment ) {

        requestTabFragment = reqTabFragment;
        ApprovalFragment fragment = new ApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", item.get_id());
        bundle.putString("userName", item.getUserName());
        bundle.putString("strDutyDate", item.getShiftDate());
        bundle.putString("strBranchCode", item.getBranchCode());
        bundle.putString("strClockIn", item.getTimeIn());
        bundle.putString("strClockOut", item.getTimeOut());
        bundle.putString("remark", item.getRemark());
        bundle.putString("applicationID", item.getApplicationID());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = this;
        // The language is read once per view creation and is then used for every label, dialog and
        // toast, including the toasts shown later in the network callbacks.
        selectedLanguage = MyUtils.getLanguage(getContext());

        rootView = inflater.inflate(R.layout.approval_tab_1, container, false);

        TextView txv = (TextView) rootView.findViewById(R.id.approval_tab_name_text);
        // getArguments() is only filled when the fragment is built through newInstance. A fragment
        // created any other way would fail here.
        txv.setText(getArguments().getString("userName"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_dutyDate_text);
        txv.setText(getArguments().getString("strDutyDate"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_branchCode_text);
        txv.setText(getArguments().getString("strBranchCode"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_clockIn_text);
        txv.setText(getArguments().getString("strClockIn"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_clockOut_text);
        txv.setText(getArguments().getString("strClockOut"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_remark_text);
        txv.setText(getArguments().getString("remark"));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_dutyDate_label);
        // Labels and button text are looked up by key in the selected language rather than taken
        // from layout resources.
        txv.setText(MyUtils.getString(getContext(), "attendance_dutydate", "", selectedLanguage));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_branchCode_label);
        txv.setText(MyUtils.getString(getContext(), "attendance_branchcode", "", selectedLanguage));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_clockIn_label);
        txv.setText(MyUtils.getString(getContext(), "attendance_clock_in", "", selectedLanguage));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_clockOut_label);
        txv.setText(MyUtils.getString(getContext(), "attendance_clock_out", "", selectedLanguage));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_remark_label);
        txv.setText(MyUtils.getString(getContext(), "attendance_remark", "", selectedLanguage));

        txv = (TextView) rootView.findViewById(R.id.approval_tab_comment_label);
        txv.setText(MyUtils.getString(getContext(), "attendance_comment", "", selectedLanguage));

        btnReject = (Button) rootView.findViewById(R.id.approval_tab_reject_btn);
        btnReject.setText(MyUtils.getString(getContext(), "attendance_reject", "", selectedLanguage));
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A decision is sent only after the user confirms it in this dialog. Choosing No
                // just closes the dialog and changes nothing.
                new AlertDialog.Builder(getContext()).setMessage(MyUtils.getString(getContext(), "attendance_reject_confirm_msg", "", selectedLanguage))
                        .setPositiveButton(MyUtils.getString(getContext(), "attendance_yes", "", selectedLanguage), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // "R" is the reject action code sent as the "action" parameter.
                                // The success toast is shown, and the screen left, once the
                                // server has accepted it.
                                UpdateApproval("R");
                            }
                        }).setNegativeButton(MyUtils.getString(getContext(), "attendance_no", "", selectedLanguage), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        }).show();

            }
        });

        btnApproval = (Button) rootView.findViewById(R.id.approval_tab_approval_btn);
        btnApproval.setText(MyUtils.getString(getContext(), "attendance_approve", "", selectedLanguage));
        btnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getContext()).setMessage(MyUtils.getString(getContext(), "attendance_approval_confirm_msg", "", selectedLanguage))
                        .setPositiveButton(MyUtils.getString(getContext(), "attendance_yes", "", selectedLanguage), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "A" is the approve action code. The success toast checks only
                                // for "R", so any other code gets the approval message.
                                UpdateApproval("A");
                            }
                        }).setNegativeButton(MyUtils.getString(getContext(), "attendance_no", "", selectedLanguage), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                }).show();
            }
        });
        editTextComment = (EditText) rootView.findViewById(R.id.approval_tab_comment_editText);
        editTextComment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from stealing touch events while the comment box is focused
                if (editTextComment.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK removes the pointer index bits, so the comparison
                    // works for multi-touch events too. A scroll event hands scrolling back to the
                    // parent and is consumed here.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and typing.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this page, with or without a decision, shows the request list again.
        requestTabFragment.listView.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true, since the outcome arrives asynchronously. Each call builds a new
     * RequestQueue using the HurlStack from SSLCertUtils, stopped once the answer is in.
     */
    public boolean UpdateApproval(final String action){
        // Each decision gets its own queue, built on the HurlStack from SSLCertUtils, so this
        // request does not share a queue with other requests.
        final RequestQueue queue = Volley.newRequestQueue(getActivity(), SSLCertUtils.getHurlStack(getActivity()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constance.API_HOST + "/attendanceEditApprove",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // The queue is stopped first on both the success and error paths, so no
                        // queue stays running once the answer has arrived.
                        queue.stop();
                        // The page may have been detached while the request was in flight. In that
                        // case getActivity() would be null, so the toast and UI steps are skipped.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), MyUtils.getString(getContext(), action.equals("R") ? "attendance_reject_success_msg" : "attendance_approval_success_msg", "", selectedLanguage), Toast.LENGTH_SHORT ).show();
                            // The page is hidden right away, before the back step, so it no longer
                            // shows a request that has already been decided.
                            rootView.setVisibility(View.GONE);
                            requestTabFragment.Clear();
                            // Back while stopped would close the whole screen, not this page.
                            if (isResumed()) {
                                getActivity().onBackPressed();
                            }
                        }
                        // This call sits outside the isAdded check because the list fragment is
                        // reached through the static field. The list refreshes even when this page
                        // is already gone.
                        requestTabFragment.Update();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(Constance.TAG, "Error: " + error.getMessage());
                // Only the error toast is shown on failure. The page stays open, so the user can
                // try again.
                queue.stop();
                if (isAdded()) {
                    Toast.makeText(getActivity(), MyUtils.getString(getContext(), "error", "", selectedLanguage), Toast.LENGTH_SHORT ).show();
                }
            }
        }) {

            /**
             * Form parameters of the approval update
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the comment is read
                // at send time, after the confirm tap, not when the button was pressed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("applicationID", getArguments().getString("applicationID"));
                params.put("action", action);
                // An empty comment box sends an empty approverRemark rather than leaving the
                // parameter out.
                params.put("approverRemark", editTextComment.getText().toString());
                return params;
            }
        };
        // The request runs on Volley's worker threads, and the listeners above are called back on
        // the main thread.
        queue.add(stringRequest);
        return true;
    }

}
