// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a Google jar, not served
// by any registry), on AndroidX's Fragment. There is no YouTube service to talk to: initialize
// reports success at once with a player whose cueVideo shows the video id as text in this
// fragment's view.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView textView;
    private String videoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                videoId = id;
                showVideoId();
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        showVideoId();
        return textView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }

    private void showVideoId() {
        if (textView != null && videoId != null)
            textView.setText("YouTube: " + videoId);
    }
}
