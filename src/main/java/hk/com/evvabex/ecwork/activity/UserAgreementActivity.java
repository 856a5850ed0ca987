/*
 * Shows the subscriber's terms document as a PDF and offers either agree and disagree buttons or a
 * single close button. The my_application_register extra chooses the mode. In registration mode,
 * agreeing opens RegisterActivity and disagreeing just finishes; otherwise the close button
 * finishes. PDFViewTask loads the document into the PDFView and is handed the progress bar. The
 * same load is started again when write-storage permission is granted.
 */
package hk.com.evvabex.ecwork.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

public class UserAgreementActivity extends BaseActivity {


    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        Bundle bundle = this.getIntent().getExtras();
        // Defaults to the close-only mode when the activity starts with no extras or without this
        // flag.
        boolean myApplicationRegister = false;

        if (bundle != null) {
            myApplicationRegister = bundle.getBoolean("my_application_register", false);
        }

        // Get current language
        String lang = MyUtils.getCurrentLanguage(this);

        TextView textView = (TextView) findViewById(R.id.user_agreement_title);
        textView.setText(MyUtils.getString(this, "usersTermsAndConditions", "", lang));

        Button disagree_button = (Button) findViewById(R.id.user_agreement_disagree);
        disagree_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disagreeButtonOnClick(v);
                    }
                }
        );
        disagree_button.setText(MyUtils.getString(this, "disagree", "", lang));

        Button agree_button = (Button) findViewById(R.id.user_agreement_agree);
        agree_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeButtonOnClick(v);
                    }
                }
        );
        agree_button.setText(MyUtils.getString(this, "agree", "", lang));

        Button close_button = (Button) findViewById(R.id.user_agreement_close);
        close_button.setText(MyUtils.getString(this,"close","",lang));
        close_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeButtonOnClick(v);
                    }
                }
        );


        // Show buttons according to the calling way
        if (myApplicationRegister) {
            // Registration mode hides close, so the page itself offers only agree or disagree.
            disagree_button.setVisibility(View.VISIBLE);
            agree_button.setVisibility(View.VISIBLE);
            close_button.setVisibility(View.GONE);
        } else {
            disagree_button.setVisibility(View.GONE);
            agree_button.setVisibility(View.GONE);
            close_button.setVisibility(View.VISIBLE);
        }

        String url = MyUtils.getSubscriberTermURL(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        PDFViewTask pdfViewTask = new PDFViewTask(this,(PDFView)findViewById(R.id.user_agreement_content), progressBar);
        // The second argument is the file name after the last '/'. With no '/', lastIndexOf gives
        // -1 and the whole URL is used.
        pdfViewTask.execute(url, url.substring(url.lastIndexOf('/')+1));

    }


    public void disagreeButtonOnClick(View view) {
        Log.i("EC2","UserAgreementActivity.disagreeButtonAction()");
        // Simply close the page
        finish();
    }

    public void agreeButtonOnClick(View view) {
        Log.i("EC2","UserAgreementActivity.agreeButtonAction()");

        // Jump to register page
        Intent registerPage = new Intent(this, RegisterActivity.class);
        startActivity(registerPage);
        // Finishing removes the agreement page from the back stack, so pressing back on the
        // register page does not return here.
        finish();
    }

    @Override
    public void closeButtonOnClick(View view) {
        Log.i("EC2", "UserAgreementActivity.closeButtonOnClick()");
        // simply close the page
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Repeats the same PDF load only for this request code, and only when the first grant
        // result is a grant; a denial or an empty result array does nothing.
        if(requestCode == Constance.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String url = MyUtils.getSubscriberTermURL(this);
                PDFViewTask pdfViewTask = new PDFViewTask(this,(PDFView)findViewById(R.id.user_agreement_content), progressBar);
                pdfViewTask.execute(url, url.substring(url.lastIndexOf('/')+1));
            }
        }
    }
}
