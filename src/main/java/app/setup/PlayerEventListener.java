package app.setup;

import android.util.Log;

import java.util.List;

import captions.CaptionGroup;
import core.NullChecks;
import media.AudioSettings;
import media.CommandSet;
import media.DeviceDetails;
import media.MediaDetails;
import media.MediaEntry;
import media.PlaybackPosition;
import media.PlaybackSettings;
import media.PlayerListener;
import media.StreamMetadata;
import media.TrackGroups;
import media.TrackSelectionSettings;
import media.VideoDimensions;
import playback.PlayerError;
import uk.co.calvenix.tv.NativePlaybackActivity;

/**
 * Only errors, the ended state and the first rendered frame trigger actions. The remaining
 * callbacks are empty so the listener satisfies PlayerListener.
 */
public final class PlayerEventListener implements PlayerListener {
    public final NativePlaybackActivity activity;

    public PlayerEventListener(NativePlaybackActivity nativePlaybackActivity) {
        this.activity = nativePlaybackActivity;
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
    }

    @Override
    public final void onTrackSettingsChanged(TrackSelectionSettings settings) {
    }

    @Override
    public final void onCaptionList(List list) {
    }

    @Override
    public final void onDeviceVolume(int volume, boolean muted) {
    }

    @Override
    public final void onError(PlayerError error) {
        NullChecks.checkParameter("error", error);
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        // A failing item is skipped, not retried, so a playlist whose items all fail keeps
        // advancing from error to error.
        Log.e("NativePlaybackActivity", "Player error at index " + nativePlaybackActivity.currentIndex + ": " + error.getMessage() + ". Skipping.");
        // Advances directly rather than posting to the UI thread, unlike onFirstFrameRendered.
        nativePlaybackActivity.advancePlaylist();
    }

    @Override
    public final void onPlayRequestChanged(int reason, boolean playWhenReady) {
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
    }

    @Override
    public final void onAudioSettingsChanged(AudioSettings settings) {
    }

    @Override
    public final void onRepeatChanged(int mode) {
    }

    @Override
    public final void onStateChanged(int state) {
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
    public final void onSuppressionChanged(int reason) {
    }

    @Override
    public final void onVideoDimensionsChanged(VideoDimensions dimensions) {
    }

    @Override
    public final void onCommandsChanged(CommandSet commands) {
    }

    @Override
    public final void onDeviceChanged(DeviceDetails device) {
    }

    @Override
    public final void onPlaybackSettingsChanged(PlaybackSettings settings) {
    }

    @Override
    public final void onTracksChanged(TrackGroups tracks) {
    }

    @Override
    public final void onMediaEntryChanged(MediaEntry entry, int reason) {
    }

    @Override
    public final void onShuffleChanged(boolean enabled) {
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onCaptions(CaptionGroup captions) {
    }

    @Override
    public final void onAudioSessionChanged(int sessionId) {
    }

    @Override
    public final void onErrorChanged(PlayerError error) {
    }

    @Override
    public final void onPositionJump(int reason, PlaybackPosition oldPosition, PlaybackPosition newPosition) {
    }

    @Override
    public final void onSkipSilenceChanged(boolean enabled) {
    }

    @Override
    public final void onFirstFrameRendered() {
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        // Posted with runOnUiThread because action 8 reads and animates views.
        nativePlaybackActivity.runOnUiThread(new PlaybackStepTask(nativePlaybackActivity, 8));
    }

    @Override
    public final void onMediaDetailsChanged(MediaDetails details) {
    }
}
