/*
 * Runs the sixth enrollment step: it shows localized declaration texts, opens the declaration
 * document for the subscriber, and collects a signature drawn in a separate signing activity.
 * Submitting scales the signature onto a 600x300 canvas, saves it as a JPEG in private storage,
 * and uploads it to Amazon S3. When the upload completes, it sends the S3 URL and the
 * personal-data checkbox value to the server, then opens the form preview. The preview's result
 * either closes the host activity or returns the form as JSON. State is shared through
 * signatureBitmap, the signature image view and signatureS3FilePath, and the submit button is
 * enabled only while a signature is shown.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.GeneralWebViewActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the declaration and signature step, hosted by EnrollmentFormActivity, whose form,
 * apiClient and progress bar it uses throughout.
 */
public class EnrollmentFormStep6  extends Fragment {
    LinearLayout linearLayout_signPlaceHolder;
    RelativeLayout relativeLayout_signArea;
    ImageView signImageView;
    ImageButton imageButton_clearSignature;
    TextView declaration;
    TextView declaration_sign_box_title;
    TextView declaration_sign_tnc;
    TextView declaration_notes;
    TextView declartion_sign_title;
    TextView declaration_sign_desc;
    Button btn_declaration;
    CheckBox checkBox_newsletter;
    CheckBox checkBox_personalData;
    Button btn_submit;

    /**
     * Host activity, cast from getActivity(); hosting this fragment in any other activity type
     * throws ClassCastException in onCreateView.
     */
    EnrollmentFormActivity parentActivity;

    /**
     * Request codes that let onActivityResult tell a returning signing screen from a returning
     * preview screen.
     */
    final int SIGNATURE_REQUEST_CODE = 1;
    final int FORM_PREVIEW_REQUEST_CODE = 2;

    /**
     * S3 URL of the uploaded signature; assigned in uploadSignatureToS3 before the transfer
     * starts, so it is already set when the COMPLETED state arrives, and null until the first
     * upload.
     */
    String signatureS3FilePath = null;
    /**
     * Current signature kept on the fragment instance, so a later onCreateView on the same
     * instance restores it; it starts null, so the first view shows the placeholder with submit
     * disabled.
     */
    Bitmap signatureBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_enrollment_step6, container, false);

        this.parentActivity = (EnrollmentFormActivity) getActivity();
        // The signature upload's TransferUtility needs the SDK's TransferService running by then.
        parentActivity.startService(new Intent(parentActivity, com.amazonaws.mobileconnectors.s3.transferutility.TransferService.class));
        // Every label goes through MyUtils.getString with a key, an empty default and the current
        // language, so an unknown key yields an empty label.
        parentActivity.setStepTitle (MyUtils.getString(parentActivity, "mpf_declaration", "", MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(6);
        parentActivity.setRemarks(null);

        relativeLayout_signArea = view.findViewById(R.id.relativeLayout_signArea_enrollmentStep5);
        linearLayout_signPlaceHolder = view.findViewById(R.id.linearLayout_signPlaceHolder_enrollmentStep5);
        imageButton_clearSignature = (ImageButton) view.findViewById(R.id.imageButton_clear_enrollmentStep5);
        signImageView = view.findViewById(R.id.imageView_signImage_enrollmentStep5);
        btn_declaration = (Button) view.findViewById(R.id.button_declaration_enrollmentFormStep5);
        checkBox_newsletter = (CheckBox) view.findViewById(R.id.checkBox_agreeSubscribeNewsLetter_enrollmentFormStep5);
        checkBox_personalData = (CheckBox) view.findViewById(R.id.checkBox_disagreeDirectMarketing_enrollmentFormStep5);
        btn_submit = view.findViewById(R.id.button_next_enrollmentFormStep5);
        btn_submit.setText(MyUtils.getString(parentActivity,"next", "", MyUtils.getLanguage(parentActivity)));
        declaration = (TextView) view.findViewById(R.id.declaration_enrollmentFormStep5);
        declaration_sign_box_title = (TextView) view.findViewById(R.id.declaration_sign_box_title_enrollmentStep5);
        declaration_sign_tnc = (TextView) view.findViewById(R.id.declaration_sign_tnc_enrollmentFormStep5);
        declaration_notes = (TextView) view.findViewById(R.id.declaration_notes_enrollmentFormStep5);
        declartion_sign_title = (TextView) view.findViewById(R.id.declaration_sign_title_enrollmentStep5);
        declaration_sign_desc = (TextView) view.findViewById(R.id.declaration_sign_desc_enrollmentStep5);

        declaration.setText(MyUtils.getString(parentActivity,"mpf_declaration", "", MyUtils.getLanguage(parentActivity)));
        declaration_sign_box_title.setText(MyUtils.getString(parentActivity,"mpf_declaration_sign_box_title", "", MyUtils.getLanguage(parentActivity)));
        declaration_sign_tnc.setText(MyUtils.getString(parentActivity,"mpf_declaration_sign_tnc", "", MyUtils.getLanguage(parentActivity)));
        checkBox_personalData.setText(MyUtils.getString(parentActivity,"mpf_declaration_privacy", "", MyUtils.getLanguage(parentActivity)));
        declaration_notes.setText(MyUtils.getString(parentActivity,"mpf_declaration_notes", "", MyUtils.getLanguage(parentActivity)));
        checkBox_newsletter.setText(MyUtils.getString(parentActivity,"mpf_declaration_newsletter", "", MyUtils.getLanguage(parentActivity)));
        declartion_sign_title.setText(MyUtils.getString(parentActivity,"mpf_declaration_sign_title", "", MyUtils.getLanguage(parentActivity)));
        declaration_sign_desc.setText(MyUtils.getString(parentActivity,"mpf_declaration_sign_desc", "", MyUtils.getLanguage(parentActivity)));


        this.parentActivity = (EnrollmentFormActivity) getActivity();
        parentActivity.setStepTitle (MyUtils.getString(parentActivity, "mpf_declaration", "", MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(6);
        // The remarks set here replace the null set earlier in this method, so the host shows the
        // declaration remarks for this step.
        parentActivity.setRemarks(MyUtils.getString(parentActivity, "mpf_declaration_remarks", "", MyUtils.getLanguage(parentActivity)));



        // Must run after the views are looked up, because setSignatureBitmap toggles the
        // placeholder, the clear button, the image and the submit button.
        setSignatureBitmap(signatureBitmap);

        // setup view listeners
        btn_declaration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeclarationPressed();
            }
        });

        relativeLayout_signArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartSigning();
            }
        });

        imageButton_clearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearSignaturePressed();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        // The newsletter checkbox is hidden; only the personal-data checkbox value is sent on
        // submit.
        checkBox_newsletter.setVisibility(View.GONE);
        // Call declaration Info
        parentActivity.showProgressBar(true);
        String subscriberId = MyUtils.getSubscriberId(parentActivity);
        parentActivity.apiClient.get_info_by_subscriberID(subscriberId).enqueue(new Callback<ArrayList<Enrollment_Info>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Info>> call, Response<ArrayList<Enrollment_Info>> response) {
                parentActivity.showProgressBar(false);
                // Only the first list element is used; a null body or an empty list gives null,
                // which is just logged.
                Enrollment_Info info = (response.body() != null && !response.body().isEmpty()) ? response.body().get(0) : null;
                // The response can arrive after the fragment is detached; isAdded() guards
                // getContext() and startActivity(), which need an attached fragment.
                if (info != null && isAdded()) {
                    String locale = MyUtils.getLanguage(getContext());
                    String declartionURL;
                    // Language codes "eng", "chi" and "prc" select the matching URL; any other
                    // code passes an empty URL to the viewer.
                    switch (locale) {
                        case "eng":
                            declartionURL = info.getDeclarationEng();
                            break;
                        case "chi":
                            declartionURL = info.getDeclarationChi();
                            break;
                        case "prc":
                            declartionURL = info.getDeclarationPrc();
                            break;
                        default:
                            declartionURL = "";
                    }

                    Intent pdfIntent = new Intent(parentActivity, GeneralPDFViewerActivity.class);
                    pdfIntent.putExtra("pdf_url", declartionURL);
                    startActivity(pdfIntent);
                }else {
                    Log.d("MPF_INFO", "Null");
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Info>> call, Throwable t) {
                Log.d("MPF_INFO", "FAILED" + t);
                // The progress bar is hidden on network failure as well, so the screen does not
                // stay blocked.
                parentActivity.showProgressBar(false);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Results come here because both screens are started with the fragment's own
        // startActivityForResult.
        if (requestCode == SIGNATURE_REQUEST_CODE){
            // Cancelling the signing screen, or any result other than RESULT_OK, clears the
            // signature, including one drawn earlier.
            if (resultCode != Activity.RESULT_OK) {
                setSignatureBitmap(null);
            }else{
                // result ok
                try{
                    // Missing data or a missing "sign" extra throws and is caught below;
                    // undecodable bytes make decodeByteArray return null. Both cases clear the
                    // signature.
                    byte bytes[] = data.getByteArrayExtra("sign");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    setSignatureBitmap(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                    setSignatureBitmap(null);
                }
            }
        }else if(requestCode == FORM_PREVIEW_REQUEST_CODE){
            // Both flags default to false, so a null data intent leaves the user on this step.
            boolean isExit = false;
            boolean isFormSubmitted = false;
            try{
                isExit = data.getBooleanExtra("is_exit", false);
                isFormSubmitted = data.getBooleanExtra("is_form_submitted", false);
            }catch (Exception e){
                e.printStackTrace();
            }

            // is_exit wins over is_form_submitted when both are true.
            if(isExit){
                parentActivity.finish();
            }else if(isFormSubmitted){
                // The form is serialized as JSON into the "form" extra of the host's own launching
                // intent and returned with the submitted result code.
                Gson gson = new Gson();

                Intent intent = parentActivity.getIntent();
                intent.putExtra("form", gson.toJson(parentActivity.form));
                parentActivity.setResult(EnrollmentFormActivity.ACTIVITY_RESULT_CODE_FORM_SUBMITTED, intent);
                parentActivity.finish();
            }
        }
    }

    /**
     * Receives the result of getScaledBitmap; onSuccess is delivered from Glide's target callback.
     */
    interface GetScaledBitmapCallback {
        public void onSuccess(Bitmap bitmap);
        public void onFailed(Throwable e);
    }
    /**
     * Fits srcBitmap inside width x height and centers it on a transparent canvas of exactly that
     * size. For a 1000x400 source into 600x300, fitCenter scales by min(0.6, 0.75) = 0.6 to give
     * 600x240, which is drawn at (0, 30). With a null callback nothing is done.
     */
    public void getScaledBitmap(Bitmap srcBitmap, int width, int height, final GetScaledBitmapCallback callback){
        if(callback == null)
            return;

        RequestOptions options = new RequestOptions();
        options.override(width, height);
        options.fitCenter();

        // set the bitmap as byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and keeps transparent pixels, so the quality argument of 100 has no
        // effect here.
        srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        try {
            // Glide decodes the bytes at the override size; onFailed runs only if building or
            // starting this request throws.
            Glide.with(this)
                    .asBitmap()
                    .load(stream.toByteArray())
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(output);
                            canvas.drawColor(Color.TRANSPARENT);
                            // Offsets use integer division, so an odd leftover, such as 301-pixel
                            // space for a 300-pixel image, puts the extra pixel on the right or
                            // bottom.
                            canvas.drawBitmap(resource, (width - resource.getWidth())/2,(height - resource.getHeight())/2, null);
                            callback.onSuccess(output);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed(e);
        }
    }

    private void onClearSignaturePressed(){
        setSignatureBitmap(null);
    }

    /**
     * Opens the signing screen and hands it the current signature as PNG bytes under
     * "signature_bitmap", so drawing can continue from it; the new signature comes back through
     * onActivityResult.
     */
    private void onStartSigning(){
        Intent intent = new Intent(this.getActivity(), EnrollmentFormStep6_Signature.class);

        // get the signature bitmap
        Bitmap signatureBitmap = ((BitmapDrawable)signImageView.getDrawable()).getBitmap();

        if(signatureBitmap != null){
            // set the bitmap as byte array
            byte[] signatureDrawableArray = null;
            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                signatureDrawableArray = baos.toByteArray();
            }catch (Exception e){
                e.printStackTrace();
            }
            // If compression threw, a null array is put under the extra.
            intent.putExtra("signature_bitmap", signatureDrawableArray);
        }

        startActivityForResult(intent, SIGNATURE_REQUEST_CODE);
    }

    /**
     * Performs the same subscriber lookup and language choice as onCreateView, but opens the
     * chosen URL in the general web view under "target_url" instead of the PDF viewer.
     */
    private void onDeclarationPressed(){
            parentActivity.showProgressBar(true);
            String subscriberId = MyUtils.getSubscriberId(parentActivity);
            parentActivity.apiClient.get_info_by_subscriberID(subscriberId).enqueue(new Callback<ArrayList<Enrollment_Info>>() {
                @Override
                public void onResponse(Call<ArrayList<Enrollment_Info>> call, Response<ArrayList<Enrollment_Info>> response) {
                    parentActivity.showProgressBar(false);
                    Enrollment_Info info = (response.body() != null && !response.body().isEmpty()) ? response.body().get(0) : null;
                    if (info != null && isAdded()) {
                        String locale = MyUtils.getLanguage(getContext());
                        String declarationURL;
                        switch (locale) {
                            case "eng":
                                declarationURL = info.getDeclarationEng();
                                break;
                            case "chi":
                                declarationURL = info.getDeclarationChi();
                                break;
                            case "prc":
                                declarationURL = info.getDeclarationPrc();
                                break;
                            default:
                                declarationURL = "";
                        }

                        //web view
                        Intent webviewIntent = new Intent(parentActivity, GeneralWebViewActivity.class);
                        webviewIntent.putExtra("target_url", declarationURL);
                        startActivity(webviewIntent);
                    }else {
                        Log.d("MPF_INFO", "Null");
                    }

                }

                @Override
                public void onFailure(Call<ArrayList<Enrollment_Info>> call, Throwable t) {
                    Log.d("MPF_INFO", "FAILED" + t);
                    parentActivity.showProgressBar(false);
                }
            });
    }

    /**
     * Chains four asynchronous steps: scale the signature, upload it to S3, post its URL and the
     * privacy choice to the server, then open the preview. The progress bar shown here is hidden
     * on each ending path except an upload that never reaches COMPLETED.
     */
    private void onSubmit(){
        parentActivity.showProgressBar(true);

        // save the signature bitmap to a FILE, upload that file to S3 and retrieve the file name (including S3 bucket path)
        // get the signature bitmap
        Bitmap signatureBitmap = ((BitmapDrawable)signImageView.getDrawable()).getBitmap();

        // resize
        getScaledBitmap(signatureBitmap, 600, 300, new GetScaledBitmapCallback(){
            @Override
            public void onSuccess(Bitmap bitmap) {
                uploadSignatureToS3(bitmap, new TransferListener(){
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // The listener can get several state changes per transfer; only COMPLETED
                        // with a known path moves on, and other states are ignored here.
                        if(state == TransferState.COMPLETED
                                && signatureS3FilePath != null){
                            Log.e("statechange", state+"");
                            Log.i("test", signatureS3FilePath);

                            // Stored on the shared form, so the JSON returned after preview
                            // carries the signature URL.
                            parentActivity.form.setEeSignaturePath(signatureS3FilePath);


                            String subscriberID = MyUtils.getSubscriberId(getActivity());
                            String companyID = MyUtils.getUserCompanyId(getActivity());
                            String userID = MyUtils.getUserUserId(getActivity());
                            String batchID = parentActivity.form.getBatchID();
                            RequestBody eeSignatureImage = RequestBody.create(MediaType.parse("text/plain"), signatureS3FilePath);
                            // Sent as plain-text multipart parts; the privacy flag is the literal
                            // "true" or "false" from the checkbox.
                            RequestBody updatePDPO = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(checkBox_personalData.isChecked() ? "true" : "false"));


                            parentActivity.apiClient.update_formSignature_by_subscriberID_companyID_userID_batchID(subscriberID, companyID, userID, batchID, eeSignatureImage, updatePDPO).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    Log.i("UpdateFormSignature", "Success: " + response.body());
                                    parentActivity.showProgressBar(false);
                                    // A non-2xx response hides the progress bar and leaves the
                                    // user on this step with no message.
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    // The preview is opened by batch ID, and its result returns to
                                    // the FORM_PREVIEW_REQUEST_CODE branch of onActivityResult.
                                    Intent intent = new Intent(getActivity(), EnrollmentFormPreviewActivity.class);
                                    intent.putExtra("batchId", parentActivity.form.getBatchID());
                                    startActivityForResult(intent, FORM_PREVIEW_REQUEST_CODE);
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    Log.i("UpdateFormSignature", "Failure: " + t.getLocalizedMessage());
                                    parentActivity.showProgressBar(false);
                                }
                            });

                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Uses long arithmetic, so bytesCurrent*100 does not overflow, and guards
                        // against a zero total; for example, 512 of 2048 bytes gives 25.
                        int percentage = (bytesTotal != 0) ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                        Log.e("percentage",percentage +"");

                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.e("error",ex.getLocalizedMessage());
                        parentActivity.showProgressBar(false);
                        // The message text is fixed English; only the button label is localized,
                        // and the button just dismisses the dialog so the user can submit again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Error when upload signature.");
                        builder.setPositiveButton(MyUtils.getString(parentActivity, "ok1", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                // A scaling failure only hides the progress bar, with no message shown.
                parentActivity.showProgressBar(false);
            }

        });
    }

    /**
     * Writes the bitmap as a JPEG under the app-private "imageDir" directory and returns the
     * absolute path. The same file name is overwritten on every submit.
     */
    private String saveBitmapToInternalStorage(Bitmap bitmap, String fileName){
        ContextWrapper cw = new ContextWrapper(getContext());
        // the app's private imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File filePath = new File(directory,fileName);

        FileOutputStream fos = null;
        try {
            //set the background to white, otherwize when transparent pixels are stored in jpg, it shows black
            Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(bmp);
            // 0xFFFFFFFF is opaque white, painted before the signature is drawn over it.
            canvas.drawColor(0xFFFFFFFF);
            canvas.drawBitmap(bitmap,0,0,null);

            //write to storage
            fos = new FileOutputStream(filePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is returned even if writing failed, in which case the file may be missing or
        // stale.
        return filePath.getAbsolutePath();
    }

    /**
     * Saves the bitmap locally, builds an S3 client from Cognito cached credentials in the
     * US_WEST_2 region, and starts an upload through TransferUtility, which relies on the
     * TransferService started in onCreateView.
     */
    private void uploadSignatureToS3(Bitmap sourceBitmap, TransferListener listener){
        // save sourceBitmap to file system, then upload that file to S3
        String filePath = saveBitmapToInternalStorage(sourceBitmap, "signature.jpg");

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Replace this with your Cognito Identity Pool ID
                Regions.US_WEST_2
        );

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.US_WEST_2));
        TransferUtility transferUtility = new TransferUtility(s3, getContext());

        File file = new File(filePath);
        String subscriberID = MyUtils.getUserSubscriberId(getActivity());
        String userID = MyUtils.getUserUserId(getActivity());
        String batchID = parentActivity.form.getBatchID();
        // The directory and file name are passed as upload's first two arguments, and the same
        // pieces form the public URL below.
        String directory = "/ec-work/enrollment/" + subscriberID + "/" + batchID + "/signature";
        String fileName = batchID + "_" + userID + ".jpg";
        signatureS3FilePath = "https://s3-us-west-2.amazonaws.com" + directory + "/" + fileName;

        TransferObserver transferObserver = transferUtility.upload(
                directory,
                fileName,
                file
        );

        // Without a listener the upload still runs, but no completion or error callback reaches
        // the caller.
        if(listener != null){
            transferObserver.setTransferListener(listener);
        }

    }

    /**
     * The single place that switches the signature area between two states: signed (image and
     * clear button shown, submit enabled) or empty (placeholder shown, image removed, submit
     * disabled). This keeps submit enabled only while a signature is present.
     */
    private void setSignatureBitmap(Bitmap bitmap){
        // set the signature area image
        this.signatureBitmap = bitmap;
        if(bitmap != null) {
            linearLayout_signPlaceHolder.setVisibility(View.GONE);
            imageButton_clearSignature.setVisibility(View.VISIBLE);
            signImageView.setImageBitmap(bitmap);

            // enable the button
            btn_submit.setEnabled(true);
        }else{
            linearLayout_signPlaceHolder.setVisibility(View.VISIBLE);
            imageButton_clearSignature.setVisibility(View.GONE);
            signImageView.setImageBitmap(null);

            // disable button
            btn_submit.setEnabled(false);
        }
    }

}
