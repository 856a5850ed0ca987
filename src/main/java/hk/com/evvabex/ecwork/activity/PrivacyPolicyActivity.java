/*
 * Shows the subscriber's privacy policy as a PDF in the app's current language, with a localised
 * title and a close button that ends the activity. The PDF address comes from MyUtils for the
 * language codes chi, eng and prc. PDFViewTask loads it into the PDFView and is given the progress
 * bar. When the permission requested with code 1 is granted, the same lookup and load run again.
 */
package hk.com.evvabex.ecwork.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * Kept as a field so the permission callback can reuse the bar found in onCreate.
     */
    private ProgressBar progressBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        String currentLanguage = MyUtils.getCurrentLanguage(this);
        TextView titleText = (TextView) findViewById(R.id.privacy_policy_title);
        titleText.setText(MyUtils.getString(this, "privacyPolicy", "", currentLanguage));
        Button closePolicyButton = (Button) findViewById(R.id.privacy_policy_close);
        closePolicyButton.setText(MyUtils.getString(this, "close" , "", currentLanguage));
        closePolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButtonOnClick(view);
            }
        });
        // Any language code other than chi, eng or prc leaves this empty, and the task is still
        // started with an empty address.
        String privacyPolicyUrlStr = "";
        switch(currentLanguage){
            case "chi":
                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyChiURL(this);
                break;
            case "eng":
                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyEngURL(this);
                break;
            case "prc":
                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyPrcURL(this);
                break;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
        PDFView container = (PDFView) findViewById(R.id.pdfView);
        // The second argument is the text after the last '/', so an address ending in
        // /docs/policy.pdf gives policy.pdf. With no '/', lastIndexOf returns -1, so adding 1
        // gives 0 and the whole string is used.
        new PDFViewTask(PrivacyPolicyActivity.this, container, progressBar).execute(privacyPolicyUrlStr,privacyPolicyUrlStr.substring(privacyPolicyUrlStr.lastIndexOf('/')+1));
    }

    @Override
    public void closeButtonOnClick(View v) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only when at least one result came back and the
        // first one was granted; a denial or any other code does nothing beyond the superclass
        // call.
        switch (requestCode) {
            case 1: {
                if(grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String currentLanguage = MyUtils.getCurrentLanguage(this);
                        String privacyPolicyUrlStr = "";
                        switch (currentLanguage) {
                            case "chi":
                                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyChiURL(this);
                                break;
                            case "eng":
                                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyEngURL(this);
                                break;
                            case "prc":
                                privacyPolicyUrlStr = MyUtils.getSubscriberPrivacyPolicyPrcURL(this);
                                break;
                        }

                        // Repeats the language lookup and file-name split from onCreate, so a
                        // change to one must be made to the other as well.
                        PDFView container = (PDFView) findViewById(R.id.pdfView);
                        new PDFViewTask(PrivacyPolicyActivity.this, container, progressBar).execute(privacyPolicyUrlStr, privacyPolicyUrlStr.substring(privacyPolicyUrlStr.lastIndexOf('/') + 1));
                    }
                }
            }
        }
    }
}
