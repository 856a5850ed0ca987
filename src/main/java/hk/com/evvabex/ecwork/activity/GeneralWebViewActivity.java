/*
 * Reads the target address once, in onCreate, and passes it with the WebView to
 * MyUtils.WebViewWithURL, which does the loading. The close button only calls finish(), so nothing
 * is kept once the screen closes.
 */
package hk.com.evvabex.ecwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

/**
 * Shows a web page whose address arrives in the "target_url" extra. The toolbar has only a close
 * button, as in GeneralPDFViewerActivity.
 */
public class GeneralWebViewActivity extends BaseActivity {
    /**
     * Starters put the address under this key, and onCreate reads it back with getStringExtra.
     */
    public static final String INTENT_EXTRA_KEY_TARGET_URL = "target_url";

    WebView webView;
    Button btnToolBarClose;

    String targetUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web_view);
        webView = (WebView) findViewById(R.id.webView_main_generalWebViewActivity);
        btnToolBarClose = (Button) findViewById(R.id.button_toolBarClose_generalWebViewActivity);
        btnToolBarClose.setText(MyUtils.getString(this, "close", "", MyUtils.getLanguage(this)));

        btnToolBarClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        Intent intentExtra = getIntent();
        // getStringExtra gives null when the extra is absent, so targetUrl may be null here; the
        // check below allows for that.
        targetUrl = intentExtra.getStringExtra(INTENT_EXTRA_KEY_TARGET_URL);
        // The brackets make an empty address visible in the log as [].
        Log.d("enrollment_info", "target_url=[" + targetUrl + "]");

        // A missing or empty address leaves the page blank.
        if (targetUrl != null && !targetUrl.isEmpty()) {
            MyUtils.WebViewWithURL(this, webView, targetUrl);
        }
    }
}
