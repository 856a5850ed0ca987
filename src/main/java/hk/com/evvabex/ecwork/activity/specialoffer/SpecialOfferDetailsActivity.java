/*
 * Shows one offer in full from values passed as intent extras: the title as text, the body by
 * loading a content URL into a WebView through MyUtils, and a header image fetched with Glide. A
 * download button appears only when an attachment URL was passed, and it opens that URL in
 * GeneralPDFViewerActivity. The progress bar follows the image alone and is hidden once Glide
 * reports either success or failure, whatever the WebView is doing.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.enrollment.GeneralPDFViewerActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

public class SpecialOfferDetailsActivity extends BaseActivity {
    private TextView offerTitleText;
    private ImageView offerImageView;
    private WebView offerContentText;
    private ProgressBar progressBar;
    private Button download;
    private String selectedLanguage;

    /**
     * These empty-string defaults apply only when the intent carries no extras at all. When extras
     * are present, each field takes whatever the bundle holds for its key.
     */
    private String offerImage = "";
    private String offerTitle = "";
    private String offerContent = "";
    private String offerAttachURL = "";
    private String offerContentUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer_details);

        selectedLanguage=MyUtils.getCurrentLanguage(this);
        configToolBar(MyUtils.getString(this,"specialOffer",selectedLanguage));

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
        download = (Button) findViewById(R.id.offer_details_download);
        download.setText(MyUtils.getString(this,"download",selectedLanguage));
        offerImageView = (ImageView) findViewById(R.id.offer_details_image);
        offerTitleText = (TextView) findViewById(R.id.offer_details_title);
        offerContentText = (WebView) findViewById(R.id.offer_details_content);


        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            offerImage = extras.getString("offerImageUrl");
            offerTitle = extras.getString("offerTitle");
            offerContent = extras.getString("offerContent");
            // The attachment URL arrives under the key my_application_download_share, not an
            // offer-specific key, so a sender must use this exact key for the button to appear.
            offerAttachURL = extras.getString("my_application_download_share");
            offerContentUrl = extras.getString("offerContentUrl");
        }

        // if offerAttachURL is empty set button gone
        if (offerAttachURL.equals("")) {
            download.setVisibility(View.GONE);
        } else {
            download.setVisibility(View.VISIBLE);
        }

        // download button on click listener
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GeneralPDFViewerActivity.class);
                intent.putExtra("pdf_url",offerAttachURL);
                startActivity(intent);
            }
        });

        // init offer details page
        offerTitleText.setText(offerTitle);

        MyUtils.WebViewWithURL(this,offerContentText,offerContentUrl);

        // Both listener methods return false, which lets Glide go on with its normal handling and
        // place the image, or its error drawable, in offerImageView. The methods themselves only
        // hide the progress bar.
        Glide.with(this).load(offerImage).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(offerImageView);
    }
}
