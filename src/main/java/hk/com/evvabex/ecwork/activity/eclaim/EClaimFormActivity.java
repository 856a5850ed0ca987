/*
 * Shows one expense-claim form, fills its labels in the user's chosen language, and sends the
 * claim to a remote service through a Retrofit client built in onCreate. onCreate loads the
 * division list, and the cost-centre button gets its picker only once that request completes; the
 * transaction-date button opens a date picker that stores the date in submit format. On submit,
 * validation runs first, then a duplicate-claim check for the same date and claim code, and only
 * then does submitForm post every field as RequestBody parts plus an optional image. The image
 * comes from camera or gallery through onActivityResult, which previews it and saves a copy whose
 * path submitForm reads. All RxJava subscriptions share one CompositeDisposable that is cleared in
 * onDestroy.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EclaimForm;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EClaimFormActivity extends BaseActivity {
    Retrofit retrofit;
    EClaimApiClient apiClient;
    ProgressBar progressBar;
    Button btnTransDate,btnCostCentre;
    EditText etCurrency,etAmount,etExchangeRate,etDetail;
    TextView tvApplyDateLabel, tvApplyDate, tvClaimTypeLabel, tvClaimType, tvTransDateLabel, tvCostCentreLabel,
            tvAmountLabel,tvExchangeRateLabel,tvAttachmentLabel,tvDetailLabel;
    /**
     * Last image accepted in onActivityResult; the upload itself uses the saved file at
     * attachmentPath, not this bitmap.
     */
    private Bitmap attachmentBitmap;
    /**
     * Index into attachmentImages of the slot the next picked image fills; attachmentOnClick and
     * onActivityResult both compare it against the list size to decide whether a slot is free.
     */
    private int attachmentImageCounter;
    private List<ImageView> attachmentImages;
    private String selectedLanguage;
    String claimCode,claimDesc;
    /**
     * Taken once when the activity object is created and shown as the apply date; it is not
     * refreshed on resume.
     */
    Date currentTime = Calendar.getInstance().getTime();
    final String displayDateFormat = "yyyy-MM-dd E";
    final String submitDateFormat = "yyyy-MM-dd";
    Format displayDateFormatter,submitDateFormatter;
    /**
     * Holds the transaction date in submitDateFormat (year-month-day, no weekday) as sent to the
     * server, while the button shows the display format; it stays empty until a date is picked,
     * which validation reports.
     */
    String selectedTransDate = "";
    /**
     * Division code of the chosen cost centre, set from the picker dialog; the button shows the
     * division label instead.
     */
    String selectedCostCentre = "";
    String subscriberID = "";
    String companyID = "";
    String userID = "";
    /**
     * Absolute path of the saved attachment image, reset in onActivityResult and read by
     * submitForm to decide whether to send a picture.
     */
    String attachmentPath="";
    /**
     * Replaced wholesale by the list the division request emits; the cost-centre dialog reads it
     * by index, so labels and codes stay in the same order.
     */
    ArrayList<Division> listDivision = new ArrayList<>();

    /**
     * Every request below adds its Disposable here in onSubscribe so onDestroy can cancel any that
     * are still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedLanguage = MyUtils.getLanguage(getBaseContext());
        setContentView(R.layout.eclaim_claim_form);
        // Both formatters use the device default locale, so the weekday part of the displayed date
        // follows the device language rather than selectedLanguage.
        displayDateFormatter = new SimpleDateFormat(displayDateFormat);
        submitDateFormatter = new SimpleDateFormat(submitDateFormat);

        // Claim code and description come from the launching Intent; without extras both stay
        // null, the claim-type text is empty and null is sent as the claim code.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            claimCode = extras.getString("claimCode");
            claimDesc = extras.getString("claimDesc");
        }

        tvApplyDateLabel = (TextView) findViewById(R.id.lbl_apply_date);
        tvApplyDate = (TextView) findViewById(R.id.tv_apply_date);
        tvClaimTypeLabel = (TextView) findViewById(R.id.lbl_claim_type);
        tvClaimType = (TextView) findViewById(R.id.tv_claim_type);
        tvTransDateLabel = (TextView) findViewById(R.id.lbl_trans_date);
        tvCostCentreLabel = (TextView) findViewById(R.id.lbl_cost_centre);
        tvAmountLabel = (TextView) findViewById(R.id.lbl_amount);
        tvExchangeRateLabel = (TextView) findViewById(R.id.lbl_exchange_rate);
        tvAttachmentLabel=(TextView) findViewById(R.id.lbl_attachment);
        tvDetailLabel = (TextView) findViewById(R.id.lbl_detail);
        btnTransDate = (Button) findViewById(R.id.btn_trans_date);
        btnCostCentre = findViewById(R.id.btn_cost_centre);
        etCurrency = (EditText) findViewById(R.id.et_currency);
        etAmount = (EditText) findViewById(R.id.et_amount);
        etExchangeRate = (EditText) findViewById(R.id.et_exchange_rate);
        etDetail = (EditText) findViewById(R.id.et_detail);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        //set value
        tvApplyDateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_applydate", "", selectedLanguage));
        tvApplyDate.setText(displayDateFormatter.format(currentTime));
        tvClaimTypeLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_claimstype", "", selectedLanguage));
        tvClaimType.setText(claimDesc);
        tvTransDateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_trandate", "", selectedLanguage));
        tvCostCentreLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_costcentre", "", selectedLanguage));
        tvAmountLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_amount", "", selectedLanguage));
        tvExchangeRateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_exchangerate", "", selectedLanguage));
        tvAttachmentLabel.setText(MyUtils.getString(getBaseContext(),"eclaim_attachment","",selectedLanguage));
        tvDetailLabel.setText(MyUtils.getString(getBaseContext(),"eclaim_deails","",selectedLanguage));
        //create Object
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://api.service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Every request in this activity goes through this one client, so it must be built before
        // the division list and submit calls.
        apiClient = retrofit.create(EClaimApiClient.class);

        // The three ids are read once here and reused, passed through EncryptUtil.encrypt, for the
        // division list, duplicate check and submission.
        subscriberID = MyUtils.getUserSubscriberId(this);
        companyID = MyUtils.getUserCompanyId(this);
        userID = MyUtils.getUserUserId(this);

        // Requests run on the IO scheduler and results are delivered on the main thread, because
        // the callbacks touch views and show dialogs.
        apiClient.getDivisionList(
                EncryptUtil.encrypt(subscriberID),
                EncryptUtil.encrypt(companyID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Division>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<Division> list) {
                        listDivision = list;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure no click listener is set, so the cost-centre button does
                        // nothing and validation keeps reporting a missing cost centre.
                        Toast.makeText(EClaimFormActivity.this, MyUtils.getString(EClaimFormActivity.this, "error", "", selectedLanguage), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // The listener is attached only after the division list has arrived, so a
                        // tap can never build the dialog from a half-filled list.
                        btnCostCentre.setOnClickListener(new View.OnClickListener() {

                            public void onClick(final View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setTitle(MyUtils.getString(getBaseContext(), "eclaim_costcentre", "", selectedLanguage));
                                // Labels are built fresh on every tap from listDivision, and the
                                // chosen index i maps back to the same position for the division
                                // code.
                                final String divisions[] = new String[listDivision.size()];
                                for (int i = 0; i < listDivision.size(); i++) {
                                    divisions[i] = listDivision.get(i).toLabel();
                                }
                                builder.setItems(divisions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        ((Button)v).setText(divisions[i]);
                                        selectedCostCentre = listDivision.get(i).getDivisionCode();
                                        Log.d("test", listDivision.get(i).getDivisionCode());
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                });

        btnTransDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current text is passed in; empty text opens the picker on today,
                // otherwise the date shown is parsed back so the picker reopens on the earlier
                // choice.
                datePicker(view,((Button) view).getText().toString());
            }
        });

        //get gallery and picture icon
        attachmentImageCounter = 0;
        attachmentImages = new ArrayList<>();
        attachmentImages.add((ImageView) findViewById(R.id.attachment_image));
    }

    public void closeForm(View view){
        finish();
    }

    public void submitOnClick(View view){
        // validation collects one line per problem; when anything failed, the messages are shown
        // together and nothing is sent.
        String view_error = validation();
        if(view_error!="") {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(view_error);
            builder.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }else{

            // The duplicate check sends the transaction date in submit format and the raw claim
            // code, while the three ids pass through EncryptUtil.encrypt.
            apiClient.getDuplicateClaim(
                    EncryptUtil.encrypt(subscriberID),
                    EncryptUtil.encrypt(companyID),
                    EncryptUtil.encrypt(userID),
                    selectedTransDate,
                    claimCode
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Boolean isDuplicate) {
                            // A duplicate only warns: OK submits anyway and Cancel leaves the form
                            // open without sending.
                            if (isDuplicate) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EClaimFormActivity.this);
                                builder.setMessage(MyUtils.getString(EClaimFormActivity.this,"eclaim_repeatmsg","",MyUtils.getLanguage(EClaimFormActivity.this)));
                                builder.setPositiveButton(MyUtils.getString(EClaimFormActivity.this, "ok1", "", MyUtils.getLanguage(EClaimFormActivity.this)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        submitForm();
                                    }
                                });
                                builder.setNegativeButton(MyUtils.getString(EClaimFormActivity.this,"cancel","",MyUtils.getLanguage(EClaimFormActivity.this)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setCancelable(false);
                                builder.create().show();
                            } else {
                                submitForm();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(EClaimFormActivity.this, MyUtils.getString(EClaimFormActivity.this, "error", "", MyUtils.getLanguage(EClaimFormActivity.this)), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public void submitForm(){
        Log.d("Eclaim","submitForm");
        // The bar stays visible until the applyEclaim request calls onNext or onError.
        showProgressBar(true);
        // Every field becomes a text/plain body; the ids pass through EncryptUtil.encrypt, while
        // the form values and the trans date are sent as typed or selected.
        RequestBody bodtSubscriberID = createRequestBody(EncryptUtil.encrypt(subscriberID));
        RequestBody bodyCompanyID = createRequestBody(EncryptUtil.encrypt(companyID));
        RequestBody bodyUserID = createRequestBody(EncryptUtil.encrypt(userID));
        RequestBody bodyClaimCode = createRequestBody(claimCode);
        RequestBody bodyCostCentre = createRequestBody(selectedCostCentre);
        RequestBody bodyCurrency = createRequestBody(etCurrency.getText().toString());
        RequestBody bodyAmount = createRequestBody(etAmount.getText().toString());
        RequestBody bodyExchangeRate = createRequestBody(etExchangeRate.getText().toString());
        RequestBody bodyDetail = createRequestBody(etDetail.getText().toString());
        RequestBody bodyTransDate = createRequestBody(selectedTransDate);
        // Stays null when no attachment was saved, and the request is then made with a null
        // picture part.
        RequestBody bodyPicture=null;
        if(attachmentPath!=""){
            File tempImage = new File(attachmentPath);
            // The saved file is sent with a generic image media type, whichever format it was
            // written in.
            bodyPicture = RequestBody.create(MediaType.parse("image/*"), tempImage);
        }

        apiClient.applyEclaim(
                bodtSubscriberID,
                bodyCompanyID,
                bodyUserID,
                bodyClaimCode,
                bodyCostCentre,
                bodyCurrency,
                bodyAmount,
                bodyExchangeRate,
                bodyDetail,
                bodyTransDate,
                bodyPicture
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EclaimForm>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(EclaimForm eclaimForm) {
                        // The progress bar is hidden here on a successful response, and in onError.
                        showProgressBar(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(EClaimFormActivity.this);
                        builder.setMessage(MyUtils.getString(EClaimFormActivity.this,"eclaim_succeed","",MyUtils.getLanguage(EClaimFormActivity.this)));
                        builder.setPositiveButton(MyUtils.getString(EClaimFormActivity.this, "ok1", "", MyUtils.getLanguage(EClaimFormActivity.this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // CLEAR_TOP returns to an existing EClaimActivity in the task and
                                // closes the activities above it, this form included.
                                Intent intentToTimesheetActivity = new Intent(EClaimFormActivity.this, EClaimActivity.class);
                                intentToTimesheetActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                EClaimFormActivity.this.startActivity(intentToTimesheetActivity);
                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressBar(false);
                        Toast.makeText(EClaimFormActivity.this, MyUtils.getString(EClaimFormActivity.this, "error", "", MyUtils.getLanguage(EClaimFormActivity.this)), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private RequestBody createRequestBody(final String text) {
        // Each string field is wrapped unchanged as a plain-text request body.
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * Gives -1 for text that is not a number, e.g. "abc", so callers can treat any result of zero
     * or less as invalid; "12.5" gives 12.5.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any request still in flight so its callbacks do not run against views of a
        // destroyed activity.
        disposables.clear();
    }


    public void showProgressBar(boolean show) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void datePicker(final View view, String selectedDate) {
        // Process to get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear,mMonth,mDay;
        if (selectedDate.isEmpty()) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // The displayed text is the date, a space, then the weekday, so only the part before
            // the first space is split on dashes into year, month and day.
            String selectedSplit[] = selectedDate.split(" ");
            selectedDate = selectedSplit[0];
            String splitDateString[] = selectedDate.split("-");
            mYear = Integer.parseInt(splitDateString[0]);
            // displayed month is 1-based, the picker expects 0-based
            mMonth = Integer.parseInt(splitDateString[1]) - 1;
            mDay = Integer.parseInt(splitDateString[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day, which neither format prints, so
                // only the picked date reaches the button and selectedTransDate.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, monthOfYear, dayOfMonth);

                ((Button)view).setText( displayDateFormatter.format(selectedDate.getTime()));
                selectedTransDate = submitDateFormatter.format(selectedDate.getTime());
            }
        }, mYear, mMonth, mDay);
        // Caps the picker at the current moment, so a future transaction date cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    public void attachmentOnClick(View view){
        boolean pass = true;
        // Despite its name this holds the storage-read permission state, which decides whether the
        // picker may open.
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // If READ_EXTERNAL_STORAGE permission is not granted
        if (camera != PackageManager.PERMISSION_GRANTED) pass = false;
        // Android 13 and above does not need this permission
        if (Build.VERSION.SDK_INT >= 33) pass = true;

        // Show attachment options if permission is granted
        if (pass) {
            final String language = MyUtils.getLanguage(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A free slot exists only while the counter is below the number of image views;
            // otherwise the limit message is shown instead of the options.
            if (attachmentImages.size() > attachmentImageCounter) {
                builder.setTitle(MyUtils.getString(this, "attachImage", "", language));
                final CharSequence[] items = {
                        MyUtils.getString(this, "camera", "", language),
                        MyUtils.getString(this, "gallery", "", language),
                        MyUtils.getString(this, "cancel", "", language)
                };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selected) {
                        switch (selected) {
                            case 0:
                                // cameraIntent and galleryIntent start the capture or pick; the
                                // image comes back through onActivityResult.
                                cameraIntent();
                                break;
                            case 1:
                                galleryIntent();
                                break;
                            default:
                                dialog.dismiss();
                        }
                    }
                });
            } else {
                builder.setMessage("Max 1 attachment");
                builder.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
            builder.show();
        } else {
            // This branch only requests the permission; the options dialog is not opened in the
            // same tap, so the user has to tap again once it is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Constance.REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap resultImage = null;

            // Cleared first so that a failed or empty result leaves no stale path from an earlier
            // image for submitForm to upload.
            attachmentPath ="";
            try {
                // Any failure while reading the image is caught, shown as a toast, and leaves
                // resultImage null so the else branch clears the preview slot.
                resultImage = getBitmapOnActivityResult(requestCode, resultCode, result);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, MyUtils.getString(this, "error", "", MyUtils.getLanguage(this)), Toast.LENGTH_LONG).show();
            }
            if (resultImage != null && attachmentImages.size() > attachmentImageCounter) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int imageSize = (size.x - 16) / attachmentImages.size();
                // Height over width keeps the aspect ratio: a 3000-wide, 4000-high image gives
                // about 1.33, so the 80-pixel-wide preview is 106 pixels high.
                float ratio = (float) resultImage.getHeight() / resultImage.getWidth();

                ImageView imgView = attachmentImages.get(attachmentImageCounter);
                imgView.setImageBitmap(resultImage);
                int ratio_width = 80;
                imgView.getLayoutParams().width = ratio_width;
                imgView.getLayoutParams().height = (int) (ratio_width * ratio);
                // Layout params were changed in place, so a new layout pass is needed for the new
                // size to take effect.
                imgView.requestLayout();
                attachmentBitmap = resultImage;
                // Each pick writes the same file name, so a new image overwrites the previous
                // saved copy.
                attachmentPath =saveBitmapToInternalStorage(resultImage,"attach.png");
            } else {
                // With no usable image, the current slot's preview is cleared so it matches the
                // now empty attachmentPath.
                if (attachmentImages.size() > attachmentImageCounter) attachmentImages.get(attachmentImageCounter).setImageDrawable(null);
                Log.i("EC2", "image is null");
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("EC2", "No result");
        }
    }

    private String saveBitmapToInternalStorage(Bitmap bitmapImage,String fileName) {
        ContextWrapper cw = new ContextWrapper(this);
        // path to /data/data/<package>/app_imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create imageDir
        File myPath=new File(directory,fileName);
        FileOutputStream fos = null;
        try {
            // The image is redrawn on a white canvas before compressing, so transparent pixels
            // come out white in the JPEG, which has no alpha channel.
            Bitmap newBitmap = Bitmap.createBitmap(bitmapImage.getWidth(), bitmapImage.getHeight(), bitmapImage.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmapImage, 0, 0, null);
            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Write errors are only logged; the path is still returned and stored as the
            // attachment.
            e.printStackTrace();
        } finally {
            try {
                // fos stays null when the failure happened before the stream was opened, so it is
                // closed only if it exists.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return myPath.getAbsolutePath();
    }

    public String validation(){
        // Messages are appended one per failed check, each ending in a newline, so several
        // problems appear together in one dialog.
        String view_error = "";
        if(selectedTransDate == "")
            view_error += MyUtils.getString(this,"eclaim_missingtransdate","",MyUtils.getLanguage(this))+"\n";
        if(selectedCostCentre == "")
            view_error += MyUtils.getString(this,"eclaim_missingcostcentre","",MyUtils.getLanguage(this))+"\n";
        // The || short-circuits, so empty text is never parsed. Zero, negative and unparsable
        // amounts are rejected.
        if(etAmount.getText().toString().matches("") || parseAmount(etAmount.getText().toString()) <= 0 )
            view_error += MyUtils.getString(this,"eclaim_missingamount","",MyUtils.getLanguage(this))+"\n";
        // The exchange rate is only checked for being empty; any text, numeric or not, passes.
        if(etExchangeRate.getText().toString().matches(""))
            view_error += MyUtils.getString(this,"eclaim_missingexchangerate","",MyUtils.getLanguage(this))+"\n";
        return view_error;
    }

}
