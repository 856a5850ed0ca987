/*
 * Lets a page's HTML5 video take over an activity's screen. init turns on JavaScript and installs
 * a chrome client. When the page asks to show a custom view, the client hides nonVideoLayout, adds
 * the view to videoLayout at full size and sets the window full screen; on hide it undoes each
 * step. The client holds the shown view and its callback between the two calls.
 */
package hk.com.evvabex.ecwork.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose HTML5 video can go full screen: the video is shown in videoLayout in place of
 * nonVideoLayout, and loadingView while it buffers.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Activity activity, final View loadingView, final ViewGroup videoLayout, final View nonVideoLayout) {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            private View videoView;
            private CustomViewCallback videoViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A request while a video is already shown is answered at once as hidden, so
                // videoLayout never holds more than one video view.
                if (videoView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                videoView = view;
                videoViewCallback = callback;
                nonVideoLayout.setVisibility(View.INVISIBLE);
                videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.setVisibility(View.VISIBLE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                // Returning early when nothing is shown keeps the null videoViewCallback from
                // being called.
                if (videoView == null) {
                    return;
                }
                videoLayout.removeView(videoView);
                videoLayout.setVisibility(View.INVISIBLE);
                nonVideoLayout.setVisibility(View.VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The page hears that the view is hidden only after the layout is restored;
                // clearing both fields afterwards lets the next show be accepted.
                videoViewCallback.onCustomViewHidden();
                videoView = null;
                videoViewCallback = null;
            }

            @Override
            public View getVideoLoadingProgressView() {
                return loadingView;
            }
        });
    }
}
