/*
 * Drives the personal-information page of a multi-step enrollment. onCreateView binds every view,
 * sets localized labels through MyUtils.getString and fills the fields from the shared
 * parentActivity.form via restoreForm, and only after that attaches the listeners, so restoring
 * values fires none of them. Tapping next runs validateMandatoryFields and, only if that passes,
 * validateFields, then normalizes an HKID and calls saveForm, either directly or after a confirm
 * dialog. saveForm copies the fields into the shared form and posts them as text/plain multipart
 * parts; on a 2xx reply nextStep swaps in the tax residency fragment. Shared fields link the
 * pieces: myCalendar and datePickView carry a date from the click listener to the picker callback,
 * editTexts carries the mandatory set between the e-statement checkbox and validation, and
 * hasBackPressed carries a flag from nextStep to that checkbox listener.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Step 3 of the enrollment flow: personal information. It fills its fields from
 * parentActivity.form, validates them, writes them back into that same object, uploads the whole
 * form, and on a successful reply moves to the tax residency step.
 */
public class EnrollmentFormStep3 extends Fragment {

    /**
     * Host activity, cast from getActivity in onCreateView. It provides the shared form object,
     * apiClient, listJurisdiction, the progress bar and the step header, so this fragment only
     * works when attached to an EnrollmentFormActivity.
     */
    EnrollmentFormActivity parentActivity;
    /**
     * Assigned only in saveForm and read by nextStep. nextStep is reached only from saveForm's
     * upload callback, so the field is set by then; restoreForm uses a local variable of the same
     * name instead.
     */
    Enrollment_Form form;

    // UIs
    ScrollView scrollView;

    EditText editText_engSurName;
    EditText editText_engGivenName;
    EditText editText_engGivenName2;
    EditText editText_engGivenName3;
    EditText editText_chiSurName;
    EditText editText_chiGivenName;
    EditText editText_dob;

    RadioGroup radioGroup_idInput;
    RadioButton radio_hkid;
    RadioButton radio_passport;
    EditText editText_id;

    EditText editText_doe;

    EditText editText_room;
    EditText editText_floor;
    EditText editText_block;
    EditText editText_building;
    EditText editText_street;
    EditText editText_district;

    /**
     * Holds the HK, KL and NT buttons; radio_oversea is kept exclusive with them by the two
     * listeners set in onCreateView rather than by the group itself.
     */
    RadioGroup radioGroup_addressArea;
    RadioButton radio_HK;
    RadioButton radio_KL;
    RadioButton radio_NT;
    RadioButton radio_oversea;
    TextView personal_information_city;
    EditText editText_city;
    TextView personal_information_postal;
    EditText editText_postal;
    TextView personal_information_country;
    /**
     * Its adapter is parentActivity.listJurisdiction, so a position is an index into that list;
     * saveForm stores the selected item's text and restoreForm finds the position again with
     * indexOf on that text.
     */
    Spinner spinnerCountry;

    /**
     * Positions are 0 for "-", 1 for male and 2 for female; restoreForm and saveForm map 1 to "M"
     * and 2 to "F", and validateMandatoryFields treats position 0 as blank.
     */
    Spinner spinnerSex;
    /**
     * Spinner has no setError, so a blank sex selection is reported through this separate label,
     * which validateMandatoryFields shows or hides.
     */
    TextView textView_sexError;

    EditText editText_phoneNo;
    /**
     * Both prefix spinners use telPrefixes as their items in order, so a selected position equals
     * an index into telPrefixes.
     */
    Spinner spinnerMobilePre;
    EditText editText_residentialNo;
    Spinner spinnerResPre;
    EditText editText_email;
    /**
     * Statement shown under the email field, filled once in onCreateView in the current language.
     */
    private TextView belowEmailText;

    /**
     * Ticking this box makes the email mandatory by adding editText_email to editTexts and shows
     * required8; unticking removes it again.
     */
    CheckBox checkBox_e_service;
    /**
     * Read only by saveForm to set the personal data flag; no validation step checks it.
     */
    CheckBox checkBox_personal;

    Button reset;
    Button next;

    /**
     * All eight labels get the same "required" text; required8 belongs to the email and is the
     * only one whose visibility this class changes.
     */
    TextView required1;
    TextView required2;
    TextView required3;
    TextView required4;
    TextView required5;
    TextView required6;
    TextView required7;
    TextView required8;
    TextView personal_information_eng_name;
    TextView personal_information_name_desc;
    TextView personal_information_name_desc1;
    TextView personal_information_surname;
    TextView personal_information_surname1;
    TextView personal_information_given_name;
    TextView personal_information_given_name1;
    TextView personal_information_chi_name;
    TextView personal_information_dob;
    TextView personal_information_sex;
    TextView personal_information_id_or_passport_number;
    TextView personal_information_address;
    TextView personal_information_address_desc;
    TextView personal_information_address_room;
    TextView personal_information_address_floor;
    TextView personal_information_address_block;
    TextView personal_information_address_building;
    TextView personal_information_address_street;
    TextView personal_information_address_district;
    TextView personal_information_address_region;
    TextView personal_information_mobile_no;
    TextView personal_information_res_no;
    TextView personal_information_email;
    TextView personal_information_e_service;
    TextView personal_information_disclaimer;
    TextView personal_information_doe;

    /**
     * The date field whose click opened the picker; onDateSet writes the picked date into this
     * view.
     */
    View datePickView;
    /**
     * Shared by the date fields that open the spinner date picker; only editText_dob is given it.
     */
    View.OnClickListener dateOnClickListener;

    /**
     * Passed to MyUtils.isValidDateFormat in validateFields; it is the same pattern that sdf uses
     * for display.
     */
    final String DATE_FORMAT = "yyyy/MM/dd";
    final String DATE_FORMAT_FOR_BACKEND = "yyyy-MM-dd HH:mm:ss";

    /**
     * sdf turns dates into the on-screen text and parses it back, while sdf_backend reads and
     * writes the form's stored value; converting between them only changes the separators and adds
     * or drops the time part, which saveForm sets to 00:00:00.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    final SimpleDateFormat sdf_backend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Starts at the current time and keeps the last picked date, so each new picker opens on the
     * previous choice.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Filled from R.array.telPrefixes in onCreateView before the spinners and restoreForm use it,
     * because both prefix spinners and all prefix lookups index into this list.
     */
    ArrayList<String> telPrefixes = new ArrayList<>();

    /**
     * Set by restoreForm to the stored HKID when that value is restored into editText_id,
     * otherwise null.
     */
    String correctHKID;

    /**
     * Kept so a second tap while the picker is open does not build and show another dialog.
     */
    DatePickerDialog currentDatePickerDialog;
    /**
     * Each flag is set on the first focus change of its field and never cleared in this class, so
     * each placeholder prefill happens at most once per fragment instance.
     */
    boolean roomPressed = false;
    boolean floorPressed = false;
    boolean blockPressed = false;

    /**
     * The fields validateMandatoryFields requires to be non-empty. It is appended to on each
     * validation call and also holds editText_email while the e-statement box is ticked.
     */
    List<EditText> editTexts = new ArrayList<>();

    // Input for document generation
    public static final String INTENT_EXTRA_KEY_PDF_URL = "pdf_url";
    /**
     * Language code read in onCreateView and used for the text below the email field.
     */
    private String selectedLanguage;
    /**
     * Set by nextStep when the form leaves with e-statements on; the next checked change of
     * checkBox_e_service then skips the PDF download once, and that listener clears the flag after
     * every change.
     */
    boolean hasBackPressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enrollment_step3, container, false);

        // The cast fails with a ClassCastException if the fragment is hosted by any other
        // activity.
        parentActivity = (EnrollmentFormActivity) getActivity();
        String language = MyUtils.getLanguage(parentActivity);

        // Step header text comes from MyUtils.getString keyed by name and language; the step
        // counter shows 3 and the remarks area is cleared.
        parentActivity.setStepTitle(MyUtils.getString(parentActivity, "mpf_personal_information", "", language));
        parentActivity.setStepCount(3);
        parentActivity.setRemarks(null);

        // Must run before the prefix spinners get their adapters and before restoreForm, which
        // looks prefixes up by index in this list.
        telPrefixes.addAll(Arrays.asList(parentActivity.getResources().getStringArray(R.array.telPrefixes)));

        scrollView = (ScrollView) view.findViewById(R.id.scrollView_enrollmentFormStep3);

        spinnerSex = (Spinner) view.findViewById(R.id.spinner_sex_enrollmentFormStep3);
        // Index 0 is the "-" placeholder, which the validation treats as no choice; the other two
        // strings are localized.
        String[] items = {"-", MyUtils.getString(parentActivity, "gender_male", "", MyUtils.getLanguage(parentActivity)), MyUtils.getString(parentActivity, "gender_female", "", MyUtils.getLanguage(parentActivity))};
        spinnerSex.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, items));

        spinnerMobilePre = (Spinner) view.findViewById(R.id.spinner_mobile_enrollmentFormStep3);
        spinnerResPre = (Spinner) view.findViewById(R.id.spinner_residential_enrollmentFormStep3);
        // The mobile and residential spinners share the same prefix list, so one index works for
        // both.
        spinnerMobilePre.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, telPrefixes));
        spinnerResPre.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, telPrefixes));

        editText_engSurName = (EditText) view.findViewById(R.id.editText_engSurname_enrollmentFormStep3);
        editText_engGivenName = (EditText) view.findViewById(R.id.editText_engGivenName_enrollmentFormStep3);
        editText_engGivenName2 = (EditText) view.findViewById(R.id.editText_engGivenName2_enrollmentFormStep3);
        editText_engGivenName3 = (EditText) view.findViewById(R.id.editText_engGivenName3_enrollmentFormStep3);
        editText_chiSurName = (EditText) view.findViewById(R.id.editText_chiSurname_enrollmentFormStep3);
        editText_chiGivenName = (EditText) view.findViewById(R.id.editText_chiGivenName_enrollmentFormStep3);
        editText_dob = (EditText) view.findViewById(R.id.editText_dob_enrollmentFormStep3);

        radioGroup_idInput = (RadioGroup) view.findViewById(R.id.radioGroup_idInput_enrollmentFormStep3);
        radio_hkid = (RadioButton) view.findViewById(R.id.radioBox_id_enrollmentFormStep3);
        radio_passport = (RadioButton) view.findViewById(R.id.radioBox_passport_enrollmentFormStep3);
        editText_id = (EditText) view.findViewById(R.id.editText_id_enrollmentFormStep3);

        editText_doe = (EditText) view.findViewById(R.id.editText_doe_enrollmentFormStep3);

        editText_room = (EditText) view.findViewById(R.id.editText_addressRoom_enrollmentFormStep3);
        editText_floor = (EditText) view.findViewById(R.id.editText_addressFloor_enrollmentFormStep3);
        editText_block = (EditText) view.findViewById(R.id.editText_addressBlock_enrollmentFormStep3);
        editText_building = (EditText) view.findViewById(R.id.editText_addressBuilding_enrollmentFormStep3);
        editText_street = (EditText) view.findViewById(R.id.editText_addressStreet_enrollmentFormStep3);
        editText_district = (EditText) view.findViewById(R.id.editText_addressDistrict_enrollmentFormStep3);

        editText_phoneNo = (EditText) view.findViewById(R.id.editText_mobile_enrollmentFormStep3);
        editText_residentialNo = (EditText) view.findViewById(R.id.editText_residential_enrollmentFormStep3);
        editText_email = (EditText) view.findViewById(R.id.editText_email_enrollmentFormStep3);
        belowEmailText = view.findViewById(R.id.belowEmail_statement_label);
        selectedLanguage = MyUtils.getLanguage(parentActivity);
        belowEmailText.setText(MyUtils.getString(parentActivity, "belowEmail_statement", "", selectedLanguage));
        belowEmailText.setVisibility(View.VISIBLE);

        editText_city = (EditText) view.findViewById(R.id.editText_city_enrollmentFormStep3);
        editText_postal = (EditText) view.findViewById(R.id.editText_postal_enrollmentFormStep3);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinner_country_enrollmentFormStep3);
        // The country choices come from the host activity's jurisdiction list, which is also
        // searched by restoreForm.
        spinnerCountry.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, parentActivity.listJurisdiction));

        checkBox_e_service = (CheckBox) view.findViewById(R.id.checkBox_e_service_enrollmentFormStep3);
        checkBox_personal = (CheckBox) view.findViewById(R.id.checkBox_personal_infomation_enrollmentFormStep3);

        radioGroup_addressArea = (RadioGroup) view.findViewById(R.id.radioGroup_addressArea_enrollmentFormStep3);
        radio_HK = (RadioButton) view.findViewById(R.id.radioBox_addressAreaHK_enrollmentFormStep3);
        radio_KL = (RadioButton) view.findViewById(R.id.radioBox_addressAreaKLN_enrollmentFormStep3);
        radio_NT = (RadioButton) view.findViewById(R.id.radioBox_addressAreaNT_enrollmentFormStep3);
        radio_oversea = (RadioButton) view.findViewById(R.id.radioBox_addressAreaOversea_enrollmentFormStep3);

        textView_sexError = (TextView) view.findViewById(R.id.textView_sexError_enrollmentFormStep3);

        reset = (Button) view.findViewById(R.id.button_reset_enrollmentFormStep3);
        next = (Button) view.findViewById(R.id.button_next_enrollmentFormStep3);
        // Button and label texts are looked up by key and language through MyUtils.getString
        // rather than Android string resources.
        next.setText(MyUtils.getString(parentActivity, "next", "", MyUtils.getLanguage(parentActivity)));
        reset.setText(MyUtils.getString(parentActivity, "mpf_personal_information_reset_all", "", MyUtils.getLanguage(parentActivity)));

        required1 = (TextView) view.findViewById(R.id.required1_enrollmentFormStep3);
        required2 = (TextView) view.findViewById(R.id.required2_enrollmentFormStep3);
        required3 = (TextView) view.findViewById(R.id.required3_enrollmentFormStep3);
        required4 = (TextView) view.findViewById(R.id.required4_enrollmentFormStep3);
        required5 = (TextView) view.findViewById(R.id.required5_enrollmentFormStep3);
        required6 = (TextView) view.findViewById(R.id.required6_enrollmentFormStep3);
        required7 = (TextView) view.findViewById(R.id.required7_enrollmentFormStep3);
        required8 = (TextView) view.findViewById(R.id.required8_enrollmentFormStep3);
        personal_information_eng_name = (TextView) view.findViewById(R.id.personal_information_eng_name_enrollmentFormStep3);
        personal_information_name_desc = (TextView) view.findViewById(R.id.personal_information_name_desc_enrollmentFormStep3);
        personal_information_name_desc1 = (TextView) view.findViewById(R.id.personal_information_name_desc1_enrollmentFormStep3);
        personal_information_surname = (TextView) view.findViewById(R.id.personal_information_surname_enrollmentFormStep3);
        personal_information_surname1 = (TextView) view.findViewById(R.id.personal_information_surname1_enrollmentFormStep3);
        personal_information_given_name = (TextView) view.findViewById(R.id.personal_information_given_name_enrollmentFormStep3);
        personal_information_given_name1 = (TextView) view.findViewById(R.id.personal_information_given_name1_enrollmentFormStep3);
        personal_information_chi_name = (TextView) view.findViewById(R.id.personal_information_chi_name_enrollmentFormStep3);
        personal_information_dob = (TextView) view.findViewById(R.id.personal_information_dob_enrollmentFormStep3);
        personal_information_sex = (TextView) view.findViewById(R.id.personal_information_sex_enrollmentFormStep3);
        personal_information_id_or_passport_number = (TextView) view.findViewById(R.id.personal_information_id_or_passport_number_enrollmentFormStep3);
        personal_information_address = (TextView) view.findViewById(R.id.personal_information_address_enrollmentFormStep3);
        personal_information_address_desc = (TextView) view.findViewById(R.id.personal_information_address_desc_enrollmentFormStep3);
        personal_information_address_room = (TextView) view.findViewById(R.id.personal_information_address_room_enrollmentFormStep3);
        personal_information_address_floor = (TextView) view.findViewById(R.id.personal_information_address_floor_enrollmentFormStep3);
        personal_information_address_block = (TextView) view.findViewById(R.id.personal_information_address_block_enrollmentFormStep3);
        personal_information_address_building = (TextView) view.findViewById(R.id.personal_information_address_building_enrollmentFormStep3);
        personal_information_address_street = (TextView) view.findViewById(R.id.personal_information_address_street_enrollmentFormStep3);
        personal_information_address_district = (TextView) view.findViewById(R.id.personal_information_address_district_enrollmentFormStep3);
        personal_information_address_region = (TextView) view.findViewById(R.id.mpf_personal_information_address_region_enrollmentFormStep3);
        personal_information_mobile_no = (TextView) view.findViewById(R.id.mpf_personal_information_mobile_no_enrollmentFormStep3);
        personal_information_res_no = (TextView) view.findViewById(R.id.personal_information_res_no_enrollmentFormStep3);
        personal_information_email = (TextView) view.findViewById(R.id.personal_information_email_enrollmentFormStep3);
        personal_information_e_service = (TextView) view.findViewById(R.id.e_service_title_enrollmentFormStep3);
        personal_information_disclaimer = (TextView) view.findViewById(R.id.personal_information_disclaimer_enrollmentFormStep3);
        personal_information_doe = (TextView) view.findViewById(R.id.personal_information_doe_enrollmentFormStep3);
        personal_information_city = (TextView) view.findViewById(R.id.personal_information_city_enrollmentFormStep3);
        personal_information_postal = (TextView) view.findViewById(R.id.personal_information_postal_enrollmentFormStep3);
        personal_information_country = (TextView) view.findViewById(R.id.personal_information_country_enrollmentFormStep3);

        // Every required marker shows the same localized text; which ones are visible is decided
        // by the layout, except required8.
        required1.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required2.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required3.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required4.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required5.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required6.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required7.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        required8.setText(MyUtils.getString(parentActivity, "mpf_required_item", "", MyUtils.getLanguage(parentActivity)));
        personal_information_eng_name.setText(MyUtils.getString(parentActivity, "mpf_personal_information_eng_name", "", MyUtils.getLanguage(parentActivity)));
        personal_information_name_desc.setText(MyUtils.getString(parentActivity, "mpf_personal_information_name_desc", "", MyUtils.getLanguage(parentActivity)));
        personal_information_name_desc1.setText(MyUtils.getString(parentActivity, "mpf_personal_information_name_desc", "", MyUtils.getLanguage(parentActivity)));
        personal_information_surname.setText(MyUtils.getString(parentActivity, "mpf_personal_information_surname", "", MyUtils.getLanguage(parentActivity)));
        personal_information_surname1.setText(MyUtils.getString(parentActivity, "mpf_personal_information_surname", "", MyUtils.getLanguage(parentActivity)));
        personal_information_given_name.setText(MyUtils.getString(parentActivity, "mpf_personal_information_given_name", "", MyUtils.getLanguage(parentActivity)));
        personal_information_given_name1.setText(MyUtils.getString(parentActivity, "mpf_personal_information_given_name", "", MyUtils.getLanguage(parentActivity)));
        personal_information_chi_name.setText(MyUtils.getString(parentActivity, "mpf_personal_information_chi_name", "", MyUtils.getLanguage(parentActivity)));
        personal_information_dob.setText(MyUtils.getString(parentActivity, "mpf_personal_information_dob", "", MyUtils.getLanguage(parentActivity)));
        personal_information_sex.setText(MyUtils.getString(parentActivity, "mpf_personal_information_sex", "", MyUtils.getLanguage(parentActivity)));
        personal_information_id_or_passport_number.setText(MyUtils.getString(parentActivity, "mpf_personal_information_id_or_passport_number", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_desc.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_desc", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_room.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_room", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_floor.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_floor", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_block.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_block", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_building.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_building", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_street.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_street", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_district.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_district", "", MyUtils.getLanguage(parentActivity)));
        personal_information_address_region.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_region", "", MyUtils.getLanguage(parentActivity)));
        radio_HK.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_region_hk", "", MyUtils.getLanguage(parentActivity)));
        radio_KL.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_region_kln", "", MyUtils.getLanguage(parentActivity)));
        radio_NT.setText(MyUtils.getString(parentActivity, "mpf_personal_information_address_region_nt", "", MyUtils.getLanguage(parentActivity)));
        radio_oversea.setText(MyUtils.getString(parentActivity, "mpf_personal_information_oversea", "", MyUtils.getLanguage(parentActivity)));
        personal_information_city.setText(MyUtils.getString(parentActivity, "mpf_personal_information_city", "", MyUtils.getLanguage(parentActivity)));
        personal_information_postal.setText(MyUtils.getString(parentActivity, "mpf_personal_information_postal", "", MyUtils.getLanguage(parentActivity)));
        personal_information_country.setText(MyUtils.getString(parentActivity, "mpf_personal_information_country", "", MyUtils.getLanguage(parentActivity)));
        personal_information_mobile_no.setText(MyUtils.getString(parentActivity, "mpf_personal_information_mobile_no", "", MyUtils.getLanguage(parentActivity)));
        personal_information_res_no.setText(MyUtils.getString(parentActivity, "mpf_personal_information_res_no", "", MyUtils.getLanguage(parentActivity)));
        personal_information_email.setText(MyUtils.getString(parentActivity, "mpf_personal_information_email", "", MyUtils.getLanguage(parentActivity)));

        personal_information_e_service.setText(MyUtils.getString(parentActivity, "eStatementTitle", "", MyUtils.getLanguage(parentActivity)));
        personal_information_disclaimer.setText(MyUtils.getString(parentActivity, "mpf_personal_information_disclaimer", "", MyUtils.getLanguage(parentActivity)));

        checkBox_personal.setText(MyUtils.getString(parentActivity, "mpf_personal_information_tick_box", "", MyUtils.getLanguage(parentActivity)));
        checkBox_e_service.setText(MyUtils.getString(parentActivity,  "eStatementDescription", "", MyUtils.getLanguage(parentActivity)));

        radio_hkid.setText(MyUtils.getString(parentActivity, "mpf_personal_information_id", "", MyUtils.getLanguage(parentActivity)));
        radio_passport.setText(MyUtils.getString(parentActivity, "mpf_personal_information_passport", "", MyUtils.getLanguage(parentActivity)));
        personal_information_doe.setText(MyUtils.getString(parentActivity, "mpf_personal_information_doe", "", MyUtils.getLanguage(parentActivity)));

        // Runs before the input filters and listeners are attached, so restored values are shown
        // as stored (no AllCaps) and trigger none of the listeners; this is why restoreForm sets
        // the overseas fields and the email rule itself.
        restoreForm();

        // Force input to uppercase
        editTextForceInputUpperCase(editText_engSurName, editText_engGivenName, editText_engGivenName2, editText_engGivenName3,
                editText_id, editText_room, editText_floor, editText_block, editText_building, editText_street, editText_district,
                editText_city, editText_postal);

        // Removing the key listener stops keyboard input on the two date fields; the birth date
        // can only change through the picker, and the employment date only shows what restoreForm
        // filled in.
        editText_dob.setKeyListener(null);
        editText_doe.setKeyListener(null);

        // On focus change, an HKID typed without brackets gets its last character wrapped in
        // brackets.
        editText_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Trimmed and upper-cased before matching, since the pattern only accepts capital
                // letters.
                String id = editText_id.getText().toString().trim().toUpperCase();
                boolean matches = radio_hkid.isChecked();

                boolean formatMatch1 = id.matches("^[A-Z]{1,2}[\\d]{6}[\\S]$");

                // Only on losing focus with the HKID option chosen; for example A1234567 matches
                // one letter, six digits and one check character and becomes A123456(7). Text that
                // already has brackets no longer matches, so it is left alone.
                if (!hasFocus && radio_hkid.isChecked() && id.matches("^[A-Z]{1,2}[\\d]{6}[\\S]$")) {
                    // input checkdigit without bracket
                    id = String.format("%s(%s)", id.substring(0, id.length() - 1), id.substring(id.length() - 1));

                    editText_id.setText(id);
                }
            }
        });

        // Ticking overseas enables and shows city, postal and country; unticking disables, hides
        // and clears them, so saveForm never sends stale overseas values.
        radio_oversea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editText_city.setEnabled(isChecked);
                editText_postal.setEnabled(isChecked);
                spinnerCountry.setEnabled(isChecked);
                showOverseaInput(isChecked);

                // Choosing overseas clears any region choice; the group listener then sees no
                // checked button and sets radio_oversea checked again, which is a no-op.
                if (isChecked) {
                    editText_city.setTextColor(Color.parseColor("#4a4a4a"));
                    editText_postal.setTextColor(Color.parseColor("#4a4a4a"));
                    radioGroup_addressArea.clearCheck();
                } else {
                    // Country goes back to position 0 of listJurisdiction when overseas is
                    // unticked.
                    editText_city.setText("");
                    editText_postal.setText("");
                    spinnerCountry.setSelection(0);
                }
            }
        });

        // Picking a region unticks overseas; when the group ends with nothing checked, overseas
        // becomes ticked, so exactly one of the four area choices is on after a change here.
        radioGroup_addressArea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioGroup_addressArea.getCheckedRadioButtonId() != -1) {
                    radio_oversea.setChecked(false);
                } else {
                    radio_oversea.setChecked(true);
                }
            }
        });

        // A tap on city or postal switches to overseas, which enables and shows those fields.
        editText_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_oversea.setChecked(true);
            }
        });

        editText_postal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_oversea.setChecked(true);
            }
        });

        // Assigned here but declared further down; the click listener only reads it when the
        // picker is built, so it is set by then.
        datePickerDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Stores the pick in myCalendar so the next picker opens on it; monthOfYear is
                // passed straight to Calendar.MONTH.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Writes the picked date, formatted by sdf, into whichever date field was tapped
                // last.
                updateLabel((TextView)datePickView);
            }
        };

        // Opens the spinner date picker for the tapped field, starting from myCalendar, with the
        // day spinner and title shown.
        dateOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered before the dialog opens so onDateSet knows which field to fill.
                datePickView = v;

                // Builds a new dialog only when none exists or the previous one is closed, so
                // quick double taps open one picker.
                if (currentDatePickerDialog == null || !currentDatePickerDialog.isShowing()) {
                    // The default date is myCalendar's current value: the current day at first,
                    // then the last picked date.
                    int year = myCalendar.get(Calendar.YEAR);
                    int month = myCalendar.get(Calendar.MONTH);
                    int day = myCalendar.get(Calendar.DAY_OF_MONTH);

                    currentDatePickerDialog = new SpinnerDatePickerDialogBuilder()
                            .context(getActivity())
                            .callback(datePickerDateSetListener)
                            .showTitle(true)
                            .showDaySpinner(true)
                            .defaultDate(year, month, day)
                            .build();

                    currentDatePickerDialog.show();
                }
            }
        };

        // Only the birth date field opens the picker.
        editText_dob.setOnClickListener(dateOnClickListener);

        // On the first focus change, an empty room field is prefilled with a "Flat." prefix for
        // the user to complete.
        editText_room.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!roomPressed) {
                    if (editText_room.getText().length() == 0) {
                        // The AllCaps filter is already attached, so the text appears as "FLAT.".
                        editText_room.setText("Flat.");
                    }
                }
                // Set whether or not text was inserted, so clearing the field later does not bring
                // the prefix back.
                roomPressed = true;
            }
        });

        editText_floor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!floorPressed) {
                    if (editText_floor.getText().length() == 0) {
                        // Same one-time prefill as for the room; "/F" has no letters to upper-case
                        // besides F.
                        editText_floor.setText("/F");
                    }
                }
                floorPressed = true;
            }
        });

        editText_block.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!blockPressed) {
                    if (editText_block.getText().length() == 0) {
                        // Shown as "BLK." because of the AllCaps filter added earlier.
                        editText_block.setText("Blk.");
                    }
                }
                blockPressed = true;
            }
        });

        // Ticking makes the email mandatory and, unless hasBackPressed is set, downloads the
        // e-statement terms and opens them as a PDF; unticking drops the email rule.
        checkBox_e_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    required8.setVisibility(View.VISIBLE);
                    // Adds the email to the mandatory set; the uncheck branch removes one
                    // occurrence of it.
                    editTexts.add(editText_email);

                    // Skips the download once after returning from the next step with e-statements
                    // on.
                    if (!hasBackPressed) {
                        parentActivity.showProgressBar(true);
                        String subscriberID = MyUtils.getSubscriberId(parentActivity);
                        // Looks up enrollment info for the signed-in subscriber; the progress bar
                        // stays up until either callback runs.
                        parentActivity.apiClient.get_info_by_subscriberID(subscriberID).enqueue(new Callback<ArrayList<Enrollment_Info>>() {
                            @Override
                            public void onResponse(Call<ArrayList<Enrollment_Info>> call, Response<ArrayList<Enrollment_Info>> response) {
                                parentActivity.showProgressBar(false);
                                ArrayList<Enrollment_Info> infoList = response.body();
                                // Only the first entry of the list is used; a null body or an
                                // empty list counts as no info.
                                Enrollment_Info info = (infoList != null && !infoList.isEmpty()) ? infoList.get(0) : null;

                                if (info != null) {
                                    String url = "";
                                    String language = MyUtils.getLanguage(getContext());

                                    // Chooses the PDF URL by language code "chi", "eng" or "prc";
                                    // any other code leaves url as the empty string.
                                    switch (language) {
                                        case "chi": url = info.geteStatementChi(); break;
                                        case "eng": url = info.geteStatementEng(); break;
                                        case "prc": url = info.geteStatementPrc(); break;
                                    }

                                    // The URL goes to GeneralPDFViewerActivity under
                                    // INTENT_EXTRA_KEY_PDF_URL.
                                    Intent intent = new Intent(parentActivity,
                                            GeneralPDFViewerActivity.class);
                                    intent.putExtra(INTENT_EXTRA_KEY_PDF_URL, url);
                                    startActivity(intent);

                                } else {
                                    // With no info the box stays ticked and nothing is shown; only
                                    // a debug log is written.
                                    Log.d("MPF_INFO", "Null");
                                }
                            }

                            @Override
                            public void onFailure(Call<ArrayList<Enrollment_Info>> call, Throwable t) {
                                // On a network failure the box also stays ticked; only the log and
                                // the progress bar change.
                                Log.d("MPF_INFO", "FAILED" + t);
                                parentActivity.showProgressBar(false);
                            }
                        });
                    }
                } else {
                    // The guard keeps remove from running when the email was never added.
                    if (editTexts.contains(editText_email)) editTexts.remove(editText_email);
                    required8.setVisibility(View.INVISIBLE);
                }
                // Cleared after every change, ticked or not, so the skip applies to at most one
                // change.
                hasBackPressed = false;
            }
        });

        // Adds the underline flag to the button's paint while keeping its other paint flags.
        reset.setPaintFlags(reset.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button clears the form.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(MyUtils.getString(parentActivity, "mpf_investment_choice_reset_alert", "", MyUtils.getLanguage(parentActivity)));
                builder.setPositiveButton(MyUtils.getString(parentActivity, "reset", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // resetForm changes only the screen; parentActivity.form keeps its values
                        // until the next successful save.
                        resetForm();
                    }
                });
                // The neutral button has no action of its own; the dialog just closes.
                builder.setNeutralButton(MyUtils.getString(parentActivity, "cancel", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Runs both validators, resolves the ID type, and saves either at once or after
        // confirmation of an HKID that fails the check.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so format errors show only once every mandatory field is
                // filled.
                if (validateMandatoryFields() && validateFields()) {
                    boolean save = false;

                    // Branches on which ID option is chosen; none chosen falls to the default
                    // branch.
                    switch (radioGroup_idInput.getCheckedRadioButtonId()) {
                        case R.id.radioBox_id_enrollmentFormStep3:
                            // Not upper-cased here because the AllCaps filter already keeps this
                            // field upper case.
                            String newID = editText_id.getText().toString().trim();

                            // The three patterns spot an HKID typed with no brackets, with only
                            // "(" or with only ")"; a fully bracketed value matches none and is
                            // left as it is.
                            boolean formatMatch1 = newID.matches("^[A-Z]{1,2}[\\d]{6}[\\S]$");
                            boolean formatMatch2 = newID.matches("^[A-Z]{1,2}[\\d]{6}(\\([\\S]|[\\S])$");
                            boolean formatMatch3 = newID.matches("^[A-Z]{1,2}[\\d]{6}([\\S]\\)|[\\S])$");

                            // Without brackets: A1234567 keeps its first seven characters and
                            // wraps the last, giving A123456(7).
                            if (formatMatch1) {
                                // input checkdigit without bracket
                                newID = String.format("%s(%s)", newID.substring(0, newID.length() - 1), newID.substring(newID.length() - 1));
                                editText_id.setText(newID);
                            }
                            else if (formatMatch2) {
                                // input checkdigit with ( only
                                newID = String.format("%s(%s)", newID.substring(0, newID.length() - 2), newID.substring(newID.length() - 1));
                                // With only "(": A123456(7 drops the last two characters to get
                                // A123456 and wraps the final 7, giving A123456(7).
                                editText_id.setText(newID);
                            }
                            else if (formatMatch3) {
                                // input checkdigit with ) only
                                newID = String.format("%s(%s)", newID.substring(0, newID.length() - 2), newID.substring(newID.length() - 2, newID.length() - 1));
                                // With only ")": A1234567) keeps A123456 and wraps the character
                                // before the ")", giving A123456(7).
                                editText_id.setText(newID);
                            }

                            // The normalized ID goes to MyUtils.isValidHKID; a pass saves straight
                            // away.
                            boolean validHKID = MyUtils.isValidHKID(newID);
                            if (validHKID) {
                                save = true;
                            } else {
                                // The message shows the normalized ID so the user can confirm it
                                // before saving.
                                String message = MyUtils.getString(parentActivity, "mpf_confirm_hkid_is_correct", "", MyUtils.getLanguage(parentActivity)) + " " + newID;
                                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                                builder.setMessage(message);

                                builder.setPositiveButton(MyUtils.getString(parentActivity, "confirm1", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Confirming saves from the dialog; save stays false on
                                        // this path, so saveForm is not called a second time
                                        // below.
                                        saveForm();
                                    }
                                });
                                builder.setNeutralButton(MyUtils.getString(parentActivity, "cancel", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }

                            break;
                        // Passport numbers get no format check beyond the mandatory non-empty
                        // rule.
                        case R.id.radioBox_passport_enrollmentFormStep3:
                            save = true;
                            break;
                        // Neither option chosen: both radio buttons get the "either one" error and
                        // nothing is saved.
                        default:
                            radio_hkid.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_either_one", "", MyUtils.getLanguage(parentActivity)));
                            radio_passport.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_either_one", "", MyUtils.getLanguage(parentActivity)));

                            // Scrolls to the ID choice using its offset inside the scroll view.
                            scrollView.smoothScrollTo(0, offsetInScrollView(radioGroup_idInput));
                            break;
                    }

                    // Reached with save true for a passport or an HKID that passed the check.
                    if (save)
                        saveForm();

                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    DatePickerDialog.OnDateSetListener datePickerDateSetListener;

    /**
     * Formats myCalendar with sdf; the parameter is typed TextView so any date field view can be
     * passed.
     */
    void updateLabel(TextView editText) {
        editText.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overseas rows take no space in the layout.
     */
    void showOverseaInput(boolean show) {
        if (show) {
            editText_city.setVisibility(View.VISIBLE);
            personal_information_city.setVisibility(View.VISIBLE);
            editText_postal.setVisibility(View.VISIBLE);
            personal_information_postal.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.VISIBLE);
            personal_information_country.setVisibility(View.VISIBLE);
        } else {
            editText_city.setVisibility(View.GONE);
            personal_information_city.setVisibility(View.GONE);
            editText_postal.setVisibility(View.GONE);
            personal_information_postal.setVisibility(View.GONE);
            spinnerCountry.setVisibility(View.GONE);
            personal_information_country.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the tax residency step. It reads the form field, so it must only run after saveForm
     * has assigned it.
     */
    void nextStep() {
        // The flag string was just written by saveForm as "true" or "false".
        if (form.getEStatementFlag().equals("true"))
        {
            hasBackPressed = true;
        } else {
            hasBackPressed = false;

        }
        // Replaces this fragment in the same container and adds the swap to the back stack under
        // "Enrollment", so Back returns to this step.
        EnrollmentFormStep4_TaxResidency fragment = new EnrollmentFormStep4_TaxResidency();
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack("Enrollment").commit();

    }

    /**
     * Copies every stored value onto the screen. It calls trim on each getter result, so it needs
     * the form's string fields to be non-null.
     */
    void restoreForm() {
        // A local that shadows the field; restoring does not set the field used by nextStep.
        Enrollment_Form form = parentActivity.form;
        Log.d("restoreForm", "restoreForm: " + form);

        // Restore from form
        editText_engSurName.setText(form.getSurnameEng().trim());
        editText_engGivenName.setText(form.getGivennameEng().trim());
        editText_engGivenName2.setText(form.getGivennameEng2().trim());
        editText_engGivenName3.setText(form.getGivennameEng3().trim());
        editText_chiSurName.setText(form.getSurnameChi().trim());
        editText_chiGivenName.setText(form.getGivennameChi().trim());

        // Converts the stored birth date from the backend pattern to the display pattern; a value
        // that does not parse, such as an empty string, leaves the field blank.
        String dateBirth = form.getDateBirth().trim();
        try {
             Date date = sdf_backend.parse(dateBirth);
             String str = sdf.format(date);

            editText_dob.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
            editText_dob.setText("");
        }

        // Matches the stored code case-insensitively; anything other than M or F selects the "-"
        // placeholder.
        switch (form.getSex().trim().toUpperCase()) {
            case "M":
                spinnerSex.setSelection(1);
                break;
            case "F":
                spinnerSex.setSelection(2);
                break;
            default:
                spinnerSex.setSelection(0);
                break;
        }

        // ID type "1" means HKID and "2" passport; any other value leaves both options unticked.
        radio_hkid.setChecked(form.getIdType().equals("1"));
        radio_passport.setChecked(form.getIdType().equals("2"));

        // The number is copied to the screen only for an HKID in bracketed or unbracketed shape; a
        // passport number is not copied into editText_id.
        String idNo = form.getIdNo().trim().toUpperCase();
        if (radio_hkid.isChecked() && idNo.matches("^[A-Z]{1,2}[\\d]{6}(\\([\\S]\\)|[\\S])$")) {
            editText_id.setText(idNo);
            correctHKID = idNo;
        } else {
            correctHKID = null;
        }

        // Same backend-to-display conversion as the birth date; the result is only shown, since
        // saveForm keeps the stored value.
        String dateEmploy = form.getDateEmploy().trim();
        try {
            Date date = sdf_backend.parse(dateEmploy);
            String str = sdf.format(date);

            editText_doe.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
            editText_doe.setText("");
        }

        // Address parts are restored before the focus listeners exist, so non-empty values block
        // the "Flat.", "/F" and "Blk." prefills.
        editText_room.setText(form.getRoomFlat().trim());
        editText_floor.setText(form.getFloor().trim());
        editText_block.setText(form.getBlock().trim());
        editText_building.setText(form.getBuilding().trim());
        editText_street.setText(form.getStreet().trim());
        editText_district.setText(form.getDistrict().trim());
        // Area codes "1" to "4" map to HK, KL, NT and overseas.
        radio_HK.setChecked(form.getArea().equals("1"));
        radio_KL.setChecked(form.getArea().equals("2"));
        radio_NT.setChecked(form.getArea().equals("3"));
        radio_oversea.setChecked(form.getArea().equals("4"));
        editText_city.setText(form.getCity().trim());
        editText_postal.setText(form.getPostal().trim());

        // Looks up the stored country text in listJurisdiction to find the spinner position.
        int position = parentActivity.listJurisdiction.indexOf(form.getCountry().trim());

        spinnerCountry.setSelection(position);
        // The overseas listener is not attached yet, so the enabled and visible states that follow
        // from the overseas choice are set here by hand.
        editText_city.setEnabled(radio_oversea.isChecked());
        editText_postal.setEnabled(radio_oversea.isChecked());
        spinnerCountry.setEnabled(radio_oversea.isChecked());
        showOverseaInput(radio_oversea.isChecked());

        // The stored number is prefix, a space, then the digits; for example "+852 91234567"
        // splits at index 4 into prefix "+852" and number "91234567".
        String mobile = form.getMobileNo().trim();
        int position11 = mobile.indexOf(" ");
        if (position11 >= 0) {
            editText_phoneNo.setText(mobile.substring(position11).trim());
            spinnerMobilePre.setSelection(telPrefixes.indexOf(mobile.substring(0, position11)));
        } else {
            editText_phoneNo.setText(mobile);
            // A number with no space is shown whole and the prefix defaults to "+852".
            spinnerMobilePre.setSelection(telPrefixes.indexOf("+852"));
        }

        // Same split for the residential number; an empty stored value has no space, so it shows
        // blank with the "+852" prefix.
        String tel = form.getTelNo().trim();
        int position12 = tel.indexOf(" ");
        if (position12 >= 0) {
            editText_residentialNo.setText(tel.substring(position12).trim());
            spinnerResPre.setSelection(telPrefixes.indexOf(tel.substring(0, position12)));
        } else {
            editText_residentialNo.setText(tel);
            spinnerResPre.setSelection(telPrefixes.indexOf("+852"));
        }

        editText_email.setText(form.getEmail().trim());
        // The checkbox listener is not attached yet, so ticking here neither downloads the PDF nor
        // adds the email rule; the next block adds the rule by hand.
        checkBox_e_service.setChecked(form.getEStatementFlag().equals("true"));

        // Makes the email mandatory and shows its marker when the stored flag is "true".
        if (form.getEStatementFlag().equals("true")) {
            required8.setVisibility(View.VISIBLE);
            editTexts.add(editText_email);
        }
    }

    /**
     * Clears the screen only. By this point the listeners are attached, so the steps below also
     * fire them.
     */
    void resetForm() {
        // Clear all inputs
        editText_engSurName.setText("");
        editText_engGivenName.setText("");
        editText_engGivenName2.setText("");
        editText_engGivenName3.setText("");
        editText_chiSurName.setText("");
        editText_chiGivenName.setText("");

        editText_dob.setText("");
        // Position 0 is the "-" placeholder, which validation reports as blank.
        spinnerSex.setSelection(0);
        radio_hkid.setChecked(false);
        radio_passport.setChecked(false);
        editText_id.setText("");

        editText_room.setText("");
        editText_floor.setText("");
        editText_block.setText("");
        editText_building.setText("");
        editText_street.setText("");
        editText_district.setText("");
        radio_HK.setChecked(false);
        radio_KL.setChecked(false);
        radio_NT.setChecked(false);
        // Unticking overseas fires its listener, which clears city, postal and country and hides
        // them as well.
        radio_oversea.setChecked(false);
        editText_city.setText("");
        editText_postal.setText("");
        spinnerCountry.setSelection(0);

        editText_phoneNo.setText("");
        // Prefix spinners go back to "+852" rather than position 0.
        spinnerMobilePre.setSelection(telPrefixes.indexOf("+852"));
        editText_residentialNo.setText("");
        spinnerResPre.setSelection(telPrefixes.indexOf("+852"));
        editText_email.setText("");

        // If the box was ticked, unticking fires its listener, which removes the email from the
        // mandatory set and hides required8.
        checkBox_e_service.setChecked(false);
    }

    /**
     * Marks each blank mandatory field, the sex choice and the address area, scrolls to the first
     * failing field, and returns false if any check failed.
     */
    boolean validateMandatoryFields() {
        boolean valid = true;
        View toScroll = null;

        // Mandatory fields
        editTexts.add(editText_engSurName);
        editTexts.add(editText_engGivenName);
        editTexts.add(editText_dob);
        editTexts.add(editText_id);
        editTexts.add(editText_district);
        editTexts.add(editText_phoneNo);

        // Covers the six fields added above plus editText_email while the e-statement box is
        // ticked.
        for (EditText editText : editTexts) {
            String temp = editText.getText().toString();
            // Checks the raw text, so a value made only of spaces passes here and is caught by
            // validateFields after trimming.
            if (temp.isEmpty()) {
                editText.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_cannot_blank", "", MyUtils.getLanguage(parentActivity)));
                valid = false;

                // Only the first failure in check order becomes the scroll target; later failures
                // still get their error marks.
                if (toScroll == null)
                    toScroll = editText;
            } else {
                editText.setError(null);
            }
        }

        // A missing sex choice shows the label but is not used as a scroll target.
        if (spinnerSex.getSelectedItemPosition() == 0) {
            textView_sexError.setVisibility(View.VISIBLE);
            textView_sexError.setText(MyUtils.getString(parentActivity, "mpf_personal_information_error_cannot_blank", "", MyUtils.getLanguage(parentActivity)));
            valid = false;
        } else {
            textView_sexError.setVisibility(View.GONE);
            textView_sexError.setText(null);
        }

        // One of the four area choices must be ticked; the error is shown on the overseas button.
        if (!(radio_HK.isChecked() || radio_KL.isChecked() || radio_NT.isChecked() || radio_oversea.isChecked())) {
            radio_oversea.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_either_one", "", MyUtils.getLanguage(parentActivity)));
            valid = false;

            if (toScroll == null)
                toScroll = radioGroup_addressArea;
        } else {
            radio_oversea.setError(null);
        }

        // Scrolls once, to the first failing field found above.
        if (toScroll != null)
            scrollView.smoothScrollTo(0, offsetInScrollView(toScroll));

        return valid;

    }

    /**
     * Checks character sets, name order, age range, overseas details, phone length and email
     * format, marking each bad field and scrolling to the first one.
     */
    boolean validateFields() {

        boolean valid = true;
        View toScroll = null;

        // Eng name
        String val = editText_engSurName.getText().toString().trim();

        // Letters, space and ASCII punctuation only, at least one character; digits fail, so
        // "MARY2" is rejected, and a name of only spaces trims to empty and fails too.
        if (!val.matches("^[a-zA-Z!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_engSurName.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_only", "", MyUtils.getLanguage(parentActivity)));
            toScroll = editText_engSurName;
        } else {
            editText_engSurName.setError(null);
        }

        // The first given name gets the same rule as the surname.
        String engname_given1 = editText_engGivenName.getText().toString().trim();
        if (!engname_given1.matches("^[a-zA-Z!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_engGivenName.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_engGivenName;
        } else {
            editText_engGivenName.setError(null);
        }

        // A later given name needs the previous one to be filled in
        String engname_given2 = editText_engGivenName2.getText().toString().trim();
        // The second given name needs the first; when the first is filled, an empty second name
        // passes.
        if (engname_given1.isEmpty() && !engname_given2.isEmpty()) {
            valid = false;
            editText_engGivenName2.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_also_input_given_name", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_engGivenName2;
        } else if (!(engname_given2.isEmpty() || engname_given2.matches("^[a-zA-Z!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$"))) {
            valid = false;
            editText_engGivenName2.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_engGivenName2;
        } else {
            editText_engGivenName2.setError(null);
        }

        String engname_given3 = editText_engGivenName3.getText().toString().trim();
        // The third given name depends only on the second, using the trimmed values read above.
        if (engname_given2.isEmpty() && !engname_given3.isEmpty()) {
            valid = false;
            editText_engGivenName3.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_also_input_given_name_2", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_engGivenName3;
        } else if (!(engname_given3.isEmpty() || engname_given3.matches("^[a-zA-Z!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$"))) {
            valid = false;
            editText_engGivenName3.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_engGivenName3;
        } else {
            editText_engGivenName3.setError(null);
        }

        // Chinese name cannot be validated
        String chiname_surname = editText_chiSurName.getText().toString().trim();
        String chiname_given = editText_chiGivenName.getText().toString().trim();


        // DoB
        val = editText_dob.getText().toString().trim();


        // The text must fit "yyyy/MM/dd" as judged by MyUtils.isValidDateFormat; only then is it
        // parsed and its age checked.
        if (!MyUtils.isValidDateFormat(DATE_FORMAT, val)) {
            editText_dob.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_in_yyyy_mm_dd_format", "", MyUtils.getLanguage(parentActivity)));
            valid = false;

            if (toScroll == null)
                toScroll = editText_dob;
        } else {
            try {
                Date date = sdf.parse(val);

                // Whole years between the birth date and now, as counted by MyUtils.getDiffYears.
                int diff = MyUtils.getDiffYears(date, new Date());

                // Accepts ages 16 to 80 inclusive; for example a difference of 15 or 81 fails,
                // while 16 and 80 pass.
                if (diff < 16 || diff > 80) {
                    editText_dob.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_age_not_valid", "", MyUtils.getLanguage(parentActivity)));
                    valid = false;

                    if (toScroll == null)
                        toScroll = editText_dob;
                } else {
                    editText_dob.setError(null);
                }

            } catch (Exception e) {
                // A parse failure after the format check is reported with the same format error.
                e.printStackTrace();
                editText_dob.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_in_yyyy_mm_dd_format", "", MyUtils.getLanguage(parentActivity)));
                valid = false;

                if (toScroll == null)
                    toScroll = editText_dob;
            }
        }

        // Address
        String room = editText_room.getText().toString().trim();
        String floor = editText_floor.getText().toString().trim();
        String block = editText_block.getText().toString().trim();
        String building = editText_building.getText().toString().trim();
        String street = editText_street.getText().toString().trim();
        String district = editText_district.getText().toString().trim();

        // Room, floor, block, building and street are optional; when filled, they also allow
        // digits beside letters, space and punctuation.
        if (!room.isEmpty() && !room.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_room.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_room;
        } else {
            editText_room.setError(null);
        }

        if (!floor.isEmpty() && !floor.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_floor.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_floor;
        } else {
            editText_floor.setError(null);
        }

        if (!block.isEmpty() && !block.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_block.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_block;
        } else {
            editText_block.setError(null);
        }

        if (!building.isEmpty() && !building.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_building.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_building;
        } else {
            editText_building.setError(null);
        }

        if (!street.isEmpty() && !street.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_street.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_street;
        } else {
            editText_street.setError(null);
        }

        // District has no empty guard because it is mandatory and already non-empty by the time
        // this runs.
        if (!district.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
            valid = false;
            editText_district.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
            if (toScroll == null)
                toScroll = editText_district;
        } else {
            editText_district.setError(null);
        }

        // Overseas city, postal and country
        boolean isOversea = radio_oversea.isChecked();
        // City, postal and country are read even when overseas is off, but checked only when it is
        // on.
        String city = editText_city.getText().toString().trim();
        String postal = editText_postal.getText().toString().trim();
        // The country is the selected spinner item's text.
        String country = spinnerCountry.getSelectedItem().toString().trim();

        // An else-if chain, so only the first problem among city, postal and country is marked on
        // each tap; earlier marks on the others are cleared only when all three pass.
        if (isOversea) {
            if (city.isEmpty()) {
                editText_city.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_cannot_blank", "", MyUtils.getLanguage(parentActivity)));
                valid = false;
                if (toScroll == null)
                    toScroll = editText_city;
            } else if (postal.isEmpty()) {
                editText_postal.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_cannot_blank", "", MyUtils.getLanguage(parentActivity)));
                valid = false;
                if (toScroll == null)
                    toScroll = editText_postal;
            } else if (country.isEmpty()) {
                ((TextView) spinnerCountry.getSelectedView()).setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_cannot_blank", "", MyUtils.getLanguage(parentActivity)));
                // The error goes on the spinner's selected item view, which is a TextView from the
                // dropdown item layout.
                valid = false;
                if (toScroll == null)
                    toScroll = spinnerCountry;
            }
            else if (!city.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
                editText_city.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
                valid = false;
                if (toScroll == null)
                    toScroll = editText_city;
            }
            else if (!postal.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
                editText_postal.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
                valid = false;
                if (toScroll == null)
                    toScroll = editText_postal;
            }
            else if (!country.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")) {
                ((TextView) spinnerCountry.getSelectedView()).setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_english_punctuation_digits_only", "", MyUtils.getLanguage(parentActivity)));
                valid = false;
                if (toScroll == null)
                    toScroll = spinnerCountry;
            }
            else {
                // Reached only when all overseas checks pass.
                editText_city.setError(null);
                editText_postal.setError(null);
                ((TextView) spinnerCountry.getSelectedView()).setError(null);
            }
        } else {
            // Overseas off clears the city and postal errors; the country spinner's error is not
            // touched here.
            editText_city.setError(null);
            editText_postal.setError(null);
        }

        // Mobile or residential number
        String mobilePref = (String) spinnerMobilePre.getSelectedItem();
        // The spinner items are Strings from telPrefixes, so the cast holds.
        String resPref = (String) spinnerResPre.getSelectedItem();

        // Only length is checked for numbers; other characters are not tested here.
        String mobileNo = editText_phoneNo.getText().toString().trim();
        String resNo = editText_residentialNo.getText().toString().trim();

        // Only with the "+852" prefix must a filled number be exactly 8 characters after trimming;
        // "9123 4567" is 9 long and fails, while other prefixes take any length.
        if (mobilePref.equals("+852") && !mobileNo.isEmpty() && mobileNo.length() != 8) {
            editText_phoneNo.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_8_digits", "", MyUtils.getLanguage(parentActivity)));
            valid = false;
            if (toScroll == null)
                toScroll = editText_phoneNo;
        } else {
            editText_phoneNo.setError(null);
        }

        // Same 8-character rule for the optional residential number.
        if (resPref.equals("+852") && !resNo.isEmpty() && resNo.length() != 8) {
            editText_residentialNo.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_must_8_digits", "", MyUtils.getLanguage(parentActivity)));
            valid = false;
            if (toScroll == null)
                toScroll = editText_residentialNo;
        } else {
            editText_residentialNo.setError(null);
        }

        // Email
        String email = editText_email.getText().toString().trim();
        // Empty email passes here; when the e-statement box made it mandatory, an empty value has
        // already failed in validateMandatoryFields.
        if (!email.isEmpty() && !MyUtils.isValidEmailAddress(email)) {
            editText_email.setError(MyUtils.getString(parentActivity, "mpf_personal_information_error_invalid_email_address", "", MyUtils.getLanguage(parentActivity)));
            valid = false;
            if (toScroll == null)
                toScroll = editText_email;
        } else {
            editText_email.setError(null);
        }

        // Scrolls to the first field that failed among the checks above.
        if (toScroll != null)
            scrollView.smoothScrollTo(0, offsetInScrollView(toScroll));

        return valid;
    }

    /**
     * Copies the fields into parentActivity.form, which is the same object as form, uploads the
     * whole form, and calls nextStep when a successful response arrives. The in-memory form keeps the edits
     * even if the upload fails.
     */
    void saveForm() {
        // The field now refers to the host's form object, so every setter below changes the shared
        // form before the upload is sent.
        form = parentActivity.form;

        // English name
        form.setSurnameEng(editText_engSurName.getText().toString().trim());
        form.setGivennameEng(editText_engGivenName.getText().toString().trim());
        form.setGivennameEng2(editText_engGivenName2.getText().toString().trim());
        form.setGivennameEng3(editText_engGivenName3.getText().toString().trim());

        // Chinese name
        form.setSurnameChi(editText_chiSurName.getText().toString().trim());
        form.setGivennameChi(editText_chiGivenName.getText().toString().trim());

        // DoB
        String dob = "";
        try {
            // Display text such as "yyyy/MM/dd" is parsed, then written in the backend pattern;
            // any failure stores an empty string.
            dob =  editText_dob.getText().toString().trim();

            Date date = sdf.parse(dob);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Time of day is fixed at 00:00:00 so the stored value has a zero time part.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            dob = sdf_backend.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            dob = "";
        }

        form.setDateBirth(dob);

        // Sex
        String sex = "";
        // Maps spinner position to the code restoreForm reads back: 1 is "M", 2 is "F", anything
        // else is empty.
        switch (spinnerSex.getSelectedItemPosition()) {
            case 1:
                sex = "M";
                break;
            case 2:
                sex = "F";
                break;
            default:
                sex = "";
        }

        form.setSex(sex);

        // ID
        form.setIdType(radio_hkid.isChecked() ? "1" : radio_passport.isChecked() ? "2" : "");
        // Saved as displayed; for an HKID the next handler has already rewritten it in brackets.
        // The employment date below is not read from editText_doe, and the value the form already
        // holds is kept.
        form.setIdNo(editText_id.getText().toString().trim());

        // DoE
        form.setDateEmploy(parentActivity.form.getDateEmploy());

        // Address
        form.setRoomFlat(editText_room.getText().toString().trim());
        // The street is written twice with the same trimmed text.
        form.setFloor(editText_floor.getText().toString().trim());
        form.setBlock(editText_block.getText().toString().trim());
        form.setBuilding(editText_building.getText().toString().trim());
        form.setStreet(editText_street.getText().toString().trim());
        form.setStreet(editText_street.getText().toString().trim());
        form.setDistrict(editText_district.getText().toString().trim());
        // Area codes match restoreForm: "1" HK, "2" KL, "3" NT, "4" overseas, empty if none is
        // ticked.
        form.setArea(radio_HK.isChecked() ? "1" : radio_KL.isChecked() ? "2" : radio_NT.isChecked() ? "3" : radio_oversea.isChecked() ? "4" : "");
        // City, postal and country are sent only for an overseas address and are empty otherwise.
        form.setCity(radio_oversea.isChecked() ? editText_city.getText().toString().trim() : "");
        form.setPostal(radio_oversea.isChecked() ? editText_postal.getText().toString().trim() : "");
        // The saved country is the spinner text, which restoreForm looks up again in
        // listJurisdiction.
        form.setCountry(radio_oversea.isChecked() ? spinnerCountry.getSelectedItem().toString().trim() : "");

        // Mobile
        form.setMobileNo(spinnerMobilePre.getSelectedItem() + " " + editText_phoneNo.getText().toString().trim());
        // The mobile number above is always saved with its prefix, for example "+852 91234567",
        // which restoreForm splits at the first space.
        String res = editText_residentialNo.getText().toString().trim();
        // An empty residential number is stored as an empty string, without a prefix.
        String tel = res.isEmpty() ? "" : (spinnerResPre.getSelectedItem() + " " + res);
        form.setTelNo(tel);

        // Email
        form.setEmail(editText_email.getText().toString().trim());

        // Clauses agreement by user
        form.setEStatementFlag(checkBox_e_service.isChecked() ? "true" : "false" );
        // Flags are the strings "true" and "false", matching the equals("true") checks in
        // restoreForm and nextStep.
        form.setPersonalDataFlag(checkBox_personal.isChecked() ? "true" : "false");
        // Reads and writes the same object, so the investment choice flag keeps its existing
        // value.
        form.setInvestmentChoiceFlag(parentActivity.form.getInvestmentChoiceFlag());
        // Start update form
        // Multipart parameters are sent as plain text request bodies
        RequestBody subscriberID = createRequestBody(MyUtils.getSubscriberId(parentActivity));
        // Company and user IDs come from MyUtils for the signed-in user, not from the form.
        RequestBody companyID = createRequestBody(MyUtils.getUserCompanyId(parentActivity));
        RequestBody userID = createRequestBody(MyUtils.getUserUserId(parentActivity));
        RequestBody batchID = createRequestBody(form.getBatchID());
        RequestBody ssn = createRequestBody(form.getSsn());
        RequestBody ssnBillingClass = createRequestBody(form.getSsnBillingClassNo());
        RequestBody memAccNo = createRequestBody(form.getMemAccNo());
        RequestBody memCat = createRequestBody(form.getMemCat());
        RequestBody memStatus = createRequestBody(form.getMemStatus());
        RequestBody commenceDate = createRequestBody(form.getCommenceDate());
        RequestBody surnameEng = createRequestBody(form.getSurnameEng());
        RequestBody givenNameEng = createRequestBody(form.getGivennameEng());
        RequestBody givenNameEng2 = createRequestBody(form.getGivennameEng2());
        RequestBody givenNameEng3 = createRequestBody(form.getGivennameEng3());
        RequestBody surnameChi = createRequestBody(form.getSurnameChi());
        RequestBody givenNameChi = createRequestBody(form.getGivennameChi());
        RequestBody dateBirth = createRequestBody(form.getDateBirth());
        RequestBody sex1 = createRequestBody(form.getSex());
        RequestBody idType = createRequestBody(form.getIdType());
        RequestBody idNo = createRequestBody(form.getIdNo());
        RequestBody dateEmploy = createRequestBody(form.getDateEmploy());
        RequestBody roomFlat = createRequestBody(form.getRoomFlat());
        RequestBody floor = createRequestBody(form.getFloor());
        RequestBody block = createRequestBody(form.getBlock());
        RequestBody building = createRequestBody(form.getBuilding());
        // The estate has no field on this screen, so its stored value is sent back unchanged.
        RequestBody estate = createRequestBody(form.getEstate());
        RequestBody street = createRequestBody(form.getStreet());
        RequestBody district = createRequestBody(form.getDistrict());
        RequestBody area = createRequestBody(form.getArea());
        RequestBody city = createRequestBody(form.getCity());
        RequestBody postal = createRequestBody(form.getPostal());
        RequestBody country = createRequestBody(form.getCountry());
        RequestBody mobile = createRequestBody(form.getMobileNo());
        RequestBody telNo = createRequestBody(form.getTelNo());
        RequestBody email = createRequestBody(form.getEmail());
        RequestBody personalDataFlag = createRequestBody(form.getPersonalDataFlag());
        RequestBody eStatementFlag = createRequestBody(form.getEStatementFlag());
        RequestBody investFlag = createRequestBody(form.getInvestmentChoiceFlag());

        // Shown before the call and hidden in both callbacks.
        parentActivity.showProgressBar(true);

        // Arguments are positional, so their order must match the parameters of update_form_by_id;
        // the form's _id selects the record to update.
        parentActivity.apiClient.update_form_by_id(parentActivity.form.get_id(), subscriberID, companyID, userID, batchID, ssn, ssnBillingClass, memAccNo, memCat, memStatus, commenceDate, surnameEng, givenNameEng, givenNameEng2, givenNameEng3, surnameChi, givenNameChi, dateBirth, sex1, idType, idNo, dateEmploy, roomFlat, floor, block, building, estate, street, district, area, city, postal, country, mobile, telNo, email, eStatementFlag, personalDataFlag, investFlag).enqueue(new Callback<Enrollment_Form>() {
            @Override
            public void onResponse(Call<Enrollment_Form> call, Response<Enrollment_Form> response) {
                // The log is written before the status is checked, so it appears for error replies
                // too.
                Log.d("MPR_FORM_UPDATE", "Success \uff1a " + response.body());

                parentActivity.showProgressBar(false);

                // Only a 2xx reply moves on; any other status hides the progress bar and leaves
                // the user on this step with no message.
                if (response.isSuccessful())
                    nextStep();
            }
            @Override
            public void onFailure(Call<Enrollment_Form> call, Throwable t) {
                // A network failure is only logged; the shared form already holds the edits.
                Log.d("MPR_FORM_UPDATE", "FAILED" + t);
                parentActivity.showProgressBar(false);
            }
        });
        // End update form
    }

    private RequestBody createRequestBody(String text) {
        // Wraps a field value as a text/plain part for the multipart update.
        return RequestBody.create(MediaType.parse("text/plain"), text);

    }

    /**
     * Vertical position of the view inside the scroll view's content.
     */
    private int offsetInScrollView(View v) {
        // Sums each view's top edge while walking up the parents; for example a field 40 pixels
        // into a container that sits 300 pixels into the content gives 340.
        int top = 0;
        // Stops at the scroll view, so the offset is measured within its content; a view outside
        // it is summed up to the top of the hierarchy.
        while (v != null && v != scrollView) {
            top += v.getTop();
            // A parent that is not a View ends the walk.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }

    private void editTextForceInputUpperCase(EditText... editTexts){
        // Keeps whatever filters the field already has, such as a length limit from the layout,
        // and adds AllCaps at the end.
        for (EditText e : editTexts) {
            InputFilter[] f = e.getFilters();
            // Expand the old filters
            InputFilter[] newFilters = new InputFilter[f.length + 1];
            // For a field with one existing filter the new array has two slots, and the old filter
            // is copied into slot 0.
            System.arraycopy(f, 0, newFilters, 0, f.length);
            // Add the new AllCaps filter
            newFilters[f.length] = new InputFilter.AllCaps();
            // The filters apply to later text changes, including setText, so a value written into
            // the field afterwards is also upper-cased.
            e.setFilters(newFilters);
        }
    }

}
