/*
 * Shows the signed-in user's profile (photo, name, company, phones, email, address and area) and
 * uploads edits to a server. onCreate builds a HomeTab1Item from stored user info and fills the
 * form; if that fails, the fields stay unbound and saving does nothing. Choosing a new photo goes
 * through a permission check, a camera or gallery dialog and onActivityResult, which keeps the
 * picked bitmap in attachmentBitmap. saveButtonOnClick checks the email, gathers the field texts
 * and starts ProfileActivityTask, which posts them with the optional photo as a multipart request.
 * While it runs, a progress bar is shown and touches are blocked.
 */
package hk.com.evvabex.ecwork.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.HomeTab1Item;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;
import hk.com.evvabex.ecwork.utils.CircleTransformWithBorderWithColor;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MultipartUtility;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Suppresses deprecation warnings, such as those raised by the AsyncTask subclass below.
 */
@SuppressWarnings("deprecation")
public class ProfileActivity extends BaseActivity {

    /**
     * Filled once in onCreate from the telPrefixes string array. Both phone spinners use it as
     * their adapter data, so indexOf on a prefix gives the spinner position.
     */
    private ArrayList<String> telPrefixes = new ArrayList<>();
    private ProgressBar progressBar;

    private ImageView headerImageView;
    private Spinner phoneMobileZone;
    private EditText phoneMobile;
    private Spinner phoneHomeZone;
    private EditText phoneHome;
    private EditText email;
    private EditText address1;
    private EditText address2;
    private EditText address3;
    private EditText address4;
    private Spinner address5;
    private TextView address5Title;

    /**
     * Stays null when the stored user info cannot be turned into a HomeTab1Item. In that case no
     * view fields are bound and saveButtonOnClick returns early.
     */
    private HomeTab1Item item;

    /**
     * Null until onActivityResult succeeds. The upload task adds an "attach" part only when this
     * is non-null.
     */
    private Bitmap attachmentBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        this.progressBar = findViewById(R.id.progress_loading_bar);

        String langCode = MyUtils.getLanguage(this);

        // config toolbar
        this.configToolBar(MyUtils.getString(this, "myProfile", "", langCode), MyUtils.getString(this, "save", "", langCode), (View v) -> this.saveButtonOnClick(v));

        // initial phone prefix array
        this.telPrefixes.addAll(Arrays.asList(this.getApplication().getResources().getStringArray(R.array.telPrefixes)));

        // fetch user info
        this.item = null;
        // Any failure while reading or parsing the user info is only printed, which leaves item
        // null and skips all form setup below.
        try {
            this.item = new HomeTab1Item(MyUtils.getUserInfoToJSONObject(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // populate fields
        if (this.item != null) {
            Log.i("item", String.valueOf(this.item));

            this.item.getAddress5();

            // populate header photo
            this.headerImageView = this.findViewById(R.id.profile_header_imageView);

            // A remote photo is cropped to a circle, with the default profile image shown while it
            // loads and if loading fails.
            if (StringUtils.isNotBlank(this.item.getPhotoURL())) {
                Glide.with(this)
                        .load(this.item.getPhotoURL()) // url
                        .apply(RequestOptions
                                .bitmapTransform(new CircleBitmapTransformation())
                                .error(R.mipmap.img_profile)
                                .placeholder(R.mipmap.img_profile))
                        .into(this.headerImageView); // load image into image view

            } else {
                this.headerImageView.setImageResource(R.mipmap.img_profile_white);
            }

            ((TextView)this.findViewById(R.id.profile_header_username)).setText(this.item.getUsername());
            ((TextView)this.findViewById(R.id.profile_header_company)).setText(this.item.getCompanyName());

            // title
            ((TextView)this.findViewById(R.id.profile_title_2)).setText(MyUtils.getString(this, "personalInfo", "", langCode));

            // mobile phone
            String phone;
            int index;
            ((TextView)this.findViewById(R.id.profile_phone_title)).setText(MyUtils.getString(this, "mobile", "", langCode));

            this.phoneMobileZone = this.findViewById(R.id.profile_phone_zone);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.telPrefixes);
            this.phoneMobileZone.setAdapter(adapter);
            // The mobile prefix spinner is disabled and hidden, and only phoneMobile's text is
            // sent on save, so the prefix is never uploaded.
            this.phoneMobileZone.setEnabled(false); // read only
            this.phoneMobileZone.setVisibility(View.GONE);
            this.phoneMobile = this.findViewById(R.id.profile_phone_mobile);
            this.phoneMobile.setHint(MyUtils.getString(this, "pleaseEnterYourContactNumber", "", langCode));

            // split "<prefix> <number>"
            phone = this.item.getMobile().trim();
            // Splits on the first space, e.g. "+852 12345678" gives index 4, number "12345678" and
            // prefix "+852", which is then looked up in telPrefixes to pick the spinner row.
            index = phone.indexOf(" ");
            if (index >= 0) {
                this.phoneMobile.setText(phone.substring(index).trim());
                this.phoneMobileZone.setSelection(this.telPrefixes.indexOf(phone.substring(0, index)));
            } else {
                this.phoneMobile.setText(phone);
                this.phoneMobileZone.setSelection(this.telPrefixes.indexOf("+852")); //  assume HK(Hong Kong)
            }

            // home phone
            ((TextView)this.findViewById(R.id.profile_phone_home_title)).setText(MyUtils.getString(this, "homeForPhone", "", langCode));
            this.phoneHomeZone = this.findViewById(R.id.profile_phone_home_zone);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.telPrefixes);
            this.phoneHomeZone.setAdapter(adapter2);
            // The home prefix spinner is hidden, and save sends only phoneHome's text.
            this.phoneHomeZone.setVisibility(View.GONE);
            this.phoneHome = this.findViewById(R.id.profile_phone_home);
            this.phoneHome.setHint(MyUtils.getString(this, "pleaseEnterYourContactNumber", "", langCode));

            // split "<prefix> <number>"
            phone = this.item.getHomePhone().trim();
            // Same split as for the mobile number, e.g. "+86 1234" gives prefix "+86" and number
            // "1234".
            index = phone.indexOf(" ");
            if (index >= 0) {
                this.phoneHome.setText(phone.substring(index).trim());
                this.phoneHomeZone.setSelection(this.telPrefixes.indexOf(phone.substring(0, index)));
            } else {
                this.phoneHome.setText(phone);
                this.phoneHomeZone.setSelection(this.telPrefixes.indexOf("+852")); //  assume HK(Hong Kong)
            }

            // email
            ((TextView)this.findViewById(R.id.profile_email_title)).setText(MyUtils.getString(this, "email", "", langCode));
            this.email = this.findViewById(R.id.profile_email);
            this.email.setText(this.item.getEmail());
            this.email.setHint(MyUtils.getString(this, "pleaseEnterYourEmail", "", langCode));

            // address
            ((TextView)this.findViewById(R.id.profile_address_title)).setText(MyUtils.getString(this, "address", "", langCode));

            this.address1 = this.findViewById(R.id.profile_address1);
            this.address1.setText(this.item.getAddress1());
            this.address1.setHint(MyUtils.getString(this, "pleaseEnterYourAddress", "", langCode));

            this.address2 = this.findViewById(R.id.profile_address2);
            this.address2.setText(this.item.getAddress2());

            this.address3 = this.findViewById(R.id.profile_address3);
            this.address3.setText(this.item.getAddress3());

            this.address4 = this.findViewById(R.id.profile_address4);
            this.address4.setText(this.item.getAddress4());

            // address5
            this.address5Title = this.findViewById(R.id.profile_address_title_zone);
            this.address5Title.setText("區域");

            this.address5 = this.findViewById(R.id.profile_address5);
            // The order hk, kln, nt fixes the 1-based area codes 1, 2 and 3 that are read here and
            // sent back on save.
            String[] areaArr = {MyUtils.getString(this, "hk", "", langCode),
                                MyUtils.getString(this, "kln", "", langCode),
                                MyUtils.getString(this, "nt", "", langCode)};
            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, areaArr);
            this.address5.setAdapter(adapter3);

            // value (1-based area code)
            this.address5.setSelection(NumberUtils.toInt(this.item.getAddress5(), 1) - 1);

            // event
            this.address5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // make activity log
            this.makeActivityLog("7001");
        }
    }


    @Override
    public void onDestroy() {
        // mCurrentPhotoPath is inherited from BaseActivity. A file is deleted only when the path
        // is non-blank and the file still exists.
        super.onDestroy();

        // try to delete temporary file if there has any
        if( StringUtils.isNotBlank(this.mCurrentPhotoPath) ) {
            File f = new File(mCurrentPhotoPath);
            if(f.exists()) {
                f.delete();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result changes the photo. A cancelled one is just logged.
        if(resultCode == RESULT_OK) {
            try {
                // Decoding by request code is done in BaseActivity. The raw bitmap is kept
                // unchanged for upload.
                this.attachmentBitmap = this.getBitmapOnActivityResult(requestCode, resultCode, data);

                // The header shows a circular copy with an 8-pixel gray border, so the transform
                // never alters the bitmap that will be uploaded.
                this.headerImageView.setImageBitmap(
                        new CircleTransformWithBorderWithColor(8, Color.GRAY).transform(
                                this.attachmentBitmap.copy(this.attachmentBitmap.getConfig(), this.attachmentBitmap.isMutable())
                        )
                );
                this.headerImageView.requestLayout();

            } catch(Exception ex) {
                // Any failure, including a null bitmap from decoding, ends here and shows a
                // localized error toast instead of crashing.
                ex.printStackTrace();

                String langCode = MyUtils.getLanguage(this);
                Toast.makeText(this, MyUtils.getString(this, "error", "", langCode), Toast.LENGTH_LONG).show();
            }
        }

        if (resultCode == RESULT_CANCELED) {
            Log.i("EC2", "No result");
        }
    }


    private void removePhoto() {
        // Only the header view is reset. attachmentBitmap keeps whatever photo was picked before.
        this.headerImageView.setImageResource(R.mipmap.img_profile_white);
        this.headerImageView.requestLayout();
    }


    // uploads the profile form fields and optional photo
    private class ProfileActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private String api;
        private Map<String, String> parameters;
        private Bitmap attachmentBitmap;


        /**
         * Set to true only after the whole multipart request finishes without throwing.
         * onPostExecute picks the success or error message from this field.
         */
        private boolean success;
        /**
         * Read once in the constructor on the UI thread, so the result message uses the language
         * in effect when saving started.
         */
        private String selectedLanguage;


        public ProfileActivityTask(Activity activity, String api, Map<String, String> parameters, Bitmap attachmentBitmap) {
            this.activity = activity;
            this.api = api;
            this.parameters = parameters;
            this.attachmentBitmap = attachmentBitmap;

            this.selectedLanguage = MyUtils.getLanguage(this.activity);
        }


        @Override
        public void onPreExecute() {
            Log.i("EC2", "ProfileActivityTask - onPreExecute");

            // disable user interaction & show progress bar
            progressBar.setVisibility(View.VISIBLE);
            // Blocks all touches on the window until onPostExecute clears the same flag. Without
            // that pairing, the screen would stay unresponsive.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.i("EC2","ProfileActivityTask - doInBackground");

            try{
                // Opens the request to the encrypted-id URL, using UTF-8 for the form fields.
                MultipartUtility multipart = new MultipartUtility(this.activity, this.api, "UTF-8");

                // The parameters come from a HashMap, so the order of the form fields in the
                // request is not fixed.
                for (String key: this.parameters.keySet()){
                    multipart.addFormField(key, this.parameters.get(key));
                }

                // tail
                multipart.addFormField("tail", "tail");

                // scaled JPEG attachment
                if (this.attachmentBitmap != null) {
                    // The photo is scaled down to Constance.MAX_BITMAP_SIZE, JPEG-encoded at
                    // Constance.COMPRESS_RATIO and streamed from memory as the "attach" part with
                    // file name "a".
                    Bitmap scaledBitmap = MyUtils.ScaleDown(this.attachmentBitmap, Constance.MAX_BITMAP_SIZE, true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, Constance.COMPRESS_RATIO, bos);
                    byte[] data = bos.toByteArray();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    multipart.addInputStreamPart("attach", "a", inputStream);
                }

                // finish completes the request and returns the response lines, which are only
                // logged. Their content does not affect success.
                List<String> response = multipart.finish();
                for (String line : response) {
                    Log.i("EC2", "Upload Files Response:::" + line);
                }

                // assume
                this.success = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // hide progress bar & enable user interaction
            progressBar.setVisibility(View.GONE);
            // Clearing FLAG_NOT_TOUCHABLE gives touch input back to the user after the upload,
            // whether it succeeded or not.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // show post processing message
            if (this.success)
            {
                String successMsg = MyUtils.getString(this.activity, "profileChange", "", this.selectedLanguage);
                showMessage(successMsg);
            } else {
                showMessage(MyUtils.getString(this.activity, "error", "", this.selectedLanguage));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }
    }


    /**
     * Hides the keyboard, checks the email and then starts the upload. Only the email field is
     * validated.
     */
    public void saveButtonOnClick(View view){
        Log.i("EC2", "ProfileActivity.saveButtonOnClick()");

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String langCode = MyUtils.getLanguage(this);

        String errorMsg = null;

        // the form fields are not bound without user info
        if (this.item == null) {
            // Without user info, the EditText fields are null, so nothing can be read or sent.
            return;
        }

        // A blank email skips validation, so the user can clear the address.
        if (StringUtils.isNotBlank(this.email.getText().toString())) {
            if (!EmailValidator.getInstance().isValid(this.email.getText().toString()))
                errorMsg = MyUtils.getString(this, "emailNotValid", "", langCode);
        }

        if (StringUtils.isNotBlank(errorMsg)) {
            showMessage(errorMsg);
        } else {
            // Key
            String subscriberId = MyUtils.getUserSubscriberId(this);
            String companyId = MyUtils.getUserCompanyId(this);
            String userId = MyUtils.getUserUserId(this);

            // API URL
            String api = "https://portal.example:8888/and/updateProfile/"
                    + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/"
                    + URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "/"
                    + URLEncoder.encode(EncryptUtil.encrypt(userId));

            // Parameter
            Map<String, String> parameters = new HashMap<>();
            // Field names end in "Temp". Phone values are the number text alone, without any
            // prefix.
            parameters.put("mobileTemp", this.phoneMobile.getText().toString());
            parameters.put("homePhoneTemp", this.phoneHome.getText().toString());
            parameters.put("emailTemp", this.email.getText().toString());
            parameters.put("address1Temp", this.address1.getText().toString());
            parameters.put("address2Temp", this.address2.getText().toString());
            parameters.put("address3Temp", this.address3.getText().toString());
            parameters.put("address4Temp", this.address4.getText().toString());
            // Turns the spinner's 0-based position back into the 1-based area code, e.g. kln at
            // position 1 is sent as "2".
            parameters.put("address5Temp", String.valueOf(this.address5.getSelectedItemPosition() + 1));

            // Action
            new ProfileActivityTask(this, api, parameters, this.attachmentBitmap).execute();

            // make activity log
            this.makeActivityLog("7002");
        }
    }


    // opens a menu, gives the user a choice of “Camera” vs “Gallery”
    public void imageEditButtonOnClick(View view) {
        Log.i("EC2", "ProfileActivity.imageEditButtonOnClick()");


        // The read-storage check is forced to true from API 33 (TIRAMISU) on, so newer devices go
        // straight to the dialog.
        boolean isPermissionGranted  = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { isPermissionGranted = true; }

        if (!isPermissionGranted ) {
            int PERMISSION_CODE_READ_EXTERNAL_STORAGE = Constance.REQUEST_READ_EXTERNAL_STORAGE;
            String[] mPermissionList = { Manifest.permission.READ_EXTERNAL_STORAGE };
            // After requesting, the method returns. onRequestPermissionsResult calls back here
            // with a null view, which is allowed because view is not used.
            ActivityCompat.requestPermissions(ProfileActivity.this, mPermissionList, PERMISSION_CODE_READ_EXTERNAL_STORAGE);

            return;
        }


        String selectedLanguage = MyUtils.getLanguage(this);


        // dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MyUtils.getString(this, "chooseImage", "", selectedLanguage));

        // camera, gallery, cancel
        CharSequence[] items = {
                MyUtils.getString(this, "camera", "", selectedLanguage)
                , MyUtils.getString(this, "gallery", "", selectedLanguage)
                , MyUtils.getString(this, "cancel", "", selectedLanguage)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Positions follow the items array order: 0 camera, 1 gallery, 2 cancel. The
                // inherited camera and gallery intents deliver their picture to onActivityResult.
                switch(position){
                    case 0: // Camera
                        cameraIntent();
                        break;

                    case 1: // Gallery
                        galleryIntent();
                        break;

                    case 2: // Cancel
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked because a single permission was requested. A
        // denial just leaves the dialog closed.
        if (requestCode == Constance.REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imageEditButtonOnClick(null);
            }
        }
    }

}
