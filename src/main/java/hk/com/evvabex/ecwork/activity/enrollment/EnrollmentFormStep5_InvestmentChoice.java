/*
 * Shows the fifth step of the enrollment form, where the user splits contributions across funds as
 * whole percentages. It requests the subscriber's funds, sorts them by code and drops expired
 * ones. It then builds one row per fund and requests the user's saved choices, which are applied
 * to the rows. Every edit made through a row goes into selectedFundChoices, keyed by fund code,
 * through updateFundChoiceAllocation, which keeps the total at or under 100 and refreshes the
 * total banner. Next checks the split and opens a summary screen. When that screen returns
 * RESULT_SUMMARY_DONE, saveForm posts one entry per shown fund and then replaces this fragment
 * with step 6.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.GeneralWebViewActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollmentFormStep5_InvestmentChoice extends Fragment {
    /**
     * Request code passed to startActivityForResult for the summary screen, and matched again in
     * onActivityResult.
     */
    private static final int RESULT_SUMMARY_FORM = 547;
    /**
     * Result code the summary screen must return for the choices to be saved; any other result,
     * such as a cancel, leaves the form unsaved and the user on this step.
     */
    private static final int RESULT_SUMMARY_DONE = 1234;

    EnrollmentFormActivity parentActivity;
    RelativeLayout relativeLayout_total;
    NestedScrollView scrollView;
    TextView textView_total;
    TextView total, investment_choice_icf, investment_choice_icf_desc;
    TextView investment_choice_notes;
    Button resetAll;
    Button next;
    /**
     * Rows in the same order as the filtered funds list, so index i was built from funds.get(i).
     */
    ArrayList<FundChoiceRow> fundChoiceRowArray = new ArrayList<>();
    LinearLayout linearLayout_fundChoice;
    /**
     * Fund code to percentage, the single source for the total. Entries set to 0 stay in the map
     * and add nothing to the sum.
     */
    Map<String, Integer> selectedFundChoices = new HashMap<>();
    /**
     * Null until the first request answers; holds the sorted, expiry-filtered list that getFund
     * and saveForm read.
     */
    ArrayList<Enrollment_Fund> funds;

    /**
     * Commentary text of the row most recently built; each row copies it at build time.
     */
    private String showFundPopup = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_enrollment_step5_investment, container, false);
        // The host must be EnrollmentFormActivity, since its apiClient, form and progress bar are
        // used throughout.
        parentActivity = (EnrollmentFormActivity) getActivity();

        parentActivity.setStepTitle(MyUtils.getString(parentActivity, "mpf_investment_choice", "", MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(5);
        parentActivity.setRemarks(MyUtils.getString(parentActivity, "mpf_investment_choice_remarks", "", MyUtils.getLanguage(parentActivity)));

        textView_total = view.findViewById(R.id.textView_total_enrollmentFormStep5_investment);
        relativeLayout_total = view.findViewById(R.id.relativeLayout_total_enrollmentFormStep5_investment);
        linearLayout_fundChoice = view.findViewById(R.id.linearLayout_fundChoice_enrollmentFormStep5_investment);
        scrollView = view.findViewById(R.id.nestedScrollView_fundChoice_enrollmentFormStep5_investment);
        total = view.findViewById(R.id.total_enrollmentFormStep5_investment);
        investment_choice_icf = view.findViewById(R.id.investment_choice_icf_enrollmentFormStep5);
        investment_choice_icf_desc = view.findViewById(R.id.investment_choice_icf_desc_enrollmentFormStep5_investment);
        investment_choice_notes = view.findViewById(R.id.investment_choice_notes_enrollmentFormStep5_investment);

        total.setText(MyUtils.getString(parentActivity, "total", "", MyUtils.getLanguage(parentActivity)));
        investment_choice_icf.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_icf", "", MyUtils.getLanguage(parentActivity)));
        investment_choice_icf_desc.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_icf_desc", "", MyUtils.getLanguage(parentActivity)));
        investment_choice_notes.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_notes", "", MyUtils.getLanguage(parentActivity)));


        // The requests are enqueued, and Retrofit runs their callbacks later on the main thread,
        // so next is already assigned below when the choices callback calls showNextButton(true).
        refreshFundChoiceList();

        resetAll = view.findViewById(R.id.button_reset_enrollmentFormStep5_investment);
        resetAll.setText(MyUtils.getString(parentActivity, "reset_all", "", MyUtils.getLanguage(parentActivity)));
        resetAll.setPaintFlags(resetAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Add the buttons
                String rest_msg = MyUtils.getString(parentActivity, "mpf_investment_choice_reset_alert", "", MyUtils.getLanguage(parentActivity));
                builder.setMessage(rest_msg);

                String resetStr = MyUtils.getString(parentActivity, "reset", "", MyUtils.getLanguage(parentActivity));
                // Confirming clears every row to 0 and collapses all action views.
                builder.setPositiveButton(resetStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetAllAllocation();
                    }
                });

                String cancelStr = MyUtils.getString(parentActivity, "cancel", "", MyUtils.getLanguage(parentActivity));
                // Cancel only closes the dialog; nothing is changed.
                builder.setNeutralButton(cancelStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        next = view.findViewById(R.id.button_next_enrollmentFormStep5_investment);
        next.setText(MyUtils.getString(parentActivity, "next", "", MyUtils.getLanguage(parentActivity)));
        // Hidden until the saved choices have loaded; if either request fails or returns no body,
        // it stays hidden.
        showNextButton(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is checked first, so an incomplete total is reported even when some
                // share is also between 1 and 4.
                int totalAllocation = getTotalSelectedFundChoiceAllocation();
                Set<String> keys = selectedFundChoices.keySet();
                String[] keysArray = keys.toArray(new String[keys.size()]);
                boolean fail = false;
                for (int i = 0; i < keysArray.length; i++) {
                    int allocation = selectedFundChoices.get(keysArray[i]);
                    // Shares of 1 to 4 are rejected. For example {A:3, B:97} adds up to 100 but
                    // still fails here; 0 means the fund is not chosen and passes.
                    if (allocation > 0 && allocation < 5) {
                        fail = true;
                    }
                }

                if (totalAllocation != 100) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    String msg = MyUtils.getString(parentActivity, "mpf_investment_choice_icf_error", "", MyUtils.getLanguage(parentActivity));
                    builder.setMessage(msg);

                    String okStr = MyUtils.getString(parentActivity, "ok1", "", MyUtils.getLanguage(parentActivity));
                    builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (fail) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    String msg = "Cannot smaller then 5%";
                    builder.setMessage(msg);

                    String okStr = MyUtils.getString(parentActivity, "ok1", "", MyUtils.getLanguage(parentActivity));
                    builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Both values travel as JSON strings: the shown funds list and the
                    // code-to-percentage map.
                    Intent intent = new Intent(parentActivity, EnrollmentFormSummaryActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra("fundChoices", gson.toJson(funds));
                    intent.putExtra("selectedFundChoices", gson.toJson(selectedFundChoices));
                    startActivityForResult(intent, RESULT_SUMMARY_FORM);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the summary's done result triggers the save; any other pair of codes is ignored
        // here.
        if (requestCode == RESULT_SUMMARY_FORM && resultCode == RESULT_SUMMARY_DONE) {
            saveForm();
        }
    }

    /**
     * Keeps funds whose expiry day is after today, in their current order. For example, with three
     * funds of which one has expired, two are returned; if all three have expired, the original
     * list is returned unchanged.
     */
    private ArrayList<Enrollment_Fund> filterValidExpDate(ArrayList<Enrollment_Fund> funds) {
        int validFundCount = 0;
        ArrayList<Enrollment_Fund> filteredFunds = new ArrayList<>(funds.size());
        for (int i = 0; i < funds.size(); i++) {
            if (checkExpDate(funds.get(i).getFundExpDate())) {
                filteredFunds.add(funds.get(i));
                validFundCount ++;
            }
        }
        // Fall back to the unfiltered list when no fund is still valid
        if (validFundCount == 0)
            return funds;
        return filteredFunds;
    }

    /**
     * Returns true only when the expiry day is strictly after today. Both dates are cut down to a
     * day before comparing, so a fund expiring later today counts as expired. A string that fails
     * to parse also gives false.
     */
    private boolean checkExpDate(String fundExpDate) {
        Date dateNow = null;
        try {
            String dateTodayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            // The time part is needed only to parse the string; it is dropped by the reformat on
            // the next line.
            Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(fundExpDate);

            String fundExpDateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Reparsing the formatted strings sets both dates to midnight, so after() compares
            // whole days.
            dateNow = dateFormat.parse(dateTodayStr);

            Date dateFundExpDate = dateFormat.parse(fundExpDateStr);
            return dateFundExpDate.after(dateNow);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs two requests in a chain: first all funds, then the saved choices. The second starts
     * only after the first callback has built the rows, so the choices always find their rows.
     */
    private void refreshFundChoiceList() {
        // Shown here and hidden on every exit path of both callbacks.
        parentActivity.showProgressBar(true);

        ApiClient apiClient = ((EnrollmentFormActivity) getActivity()).apiClient;
        final String subscriberID = MyUtils.getUserSubscriberId(getActivity());
        final String companyID = MyUtils.getUserCompanyId(getActivity());
        final String userID = MyUtils.getUserUserId(getActivity());
        final String batchID = parentActivity.form.getBatchID();

        apiClient.get_all_fund_by_subscriberID(subscriberID).enqueue(new Callback<ArrayList<Enrollment_Fund>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Fund>> call, Response<ArrayList<Enrollment_Fund>> response) {

                // Retrofit gives a null body for a non-successful HTTP response; the rows are then
                // not built.
                funds = response.body();
                if (funds == null) {
                    parentActivity.showProgressBar(false);
                    return;
                }
                // Sorting by fund code fixes the order of the rows and of the lists sent by
                // saveForm.
                Collections.sort(funds, new Comparator<Enrollment_Fund>() {
                    @Override
                    public int compare(Enrollment_Fund u1, Enrollment_Fund u2) {
                        return u1.getFundCode().compareTo(u2.getFundCode());
                    }
                });

                // The row list restarts empty so that the row indexes match the new funds list.
                fundChoiceRowArray.clear();

                // Filtering runs after sorting and keeps the sorted order.
                funds = filterValidExpDate(funds);
                for (int i = 0; i < funds.size(); i++) {
                    Enrollment_Fund fund = funds.get(i);

                    // One dialog builder per row, captured by that row's toggle listener.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    String language = MyUtils.getLanguage(parentActivity);
                    // The language codes "eng", "chi" and "prc" select which commentary text is
                    // used.
                    if (language.equals("eng")) {
                        showFundPopup = fund.getFundCommentaryEng();
                    } else if (language.equals("chi")) {
                        showFundPopup = fund.getFundCommentaryChi();
                    } else if (language.equals("prc")) {
                        showFundPopup = fund.getFundCommentaryPrc();
                    }
                    // Commentary of this row's fund, kept for its own listener
                    final String fundPopup = showFundPopup;

                    // The row keeps the commentary and also shows it when its percentage field
                    // gains focus.
                    FundChoiceRow fundChoiceRow = new FundChoiceRow(parentActivity, showFundPopup);
                    // init must come before bindData: it inflates the views bindData fills, and
                    // its listeners read the fund that bindData sets. attachToRoot is false, so
                    // the view is added explicitly below.
                    fundChoiceRow.init(linearLayout_fundChoice, false);
                    // On each click of a row, this shows the fund commentary (when there is any)
                    // and collapses every other row, so at most one action view stays open.
                    fundChoiceRow.setOnActionViewToggleListener(new OnActionViewToggleListener() {
                        @Override
                        public void onClick(View view, FundChoiceRow sender, boolean isShow) {
                            // Show The Fund Commentary before the display of the choice
                            if (!fundPopup.isEmpty())
                                alertDialogBuilder.setMessage(fundPopup);
                            alertDialogBuilder.setPositiveButton(MyUtils.getString(parentActivity, "ok", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            if (!fundPopup.isEmpty())
                                alertDialog.show();

                            // Rows are compared by identity, so only the clicked row keeps its
                            // state.
                            for (FundChoiceRow row : fundChoiceRowArray) {
                                if (row != sender)
                                    row.showActionView(false);
                            }
                        }
                    });
                    fundChoiceRow.bindData(fund);
                    // The list was just cleared and i rises from 0, so inserting at i appends.
                    fundChoiceRowArray.add(i, fundChoiceRow);
                    linearLayout_fundChoice.addView(fundChoiceRow._view);
                }

                // Nested so that it runs only once the fund rows exist.
                apiClient.get_fundChoice_by_subscriberID_companyID_userID_batchID(subscriberID, companyID, userID, batchID).enqueue(new Callback<ArrayList<Enrollment_FundChoice>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Enrollment_FundChoice>> call, Response<ArrayList<Enrollment_FundChoice>> response) {
                        parentActivity.showProgressBar(false);
                        ArrayList<Enrollment_FundChoice> fundChoices = response.body();
                        if (fundChoices == null)
                            return;

                        // Replaces any previously loaded choices. A choice whose code matches no
                        // shown fund is not stored and does not count toward the total.
                        selectedFundChoices.clear();

                        // A choice whose allocation is not a number throws in parseInt and is
                        // skipped by the catch; the remaining choices are still applied.
                        for (Enrollment_FundChoice fc : fundChoices) {
                            try {
                                String fundCode = fc.getFundcode();
                                int allocation = Integer.parseInt(fc.getAllocation());
                                if (getFund(fundCode) != null)
                                    selectedFundChoices.put(fundCode, allocation);

                                for (FundChoiceRow row : fundChoiceRowArray) {
                                    if (row.fund.getFundCode().equals(fc.getFundcode())) {
                                        // setAllocation writes the text, which fires the row's
                                        // watcher, and then stores the value again through
                                        // updateFundChoiceAllocation. Both paths cap the total.
                                        // For example, saved A:60 then B:50 leaves B stored and
                                        // shown as 40.
                                        row.setAllocation(allocation);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Reached only when the choices request answers with a body.
                        showNextButton(true);
                        updateTotalAllocationTextView();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Enrollment_FundChoice>> call, Throwable t) {
                        Log.d("MPF_INFO", "FAILED" + t);
                        parentActivity.showProgressBar(false);
                    }
                });
            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Fund>> call, Throwable t) {
                Log.d("MPF_INFO", "FAILED" + t);
                parentActivity.showProgressBar(false);
            }
        });
    }

    /**
     * Null, empty or non-numeric text is invalid; otherwise the number is checked against the
     * allowed ranges.
     */
    private boolean isValidPercentage(String str) {
        if (str == null || str.equals("") || !StringUtil.isNumeric(str))
            return false;
        int percentage = Integer.parseInt(str);
        return isValidPercentage(percentage);
    }

    /**
     * Allowed values are 0, 5 to 95, and 100. For example 3 and 97 give false, while 5 and 100
     * give true. Excluding 96 to 99 means the share left for the other funds is never 1 to 4,
     * which no allowed share could fill.
     */
    private boolean isValidPercentage(int intStr) {
        if (intStr < 0)
            return false;
        if (1 <= intStr && intStr <= 4)
            return false;
        if (96 <= intStr && intStr <= 99)
            return false;
        if (intStr > 100)
            return false;
        return true;
    }

    /**
     * Returns -1 for a null code and 0 for a fund with no stored entry.
     */
    private int getFundAllocation(String fundCode) {
        if (fundCode == null)
            return -1;
        Integer allocation = selectedFundChoices.get(fundCode);
        if (allocation == null)
            return 0;
        return allocation.intValue();
    }

    /**
     * Linear search of the shown funds by code; returns null when none matches.
     */
    private Enrollment_Fund getFund(String fundCode) {
        for (Enrollment_Fund fund : funds) {
            if (fund.getFundCode().equals(fundCode)) {
                return fund;
            }
        }
        return null;
    }

    private int getTotalSelectedFundChoiceAllocation() {
        return getTotalSelectedFundChoiceAllocation(null);
    }

    /**
     * Sums every stored share except the given code; null matches no key, so nothing is skipped.
     * For example, {A:40, B:30} with "A" ignored gives 30, which is the room the other funds
     * already take.
     */
    private int getTotalSelectedFundChoiceAllocation(String fundCodeToIgnore) {
        int totalAllocation = 0;
        Set<String> keys = selectedFundChoices.keySet();
        String[] keysArray = keys.toArray(new String[keys.size()]);
        for (int i = 0; i < keysArray.length; i++) {
            if (!keysArray[i].equals(fundCodeToIgnore)) 
                totalAllocation += selectedFundChoices.get(keysArray[i]).intValue();
        }
        return totalAllocation;
    }


    /**
     * Rounds a plus or minus step past a forbidden range, then caps the result. For example, from
     * 0, +1 gives 1, which rounds up to 5. From 5, -1 gives 4, which rounds down to 0. From 95, +1
     * gives 96, which becomes 100. From 100, -1 gives 99, which becomes 95. Then, if the other
     * funds hold 70, a result of 40 is cut to 30.
     */
    private int roundToValidAllocation(String fundCode, int currentAllocation, int newAllocation) {
        int roundAllocation = newAllocation;

        if (newAllocation < 5) {
            // The direction of the step decides between jumping up to 5 and dropping to 0; from 0,
            // -1 also stays at 0.
            roundAllocation = (newAllocation > currentAllocation) ? 5 : 0;
        } else if (newAllocation > 95) {
            roundAllocation = (newAllocation > currentAllocation) ? 100 : 95;
        }

        // The fund's own current share is left out, so its new value replaces the old one in the
        // sum instead of adding to it.
        int totalAllocation = getTotalSelectedFundChoiceAllocation(fundCode);
        if (totalAllocation + roundAllocation > 100)
            roundAllocation = 100 - totalAllocation;

        Log.i("test", "Rounded: " + roundAllocation);

        return roundAllocation;
    }

    /**
     * Stores the value after capping it to the room the other funds leave, refreshes the banner,
     * and returns the stored value so the caller can display it. For example, with others at 80, a
     * request for 30 stores and returns 20.
     */
    private int updateFundChoiceAllocation(String fundCode, int allocation) {
        int totalAllocation = getTotalSelectedFundChoiceAllocation(fundCode);
        if (totalAllocation + allocation > 100)
            allocation = 100 - totalAllocation;

        selectedFundChoices.put(fundCode, allocation);
        updateTotalAllocationTextView();
        return allocation;
    }

    /**
     * Shows the sum as, for example, "65 / 100%", with one background color at exactly 100 and
     * another otherwise.
     */
    private void updateTotalAllocationTextView() {
        int totalAllocation = getTotalSelectedFundChoiceAllocation();
        textView_total.setText(totalAllocation + " / 100%");
        if (totalAllocation == 100)
            relativeLayout_total.setBackgroundColor(Color.parseColor("#75d012"));
        else
            relativeLayout_total.setBackgroundColor(Color.parseColor("#dbcb03"));
    }

    private void showNextButton(boolean show) {
        // GONE also removes the button from the layout.
        next.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends one entry per shown fund, with all nine lists sharing the same index. Funds without a
     * stored share are sent as "0". For example, funds A, B, C with {A:60, B:40} send the
     * allocations "60", "40", "0".
     */
    private void saveForm() {
        // Show Progess Bar Here
        parentActivity.showProgressBar(true);

        ArrayList<String> subscriberIDs = new ArrayList<String>();
        ArrayList<String> companyIDs = new ArrayList<String>();
        ArrayList<String> userIDs = new ArrayList<String>();
        ArrayList<String> batchIDs = new ArrayList<String>();
        ArrayList<String> fundCodes = new ArrayList<String>();
        ArrayList<String> fundNameEngs = new ArrayList<String>();
        ArrayList<String> fundNameChis = new ArrayList<String>();
        ArrayList<String> fundNamePrcs = new ArrayList<String>();
        ArrayList<String> allocations = new ArrayList<String>();

        // The funds list drives the loop rather than the map, so every shown fund is sent, and the
        // entries follow the sorted order.
        for (Enrollment_Fund fund : funds) {

            //Getting the current selected allocation of this fund
            Integer intAllocation = selectedFundChoices.get(fund.getFundCode());
            int allocation = (intAllocation != null) ? intAllocation.intValue() : 0;

            // The user and batch identifiers are repeated for every entry so they line up with the
            // other lists.
            subscriberIDs.add(MyUtils.getUserSubscriberId(getActivity()));
            companyIDs.add(MyUtils.getUserCompanyId(getActivity()));
            userIDs.add(MyUtils.getUserUserId(getActivity()));
            batchIDs.add(parentActivity.form.getBatchID());
            fundCodes.add(fund.getFundCode());
            fundNameEngs.add(fund.getFundNameEng());
            fundNameChis.add(fund.getFundNameChi());
            fundNamePrcs.add(fund.getFundNamePrc());
            allocations.add(allocation + "");
        }
        parentActivity.apiClient.create_fundChoice(subscriberIDs, companyIDs, userIDs, batchIDs, fundCodes, fundNameEngs, fundNameChis, fundNamePrcs, allocations).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("MPR_FORM_UPDATE", "Success ： " + response.body());

                parentActivity.showProgressBar(false);
                // Moves to step 6 only after the save call returns a successful response. The step
                // is added to the back stack, so Back returns here.
                if (!response.isSuccessful()) {
                    return;
                }
                // Runs only after a successful save.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_enrollmentFormActivity, new EnrollmentFormStep6())
                        .addToBackStack("Enrollment")
                        .commit();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // On failure the user stays on this step with the choices still in memory, and can
                // submit again.
                Log.d("MPR_FORM_UPDATE", "FAILED :" + t);
                Log.i("test", call.toString());

                parentActivity.showProgressBar(false);
            }
        });
    }

    /**
     * Each setAllocation(0) also stores 0 in the map, so the total drops to 0 and the banner
     * updates. The keys stay in the map with 0.
     */
    private void resetAllAllocation() {
        for (FundChoiceRow row : fundChoiceRowArray) {
            row.setAllocation(0);
            row.showActionView(false);
        }
        // Returns the list to its first row.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Lets the fragment react when a row's body is clicked; sender identifies which row was
     * clicked.
     */
    interface OnActionViewToggleListener {
        void onClick(View view, FundChoiceRow sender, boolean isShow);
    }

    /**
     * Holds one fund's row. Only the inflated _view is added to a layout in this file; this object
     * keeps its widgets, the bound fund and the listeners.
     */
    private class FundChoiceRow extends View {
        /**
         * Background colors: action view open, row closed with no share, and row closed with a
         * share above 0.
         */
        final String COLOR_ACTION_VIEW_OPEN = "#f4f4f4";
        final String COLOR_ACTION_VIEW_CLOSE = "#ffffff";
        final String COLOR_ACTION_VIEW_ALLOCATED = "#F0FCF2";
        private Enrollment_Fund fund;
        private Button btn_fundAdd;
        private Button btn_fundMinor;
        private TextView tV_fundTitle;
        private TextView tV_fundId;
        private TextView investment_choice_icf_fund_desc;
        private EditText editText_fundPercent;
        private FundActionView actionView;
        private ImageButton btn_externalLink;
        private View _view;
        private OnActionViewToggleListener onActionViewToggleListener;
        /**
         * Commentary shown when the percentage field gains focus; empty means no dialog.
         */
        private String fundPromptStr = "";
        /**
         * The stored share captured when the field gains focus, used to restore it after an
         * invalid entry.
         */
        private int allocationBeforeEdit = 0;

        public FundChoiceRow(Context context) {
            super(context);
        }

        public FundChoiceRow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FundChoiceRow(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Used by the fragment; the other constructors leave fundPromptStr empty, so those rows
         * show no commentary.
         */
        public FundChoiceRow(Context context, String fundPromptStr) {
            super(context);
            this.fundPromptStr = fundPromptStr;
        }

        public void init(ViewGroup root, boolean attachToRoot) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _view = inflater.inflate(R.layout.adapter_list_enrollmentstep5_investment, root, attachToRoot);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _view.setLayoutParams(layoutParams);
            // Makes the row focusable so the click handler's requestFocus can be applied to it.
            _view.setFocusable(true);

            tV_fundTitle = _view.findViewById(R.id.textView_fundTitle_enrollmentFormStep5_investmentAdapter);
            tV_fundId = _view.findViewById(R.id.textView_fundId_enrollmentFormStep5_investmentAdapter);
            editText_fundPercent = _view.findViewById(R.id.editText_percentage_enrollmentFormStep5_investmentAdapter);
            actionView = _view.findViewById(R.id.relativeLayout_action_enrollmentFormStep5_investmentAdapter);
            btn_fundAdd = _view.findViewById(R.id.button_add_enrollmentFormStep5_investmentAdapter);
            btn_fundMinor = _view.findViewById(R.id.button_minor_enrollmentFormStep5_investmentAdapter);
            btn_externalLink = _view.findViewById(R.id.imageButton_externalLink_enrollmentFormStep5_investmentAdapter);
            investment_choice_icf_fund_desc = _view.findViewById(R.id.textView_investment_choice_icf_fund_desc_enrollmentFormStep5_investmentAdapter);
            investment_choice_icf_fund_desc.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_icf_fund_desc", "", MyUtils.getLanguage(parentActivity)));

            editText_fundPercent.addTextChangedListener(new TextWatcher() {
                // Set just before each edit the watcher makes itself, so that the nested
                // afterTextChanged call returns at once instead of storing again.
                boolean isProgrammaticallyUpdating = false;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (isProgrammaticallyUpdating) {
                        isProgrammaticallyUpdating = false;
                        Log.i("test", editable.toString());
                        return;
                    }
                    String text = editable.toString();
                    int newAllocation = 0;
                    // Empty or non-numeric text counts as 0, so clearing the field stores 0 and
                    // the field shows "0".
                    if (text != null && text.length() > 0 && StringUtil.isNumeric(text)) {
                        newAllocation = Integer.parseInt(text);
                    }
                    // The value shown may be lower than the one typed. With others at 70, typing
                    // 50 stores 30 and rewrites the field as "30".
                    int allocation = updateFundChoiceAllocation(fund.getFundCode(), newAllocation);
                    // Each of the two edits below fires afterTextChanged once, and each call
                    // consumes the flag, so it is set again before the append.
                    isProgrammaticallyUpdating = true;
                    editable.clear();
                    isProgrammaticallyUpdating = true;
                    editable.append(allocation + "");

                    refreshBackgroundColor();
                }
            });
            // Gaining focus shows the commentary, records the current share and opens the
            // keyboard. Losing focus validates the text and stores it.
            editText_fundPercent.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    EditText et = (EditText)view;
                    if (b) {
                        // Show The Fund Commentary before the display of the choice

                        if (!fundPromptStr.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentFormStep5_InvestmentChoice.this.getContext());
                            builder.setMessage(fundPromptStr);
                            builder.setPositiveButton(MyUtils.getString(parentActivity, "ok", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                        allocationBeforeEdit = getFundAllocation(fund.getFundCode());
                        String str = et.getText().toString();
                        // setText("") fires the watcher, which stores 0 and writes "0". Appending
                        // "40" then gives "040", which the watcher parses as 40, stores, and
                        // rewrites as "40", so the share ends where it was.
                        et.setText("");
                        et.append(str);

                        InputMethodManager imm = (InputMethodManager) FundChoiceRow.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        int allocationValue = 0;
                        String origAllocationStr = et.getText().toString();
                        // An empty or non-numeric field becomes "0"; that setText also stores 0
                        // through the watcher.
                        if (origAllocationStr == null || origAllocationStr.length() == 0 || !StringUtil.isNumeric(origAllocationStr)) {
                            origAllocationStr = "0";
                            et.setText("0");
                        } else {
                            // On an invalid value nothing is stored. The dialog's OK restores the
                            // allocation held when the field gained focus and puts focus back in
                            // this field.
                            if (!isValidPercentage(origAllocationStr)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentFormStep5_InvestmentChoice.this.getContext());
                                // Add the buttons
                                builder.setMessage("The value is not valid");
                                builder.setPositiveButton(MyUtils.getString(parentActivity, "ok1", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Until OK is pressed, the map keeps whatever the watcher
                                        // stored while the user typed, for example 3. Setting the
                                        // earlier value here stores it again through the watcher.
                                        int allocation = allocationBeforeEdit;
                                        et.setText("" + allocation);
                                        et.requestFocus();
                                    }
                                });

                                // Create the AlertDialog
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                // Returns before refreshBackgroundColor, so the row keeps its
                                // previous background until the next refresh.
                                return;
                            }
                            allocationValue = Integer.parseInt(origAllocationStr);
                            // The watcher has already normalized the text, so this rewrite stores
                            // the same value again.
                            et.setText(allocationValue + "");
                            et.clearFocus();
                        }
                        allocationValue = Integer.parseInt(origAllocationStr);
                        // Stores the value, capped against the other funds.
                        updateFundChoiceAllocation(fund.getFundCode(), allocationValue);
                    }
                    refreshBackgroundColor();
                }
            });

            // Steps the share up by one through roundToValidAllocation; text that does not parse
            // counts as 0. For example, 0 goes to 5 and 95 goes to 100.
            btn_fundAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fundCode = fund.getFundCode();
                    int percent = 0;
                    try {
                        String allocationStr = editText_fundPercent.getText().toString().trim();
                        percent = Integer.parseInt(allocationStr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int proposedPercent = percent + 1;
                    proposedPercent = roundToValidAllocation(fundCode, percent, proposedPercent);
                    // setText already stores the value through the watcher; the explicit call
                    // below stores the same capped value and refreshes the banner.
                    editText_fundPercent.setText(proposedPercent + "");

                    updateFundChoiceAllocation(fundCode, proposedPercent);
                }
            });

            // Steps the share down by one with the same rounding. For example, 5 goes to 0, 100
            // goes to 95, and 0 stays at 0.
            btn_fundMinor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fundCode = fund.getFundCode();
                    int percent = 0;
                    try {
                        String allocationStr = editText_fundPercent.getText().toString().trim();
                        percent = Integer.parseInt(allocationStr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int proposedPercent = percent - 1;
                    proposedPercent = roundToValidAllocation(fundCode,percent, proposedPercent);
                    editText_fundPercent.setText(proposedPercent + "");

                    updateFundChoiceAllocation(fundCode, proposedPercent);
                }
            });

            // Toggles this row's action view and takes focus. The fragment's listener then
            // collapses the other rows.
            _view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isShow = !actionView.isVisible();
                    showActionView(isShow);
                    view.requestFocus();
                    if (onActionViewToggleListener != null) {
                        onActionViewToggleListener.onClick(view, FundChoiceRow.this, isShow);
                    }
                }
            });
        }

        /**
         * After the action view changes, the background is recomputed, since an open row gets its
         * own color.
         */
        public void showActionView(boolean show) {
            Log.i("test", "Show: " + show);
            if (show) {
                actionView.show();
            } else {
                actionView.hidden();
            }
            refreshBackgroundColor();
        }

        /**
         * Returns -1 before init has run; empty or non-numeric text reads as 0.
         */
        public int getAllocation() {
            if (editText_fundPercent == null)
                return -1;
            String allocationStr = editText_fundPercent.getText().toString();
            if (allocationStr == null || allocationStr.isEmpty() || !StringUtil.isNumeric(allocationStr))
                allocationStr = "0";
            return Integer.parseInt(allocationStr);
        }

        /**
         * The setText call fires the watcher, which reads fund. Before bindData, that throws and
         * is caught here, so a row with no fund ignores the call.
         */
        public void setAllocation(int allocation) {
            try {
                editText_fundPercent.setText("" + allocation);
                updateFundChoiceAllocation(fund.getFundCode(), allocation);
                refreshBackgroundColor();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Priority order: an open action view wins, then a share above 0, then the closed color.
         */
        private void refreshBackgroundColor() {
            if (actionView.isVisible()) {
                _view.setBackgroundColor(Color.parseColor(COLOR_ACTION_VIEW_OPEN));
                return;
            }
            if (getAllocation() > 0) {
                _view.setBackgroundColor(Color.parseColor(COLOR_ACTION_VIEW_ALLOCATED));
            } else {
                _view.setBackgroundColor(Color.parseColor(COLOR_ACTION_VIEW_CLOSE));
            }
        }

        public void setOnActionViewToggleListener(OnActionViewToggleListener onActionViewToggleListener) {
            this.onActionViewToggleListener = onActionViewToggleListener;
        }

        /**
         * A null fund returns at once, leaving the row unbound.
         */
        public void bindData(Enrollment_Fund fund) {
            if (fund == null)
                return;

            this.fund = fund;
            String fundName = "";

            // For a language other than the three handled, the title is set to an empty string.
            switch (MyUtils.getLanguage(getContext())) {
                case "eng":
                    fundName = fund.getFundNameEng();
                    break;

                case "chi":
                    fundName = fund.getFundNameChi();
                    break;

                case "prc":
                    fundName = fund.getFundNamePrc();
                    break;
            }

            tV_fundTitle.setText(fundName);
            tV_fundId.setText(fund.getFundCode());

            // The link comes from the English objective field whatever the display language, and
            // the button shows only when that field is not empty.
            String url = fund.getFundObjEng();

            if (url != null && !url.isEmpty()) {
                btn_externalLink.setVisibility(View.VISIBLE);
                btn_externalLink.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (url != null && !url.isEmpty()) {
                            // The ".pdf" check ignores case and surrounding spaces, but the
                            // untrimmed url is what is passed on.
                            if (url.trim().toLowerCase().endsWith(".pdf")) {
                                Intent intent = new Intent(parentActivity, GeneralPDFViewerActivity.class);
                                intent.putExtra("pdf_url", url);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(parentActivity, GeneralWebViewActivity.class);
                                intent.putExtra("target_url", url);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                btn_externalLink.setVisibility(View.GONE);
            }

            // Sets the first background, which also reflects any text the field already holds.
            refreshBackgroundColor();
        }
    }
}
