/*
 * Preference listener that reacts to two keys and ignores the rest. A true manifest_update_pending
 * starts TaskRunnable mode 22 with the prefs on the UI thread. A non-null sync_status string goes
 * to SyncStatusUpdate on the UI thread.
 */
package app.setup;

import android.content.SharedPreferences;
import android.util.Log;

import app.tasks.TaskRunnable;
import core.NullChecks;
import text.StringUtils;
import uk.co.calvenix.tv.NativePlaybackActivity;

public final class SyncPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NativePlaybackActivity activity;

    public SyncPrefsListener(NativePlaybackActivity nativePlaybackActivity) {
        this.activity = nativePlaybackActivity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        NullChecks.checkParameter("this$0", nativePlaybackActivity);
        // A null key gives nothing to compare, so it is ignored.
        if (key == null) {
            return;
        }
        // The hash check is only a quick switch. Each branch confirms the key with equals, so a
        // different key with a colliding hash still does nothing.
        int keyHash = key.hashCode();
        if (keyHash != -1490248170) {
            if (keyHash == -653472719 && key.equals("manifest_update_pending") && sharedPreferences.getBoolean(key, false)) {
                Log.i("NativePlaybackActivity", "Manifest update pending detected via listener. Reloading playlist.");
                nativePlaybackActivity.runOnUiThread(new TaskRunnable(nativePlaybackActivity, 22, sharedPreferences));
                return;
            }
            return;
        }
        if (key.equals("sync_status")) {
            String string = sharedPreferences.getString(key, null);
            if (string != null) {
                // Whether the status means syncing is decided here and passed in with the text.
                // For example, a status containing Queued or Downloading counts as syncing.
                nativePlaybackActivity.runOnUiThread(new SyncStatusUpdate(StringUtils.contains(string, "Downloading", false) || StringUtils.contains(string, "Queued", false), nativePlaybackActivity, string, sharedPreferences));
            }
        }
    }
}
