// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: there is no YouTube app
// here, so the video intent is a VIEW intent for the video's web page.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    /**
     * The developer key and the activity are ignored, while the library's intent starts the
     * YouTube app's player and uses the key.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        Uri uri = new Uri.Builder().scheme("https").authority("www.youtube.com").path("watch")
                .appendQueryParameter("v", videoId).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
