/*
 * Shows the result page for one enrollment form. The form arrives as JSON in the launching
 * intent's "form" extra and is parsed with Gson, and its status flag picks the badge text, badge
 * colour and description. A rejected form (flag 4) shows only the reject reason. Every other flag
 * shows the details section: the PDF download, the expiry note, the help notes and the agent
 * contact rows are filled from the form and from MyUtils stores. Three more document buttons are
 * wired only after an asynchronous Retrofit lookup by subscriber ID returns. All the work happens
 * in onCreate, and showProgressBar blocks touches on the window until the rejected branch or the
 * network callback hides the bar again.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EnrollmentThankYouPageActivity extends BaseActivity {

    /**
     * Built in onCreate; apiClient is the Retrofit proxy used for the single subscriber lookup,
     * and the HTTP client comes from SSLCertUtils.getHttpClient rather than Retrofit's default.
     */
    private Retrofit retrofit;
    private ApiClient apiClient;
    /**
     * Stays null if the extra is missing or is not valid JSON; the status parse below then falls
     * back to 0.
     */
    private Enrollment_Form form = null;

    /**
     * Row containers switched between VISIBLE and GONE: the reject-reason block and the details
     * block are shown one at a time, and each agent row is hidden when its value is blank.
     */
    private View rejectReasonLL,detailsLL,agentInfoLL,agentNameLL,agentMobileLL,agentOfficeLL,agentEmailLL;
    private ImageButton btnClose;
    private Button btnDownload, btnPersonalInfo, btnContactInfo,  btnPDPO;
    private TextView textViewStatus, textViewStatusDescription, textViewFormExpire, textViewRejectReason,textViewRejectReasonHeader;
    private TextView textViewTechnicalIssues, textViewManulifeIssues;
    private TextView textViewAgent, textViewOffice, textViewMobile, textViewEmail;
    private ProgressBar progressBar;

    /**
     * Static labels and notes whose text is set once, from localized strings, in onCreate.
     */
    private TextView textViewdownload, textView_thankyou_page_download_note, hankyou_page_change_personal_info_note, thankyou_page_pdpo_note,  agent_name, mobile_number, office_number,
            email , thankyou_page_your_agent , thankyou_page_consolidate_note;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_page);

        btnClose = findViewById(R.id.imageButton_close_thankYouPageActivity);
        textViewStatus = findViewById(R.id.textView_statusLabel_thankYouPage);
        textViewStatusDescription = findViewById(R.id.textView_description_thankYouPage);
        textViewFormExpire = findViewById(R.id.textView_expiration_thankYouPageActivity);
        textViewTechnicalIssues = findViewById(R.id.textView_technical_issues_thankYouPageActivity);
        textViewManulifeIssues = findViewById(R.id.textView_manulife_issues_thankYouPageActivity);
        textViewAgent = findViewById(R.id.textView_agent_thankYouPageActivity);
        textViewOffice = findViewById(R.id.textView_office_thankYouPageActivity);
        textViewMobile = findViewById(R.id.textView_mobile_thankYouPageActivity);
        textViewEmail = findViewById(R.id.textView_email_thankYouPageActivity);
        btnDownload = findViewById(R.id.button_download_thankYouPageActivity);
        btnPersonalInfo = findViewById(R.id.button_personalInfo_thankYouPageActivity);
        btnContactInfo = findViewById(R.id.button_contactInfo_thankYouPageActivity);
        btnPDPO= findViewById(R.id.button_pdpo_thankYouPageActivity);

        progressBar = findViewById(R.id.progressBar_main_thankYouPageActivity);


        rejectReasonLL =  findViewById(R.id.linearLayout_rejectReason_thankYouPage);
        detailsLL =  findViewById(R.id.linearLayout_details_thankYouPage);

        agentInfoLL = findViewById(R.id.linearLayout_agentInfo_thankYouPageActivity);
        agentNameLL = findViewById(R.id.linearLayout_agentName_thankYouPageActivity);
        agentMobileLL = findViewById(R.id.linearLayout_agentMobile_thankYouPageActivity);
        agentOfficeLL = findViewById(R.id.linearLayout_agentOffice_thankYouPageActivity);
        agentEmailLL = findViewById(R.id.linearLayout_agentEmail_thankYouPageActivity);

        textViewdownload = findViewById(R.id.textView_download_thankYouPageActivity);
        textView_thankyou_page_download_note  = findViewById(R.id.textView_thankyou_page_download_note_thankYouPageActivity);
        hankyou_page_change_personal_info_note = findViewById(R.id.textView_mpf_thankyou_page_change_personal_info_note_thankYouPageActivity);
        thankyou_page_pdpo_note = findViewById(R.id.textView_pdpo_thankYouPageActivity);
        textViewRejectReasonHeader = findViewById(R.id.textView_thankyou_page_rejected_reason_header_thankYouPage);
        textViewRejectReason =findViewById(R.id.textView_rejectReason_thankYouPage);
        agent_name = findViewById(R.id.TextView_agent_name_thankYouPageActivity);
        mobile_number = findViewById(R.id.textView_mobile_number_label_thankYouPageActivity);
        office_number = findViewById(R.id.textView_office_number_label_thankYouPageActivity);
        email  = findViewById(R.id.textView_email_label_thankYouPageActivity);
        thankyou_page_your_agent = findViewById(R.id.TextView_thankyou_page_your_agent_thankYouPageActivity);
        thankyou_page_consolidate_note = findViewById(R.id.textview_thankyou_page_consolidate_note_thankYouPageActivity);


        // Each label is looked up by key in the current language through MyUtils.getString with an
        // empty default argument, replacing whatever text the layout declared.
        textViewdownload.setText(MyUtils.getString(this,"download","",MyUtils.getLanguage(this)));
        btnDownload .setText(MyUtils.getString(this,"download","",MyUtils.getLanguage(this)));
        btnPersonalInfo.setText(MyUtils.getString(this,"mpf_personal_information","",MyUtils.getLanguage(this)));
        textView_thankyou_page_download_note.setText(MyUtils.getString(this,"mpf_thankyou_page_download_note","",MyUtils.getLanguage(this)));
        hankyou_page_change_personal_info_note.setText(MyUtils.getString(this,"mpf_thankyou_page_change_personal_info_note","",MyUtils.getLanguage(this)));
        btnContactInfo.setText(MyUtils.getString(this,"mpf_contact_Information","",MyUtils.getLanguage(this)));
        thankyou_page_pdpo_note.setText(MyUtils.getString(this,"mpf_pdpo_text","",MyUtils.getLanguage(this)));
        btnPDPO.setText(MyUtils.getString(this,"mpf_pdpo_button","",MyUtils.getLanguage(this)));
        agent_name.setText(MyUtils.getString(this,"mpf_agent_name","",MyUtils.getLanguage(this)));
        mobile_number.setText(MyUtils.getString(this,"mpf_mobile_number","",MyUtils.getLanguage(this)));
        office_number.setText(MyUtils.getString(this,"mpf_office_number","",MyUtils.getLanguage(this)));
        email.setText(MyUtils.getString(this,"mpf_email","",MyUtils.getLanguage(this)));
        thankyou_page_your_agent.setText(MyUtils.getString(this,"mpf_thankyou_page_your_agent","",MyUtils.getLanguage(this)));
        thankyou_page_consolidate_note.setText(MyUtils.getString(this,"mpf_thankyou_page_consolidate_note","",MyUtils.getLanguage(this)));

        textViewRejectReasonHeader.setText(MyUtils.getString(this,"thankyou_page_rejected_reason_header","",MyUtils.getLanguage(this)));

        // Close behaves exactly like the system back action.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A missing bundle or malformed JSON is caught and only logged, which leaves form null.
        try{
            Bundle bundle = getIntent().getExtras();
            String formJson = bundle.getString("form");

            form = new Gson().fromJson(formJson, Enrollment_Form.class);
        }catch (Exception e){
            e.printStackTrace();
        }



        // Blocks touches while the page is set up; the rejected branch and both network callbacks
        // turn this off again.
        showProgressBar(true);

        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://www.api-server.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        apiClient = retrofit.create(ApiClient.class);

        // 0 is the fallback when the flag is absent or not numeric. It matches no case in the
        // switch, so the badge keeps the drawable's own colour and the layout's text, and the page
        // takes the non-rejected path.
        int status = 0;

        try {
            status = Integer.parseInt(form.getFormStatusFlag());
        }catch (Exception e){
            e.printStackTrace();
        }

        // mutate() gives this activity its own copy of the drawable state, so setColor does not
        // recolour other views that share the same resource.
        GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.label_status_enrollmentlist).mutate();

        switch (status){
            case 2: //submitted

                textViewStatus.setText(MyUtils.getString(this,"mpf_status_submitted","",MyUtils.getLanguage(this)));

                gd.setColor(Color.parseColor("#f5a623"));
                textViewStatusDescription.setText(MyUtils.getString(this,"mpf_thankyou_page_header_submitted","",MyUtils.getLanguage(this)));

                break;
            case 3: //Approved
                textViewStatus.setText(MyUtils.getString(this,"mpf_status_approved","",MyUtils.getLanguage(this)));
                gd.setColor(Color.parseColor("#75d012"));
                textViewStatusDescription.setText(MyUtils.getString(this,"mpf_thankyou_page_header_approved","",MyUtils.getLanguage(this)));
                break;
            case 4: //Rejected
                textViewStatus.setText(MyUtils.getString(this,"mpf_status_rejected","",MyUtils.getLanguage(this)));
                gd.setColor(Color.parseColor("#c60018"));
                textViewStatusDescription.setText(MyUtils.getString(this,"mpf_thankyou_page_header_rejected","",MyUtils.getLanguage(this)));
                break;
        }

        // Set after the switch so that the badge gets a background for every status, including
        // unmatched ones.
        textViewStatus.setBackground(gd);

        // Rejected forms make no network request, so the progress bar is hidden right here, and
        // the details block and its buttons stay hidden.
        if(status == 4){ //Rejected
            rejectReasonLL.setVisibility(View.VISIBLE);
            detailsLL.setVisibility(View.GONE);

            textViewRejectReason.setText(form.getRejectReason());

            showProgressBar(false);
        }else{
            rejectReasonLL.setVisibility(View.GONE);
            detailsLL.setVisibility(View.VISIBLE);

            // An empty PDF link disables the button instead of attaching a listener. A non-empty
            // link is opened by whichever app handles ACTION_VIEW for that URI, and a failure to
            // start it is only logged.
            if(!form.getPdfLink().isEmpty()){
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(form.getPdfLink()));
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                btnDownload.setEnabled(false);
            }

            String expireDateStr = form.getBatchExpiryDate();

            // The expiry note is set only when a date string exists and parses; otherwise
            // textViewFormExpire keeps its layout text.
            if(expireDateStr != null && !expireDateStr.isEmpty()){
                try{
                    // The server value must match this pattern exactly; a value with no time part,
                    // or with a different separator, throws here and is caught below.
                    Date expireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expireDateStr);
                    Date today = new Date();

                    long diffDays =  MyUtils.getDiffDays(today,expireDate);

                    Log.i("test","Diff Days: "+diffDays);

                    String noteOriginal = MyUtils.getString(this,"mpf_thankyou_page_expiration_note_for_android","",MyUtils.getLanguage(this));

                    // The localized text is used as a format pattern that takes the day count as
                    // its one int argument, so the long from getDiffDays is narrowed to int.
                    String note= String.format(noteOriginal,(int) diffDays);

                    textViewFormExpire.setText(note);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The subscriber ID drives the lookup whose first result supplies the per-language
            // document links.
            String subscriberID = MyUtils.getSubscriberId(EnrollmentThankYouPageActivity.this);

            // Shown again so that the touch block lasts until the lookup answers; onResponse and
            // onFailure each hide it.
            showProgressBar(true);

            apiClient.get_info_by_subscriberID(subscriberID).enqueue(new Callback<ArrayList<Enrollment_Info>>() {
                @Override
                public void onResponse(Call<ArrayList<Enrollment_Info>> call, Response<ArrayList<Enrollment_Info>> response) {
                    showProgressBar(false);

                    ArrayList<Enrollment_Info> infoList = response.body();

                    // An error response or an empty list is treated like a missing entry
                    Enrollment_Info info = (infoList != null && !infoList.isEmpty()) ? infoList.get(0) : null;


                    if(info != null){
                        String personForm = "";
                        String contactForm = "";
                        String pdPO = "";

                        // Picks the three links for the app language. Any language code other than
                        // eng, chi or prc leaves all three as empty strings, which disables every
                        // button below.
                        switch (MyUtils.getLanguage(EnrollmentThankYouPageActivity.this)){
                            case "eng":
                                personForm = info.getPersonalInfoEng();
                                contactForm = info.getContactInfoEng();
                                pdPO = info.getPdpoEng();
                                break;
                            case "chi":
                                personForm = info.getPersonalInfoChi();
                                contactForm = info.getContactInfoChi();
                                pdPO = info.getPdpoChi();
                                break;
                            case "prc":
                                personForm = info.getPersonalInfoPrc();
                                contactForm = info.getContactInfoPrc();
                                pdPO = info.getPdpoPrc();
                                break;
                        }

                        if(personForm != null && !personForm.isEmpty()){
                            // Copied to a final local because personForm is reassigned above and
                            // so cannot be captured by the anonymous listener.
                            final String finalPdfURL = personForm;
                            btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfURL));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            btnPersonalInfo.setEnabled(false);
                        }

                        if(contactForm != null && !contactForm.isEmpty()){
                            // Same capture rule as the personal-info button, applied to the
                            // contact-info link.
                            final String finalPdfURL = contactForm;
                            btnContactInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfURL));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            btnContactInfo.setEnabled(false);
                        }

                        if(pdPO != null && !pdPO.isEmpty()){
                            // Same capture rule again, for the PDPO link.
                            final String finalPdfURL = pdPO;
                            btnPDPO.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfURL));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            btnPDPO.setEnabled(false);
                        }
                    }else{
                        // With no entry, all three document buttons are disabled rather than left
                        // clickable with no action.
                        btnPersonalInfo.setEnabled(false);
                        btnContactInfo.setEnabled(false);
                        btnPDPO.setEnabled(false);
                        Log.d("MPF_INFO","Null");
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Enrollment_Info>> call, Throwable t) {
                    // Only the progress bar is reset here; the three document buttons keep their
                    // layout state and get no listeners.
                    Log.d("MPF_INFO","FAILED"+t);
                    showProgressBar(false);
                }
            });

            // Phone and email from the subscriber store replace the #phone# and #email#
            // placeholders in the localized technical-issues note.
            String phone = MyUtils.getSubscriberInfo(this,"evvabexPhone");
            String email = MyUtils.getSubscriberInfo(this,"evvabexEmail");

            String technicalnoteOriginal = MyUtils.getString(this,
                    "mpf_thankyou_page_technical_issues_note","",
                    MyUtils.getLanguage(EnrollmentThankYouPageActivity.this));
            technicalnoteOriginal = technicalnoteOriginal.replace("#phone#",phone);
            technicalnoteOriginal = technicalnoteOriginal.replace("#email#",email);

            textViewTechnicalIssues.setText(technicalnoteOriginal);

            // The #phone# placeholder in the second note is filled from the subscriber key
            // "phone", not from "evvabexPhone" as in the note above.
            String emailRequired =  MyUtils.getSubscriberInfo(this,"phone");

            String manuifynoteOriginal = MyUtils.getString(this,
                    "mpf_thankyou_page_manulife_mpf_issues_note","",
                    MyUtils.getLanguage(EnrollmentThankYouPageActivity.this));
            manuifynoteOriginal = manuifynoteOriginal.replace("#phone#",emailRequired);

            textViewManulifeIssues.setText(manuifynoteOriginal);


            //Agent info
            String agentFamilyName = MyUtils.getUserInfo(this,"agentFamilyName");
            String agentGivenName = MyUtils.getUserInfo(this,"agentGivenName");
            String officeNo = MyUtils.getUserInfo(this,"agentOfficeNo");
            String mobileNo = MyUtils.getUserInfo(this,"agentMobileNo");
            String agentEmail = MyUtils.getUserInfo(this,"agentEmail");

            String agentFullName = "";

            // English puts the given name first with a space; both Chinese variants put the family
            // name first with no space. For example, family "A" and given "B" give "B A" in
            // English and "AB" in chi or prc. Other language codes leave the name empty, so its
            // row is hidden below.
            switch (MyUtils.getLanguage(this)){
                case "eng":
                    agentFullName = agentGivenName +" "+ agentFamilyName;
                    break;
                case "chi":
                case "prc":
                    agentFullName = agentFamilyName + agentGivenName;
                    break;
            }

            textViewAgent.setText(agentFullName);
            textViewOffice.setText(officeNo);
            textViewMobile.setText(mobileNo);
            textViewEmail.setText(agentEmail);

            // Starts true and flips to false as soon as any row has a non-blank value, so the
            // whole agent block is hidden only when all four rows are blank.
            boolean isEmpty = true;

            // trim() treats whitespace-only values as blank, which also covers the English name "
            // " produced when both name parts are empty.
            if(agentFullName == null ||agentFullName.trim().isEmpty()){
                agentNameLL.setVisibility(View.GONE);
            }else{
                isEmpty = false;
            }

            if(officeNo == null || officeNo.trim().isEmpty()){
                agentOfficeLL.setVisibility(View.GONE);
            }else{
                isEmpty = false;
            }

            if(mobileNo == null || mobileNo.trim().isEmpty()){
                agentMobileLL.setVisibility(View.GONE);
            }else{
                isEmpty = false;
            }


            if(agentEmail == null || agentEmail.trim().isEmpty()){
                agentEmailLL.setVisibility(View.GONE);
            }else{
                isEmpty = false;
            }

            agentInfoLL.setVisibility((isEmpty)?View.GONE:View.VISIBLE);

        }
    }

    /**
     * Shows or hides the spinner and sets or clears FLAG_NOT_TOUCHABLE on the window together, so
     * taps are blocked while the spinner is visible; each true call needs a later false call
     * before the page can be used again.
     */
    private void showProgressBar(boolean value){
        progressBar.setVisibility(value?View.VISIBLE:View.GONE);
        if(value){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
