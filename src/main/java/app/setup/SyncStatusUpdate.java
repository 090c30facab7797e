/*
 * UI-thread step that reflects one sync status. While syncing it refreshes the splash status and
 * shows the text. On an idle status with no manifest update pending, it hides a visible splash at
 * once.
 */
package app.setup;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import core.NullChecks;
import text.StringUtils;
import uk.co.calvenix.tv.NativePlaybackActivity;

public final class SyncStatusUpdate implements Runnable {
    public final NativePlaybackActivity activity;
    public final SharedPreferences prefs;
    public final String status;
    public final boolean syncing;

    public SyncStatusUpdate(boolean syncing, NativePlaybackActivity nativePlaybackActivity, String status, SharedPreferences sharedPreferences) {
        this.syncing = syncing;
        this.activity = nativePlaybackActivity;
        this.status = status;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void run() {
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        NullChecks.checkParameter("this$0", nativePlaybackActivity);
        boolean syncing = this.syncing;
        String status = this.status;
        if (syncing) {
            nativePlaybackActivity.updateSplashStatus();
            TextView textView = nativePlaybackActivity.statusText;
            if (textView != null) {
                textView.setText(status);
                return;
            }
            return;
        }
        // A non-syncing status without Idle, or an idle status while a manifest update is pending,
        // leaves the splash as it is.
        if (!StringUtils.contains(status, "Idle", false) || this.prefs.getBoolean("manifest_update_pending", false)) {
            return;
        }
        View splashView = nativePlaybackActivity.splashView;
        // Only a splash that is currently visible (0) is hidden. A missing or already hidden
        // splash is skipped.
        if (splashView == null || splashView.getVisibility() != 0) {
            return;
        }
        nativePlaybackActivity.hideViewDelayed(0L);
    }
}
