/*
 * Shows the details screen for one news entry that arrives as a JSON string in the launching
 * intent's extras. onCreate parses that string into a NewsTab1Item, shows the progress bar, sends
 * NotificationDelete when the entry was flagged unread, then fetches a fresh copy of the entry
 * with Volley. On success the first element of the returned array replaces item, and updateLayout
 * fills the toolbar, date, title, download button, image and web content from it. downloadAction
 * reads the same item field, so it depends on onCreate having set it.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsTab1DetailsActivity extends NewsTabDetailsBaseActivity {

    /**
     * Set from the intent extras in onCreate, then replaced by the server copy when the request
     * succeeds; updateLayout and downloadAction read whichever copy is current.
     */
    private NewsTab1Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_tab_1);

        // Must follow setContentView, because findViewById searches the layout just set;
        // progressBar is not declared here, and the Volley and Glide callbacks below all hide it.
        progressBar = findViewById(R.id.progress_loading_bar);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // These keys match the ones the list adapters put when a row is tapped; a missing
            // unread key reads as false, so no notification delete is sent.
            String jsonObjectString = bundle.getString("list_view_selected_item");
            boolean unread = bundle.getBoolean("list_view_selected_item_unread");
            // If the string fails to parse, everything below is skipped, so no request is made and
            // the screen keeps its layout defaults.
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                item = new NewsTab1Item(jsonObject);

                // loading bar for changes
                progressBar.setVisibility(ProgressBar.VISIBLE);

                // Only entries the list marked unread trigger the delete, keyed by the stored
                // subscriber, company and user ids plus this entry's notification key.
                if (unread) {
                    NotificationDelete(this, MyUtils.getUserSubscriberId(this), MyUtils.getUserCompanyId(this), MyUtils.getUserUserId(this), item.getNotificationKey());
                }

                Log.i("EC2", "_id:" + item.get_id());
                String language = MyUtils.getLanguage(this);
                // For example, an _id of abc with language eng gives .../and/news/abc?lang=eng.
                String url = "https://www.news-server.example:8888/and/news/" + item.get_id() + "?lang=" + language;
                // A new queue is made for this one request and is stopped in both listeners once
                // the request finishes.
                final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));

                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.i("EC2", response.toString());
                                try {
                                    // create new obj and update the UI
                                    item = new NewsTab1Item(response.getJSONObject(0));
                                    updateLayout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs whether or not parsing and updateLayout succeeded, so the
                                // bar never stays up after a response.
                                progressBar.setVisibility(ProgressBar.GONE);
                                queue.stop();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("EC2", "fail to get news details");
                                // On failure updateLayout is never called, so the views keep their
                                // layout defaults.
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

    /**
     * Each section either fills its view or hides it, based on whether the matching item field is
     * blank; it is called only from the success listener.
     */
    public void updateLayout() {
        String language = MyUtils.getLanguage(this);

        configToolBar(MyUtils.getString(this, "news", "", language));

        // date
        TextView date = findViewById(R.id.news_tab_details_date);
        // isNotBlank treats null, empty and whitespace-only as blank, so lastUpdate is the
        // fallback in all three cases.
        if (StringUtils.isNotBlank(item.getNewsTimestamp())) {
            date.setText(item.getNewsTimestamp());
        } else {
            date.setText(item.getLastUpdate());
        }

        // title
        TextView title = findViewById(R.id.news_tab_details_title);
        if (StringUtils.isNotBlank(item.getNewsSubject())) {
            title.setText(item.getNewsSubject());
        } else {
            title.setVisibility(Button.GONE);
        }

        // download
        Button button = findViewById(R.id.news_tab_details_download);
        // The button's click handler is downloadAction, which needs this attachment URL.
        if (StringUtils.isNotBlank(item.getNewsAttachURL())) {
            button.setText(MyUtils.getString(this, "download", "", language));

            button.setVisibility(Button.VISIBLE);
        } else {
            button.setVisibility(Button.GONE);
        }

        // image
        ImageView imageView = findViewById(R.id.news_tab_details_image);
        if (StringUtils.isNotBlank(item.getNewsImageURL())) {
            Glide.with(this)
                    .load(item.getNewsImageURL())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            imageView.setVisibility(ImageView.GONE);
        }

        // url
        WebView webView = findViewById(R.id.news_tab_details_content);
        // The non-empty content text decides whether the web view is used, but the page shown is
        // one of the content URLs, chosen by language.
        if (!item.getNewsContent().isEmpty()) {
            // chi picks the chi URL and prc picks the prc URL; eng and any other value, such as
            // fr, use the default newsContentURL.
            switch (language) {
                case "chi":
                    MyUtils.WebViewWithURL(this, webView, item.getNewsContentURLchi());
                    break;
                case "eng":
                    MyUtils.WebViewWithURL(this, webView, item.getNewsContentURL());
                    break;
                case "prc":
                    MyUtils.WebViewWithURL(this, webView, item.getNewsContentURLprc());
                    break;
                default:
                    MyUtils.WebViewWithURL(this, webView, item.getNewsContentURL());
                    break;
            }
        } else {
            webView.setVisibility(WebView.GONE);
        }

        // Logged each time the layout is filled, tagged with the news type and the attachment URL.
        makeActivityLog(NewsTabBase.MY_NEWS_TYPE, item.getNewsAttachURL());
    }

    @Override
    public void downloadAction(View view) {
        try {
            Intent intent = new Intent(this, DownlooadShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("my_application_download_share", new DownloadShareItem(item.getNewsSubject(), item.getNewsAttachURL()).toJSONObject().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
