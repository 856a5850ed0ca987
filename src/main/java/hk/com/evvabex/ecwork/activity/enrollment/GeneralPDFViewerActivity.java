/*
 * Shows a PDF from a URL passed in the starting intent inside a PDFView, with a toolbar close
 * button that finishes the screen. onCreate wires the views, stores the URL in the pdfUrl field
 * and hands it to PDFViewTask together with the progress bar. onRequestPermissionsResult starts
 * the same task again from that stored field once request code 1 is granted.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;

public class GeneralPDFViewerActivity extends BaseActivity {
    /**
     * Holds the same value as the literal key read in onCreate.
     */
    public static final String INTENT_EXTRA_KEY_PDF_URL = "pdf_url";

    PDFView pdfView;
    ProgressBar progressBar;
    TextView textViewToolBarTitle;
    Button btnToolBarClose;

    /**
     * Kept on the instance so the permission callback can restart the load after onCreate has
     * returned; stays null when the intent carries no URL.
     */
    String pdfUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_pdfviewer);
        pdfView = (PDFView)findViewById(R.id.pdfView_main_generalPDFViewerActivity);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_main_generalPDFViewerActivity);

        textViewToolBarTitle = (TextView) findViewById(R.id.textView_title_generalPDFViewerActivity);
        btnToolBarClose = (Button)findViewById(R.id.button_toolBarClose_generalPDFViewerActivity);

        btnToolBarClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Any failure while reading the extra is only printed, which leaves pdfUrl null so no load
        // starts.
        try {
            Intent intentExtra = getIntent();
            String pdfUrl = intentExtra.getStringExtra("pdf_url");
            // The local variable shadows the field, so this copy is what both loading paths check.
            this.pdfUrl = pdfUrl;
            Log.d("enrollment_info", pdfUrl);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(pdfUrl != null && !pdfUrl.isEmpty()) {
            PDFViewTask pdfViewTask = new PDFViewTask(GeneralPDFViewerActivity.this, pdfView, progressBar);
            // The second argument is the text after the last slash, e.g. ".../docs/a.pdf" gives
            // "a.pdf"; with no slash lastIndexOf returns -1, so the whole URL is used.
            pdfViewTask.execute(pdfUrl, pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // Only the first result is checked; an empty array, as from a cancelled request,
                // starts nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(pdfUrl != null && !pdfUrl.isEmpty()) {
                        PDFViewTask pdfViewTask = new PDFViewTask(GeneralPDFViewerActivity.this, pdfView, progressBar);
                        pdfViewTask.execute(pdfUrl, pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1));
                    }
                }
                break;
        }
    }
}
