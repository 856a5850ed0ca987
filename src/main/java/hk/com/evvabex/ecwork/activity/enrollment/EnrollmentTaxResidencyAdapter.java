/*
 * Binds each Enrollment_TaxResidency record to one list row that holds a jurisdiction spinner, a
 * TIN Yes/No radio group, a TIN field, and a no-TIN reason group of A, B or C, where B takes free
 * text. onBindViewHolder works in a fixed order: it detaches the previous handlers, fills the
 * views from the record, shows any validation errors, and then attaches new handlers. The radio
 * handlers write the flag, option, reason and, for C, the residency straight into the shared
 * record objects in dataList. Spinner picks and TIN or reason edits are reported to the host
 * listener by row position instead. Each handler, once its null guard passes, ends by calling
 * updatedRecord, and every check goes through the MyUtils validators.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;

/**
 * Rows are indexed by their position in dataList, and that index decides both the heading text and
 * the position value passed to the host callbacks.
 */
public  class EnrollmentTaxResidencyAdapter extends RecyclerView.Adapter<EnrollmentTaxResidencyAdapter.EnrollmentTaxResidencyViewHolder> {
    /**
     * Host callbacks for row edits, where position is the dataList index captured when the row was
     * bound. The bind code here calls onTaxResidencyChangeListener, onTinChangeListener,
     * onNoTinReasonChangeListener and updatedRecord.
     */
    public interface enrollmentTaxResidencyListener {
        /**
         * selectedItemPosition is an index into JurisdictionItems as the spinner shows it, not the
         * jurisdiction text.
         */
        public void onTaxResidencyChangeListener(int position, int selectedItemPosition);

        /**
         * Receives the untrimmed field text when the TIN field loses focus, whether or not the
         * text passed validation.
         */
        public void onTinChangeListener(int position, String tin);

        /**
         * Called at the same moment as onTinChangeListener, but for the reason B field; validation
         * trims the text, but the host gets it untrimmed.
         */
        public void onNoTinReasonChangeListener(int position, String noTinAvailableReason);

        public void onGrpOptionChangeListener(int position, int checkedId);

        public void onGrpReasonChangeListener(int position, int checkedId);

        /**
         * Fired after every handled change from any row, and after the per-field callback when
         * there is one.
         */
        public void updatedRecord();
    }
    /**
     * After the constructor runs, this is the caller's own list reference, so edits the radio
     * handlers make to its records are visible to anyone else holding that list.
     */
    public ArrayList<Enrollment_TaxResidency> dataList = new ArrayList<>();
    /**
     * Backs the spinner of every row; in onItemSelected, a spinner index is turned back into text
     * with JurisdictionItems.get.
     */
    private ArrayList<String> JurisdictionItems;
    /**
     * Also read by the view holder constructor, which as an inner class uses it for its label
     * lookups.
     */
    private Context context;
    /**
     * May be null; every handler returns without doing anything while either this or context is
     * null.
     */
    private enrollmentTaxResidencyListener listener;
    /**
     * Value shown in the spinner when a record's tax residency is empty; it is never written to
     * the record here.
     */
    private String defaultResidency;

    /**
     * Stores the references only; nothing is copied or checked, and the listener may be null until
     * setListener is called.
     */
    public EnrollmentTaxResidencyAdapter(ArrayList<Enrollment_TaxResidency> list, Context context, ArrayList<String> JurisdictionItems, enrollmentTaxResidencyListener listener, String defaultResidency) {
        this.dataList = list;
        this.context = context;
        this.JurisdictionItems = JurisdictionItems;
        this.listener = listener;
        this.defaultResidency = defaultResidency;
    }

    @NonNull
    @Override
    public EnrollmentTaxResidencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_enrollment_tax_residency, parent, false);
        // Text that is the same on every row is set once in the holder constructor; all per-row
        // state is set in onBindViewHolder.
        return new EnrollmentTaxResidencyViewHolder(view, JurisdictionItems);
    }

    @Override
    public void onBindViewHolder(@NonNull EnrollmentTaxResidencyViewHolder holder, int position) {
        // Old handlers are removed before the views are filled, so the setChecked calls below do
        // not fire radio handlers that still point at a previous record and position.
        holder.grpOption.setOnCheckedChangeListener(null);
        holder.grpReason.setOnCheckedChangeListener(null);
        holder.spinnerJurisdication.setOnItemSelectedListener(null);
        holder.textTIN.setOnFocusChangeListener(null);
        holder.textReasonB.setOnFocusChangeListener(null);
        // The handlers below capture this record object, and the radio handlers change it in
        // place.
        Enrollment_TaxResidency enrollmentTaxResidency = dataList.get(position);
        // Example: the row at position 1 gets the _2 heading, position 2 gets the _3 heading, and
        // positions 0, 3 and higher get the base heading.
        switch (position){
            case 1:
                holder.labelJurisdication.setText(MyUtils.getString(context,"mpf_tax_residency_jurisdiction_of_tax_residency_2", "", MyUtils.getLanguage(context)));
                break;
            case 2:
                holder.labelJurisdication.setText(MyUtils.getString(context,"mpf_tax_residency_jurisdiction_of_tax_residency_3", "", MyUtils.getLanguage(context)));
                break;
            default:
                holder.labelJurisdication.setText(MyUtils.getString(context,"mpf_tax_residency_jurisdiction_of_tax_residency", "", MyUtils.getLanguage(context)));
                break;
        }
        //set Residency Dropdown menu
        ArrayAdapter<String> oAdapterJurisdication = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, JurisdictionItems);
        // A new ArrayAdapter is built on every bind. The spinner is re-enabled first because
        // option C may have disabled it on this recycled view; the no-TIN switch below can disable
        // it again.
        holder.spinnerJurisdication.setEnabled(true);
        holder.spinnerJurisdication.setAdapter(oAdapterJurisdication);

        //get default Residency menu setting
        int iposition_JurisdicationSpinner = 0;
        // Example: for a record with an empty residency and defaultResidency at index 4, the
        // spinner shows item 4 while the record keeps "". ArrayAdapter.getPosition returns -1 when
        // the text is not in the list.
        if(enrollmentTaxResidency.getTaxResidency().equals("")){
            iposition_JurisdicationSpinner = oAdapterJurisdication.getPosition(defaultResidency);
        }else {
            iposition_JurisdicationSpinner = oAdapterJurisdication.getPosition(enrollmentTaxResidency.getTaxResidency());
        }
        holder.spinnerJurisdication.setSelection(iposition_JurisdicationSpinner);

        // set tax screen
        if(enrollmentTaxResidency.getTinAvailableFlag().equals("")){
            // A flag of "" means no answer yet: both buttons are cleared, the TIN field is
            // disabled and the reasons are hidden. A flag other than "", "Y" or "N" matches no
            // branch, so the recycled view keeps its earlier radio and visibility state.
            holder.btnYes.setChecked(false);
            holder.btnNo.setChecked(false);
            holder.textTIN.setEnabled(false);
            holder.grpReason.setVisibility(View.GONE);
        }else if(enrollmentTaxResidency.getTinAvailableFlag().equals("Y")) {
            holder.btnYes.setChecked(true);
            holder.btnNo.setChecked(false);
            holder.textTIN.setEnabled(true);
            holder.grpReason.setVisibility(View.GONE);
        }else if(enrollmentTaxResidency.getTinAvailableFlag().equals("N")) {
            // With N, the stored option decides the reason buttons. Only C disables the spinner,
            // because that option clears the residency, and only B enables the free-text reason.
            holder.btnYes.setChecked(false);
            holder.btnNo.setChecked(true);
            holder.textTIN.setEnabled(false);
            holder.grpReason.setVisibility(View.VISIBLE);
            switch (enrollmentTaxResidency.getNoTinAvailableOption()) {
                case "A":
                    holder.spinnerJurisdication.setEnabled(true);
                    holder.btnOptionA.setChecked(true);
                    holder.btnOptionB.setChecked(false);
                    holder.btnOptionC.setChecked(false);
                    holder.textReasonB.setEnabled(false);
                    break;
                case "B":
                    holder.spinnerJurisdication.setEnabled(true);
                    holder.btnOptionA.setChecked(false);
                    holder.btnOptionB.setChecked(true);
                    holder.btnOptionC.setChecked(false);
                    holder.textReasonB.setEnabled(true);
                    break;
                case "C":
                    holder.spinnerJurisdication.setEnabled(false);
                    holder.btnOptionA.setChecked(false);
                    holder.btnOptionB.setChecked(false);
                    holder.btnOptionC.setChecked(true);
                    holder.textReasonB.setEnabled(false);
                    break;
                // An empty or unknown option after No leaves no reason checked and keeps the
                // spinner usable.
                default:
                    holder.spinnerJurisdication.setEnabled(true);
                    holder.btnOptionA.setChecked(false);
                    holder.btnOptionB.setChecked(false);
                    holder.btnOptionC.setChecked(false);
                    holder.textReasonB.setEnabled(false);
                    break;
            }
        }
        // Text is always set after the states, so a recycled row never shows the previous record's
        // TIN or reason.
        holder.textTIN.setText(enrollmentTaxResidency.getTin());
        holder.textReasonB.setText(enrollmentTaxResidency.getNoTinAvailableReason());

        // i is the id of the newly checked button; Yes and No write the flag into the record first
        // and then mirror it on the views.
        holder.grpOption.setOnCheckedChangeListener((radioGroup, i) -> {
            if(context != null && listener != null) {
                switch (i) {
                    case R.id.btn_Yes:
                        enrollmentTaxResidency.setTinAvailableFlag("Y");
                        // Choosing Yes drops the no-TIN option and reason from the record but
                        // keeps the stored TIN.
                        enrollmentTaxResidency.setNoTinAvailableOption("");
                        enrollmentTaxResidency.setNoTinAvailableReason("");
                        holder.btnYes.setChecked(true);
                        holder.btnNo.setChecked(false);
                        holder.textTIN.setEnabled(true);
                        holder.spinnerJurisdication.setEnabled(true);
                        // Checked with option "" because Yes has just cleared the option; the
                        // error is placed on the spinner's selected row view.
                        if(!MyUtils.isValidTaxResidency(enrollmentTaxResidency.getTaxResidency(), "")){
                            ((TextView)holder.spinnerJurisdication.getSelectedView()).setError(MyUtils.getString(context,"invalid_input", "", MyUtils.getLanguage(context)));
                        }else {
                            ((TextView)holder.spinnerJurisdication.getSelectedView()).setError(null);
                        }

                        // The field text is what gets validated, since this handler does not copy
                        // the TIN into the record.
                        if (!MyUtils.isValidTin(holder.textTIN.getText().toString())) {
                            {
                                holder.textTIN.setError(MyUtils.getString(context,"invalid_input", "", MyUtils.getLanguage(context)));
                            }
                        }else {
                            holder.textTIN.setError(null);
                        }
                        holder.grpReason.setVisibility(View.GONE);
                        break;
                    case R.id.btn_No:
                        // No wipes the TIN, option and reason both in the record and on screen, so
                        // going from Yes to No and back to Yes starts with an empty TIN.
                        enrollmentTaxResidency.setTinAvailableFlag("N");
                        enrollmentTaxResidency.setTin("");
                        enrollmentTaxResidency.setNoTinAvailableOption("");
                        enrollmentTaxResidency.setNoTinAvailableReason("");

                        holder.textTIN.setText("");
                        holder.btnYes.setChecked(false);
                        holder.btnNo.setChecked(true);
                        holder.textTIN.setError(null);
                        holder.textTIN.setEnabled(false);
                        holder.grpReason.setVisibility(View.VISIBLE);
                        holder.spinnerJurisdication.setEnabled(true);

                        // All three reasons are unchecked, so the option stays "" until the user
                        // picks A, B or C.
                        holder.btnOptionA.setChecked(false);
                        holder.btnOptionB.setChecked(false);
                        holder.btnOptionC.setChecked(false);
                        holder.textReasonB.setText("");
                        holder.textReasonB.setEnabled(false);

                        break;
                }

                // Runs whichever id fired, and only after the record has been updated.
                listener.updatedRecord();

            }
        });

        // Each case acts only if its button is now checked, and its else branch only unchecks that
        // button. The option is stored before validation because isValidTaxResidency receives the
        // option that was just set.
        holder.grpReason.setOnCheckedChangeListener((radioGroup, i) -> {
            if (context != null && listener != null) {
                switch (i) {
                    case R.id.btn_OptionA:
                        if (holder.btnOptionA.isChecked()) {
                            // A takes no text, so any reason is cleared from both the record and
                            // the field.
                            enrollmentTaxResidency.setNoTinAvailableOption("A");
                            enrollmentTaxResidency.setNoTinAvailableReason("");
                            holder.btnOptionA.setChecked(true);
                            holder.btnOptionB.setChecked(false);
                            holder.btnOptionC.setChecked(false);
                            holder.textReasonB.setText("");
                            holder.textReasonB.setEnabled(false);
                            holder.textReasonB.setError(null);
                            holder.spinnerJurisdication.setEnabled(true);
                            // Example: if the current residency fails the check for A, the spinner
                            // row shows invalid_input and a dialog with the A message opens; its
                            // OK button only dismisses it.
                            if (!MyUtils.isValidTaxResidency(enrollmentTaxResidency.getTaxResidency(), enrollmentTaxResidency.getNoTinAvailableOption())) {
                                ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(MyUtils.getString(context, "invalid_input", "", MyUtils.getLanguage(context)));

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(MyUtils.getString(context,"mpf_tax_residency_invalid_tax_A", "", MyUtils.getLanguage(context)));
                                builder.setPositiveButton("OK", (dialog, id) -> {
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {
                                ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(null);
                            }
                        }else {
                            holder.btnOptionA.setChecked(false);
                        }
                        break;
                    case R.id.btn_OptionB:
                        if (holder.btnOptionB.isChecked()) {
                            // Unlike A and C, B keeps the existing reason in the record and the
                            // field, and enables typing into the field.
                            enrollmentTaxResidency.setNoTinAvailableOption("B");
                            holder.btnOptionA.setChecked(false);
                            holder.btnOptionB.setChecked(true);
                            holder.btnOptionC.setChecked(false);
                            holder.textReasonB.setEnabled(true);
                            holder.spinnerJurisdication.setEnabled(true);
                            // For B, both the spinner error and the dialog use the B message text
                            // instead of invalid_input.
                            if (!MyUtils.isValidTaxResidency(enrollmentTaxResidency.getTaxResidency(), enrollmentTaxResidency.getNoTinAvailableOption())) {
                                ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(MyUtils.getString(context, "mpf_tax_residency_invalid_tax_B", "", MyUtils.getLanguage(context)));

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(MyUtils.getString(context,"mpf_tax_residency_invalid_tax_B", "", MyUtils.getLanguage(context)));
                                builder.setPositiveButton("OK", (dialog, id) -> {
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(null);
                            }
                            // The trimmed field text is checked as soon as B is picked, not only
                            // when the field loses focus.
                            if (!MyUtils.isValidTaxReason(holder.textReasonB.getText().toString().trim())) {
                                holder.textReasonB.setError("Invalid Reason");
                            } else
                                holder.textReasonB.setError(null);
                        }else{
                            holder.btnOptionB.setChecked(false);
                            holder.textReasonB.setEnabled(false);
                        }
                        break;
                    case R.id.btn_OptionC:
                        if (holder.btnOptionC.isChecked()) {
                            // C clears the reason and the tax residency in the record, moves the
                            // spinner to item 0 and disables it, so no jurisdiction is kept with
                            // this option.
                            enrollmentTaxResidency.setNoTinAvailableOption("C");
                            enrollmentTaxResidency.setNoTinAvailableReason("");
                            enrollmentTaxResidency.setTaxResidency("");
                            holder.btnOptionA.setChecked(false);
                            holder.btnOptionB.setChecked(false);
                            holder.btnOptionC.setChecked(true);
                            holder.textReasonB.setText("");
                            holder.textReasonB.setEnabled(false);
                            holder.textReasonB.setError(null);
                            holder.spinnerJurisdication.setSelection(0);
                            holder.spinnerJurisdication.setEnabled(false);

                            // Unlike A and B, the C dialog is shown every time C is picked, with
                            // no validity check first.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(MyUtils.getString(context,"mpf_tax_residency_invalid_tax_C", "", MyUtils.getLanguage(context)));
                            builder.setPositiveButton("OK", (dialog, id) -> {
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }else{
                            holder.btnOptionC.setChecked(false);
                        }
                        break;
                }

                // Reached for any checked id once the guard passes, after the record edits above.
                listener.updatedRecord();
            }
        });


        // The initial error state comes from the record, not the field: a TIN error appears only
        // when the flag is Y, and otherwise any old error is cleared from the recycled view.
        if(enrollmentTaxResidency.getTinAvailableFlag().equals("Y")) {
            //tin available = yes
            if (!MyUtils.isValidTin(enrollmentTaxResidency.getTin())) {
                {
                    holder.textTIN.setError(MyUtils.getString(context, "invalid_input", "", MyUtils.getLanguage(context)));
                }
            } else {
                holder.textTIN.setError(null);
            }
        }else{
            holder.textTIN.setError(null);
        }

        //tin available = no, no tin reason == B
        if(enrollmentTaxResidency.getNoTinAvailableOption().equals("B")) {
            // Reason errors apply only when the stored option is B, and the reason is trimmed
            // before the check.
            if (!MyUtils.isValidTaxReason(enrollmentTaxResidency.getNoTinAvailableReason().trim())) {
                holder.textReasonB.setError(MyUtils.getString(context, "invalid_input", "", MyUtils.getLanguage(context)));
            } else
                holder.textReasonB.setError(null);
        }else{
            holder.textReasonB.setError(null);
        }


        // Attached after the views are filled. It checks the picked jurisdiction against the
        // record's current option, reports the index to the host, then calls updatedRecord; it
        // never writes the record's tax residency itself.
        holder.spinnerJurisdication.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long id) {

                if (context != null && listener != null) {
                    // Example: with option C stored and a jurisdiction that fails the check, the
                    // row gets invalid_input and the C dialog; with option "", only the error
                    // shows, because no case sets showDialog.
                    if (!MyUtils.isValidTaxResidency(JurisdictionItems.get(selectedItemPosition), enrollmentTaxResidency.getNoTinAvailableOption())) {
                        // Input is invalid, display an error message
                        ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(MyUtils.getString(context, "invalid_input", "", MyUtils.getLanguage(context)));

                        // Show the dialog based on the selected option
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The builder is always created, but the dialog is shown only when one of
                        // the option cases matched.
                        Boolean showDialog = false;

                        switch (enrollmentTaxResidency.getNoTinAvailableOption()) {
                            case "A":
                                builder.setMessage(MyUtils.getString(context, "mpf_tax_residency_invalid_tax_A", "", MyUtils.getLanguage(context)));
                                showDialog = true;
                                break;
                            case "B":
                                builder.setMessage(MyUtils.getString(context, "mpf_tax_residency_invalid_tax_B", "", MyUtils.getLanguage(context)));
                                showDialog = true;
                                break;
                            case "C":
                                builder.setMessage(MyUtils.getString(context, "mpf_tax_residency_invalid_tax_C", "", MyUtils.getLanguage(context)));
                                showDialog = true;
                                break;
                        }

                        builder.setPositiveButton("OK", (dialog, which) -> {});
                        AlertDialog dialog = builder.create();

                        if (showDialog) {
                            dialog.show();
                        }
                    } else {
                        ((TextView) holder.spinnerJurisdication.getSelectedView()).setError(null);
                    }

                    // position is the value passed to this bind call, captured by the anonymous
                    // class.
                    listener.onTaxResidencyChangeListener(position, selectedItemPosition);
                    listener.updatedRecord();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Acts only when focus is lost: it validates the field text and then hands it to the host;
        // this handler leaves the record's TIN unchanged.
        holder.textTIN.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && context != null && listener != null) {
                if (!MyUtils.isValidTin(holder.textTIN.getText().toString())) {
                    {
                        holder.textTIN.setError(MyUtils.getString(context, "invalid_input", "", MyUtils.getLanguage(context)));
                    }
                } else
                    holder.textTIN.setError(null);

                listener.onTinChangeListener(position, holder.textTIN.getText().toString());
                listener.updatedRecord();
            }
        });

        // Same pattern as the TIN field; the check uses the trimmed text, but the untrimmed text
        // goes to the host.
        holder.textReasonB.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && context != null && listener != null) {
                if (!MyUtils.isValidTaxReason(holder.textReasonB.getText().toString().trim())) {
                    holder.textReasonB.setError("Invalid Reason");
                } else
                    holder.textReasonB.setError(null);

                listener.onNoTinReasonChangeListener(position, holder.textReasonB.getText().toString());
                listener.updatedRecord();
            }
        });

    }

    /**
     * The handlers read this field when an event fires, so a new listener applies to rows that are
     * already bound without rebinding them.
     */
    public void setListener(enrollmentTaxResidencyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One row per record in whichever list dataList currently points to.
        return dataList.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's context for the labels.
     */
    class EnrollmentTaxResidencyViewHolder extends RecyclerView.ViewHolder {
        /**
         * textTIN and textReasonB are the editable fields, held as TextView.
         */
        TextView labelJurisdication, labelTIN, textTIN, textReasonB;
        Spinner spinnerJurisdication;
        RadioButton btnYes, btnNo, btnOptionA, btnOptionB, btnOptionC;
        RadioGroup grpOption, grpReason;
        ArrayList<String> listItem;


        /**
         * Looks up every control once and gives the labels that do not depend on row position
         * their text here; the jurisdiction heading and all state come from onBindViewHolder.
         */
        private EnrollmentTaxResidencyViewHolder(@NonNull View itemView, ArrayList<String> listItem) {
            super(itemView);
            labelJurisdication = (TextView) itemView.findViewById(R.id.textView_Jurisdication);
            spinnerJurisdication = (Spinner) itemView.findViewById(R.id.spinner_Jurisdication);

            labelTIN = (TextView) itemView.findViewById(R.id.textView_Tin);
            btnYes = (RadioButton) itemView.findViewById(R.id.btn_Yes);

            textTIN = (TextView) itemView.findViewById(R.id.editText_Tin);
            btnNo = (RadioButton) itemView.findViewById(R.id.btn_No);

            grpOption = itemView.findViewById(R.id.optionGroup);
            grpReason = itemView.findViewById(R.id.reasonGoup);

            btnOptionA = (RadioButton) itemView.findViewById(R.id.btn_OptionA);
            btnOptionB = (RadioButton) itemView.findViewById(R.id.btn_OptionB);
            textReasonB = (TextView) itemView.findViewById(R.id.editText_ReasonB);
            btnOptionC = (RadioButton) itemView.findViewById(R.id.btn_OptionC);

            labelTIN.setText(MyUtils.getString(context, "mpf_tax_residency_taxpaper_identification_number", "", MyUtils.getLanguage(context)));
            btnYes.setText(MyUtils.getString(context, "yes", "", MyUtils.getLanguage(context)));
            btnNo.setText(MyUtils.getString(context, "mpf_tax_residency_no_tin_available", "", MyUtils.getLanguage(context)));
            textTIN.setHint(MyUtils.getString(context, "mpf_tax_residency_input_tin", "", MyUtils.getLanguage(context)));
            btnOptionA.setText(MyUtils.getString(context, "mpf_tax_residency_reason_a", "", MyUtils.getLanguage(context)));
            btnOptionB.setText(MyUtils.getString(context, "mpf_tax_residency_reason_b", "", MyUtils.getLanguage(context)));
            btnOptionC.setText(MyUtils.getString(context, "mpf_tax_residency_reason_c", "", MyUtils.getLanguage(context)));

            // Keeps the same JurisdictionItems list that the adapter passes in.
            this.listItem = listItem;
        }
        /**
         * Picks the jurisdiction heading from p: 1 and 2 have their own keys, and any other value
         * uses the base key.
         */
        private void setLabel(int p) {
            switch (p) {
                case 1:
                    labelJurisdication.setText(MyUtils.getString(context, "mpf_tax_residency_jurisdiction_of_tax_residency2", "", MyUtils.getLanguage(context)));
                    break;
                case 2:
                    labelJurisdication.setText(MyUtils.getString(context, "mpf_tax_residency_jurisdiction_of_tax_residency3", "", MyUtils.getLanguage(context)));
                    break;
                default:
                    labelJurisdication.setText(MyUtils.getString(context, "mpf_tax_residency_jurisdiction_of_tax_residency", "", MyUtils.getLanguage(context)));
                    break;
            }

        }
    }
}
