/*
 * Shows one special offer news entry, following the same flow as the tab 3 screen. The list copy
 * of the entry gives the id and notification key, and a GET request in the current language
 * fetches the full entry. The first object of the reply replaces the item and drives updateLayout,
 * which fills the content and attachment views and the download button. The progress bar is shown
 * before the request and hidden in both callbacks, and onDestroy stops and releases the queue.
 */
package hk.com.evvabex.ecwork.activity.news;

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

public class NewsTab4DetailsActivity extends NewsTabDetailsBaseActivity {

    /**
     * Replaced by the server copy in onResponse; every later read uses that copy.
     */
    private NewsTab4Item item;

    /**
     * Set only after the list copy parses; remains null otherwise.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_tab_4);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        Bundle extras = getIntent().getExtras();
        // With no extras the screen shows only its layout defaults and sends no request.
        if (extras != null) {
            String itemStr = extras.getString("list_view_selected_item");
            boolean isUnread = extras.getBoolean("list_view_selected_item_unread");


            try {

                // If parsing fails, control goes to the outer catch, so no notification is cleared
                // and no request is sent.
                item = new NewsTab4Item(new JSONObject(itemStr));


                progressBar.setVisibility(View.VISIBLE);

                // The notification key comes from the list copy, because the server copy is not
                // available yet.
                if (isUnread) {
                    NotificationDelete(this, MyUtils.getUserSubscriberId(this), MyUtils.getUserCompanyId(this), MyUtils.getUserUserId(this), item.getNotificationKey());
                }

                Log.i("EC2", "_id:" + item.get_id());

                String language = MyUtils.getLanguage(this);
                String url = "https://api.example:8888/and/news/" + item.get_id() + "?lang=" + language;
                // Uses the HTTP stack provided by SSLCertUtils.
                requestQueue = Volley.newRequestQueue(NewsTab4DetailsActivity.this, SSLCertUtils.getHurlStack(this));

                JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.i("EC2", response.toString());

                                try {


                                    // Index 0 is the only element read. An empty reply throws
                                    // JSONException, the catch swallows it, and updateLayout never
                                    // runs.
                                    item = new NewsTab4Item(response.getJSONObject(0));
                                    updateLayout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Reached after both success and a caught failure, so the bar
                                // never stays visible once a reply arrives.
                                progressBar.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("EC2", "fail to get news details");

                        progressBar.setVisibility(View.GONE);
                    }
                });

                // add the request object to the queue to be executed
                requestQueue.add(jsonObjectRequest);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    /**
     * Depends on item already holding the server copy. The subject becomes the toolbar title.
     */
    public void updateLayout() {
        String language = MyUtils.getLanguage(this);
        configToolBar(item.getNewsSubject());

        if (StringUtils.isNotBlank(item.getNewsContentURL())) {
            // Matching is case-sensitive; any other ending, including ".PDF", is loaded in the
            // WebView.
            if (StringUtils.endsWith(item.getNewsContentURL(), ".pdf")) {
                PDFView pdfView = (PDFView) findViewById(R.id.news_tab_details_url_pdf);
                // The name handed to PDFViewTask is everything after the last '/', so x/b.pdf
                // gives b.pdf. If there is no '/', the full link is used.
                pdfView.setVisibility(View.VISIBLE);
                (new PDFViewTask(NewsTab4DetailsActivity.this, pdfView, progressBar)).execute(item.getNewsContentURL(), item.getNewsContentURL().substring(item.getNewsContentURL().lastIndexOf('/') + 1));
            } else {
                MyUtils.WebViewWithURL(this, (WebView) findViewById(R.id.news_tab_details_url), item.getNewsContentURL());
            }
        }

        Button button = (Button)findViewById(R.id.news_tab_details_download);
        // Shows the button with localized text only when an attachment link exists, and hides it
        // otherwise.
        if(StringUtils.isNotBlank(item.getNewsAttachURL())){
            button.setText(MyUtils.getString(this, "downloadAttachment", "", language));
            button.setVisibility(View.VISIBLE);
        }
        else{
            button.setVisibility(View.GONE);
        }

        // Displays the attachment inline as well, choosing between the PDF viewer and the WebView
        // exactly as for the content link.
        if (StringUtils.isNotBlank(item.getNewsAttachURL())) {
            if (StringUtils.endsWith(item.getNewsAttachURL(), ".pdf")) {
                PDFView pdfView = (PDFView) findViewById(R.id.news_tab_details_attach_pdf);
                pdfView.setVisibility(View.VISIBLE);
                (new PDFViewTask(NewsTab4DetailsActivity.this, pdfView, progressBar)).execute(item.getNewsAttachURL(), item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf('/') + 1));
            } else {
                MyUtils.WebViewWithURL(this, (WebView) findViewById(R.id.news_tab_details_attach), item.getNewsAttachURL());
            }
        }

        // Logged even when the attachment URL is blank or null.
        makeActivityLog(NewsTabBase.SPECIAL_OFFER_TYPE, item.getNewsAttachURL());

    }

    @Override
    protected void onDestroy() {
        // Null when onCreate never reached the queue creation. Setting it to null afterwards stops
        // a second call from touching the stopped queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Saves the attachment under the text after its last '/'. The view is never read, so the
     * permission callback can pass null.
     */
    @Override
    public void downloadAction(View v){
        new BaseActivity.DownloadFileTask(this, this.progressBar).execute(item.getNewsAttachURL(), item.getNewsAttachURL().substring(item.getNewsAttachURL().lastIndexOf('/') + 1));
    }

}
