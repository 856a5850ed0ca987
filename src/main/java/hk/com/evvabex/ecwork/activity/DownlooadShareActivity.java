/*
 * Shows one downloadable item, passed in as a JSON string extra, and lets the user share it.
 * onCreate parses the extra into the item field and titles the toolbar. A URL ending in "pdf" goes
 * to a PDFView through PDFViewTask; any other URL goes to a WebView. Sharing and the permission
 * callback reuse the same URL, plus its last path segment as a file name.
 */
package hk.com.evvabex.ecwork.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DownlooadShareActivity extends BaseActivity {

    /**
     * Null until the extra parses; shareButtonOnClick returns early in that case.
     */
    private DownloadShareItem item;
    private ProgressBar progressBarLoading;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_download_share);
        progressBarLoading = findViewById (R.id.progress_loading_bar);
        Bundle extras = getIntent ().getExtras ();
        if (extras != null) {
            String jsonMyObject = extras.getString ("my_application_download_share", null);
            if (StringUtils.isNotBlank (jsonMyObject)) {
                try {
                    JSONObject obj = new JSONObject (jsonMyObject);
                    this.item = new DownloadShareItem (obj);
                    this.configToolBar (item.getTitle ());
                    if (StringUtils.isNotBlank (item.getUrl ())) {
                        // The test is case-sensitive and runs on the whole URL, so ".PDF", or a
                        // query string after ".pdf", goes to the WebView. The second argument is
                        // the text after the last '/': "a/x/r.pdf" gives "r.pdf", and with no '/'
                        // the index is -1 + 1 = 0, so the whole URL is used.
                        if (item.getUrl ().endsWith ("pdf")) {
                            PDFView pdfView = findViewById (R.id.pdfView);
                            pdfView.setVisibility (View.VISIBLE);
                            new PDFViewTask (this, pdfView, this.progressBarLoading).execute (
                                    item.getUrl (), item.getUrl ().substring (item.getUrl ().lastIndexOf ('/') + 1));
                        } else {
                            WebView wv1 = findViewById (R.id.tab_details_web);
                            MyUtils.WebViewWithURL (this, wv1, item.getUrl ());
                        }
                    }
                } catch (Exception e) {
                    // A malformed extra is only logged. The screen stays empty, but the share
                    // button label below is still set.
                    e.printStackTrace ();
                }
            }
        }

        String selectedLanguage = MyUtils.getLanguage (this);
        Button button = (Button) findViewById (R.id.tab_details_share);
        button.setText (MyUtils.getString (this, "share", "", selectedLanguage));

    }

    /**
     * Sends the URL itself as plain text through a system chooser titled with the localized
     * "share" string.
     */
    public void shareButtonOnClick_bak (View view) {
        String selectedLanguage = MyUtils.getLanguage (this);
        Intent sharingIntent = new Intent (Intent.ACTION_SEND);
        sharingIntent.setType ("text/plain");
        sharingIntent.putExtra (Intent.EXTRA_TEXT, item.getUrl ());
        startActivity (Intent.createChooser (sharingIntent, MyUtils.getString (this, "share", "", selectedLanguage)));

    }

    public void shareButtonOnClick (View view) {
        if (item == null || StringUtils.isBlank (item.getUrl ())) {
            return;
        }
        // Passes DownloadFileTask the URL and its last path segment, derived the same way as in
        // onCreate.
        new DownloadFileTask (this, this.progressBarLoading).execute (item.getUrl (),
                item.getUrl ().substring (item.getUrl ().lastIndexOf ('/') + 1));
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        // Code 1 repeats the PDF load and code 2 repeats the share, each only when the first
        // permission was granted. A denial or an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PDFView pdfView = findViewById (R.id.pdfView);
                    pdfView.setVisibility (View.VISIBLE);
                    new PDFViewTask (this, pdfView, progressBarLoading).execute (item.getUrl (),
                            item.getUrl ().substring (item.getUrl ().lastIndexOf ('/') + 1));
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareButtonOnClick (null);
                }
        }
    }

}
