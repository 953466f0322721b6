package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeIntents: builds an ACTION_VIEW intent for
 * the video's watch page (https://www.youtube.com/watch?v=<id>), which the YouTube app or a
 * browser opens; the two options go along as the extras force_fullscreen and finish_on_ended.
 */
public final class YouTubeIntents {
    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra("force_fullscreen", fullscreen);
        intent.putExtra("finish_on_ended", finishOnEnd);
        return intent;
    }
}
