/*
 * Detail screen for a single term, opened with type, title, content URL and attachment URL passed
 * as intent extras. onCreate reads the extras and looks up all views, then loads the content page
 * into one web view and hands the attachment to loadAttachment. Type "1" renders the attachment as
 * a PDF in the app and gives a button that opens the URL in another app. Type "2" shows it in the
 * video-capable web view and hides that button. Any other type shows no attachment.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.VideoEnabledWebView;

public class EnrollmentFormStep2_Tnc extends BaseActivity {

    String type;
    String title;
    String content;
    String attachment;

    TextView titleTextView;
    TextView backTextView;
    WebView webView_content;

    Button btn_download;
    VideoEnabledWebView webView_attachment;
    PDFView pdfView_attachment;
    View videoLL;
    View pdfLL;
    View progressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_enrollment_step2_tnc);

        setSupportActionBar((Toolbar) findViewById(R.id.tab_details_toolbar));

        backTextView = (TextView)findViewById(R.id.textView_back_enrollmentFormStep2_tnc);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the activity is started without extras, bundle is null and the resulting exception is
        // caught, leaving all four fields null. The title then stays empty and neither the content
        // nor the attachment loads.
        Bundle bundle = getIntent().getExtras();
        try {
            type = bundle.getString("type");
            title = bundle.getString("title");
            content = bundle.getString("content");
            attachment = bundle.getString("attachment");
        }catch (Exception e){
            e.printStackTrace();
        }

        titleTextView = (TextView)findViewById(R.id.textView_title_enrollmentFormStep2_tnc);
        titleTextView.setText(title);
        webView_content = (WebView)findViewById(R.id.webView_content_enrollmentFormStep2_tnc);
        btn_download = findViewById(R.id.button_download_enrollmentFormStep2_tnc);
        webView_attachment = (VideoEnabledWebView) findViewById(R.id.webView_attachment_enrollmentFormStep2_tnc);
        pdfView_attachment = (PDFView) findViewById(R.id.pdfView_main_enrollmentFormStep2_tnc);
        progressView = findViewById(R.id.relativeLayout_progressBar_enrollmentFormStep2_tnc);
        videoLL = findViewById(R.id.linearLayout_video_enrollmentFragmentStep2_tnc);
        pdfLL = findViewById(R.id.linearLayout_pdfView_enrollmentFormStep2_tnc);

        loadContentWebView(content);
        loadAttachment(attachment);
    }


    private void loadContentWebView(String url) {
        // Links tapped inside the content page load in the same web view instead of leaving the
        // app.
        webView_content.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        MyUtils.WebViewApplyCustomerSettings(webView_content);
        webView_content.getSettings().setUseWideViewPort(true);
        webView_content.getSettings().setLoadWithOverviewMode(true);
        // A null URL leaves the content web view blank, with its settings already applied.
        if(url != null)
            webView_content.loadUrl(url);
    }

    private void loadAttachment(final String url){
        if(url == null) return;

        // These type codes are the same strings the list screen sorts by and uses for its video
        // header.
        if(type.equals("1")){
            final String downloadAttachment = MyUtils.getString(this,"downloadAttachment","",MyUtils.getLanguage(this));
            btn_download.setText(downloadAttachment);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showPdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(showPdfIntent);
                }
            });
            loadPDFView(url);
        } else if(type.equals("2")){
            btn_download.setVisibility(View.GONE);
            loadVideoView(url);
        }
    }


    private void loadPDFView(String url) {
        pdfLL.setVisibility(View.VISIBLE);
        String path = url.substring(url.lastIndexOf('/') + 1);
        new PDFViewTask(this, pdfView_attachment, progressView, true).execute(url, path);
    }

    private void loadVideoView(String url){
        videoLL.setVisibility(View.VISIBLE);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The web view is initialised with the loading, video and non-video views before any URL
        // is loaded into it.
        webView_attachment.init(this, loadingView, videoLayout, nonVideoLayout);

        // A URL ending in ".pdf" is shown through the Google Docs viewer by adding the viewer
        // prefix. Navigations that keep the prefix stay in the web view; any other link is opened
        // in an external app.
        if(url.endsWith(".pdf")) {
            webView_attachment.loadUrl("https://docs.google.com/gview?embedded=true&url="+url);
            webView_attachment.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(!url.contains("https://docs.google.com/gview?embedded=true&url=")){//open url externally if not from pdf viewer
                        Intent showPdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(showPdfIntent);
                    } else{//url from pdf viewer, proceed to load pdf viewer
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }else{
            // Other attachments load directly, and every later navigation also stays inside this
            // web view.
            webView_attachment.loadUrl(url);
            webView_attachment.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

}
