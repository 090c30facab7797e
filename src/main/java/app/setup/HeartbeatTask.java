/*
 * Runnable bound to the playback activity that keeps periodic work going once posted. One mode
 * hands a heartbeat to WorkManager as a unique job. The other compares the active schedule slot's
 * playlist with the one playing and reloads on a change. It reads the activity's prefs,
 * assetManager, playlistId and handlers directly, so those must be set before the first post or
 * the run aborts with an exception.
 */
package app.setup;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;

import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.asset.ApiConfigResponse;
import uk.co.calvenix.tv.asset.AssetManager;
import uk.co.calvenix.tv.asset.TimeSlot;
import uk.co.calvenix.tv.heartbeat.HeartbeatWorker;

import core.NullChecks;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Two self-rescheduling loops. Action 0 pulses a heartbeat on heartbeatHandler, and any other action
 * polls the time slot on mainHandler. Each run reposts itself, so posting one instance twice
 * doubles its loop.
 */
public final class HeartbeatTask implements Runnable {
    public final int action;
    public final NativePlaybackActivity activity;

    public HeartbeatTask(NativePlaybackActivity nativePlaybackActivity, int action) {
        this.action = action;
        this.activity = nativePlaybackActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        // Stays null unless an active slot with a playlist is found, which makes the reload check
        // below skip.
        String playlistId = null;
        switch (action) {
            case 0:
                Log.i("NativePlaybackActivity", "Triggering foreground heartbeat pulse...");
                OneTimeWorkRequest heartbeatRequest = new OneTimeWorkRequest.Builder(HeartbeatWorker.class).build();
                // REPLACE under one unique name means a pulse still pending is replaced rather
                // than queued beside the new one.
                WorkManager.getInstance(nativePlaybackActivity).enqueueUniqueWork("foreground_heartbeat_pulse", ExistingWorkPolicy.REPLACE, heartbeatRequest);
                SharedPreferences sharedPreferences = nativePlaybackActivity.prefs;
                if (sharedPreferences != null) {
                    // The interval is read from prefs in seconds, with a default of 1800, and
                    // converted to milliseconds. For example, a stored 60 reposts after 60000 ms.
                    // The pref is re-read on each run, so a change applies from the next pulse.
                    nativePlaybackActivity.heartbeatHandler.postDelayed(this, sharedPreferences.getInt("heartbeat_interval_seconds", 1800) * 1000L);
                    return;
                } else {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
            default:
                AssetManager assetManager = nativePlaybackActivity.assetManager;
                if (assetManager == null) {
                    NullChecks.throwUninitialized("assetManager");
                    throw null;
                }
                // Without a cached config the slot check is skipped, but the poll is still
                // rescheduled below.
                ApiConfigResponse lastConfig = assetManager.getLastConfig();
                if (lastConfig != null) {
                    TimeSlot activeSlot = NativePlaybackActivity.findActiveSlot(lastConfig);
                    if (activeSlot != null) {
                        playlistId = activeSlot.getPlaylist_id();
                    }
                    // Reload when the active time slot now points at a different playlist
                    if (playlistId != null && !NullChecks.areEqual(playlistId, nativePlaybackActivity.playlistId)) {
                        Log.i("NativePlaybackActivity", "Time slot boundary crossed: was=" + nativePlaybackActivity.playlistId + " now=" + playlistId + " \u2014 reloading playlist.");
                        nativePlaybackActivity.loadPlaylist();
                    }
                }
                // Reposted on every path that does not throw, so the 30-second poll continues even
                // when no config or slot exists.
                nativePlaybackActivity.mainHandler.postDelayed(this, 30000L);
                return;
        }
    }
}
