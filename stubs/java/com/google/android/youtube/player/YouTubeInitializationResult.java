// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a Google jar, not served
// by any registry): a type only. The stand-in fragment never fails, so there are no values.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
