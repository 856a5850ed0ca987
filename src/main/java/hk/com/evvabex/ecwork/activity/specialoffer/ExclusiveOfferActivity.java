/*
 * Shows a fixed promotion screen whose toolbar, title, subtitle, body and download caption all
 * come from MyUtils.getString, keyed by the language MyUtils.getLanguage returns. Two image
 * buttons each read a link from the subscriber info held by MyUtils and hand it to the system as a
 * view intent, so whichever installed app handles that link opens it. Nothing is fetched over the
 * network here.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

public class ExclusiveOfferActivity extends BaseActivity {
    private TextView tvTitle,tvSubTitle,tvContent,tvDownload;
    private ImageButton ibIOS,ibAnd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_offer);
        // The language is read once, in onCreate, so a language change made while this screen
        // stays open does not relabel it.
        String language = MyUtils.getLanguage(this);

        configToolBar(MyUtils.getString(this,"specialOffer",language));

        tvTitle =  (TextView) findViewById(R.id.exclusive_offer_title);
        tvSubTitle =  (TextView) findViewById(R.id.exclusive_offer_subtitle);
        tvContent =  (TextView) findViewById(R.id.exclusive_offer_content);
        tvDownload  = (TextView) findViewById(R.id.exclusive_offer_download);
        ibIOS  = (ImageButton) findViewById(R.id.exclusive_offer_ios_download);
        ibAnd  = (ImageButton) findViewById(R.id.exclusive_offer_and_download);
        tvTitle.setText(MyUtils.getString(this,"mpfExclusiveOffer",language));
        tvSubTitle.setText(MyUtils.getString(this,"mpfExclusiveOfferAvailableNow",language));
        tvContent.setText(MyUtils.getString(this,"mpfExclusiveOfferContent",language));
        tvDownload.setText(MyUtils.getString(this,"mpfExclusiveOfferDownload",language));

        ibIOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=MyUtils.getSubscriberInfo(ExclusiveOfferActivity.this,"mpfIosAppID");
                // An empty value means no link is set for this platform, and the tap then does
                // nothing. The lookup runs on every tap, so a value stored later takes effect
                // without reopening the screen.
                if(!url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        ibAnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the other button, read under the Android key instead.
                String url=MyUtils.getSubscriberInfo(ExclusiveOfferActivity.this,"mpfAndAppID");
                if(!url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }
}
