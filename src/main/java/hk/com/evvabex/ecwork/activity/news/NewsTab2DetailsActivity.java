/*
 * Shows the details screen for a NewsTab2Item, following the same flow as the first tab. onCreate
 * parses the entry from the intent extras, deletes its notification if it was unread, and fetches
 * a fresh copy; on success updateLayout fills the screen from the first array element.
 * updateLayout shows the content URL and the attachment URL each in a PDF view when the URL ends
 * in .pdf, otherwise in a web view. downloadAction downloads the attachment through
 * BaseActivity.DownloadFileTask.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsTab2DetailsActivity extends NewsTabDetailsBaseActivity {

    /**
     * Replaced by the server copy on a successful response; updateLayout and downloadAction read
     * the current copy.
     */
    private NewsTab2Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_tab_2);

        progressBar = findViewById(R.id.progress_loading_bar);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String jsonObjectString = bundle.getString("list_view_selected_item");
            // Same keys the list adapters put on a row tap; an absent unread flag reads as false.
            boolean unread = bundle.getBoolean("list_view_selected_item_unread");
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                item = new NewsTab2Item(jsonObject);

                // loading bar for changes
                progressBar.setVisibility(ProgressBar.VISIBLE);

                // Sent only for entries flagged unread, using the stored subscriber, company and
                // user ids.
                if (unread) {
                    NotificationDelete(this, MyUtils.getUserSubscriberId(this), MyUtils.getUserCompanyId(this), MyUtils.getUserUserId(this), item.getNotificationKey());
                }

                Log.i("EC2", "_id:" + item.get_id());
                String language = MyUtils.getLanguage(this);
                String url = "https://www.news-server.example:8888/and/news/" + item.get_id() + "?lang=" + language;
                // One queue per request, stopped in both listeners once the request is done.
                final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));

                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.i("EC2", response.toString());
                                try {
                                    // create new obj and update the UI
                                    item = new NewsTab2Item(response.getJSONObject(0));
                                    updateLayout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Hidden in every success case, even when parsing failed.
                                progressBar.setVisibility(ProgressBar.GONE);
                                queue.stop();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("EC2", "fail to get news details");
                                // On failure the layout is never filled and keeps its defaults.
                                progressBar.setVisibility(ProgressBar.GONE);
                                queue.stop();

                            }
                        });
                queue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateLayout() {
        String language = MyUtils.getLanguage(this);

        // The toolbar title is the entry's subject.
        configToolBar(item.getNewsSubject());

        // show content url either in webview / pdfview depend on ends with .pdf
        if (StringUtils.isNotBlank(item.getNewsContentURL())) {
            // endsWith is case-sensitive, so a URL ending in .PDF goes to the web view instead.
            if (StringUtils.endsWith(item.getNewsContentURL(), ".pdf")) {
                PDFView pdfView = findViewById(R.id.news_tab_details_url_pdf);
                pdfView.setVisibility(PDFView.VISIBLE);

                String url = item.getNewsContentURL();
                // The file name is the text after the last slash; for .../docs/report.pdf it is
                // report.pdf, and a URL with no slash yields the whole string, since -1 + 1 is 0.
                String fileName = item.getNewsContentURL().substring(item.getNewsContentURL().lastIndexOf('/') + 1);
                // The task receives the progress bar, so loading feedback and hiding are left to
                // it.
                new BaseActivity.PDFViewTask(this, pdfView, progressBar)
                        .execute(url, fileName);
            } else {
                WebView webView = findViewById(R.id.news_tab_details_url);
                MyUtils.WebViewWithURL(this, webView, item.getNewsContentURL());
            }
        }

        // download
        Button button = findViewById(R.id.news_tab_details_download);
        // The download button appears only when there is an attachment URL to pass to
        // downloadAction.
        if (StringUtils.isNotBlank(item.getNewsAttachURL())) {
            button.setText(MyUtils.getString(this, "downloadAttachment", "", language));

            button.setVisibility(Button.VISIBLE);
        } else {
            button.setVisibility(Button.GONE);
        }

        // show attachment url either in webview / pdfview depend on ends with .pdf
        if (StringUtils.isNotBlank(item.getNewsAttachURL())) {
            // Same .pdf test and file-name rule as for the content URL, using the separate
            // attachment views.
            if (StringUtils.endsWith(item.getNewsAttachURL(), ".pdf")) {
                PDFView pdfView = findViewById(R.id.news_tab_details_attach_pdf);
                pdfView.setVisibility(PDFView.VISIBLE);

                String url = item.getNewsAttachURL();
                String fileName = item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf('/') + 1);
                new BaseActivity.PDFViewTask(this, pdfView, progressBar)
                        .execute(url, fileName);
            } else {
                WebView webView = findViewById(R.id.news_tab_details_attach);
                MyUtils.WebViewWithURL(this, webView, item.getNewsAttachURL());
            }
        }

        // Logged on each layout fill under the resources type, with the attachment URL.
        makeActivityLog(NewsTabBase.MY_RESOURCES_TYPE, item.getNewsAttachURL());
    }

    @Override
    public void downloadAction(View view) {
        // The second argument is the last path segment of the attachment URL, derived the same way
        // as in updateLayout.
        new BaseActivity.DownloadFileTask(this, progressBar)
                .execute(item.getNewsAttachURL(), item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf('/') + 1));
    }
}
