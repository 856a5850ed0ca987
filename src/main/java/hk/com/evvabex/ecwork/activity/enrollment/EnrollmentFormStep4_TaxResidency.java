/*
 * Fourth step of the enrollment form: the user picks one of three tax-residency options and, for
 * options 2 and 3, lists up to three jurisdictions, each with a TIN or a no-TIN reason.
 * onCreateView works out which options the contact details allow and loads saved rows with a
 * blocking call. It then builds the list, the radio options and the validation state in that
 * order, because the radio listener and formValidation both use mAdapter and the buttons. Adapter
 * callbacks write edits into mAdapter.dataList by position and re-run formValidation, which
 * enables Next only for a valid selection. The chosen status lives in
 * parentActivity.residentStatus, which this fragment shares with its activity; Next posts the rows
 * and moves on to step 5.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SwipeToDeleteCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's listener, so each row edit lands on the entry of mAdapter.dataList at
 * the reported position.
 */
public class EnrollmentFormStep4_TaxResidency extends Fragment implements EnrollmentTaxResidencyAdapter.enrollmentTaxResidencyListener {

    /**
     * Rows loaded by setData, which replaces this list, so it must be filled before
     * initRecyclerView hands it to the adapter.
     */
    public ArrayList<Enrollment_TaxResidency> list = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private EnrollmentTaxResidencyAdapter mAdapter;
    RadioGroup grpJurisdiction;
    RadioButton btnHKOnly,btnHKandJuri,btnNotHK;
    Button btnAdd,btnNext;
    TextView lblDelete;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Country from the saved form, passed to the adapter as the default residency; it is an empty
     * string when the form has none.
     */
    String defaultResidency="";


    /**
     * Host activity, cast in onCreateView; it holds the form, the API client, the jurisdiction
     * list and residentStatus, which this fragment both reads and writes.
     */
    EnrollmentFormActivity parentActivity;
    /**
     * Each country code is the text before the first space of its phone number, e.g. "+852
     * 91234567" gives "+852"; a number with no space gives "".
     */
    String mobileNo,residentialNo,countryCodeOfMobile,countryCodeOfResidential,area;
    /**
     * Index of the first space in each trimmed number, or -1 when there is none.
     */
    int mobileNoSuffixIndex,residentialNoSuffixIndex;
    /**
     * Which of the three radio options the contact details allow; computed in onCreateView and
     * again at the top of formValidation.
     */
    Boolean HKOnly,HKandJuri,NotHK;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_enrollment_step4_tax_residency, container, false);
        parentActivity = (EnrollmentFormActivity) getActivity();
        // The localized title may hold literal backslash-r-backslash-n sequences, which are turned
        // into the platform line separator.
        parentActivity.setStepTitle(MyUtils.getString(parentActivity,"mpf_tax_residency","",MyUtils.getLanguage(parentActivity)).replace("\\r\\n", System.getProperty ("line.separator")));
        parentActivity.setStepCount(4);
        parentActivity.setRemarks(null);

        // A status saved on the form overrides the activity's value; if the form has none, the
        // activity keeps whatever it already held.
        if(parentActivity.form.getResidentStatus() != null){
            parentActivity.residentStatus= parentActivity.form.getResidentStatus();
        }
        if(parentActivity.form.getCountry() != null){
            defaultResidency=parentActivity.form.getCountry();
        }else{
            defaultResidency="";
        }

        area = parentActivity.form.getArea();

        mobileNo = parentActivity.form.getMobileNo().trim();
        mobileNoSuffixIndex = mobileNo.indexOf(" ");
        if(mobileNoSuffixIndex != -1) {
            countryCodeOfMobile = mobileNo.substring(0,mobileNoSuffixIndex);
        }else{
            countryCodeOfMobile ="";
        }

        // The residential number goes through the same split; an empty or spaceless number gives
        // "", which counts toward HK only and against option 3.
        residentialNo = parentActivity.form.getTelNo().trim();
        residentialNoSuffixIndex = residentialNo.indexOf(" ");

        if(residentialNoSuffixIndex != -1) {
            countryCodeOfResidential = residentialNo.substring(0,residentialNoSuffixIndex);
        }else{
            countryCodeOfResidential ="";
        }

        //option 1 - Hong Kong Only
        if(!area.equals("4") && (countryCodeOfMobile.equals("+852") || countryCodeOfResidential.equals("+852") || countryCodeOfResidential.equals(""))){
            // HK only is allowed when area is not "4" and either the mobile or residential code is
            // +852 or the residential code is empty. E.g. area "1", mobile "+86 1380000", tel
            // "+852 21234567" gives true; area "4" always gives false.
            HKOnly=true;
        }else{
            HKOnly=false;
        }

        //option 2 - Hong Kong and Other Jurisdiction(s)
        HKandJuri=true;

        //option 3 - Jurisdiction(s) other than Hong Kong
        if(area.equals("4") && !countryCodeOfMobile.equals("+852") && !countryCodeOfResidential.equals("+852") && !countryCodeOfResidential.equals("")) {
            // Allowed only when area is "4", neither code is +852 and the residential code is not
            // empty. E.g. area "4" with "+86" on both numbers gives true; the same with a
            // spaceless tel gives false, leaving only option 2.
            NotHK = true;
        }else{
            NotHK = false;
        }
        // Order matters: the adapter needs the loaded list, setupLayout's listeners and setChecked
        // calls need mAdapter, and formValidation needs the buttons bound by setupLayout.
        setData();
        initRecyclerView(rootView);
        setupLayout(rootView);
        formValidation();

        return rootView;
    }

    private void setData(){

        // The progress bar is shown before the blocking execute and hidden on both the success
        // path and the IOException path.
        parentActivity.showProgressBar(true);

        String subscriberID = MyUtils.getSubscriberId(parentActivity);
        String companyID = MyUtils.getUserCompanyId(parentActivity);
        String userID = MyUtils.getUserUserId(parentActivity);
        String batchId = parentActivity.form.getBatchID();

        try {
            // The subscriber, company, user and batch IDs select which saved rows are fetched.
            Call call = parentActivity.apiClient.getEEnrolmentTaxJurisdiction(subscriberID, companyID, userID, batchId);
            // execute runs the request on the calling thread and waits for the body; a null body
            // leaves list empty.
            ArrayList<Enrollment_TaxResidency> response = (ArrayList<Enrollment_TaxResidency>) call.execute().body();

            parentActivity.showProgressBar(false);
            // A new list is created only after a response arrives; on IOException the field keeps
            // its previous empty list.
            list = new ArrayList<>();
            for (int i=0; response != null && i < response.size(); i++) {
                Enrollment_TaxResidency data = response.get(i);

                if (data != null) {
                    String tin = data.getTin();
                    // The TIN flag is not taken from the server: a row with a non-empty TIN is
                    // marked "Y" and an empty one "N".
                    if (!tin.equals("")) {
                        data.setTinAvailableFlag("Y");
                    }else{
                        data.setTinAvailableFlag("N");
                    }
                    list.add(data);
                }
            }
        }
        catch(IOException exception) {
            parentActivity.showProgressBar(false);
            Log.d("MPF_INFO", "FAILED"+ exception);
        }

    }

    /**
     * Binds views, builds the coloured option labels and wires listeners; it must run after
     * initRecyclerView because the listeners and the restore calls use mAdapter.
     */
    private void setupLayout(View view) {
        grpJurisdiction = (RadioGroup) view.findViewById(R.id.group_Jurisdiction);
        btnHKOnly = (RadioButton) view.findViewById(R.id.button_HKOnly);
        btnHKandJuri = (RadioButton) view.findViewById(R.id.button_HKandJuri);
        btnNotHK = (RadioButton) view.findViewById(R.id.button_NotHK);
        btnAdd = (Button) view.findViewById(R.id.button_Add);
        btnNext = (Button) view.findViewById(R.id.button_Next);
        lblDelete = (TextView) view.findViewById(R.id.label_delete);

        String text1 = MyUtils.getString(parentActivity,"mpf_tax_residency_hong_kong_only","", MyUtils.getLanguage(parentActivity));
        String text2 = MyUtils.getString(parentActivity,"mpf_tax_residency_no_tax_residence","", MyUtils.getLanguage(parentActivity));
        // Each label joins localized pieces with alternating colours; with text1 of length 10 and
        // text2 of length 5, the spans cover 0–10 highlighted and 10–15 normal.
        Spannable buftxt = new SpannableString(text1 + text2);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlightedText)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normalText)), text1.length(), text1.length()+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnHKOnly.setText(buftxt, TextView.BufferType.SPANNABLE);

        text1 = MyUtils.getString(parentActivity,"mpf_tax_residency_hong_kong_and","", MyUtils.getLanguage(parentActivity));
        text2 = MyUtils.getString(parentActivity,"mpf_tax_residency_also_some","", MyUtils.getLanguage(parentActivity));
        String text3 = MyUtils.getString(parentActivity,"mpf_tax_residency_other_jurisdicrions","", MyUtils.getLanguage(parentActivity));
        buftxt = new SpannableString(text1 + text2 + text3);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlightedText)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normalText)), text1.length(), text1.length()+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlightedText)), text1.length()+text2.length(), text1.length()+text2.length()+text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnHKandJuri.setText(buftxt, TextView.BufferType.SPANNABLE);

        text1 = MyUtils.getString(parentActivity,"mpf_tax_residency_not_hong_kong","", MyUtils.getLanguage(parentActivity));
        text2 = MyUtils.getString(parentActivity,"mpf_tax_residency_other_jurisdicrions","", MyUtils.getLanguage(parentActivity));
        buftxt = new SpannableString(text1 + text2);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normalText)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buftxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlightedText)), text1.length(), text1.length()+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnNotHK.setText(buftxt, TextView.BufferType.SPANNABLE);

        btnAdd.setText(MyUtils.getString(parentActivity,"mpf_tax_residency_add_more","", MyUtils.getLanguage(parentActivity)));
        lblDelete.setText(MyUtils.getString(parentActivity,"mpf_slide_left_to_delete","", MyUtils.getLanguage(parentActivity)));
        btnNext.setText(MyUtils.getString(parentActivity,"next","", MyUtils.getLanguage(parentActivity)));

        // Registered before the restore switch below, so setChecked there fires this listener too;
        // for example, a restored "1" clears the rows that setData loaded.
        grpJurisdiction.setOnCheckedChangeListener((group, checkedId) -> {

            switch(checkedId) {
                case R.id.button_HKOnly:
                    // HK only carries no jurisdiction rows, so existing rows are dropped and the
                    // add and delete controls are hidden.
                    mAdapter.dataList.clear();
                    parentActivity.residentStatus = "1";
                    btnAdd.setVisibility(View.GONE);
                    lblDelete.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    mAdapter.notifyDataSetChanged();
                    formValidation();
                    break;

                case R.id.button_HKandJuri:
                    parentActivity.residentStatus = "2";
                    btnAdd.setVisibility(View.VISIBLE);
                    lblDelete.setVisibility(View.VISIBLE);

                    // A blank row is added only when the list is empty, so switching between
                    // options 2 and 3 keeps existing rows. HKandJuri is always true, so for option
                    // 2 only the list size decides. Both branches then call formValidation.
                    if (mAdapter.dataList.size() == 0 && HKandJuri) {
                        // The blank row takes the current subscriber, company, user and batch IDs,
                        // and the rest of its fields start as empty strings.
                        Enrollment_TaxResidency data = new Enrollment_TaxResidency("",
                                MyUtils.getSubscriberId(parentActivity),
                                MyUtils.getUserCompanyId(parentActivity),
                                MyUtils.getUserUserId(parentActivity),
                                parentActivity.form.getBatchID(), "", "", "", "", "", "");

                        mAdapter.dataList.add(data);
                        mAdapter.notifyDataSetChanged();
                        formValidation();
                    }else{
                        formValidation();
                    }
                    break;

                case R.id.button_NotHK:
                    parentActivity.residentStatus = "3";
                    btnAdd.setVisibility(View.VISIBLE);
                    lblDelete.setVisibility(View.VISIBLE);

                    // Option 3 gets a starter row only when the list is empty and the contact
                    // details allow it; otherwise formValidation resets a disallowed choice to
                    // "0".
                    if(mAdapter.dataList.size() == 0 && NotHK) {
                        Enrollment_TaxResidency data = new Enrollment_TaxResidency("",
                                MyUtils.getSubscriberId(parentActivity),
                                MyUtils.getUserCompanyId(parentActivity),
                                MyUtils.getUserUserId(parentActivity),
                                parentActivity.form.getBatchID(), "", "", "", "", "", "");

                        mAdapter.dataList.add(data);
                        mAdapter.notifyDataSetChanged();
                        formValidation();
                    }else{
                        formValidation();
                    }
                    break;

            }
        });

        // Restores the radio selection from the saved status; "0" or any other value leaves no
        // option checked.
        switch (parentActivity.residentStatus) {
            case "1":
                btnHKOnly.setChecked(true);
                btnAdd.setVisibility(View.GONE);
                lblDelete.setVisibility(View.GONE);
                break;
            case "2":
                btnHKandJuri.setChecked(true);
                btnAdd.setVisibility(View.VISIBLE);
                lblDelete.setVisibility(View.VISIBLE);
                break;
            case "3":
                btnNotHK.setChecked(true);
                btnAdd.setVisibility(View.VISIBLE);
                lblDelete.setVisibility(View.VISIBLE);
                break;
            default:
                btnAdd.setVisibility(View.VISIBLE);
                lblDelete.setVisibility(View.VISIBLE);
                break;
        }

        // Adds a blank row only while fewer than three exist, so a fourth tap does nothing.
        btnAdd.setOnClickListener(view1 -> {
            Enrollment_TaxResidency data = null;
            if(mAdapter.dataList.size() < 3) {
                data = new Enrollment_TaxResidency("",
                        MyUtils.getSubscriberId(parentActivity),
                        MyUtils.getUserCompanyId(parentActivity),
                        MyUtils.getUserUserId(parentActivity),
                        parentActivity.form.getBatchID(), "", "", "", "", "", "");

                mAdapter.dataList.add(data);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Runs after the restore switch and overrides its visibility; unlike that switch, an
        // unknown status here hides add and delete.
        switch (parentActivity.residentStatus) {
            case "1":
                btnAdd.setVisibility(View.GONE);
                lblDelete.setVisibility(View.GONE);
                break;
            case "2":
            case "3":
                btnAdd.setVisibility(View.VISIBLE);
                lblDelete.setVisibility(View.VISIBLE);
                break;
            default:
                btnAdd.setVisibility(View.GONE);
                lblDelete.setVisibility(View.GONE);
                break;
        }

        btnNext.setOnClickListener(view1 -> {

            saveForm();
        });
    }

    /**
     * Builds the list from the rows loaded by setData; mAdapter is created here and every listener
     * uses it afterwards.
     */
    private void initRecyclerView(View rootView) {

        // Set the recycler view
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration v_divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        v_divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        // The adapter gets the activity's jurisdiction choices, defaultResidency, and this
        // fragment as the listener for row edits.
        mAdapter = new EnrollmentTaxResidencyAdapter(list, parentActivity, parentActivity.listJurisdiction, this, defaultResidency);

        mRecyclerView.addItemDecoration(v_divider);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Set the adapter
        mRecyclerView.setAdapter(mAdapter);
        enableSwipeToDelete();

    }

    private void enableSwipeToDelete() {
        // A swipe removes the row at its adapter position, revalidates so Next and Add reflect the
        // new count, then refreshes the whole list.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(parentActivity) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                mAdapter.dataList.remove(position);
                formValidation();
                mAdapter.notifyDataSetChanged();
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onTaxResidencyChangeListener(int position, int id) {
        // id is an index into parentActivity.listJurisdiction, and the entry at that index is
        // stored as the row's tax residency.
        mAdapter.dataList.get(position).setTaxResidency(parentActivity.listJurisdiction.get(id));
    }

    @Override
    public void onGrpOptionChangeListener(int position, int id) {
        // Yes and No keep a row consistent: Yes clears the no-TIN option and reason, and No clears
        // the TIN, so a saved row never carries both.
        switch(id) {
            case R.id.btn_Yes:
                mAdapter.dataList.get(position).setTinAvailableFlag("Y");
                mAdapter.dataList.get(position).setNoTinAvailableOption("");
                mAdapter.dataList.get(position).setNoTinAvailableReason("");
                break;
            case R.id.btn_No:
                mAdapter.dataList.get(position).setTinAvailableFlag("N");
                mAdapter.dataList.get(position).setTin("");
                break;
        }
    }

    @Override
    public void onGrpReasonChangeListener(int position, int id) {
        // Reason A clears the free-text reason. B keeps it, because jurisdictionValidation
        // requires a valid reason for B. C also clears the tax residency, and a row on C always
        // fails jurisdictionValidation.
        switch(id) {
            case R.id.btn_OptionA:
                mAdapter.dataList.get(position).setNoTinAvailableOption("A");
                mAdapter.dataList.get(position).setNoTinAvailableReason("");
                break;
            case R.id.btn_OptionB:
                mAdapter.dataList.get(position).setNoTinAvailableOption("B");
                break;
            case R.id.btn_OptionC:
                mAdapter.dataList.get(position).setNoTinAvailableOption("C");
                mAdapter.dataList.get(position).setNoTinAvailableReason("");
                mAdapter.dataList.get(position).setTaxResidency("");
                break;
        }
    }

    @Override
    public void onTinChangeListener(int position, String tin) {
        // Edits only update the model; revalidation happens when the adapter calls updatedRecord.
        mAdapter.dataList.get(position).setTin(tin);
    }

    @Override
    public void onNoTinReasonChangeListener(int position, String reason) {
        mAdapter.dataList.get(position).setNoTinAvailableReason(reason);
    }

    @Override
    public void updatedRecord() {
        formValidation();
    }


    /**
     * Checks the selected option against the contact-derived flags, resets a disallowed choice,
     * then sets Next and the add and delete controls. It runs at start-up and after every option
     * change, swipe and row update.
     */
    private void formValidation() {

        //option 1 - Hong Kong Only
        if(!area.equals("4") && (countryCodeOfMobile.equals("+852") || countryCodeOfResidential.equals("+852") || countryCodeOfResidential.equals(""))){
            // Same rule as in onCreateView; its inputs are set only there, so the result always
            // matches.
            HKOnly=true;
        }else{
            HKOnly=false;
        }

        //option 2 - Hong Kong and Other Jurisdiction(s)
        HKandJuri=true;

        //option 3 - Jurisdiction(s) other than Hong Kong
        if(area.equals("4") && !countryCodeOfMobile.equals("+852") && !countryCodeOfResidential.equals("+852") && !countryCodeOfResidential.equals("")) {
            NotHK = true;
        }else{
            NotHK = false;
        }

        // A disallowed selection shows an alert, drops the status to "0" and removes all rows;
        // HKandJuri is always true, so case "2" never resets.
        switch(parentActivity.residentStatus) {
            case "1":
                if(!HKOnly){
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage(MyUtils.getString(parentActivity,"mpf_tax_residency_invalid_tax_residency","", MyUtils.getLanguage(parentActivity)));
                    builder.setPositiveButton("OK", (dialog, which) -> {

                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    parentActivity.residentStatus = "0";
                    btnAdd.setVisibility(View.GONE);
                    lblDelete.setVisibility(View.GONE);

                    // The size is read before clear so that notifyItemRangeRemoved gets the old
                    // count.
                    int size = mAdapter.dataList.size();
                    mAdapter.dataList.clear();
                    mAdapter.notifyItemRangeRemoved(0, size);
                }
                break;
            case "2":
                if(!HKandJuri){
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage(MyUtils.getString(parentActivity,"mpf_tax_residency_invalid_tax_residency","", MyUtils.getLanguage(parentActivity)));
                    builder.setPositiveButton("OK", (dialog, which) -> {

                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    parentActivity.residentStatus = "0";
                    btnAdd.setVisibility(View.GONE);
                    lblDelete.setVisibility(View.GONE);

                    int size = mAdapter.dataList.size();
                    mAdapter.dataList.clear();
                    mAdapter.notifyItemRangeRemoved(0, size);
                }
                break;
            case "3":
                if(!NotHK){
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage(MyUtils.getString(parentActivity,"mpf_tax_residency_invalid_tax_residency","", MyUtils.getLanguage(parentActivity)));
                    builder.setPositiveButton("OK", (dialog, which) -> {

                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    parentActivity.residentStatus = "0";
                    btnAdd.setVisibility(View.GONE);
                    lblDelete.setVisibility(View.GONE);

                    int size = mAdapter.dataList.size();
                    mAdapter.dataList.clear();
                    mAdapter.notifyItemRangeRemoved(0, size);
                }
                break;
        }

        // Unchecks the options the flags forbid while keeping all three buttons enabled.
        setupOption();

        // Next depends on the status: "1" needs no rows, "2" and "3" need jurisdictionValidation
        // to pass, and "0" or any other value keeps it disabled.
        switch(parentActivity.residentStatus) {
            case "1":
                btnNext.setEnabled(true);
                break;
            case "2":
                if(jurisdictionValidation()){
                    btnNext.setEnabled(true);
                }else{
                    btnNext.setEnabled(false);
                }
                break;
            case "3":
                if(jurisdictionValidation()){
                    btnNext.setEnabled(true);
                }else{
                    btnNext.setEnabled(false);
                }
                break;
            default:
                btnNext.setEnabled(false);
                break;
        }
        // The three-row cap here checks list rather than mAdapter.dataList. With three rows, add
        // and delete are hidden, and the next check can't show them again because it needs fewer
        // than three.
        if(list.size() == 3){
            btnAdd.setVisibility(View.GONE);
            lblDelete.setVisibility(View.GONE);
        }
        // A size is never negative, so this shows add and delete for options 2 and 3 whenever
        // there are zero to two rows.
        if((parentActivity.residentStatus.equals("2") || parentActivity.residentStatus.equals("3")) && list.size() >= 0 && list.size() < 3){
            btnAdd.setVisibility(View.VISIBLE);
            lblDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false for an empty list or at the first invalid row, and true only when every row
     * passes. E.g. a row with flag "Y", a valid TIN and a valid residency, followed by a row with
     * flag "N", option "B" and a blank reason, fails on the second row.
     */
    private boolean jurisdictionValidation() {
        boolean isValid=false;
        if (mAdapter.dataList.size() ==0) {
            isValid=false;
        } else {
            for (int i = 0; i < mAdapter.dataList.size(); i++) {
                // A TIN row needs a valid trimmed TIN and a tax residency checked with an empty
                // option.
                if (mAdapter.dataList.get(i).getTinAvailableFlag().equals("Y")) {
                    if (!MyUtils.isValidTin(mAdapter.dataList.get(i).getTin().trim())) {
                        return false;
                    }
                    if (!MyUtils.isValidTaxResidency(mAdapter.dataList.get(i).getTaxResidency(),"")) {
                        return false;
                    }
                } else {
                    // A row without a TIN needs option A or B; B also needs a valid trimmed
                    // reason, and the residency is then checked against the chosen option.
                    if (mAdapter.dataList.get(i).getNoTinAvailableOption().equals("C")) {
                        return false;
                    }
                    if (mAdapter.dataList.get(i).getNoTinAvailableOption().equals("")) {
                        return false;
                    }
                    if (mAdapter.dataList.get(i).getNoTinAvailableOption().equals("B")
                            && !MyUtils.isValidTaxReason(mAdapter.dataList.get(i).getNoTinAvailableReason().trim())) {
                        return false;
                    }
                    if (!MyUtils.isValidTaxResidency(mAdapter.dataList.get(i).getTaxResidency(),mAdapter.dataList.get(i).getNoTinAvailableOption())) {
                        return false;
                    }
                }
            }
            isValid=true;
        }
        return isValid;
    }

    /**
     * Re-enables all three buttons and unchecks any that the flags forbid; it never checks one.
     */
    private void setupOption() {

        btnHKOnly.setEnabled(true);
        btnHKandJuri.setEnabled(true);
        btnNotHK.setEnabled(true);

        if(!HKOnly){
            btnHKOnly.setChecked(false);
        }
        if(!HKandJuri){
            btnHKandJuri.setChecked(false);
        }
        if(!NotHK){
            btnNotHK.setChecked(false);
        }
    }

    /**
     * Saves the status to the form and posts the rows as parallel lists, with one index per row in
     * list order.
     */
    void saveForm(){
        parentActivity.showProgressBar(true);
        parentActivity.form.setResidentStatus(parentActivity.residentStatus);

        ArrayList<String> subscriberID = new ArrayList<String>();
        ArrayList<String> companyID = new ArrayList<String>();
        ArrayList<String> userID = new ArrayList<String>();
        ArrayList<String> batchId = new ArrayList<String>();
        ArrayList<String> residentStatus = new ArrayList<String>();
        ArrayList<String> seq = new ArrayList<String>();
        ArrayList<String> taxResidency = new ArrayList<String>();
        ArrayList<String> tinAvailableFlag = new ArrayList<String>();
        ArrayList<String> tin = new ArrayList<String>();
        ArrayList<String> noTinAvailableOption = new ArrayList<String>();
        ArrayList<String> noTinAvailableReason = new ArrayList<String>();

        if (mAdapter.dataList.size() > 0) {
            // seq is 1-based by position, so two rows send "1" and "2".
            int i=0;
            for (Enrollment_TaxResidency data: mAdapter.dataList) {
                i++;
                // The subscriber ID here comes from getUserSubscriberId, while setData and the
                // blank rows use getSubscriberId.
                subscriberID.add(MyUtils.getUserSubscriberId(getActivity()));
                companyID.add(MyUtils.getUserCompanyId(getActivity()));
                userID.add(MyUtils.getUserUserId(getActivity()));
                batchId.add(parentActivity.form.getBatchID());

                residentStatus.add(parentActivity.residentStatus);
                seq.add(String.valueOf(i));
                taxResidency.add(data.getTaxResidency());
                tinAvailableFlag.add(data.getTinAvailableFlag());
                tin.add(data.getTin());
                noTinAvailableOption.add(data.getNoTinAvailableOption());
                noTinAvailableReason.add(data.getNoTinAvailableReason());
            }
        } else {
            // With no rows, one entry of blank fields is sent so the server still receives the
            // resident status, e.g. "1".
            subscriberID.add(MyUtils.getUserSubscriberId(getActivity()));
            companyID.add(MyUtils.getUserCompanyId(getActivity()));
            userID.add(MyUtils.getUserUserId(getActivity()));
            batchId.add(parentActivity.form.getBatchID());
            residentStatus.add(parentActivity.residentStatus);
            seq.add("");
            taxResidency.add("");
            tinAvailableFlag.add("");
            tin.add("");
            noTinAvailableOption.add("");
            noTinAvailableReason.add("");
        }
        parentActivity.apiClient.updateEEnrolmentTaxJurisdiction(subscriberID, companyID, userID, batchId, residentStatus, seq, taxResidency, tinAvailableFlag, tin, noTinAvailableOption, noTinAvailableReason ).enqueue(new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // The body is logged before the success check, so an error response is logged too.
                Log.d("MPR_FORM_UPDATE", "Success ： " + String.valueOf(response.body()));
                parentActivity.showProgressBar(false);
                // A non-successful response leaves the user on this step with the progress bar
                // hidden.
                if (!response.isSuccessful()) {
                    return;
                }
                // Statuses "1" and "2" show a localized confirmation and move on only when OK is
                // pressed; any other status moves on at once.
                if(parentActivity.residentStatus.equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage(MyUtils.getString(parentActivity,"mpf_tax_residency_submit_hk","", MyUtils.getLanguage(parentActivity)));
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        nextStep();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();


                } else if(parentActivity.residentStatus.equals("2")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage(MyUtils.getString(parentActivity,"mpf_tax_residency_submit_hk_other","", MyUtils.getLanguage(parentActivity)));
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        nextStep();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }else{
                    nextStep();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // On a network failure the user stays on this step and can press Next again.
                Log.d("MPR_FORM_UPDATE", "FAILED :" + t);
                Log.i("test", call.toString());
                parentActivity.showProgressBar(false);
            }
        });

    }

    /**
     * Swaps in step 5, then fetches the subscriber's info and opens the PDF viewer for the file in
     * the current language.
     */
    void nextStep(){

        EnrollmentFormStep5 newFragment = new EnrollmentFormStep5();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(getId(), newFragment).addToBackStack("Enrollment");

        // Commit the transaction
        transaction.commit();

        // The info request starts after the commit, so step 5 is already showing while it runs.
        parentActivity.showProgressBar(true);
        String subscriberID = MyUtils.getSubscriberId(parentActivity);

        Call call = parentActivity.apiClient.get_info_by_subscriberID(subscriberID);
        call.enqueue(new Callback<ArrayList<Enrollment_Info>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Info>> call, Response<ArrayList<Enrollment_Info>> response) {
                parentActivity.showProgressBar(false);
                // Only the first element of the response is used; an empty or missing body logs
                // "Null" and opens nothing.
                Enrollment_Info result = (response.body() != null && !response.body().isEmpty()) ? response.body().get(0) : null;

                if (result != null){
                    String bufstr="";
                    String lang = MyUtils.getLanguage(getContext());
                    // The language codes "eng", "chi" and "prc" pick the matching PDF URL; any
                    // other code leaves bufstr empty when it is passed to the viewer.
                    switch (lang) {
                        case "eng":
                            bufstr = result.getInfoImportPdfEng();
                            break;
                        case "chi":
                            bufstr = result.getInfoImportPdfChi();
                            break;
                        case "prc":
                            bufstr = result.getInfoImportPdfPrc();
                            break;
                    }
                    Intent exportPage = new Intent(parentActivity, GeneralPDFViewerActivity.class);
                    exportPage.putExtra("pdf_url", bufstr);
                    startActivity(exportPage);
                }else{
                    Log.d("MPF_INFO", "Null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Info>> call, Throwable t) {
                Log.d("MPF_INFO", "FAILED"+ t);
                parentActivity.showProgressBar(false);
            }
        });

    }
}
