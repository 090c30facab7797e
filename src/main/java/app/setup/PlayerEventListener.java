package app.setup;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import core.NullChecks;
import uk.co.calvenix.tv.NativePlaybackActivity;

/**
 * Only errors, the ended state and the first rendered frame trigger actions. The remaining
 * callbacks keep the empty defaults of Player.Listener.
 */
public final class PlayerEventListener implements Player.Listener {
    public final NativePlaybackActivity activity;

    public PlayerEventListener(NativePlaybackActivity nativePlaybackActivity) {
        this.activity = nativePlaybackActivity;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        NullChecks.checkParameter("error", error);
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        // A failing item is skipped, not retried, so a playlist whose items all fail keeps
        // advancing from error to error.
        Log.e("NativePlaybackActivity", "Player error at index " + nativePlaybackActivity.currentIndex + ": " + error.getMessage() + ". Skipping.");
        // Advances directly rather than posting to the UI thread, unlike onRenderedFirstFrame.
        nativePlaybackActivity.advancePlaylist();
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // 4 is the ended state
        if (state == 4) {
            NativePlaybackActivity nativePlaybackActivity = this.activity;
            // Buffering and ready states are ignored. Only the end of an item moves the playlist
            // on.
            Log.i("NativePlaybackActivity", "Video ended at index " + nativePlaybackActivity.currentIndex + ", advancing.");
            nativePlaybackActivity.advancePlaylist();
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        // Posted with runOnUiThread because action 8 reads and animates views.
        nativePlaybackActivity.runOnUiThread(new PlaybackStepTask(nativePlaybackActivity, 8));
    }
}
