/*
 * Bundles many kiosk actions into one Runnable, with the mode fixed at construction, so each can
 * be posted to a Handler, a view or the UI thread. The modes cover overlay text and fade-out,
 * reloading or re-pointing the WebView, leaving for the setup screen, telling the page an ad has
 * finished, and a heartbeat watchdog loop. Several modes chain: mode 11 posts mode 2, mode 1 posts
 * mode 5, and mode 13 posts mode 9. Most modes read activity.webView and throw through NullChecks
 * if it has not been set.
 */
package app.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import app.media.MediaCacheManager;
import core.NullChecks;
import uk.co.calvenix.tv.KioskActivity;
import uk.co.calvenix.tv.SetupActivity;

// Runs one of several KioskActivity actions, selected by mode.
public final class KioskTask implements Runnable {

    /**
     * Five minutes; a heartbeat older than this counts as a hung page.
     */
    public static final long WEB_HEARTBEAT_STALE_MS = 300000L;
    /**
     * The watchdog wakes once a minute, so a stale heartbeat is noticed up to a minute after it
     * passes the five-minute mark.
     */
    public static final long WATCHDOG_CHECK_MS = 60000L;

    public final int mode;
    public final KioskActivity activity;


    public KioskTask(KioskActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Modes 1 and 11 hand their work to runOnUiThread, so they may be posted from any thread.
        // The other modes touch views directly and expect to run on the UI thread. Any mode
        // outside 0-11 only clears the WebView cache.
        // Mode 13 is the exception: the heartbeat watchdog, which runs on its own thread.
        int mode = this.mode;
        KioskActivity activity = this.activity;
        switch (mode) {
            case 0: {
                TextView tagline = activity.taglineText;
                if (tagline != null) {
                    tagline.setText("Connecting to player...");
                }

                return;
            }
            case 1: {
                // Acts only while the warm-up overlay is still up. The pending load timeout is
                // cancelled so it cannot also report an error while the overlay fades.
                if (activity.overlayContainer != null) {
                    Log.w("SignageKiosk", "Safety timeout: Force hiding warming up overlay");
                    Runnable pending = activity.loadTimeoutRunnable;
                    if (pending != null) {
                        activity.mainHandler.removeCallbacks(pending);
                    }

                    // Mode 5 fades the overlay out and then removes it.
                    activity.runOnUiThread(new KioskTask(activity, 5));
                }

                return;
            }
            case 2: {
                Log.w("SignageKiosk", "!!! ESCAPING TO SETUP SCREEN !!!");
                WebView webView = activity.webView;
                if (webView != null) {
                    // Cache, history and form data are wiped before leaving, so the setup screen
                    // starts without the previous player's browsing state.
                    webView.clearCache(true);
                    WebView current = activity.webView;
                    if (current == null) {
                        NullChecks.throwUninitialized("webView");
                        throw null;
                    }

                    current.clearHistory();
                    current = activity.webView;
                    if (current == null) {
                        NullChecks.throwUninitialized("webView");
                        throw null;
                    }

                    current.clearFormData();
                }

                MediaCacheManager cacheManager = activity.mediaCacheManager;
                if (cacheManager != null) {
                    // Media cached by the player is purged as well, when a cache manager exists.
                    cacheManager.purgeCache();
                }

                Intent intent = new Intent(activity, SetupActivity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.addFlags(268468224);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 3: {
                activity.updateVersionInfo();
                return;
            }
            case 4: {
                WebView webView = activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                // The && guard makes this a no-op when the page has not defined
                // window.onAdFinished.
                webView.evaluateJavascript("window.onAdFinished && window.onAdFinished();", null);
                return;
            }
            case 5: {
                View overlay = activity.overlayContainer;
                if (overlay != null) {
                    Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                    fadeOut.setDuration(500L);
                    // Once the 500 ms fade ends, AnimationEndListener mode 0 detaches the overlay
                    // and nulls the activity's overlay fields.
                    fadeOut.setAnimationListener(new AnimationEndListener(overlay, activity, 0));
                    overlay.startAnimation(fadeOut);
                }

                return;
            }
            case 6: {
                WebView webView = activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                // Passing true also clears disk-cached files, so the reload cannot be served from
                // the WebView's cache.
                webView.clearCache(true);
                webView = activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                webView.reload();
                return;
            }
            case 7: {
                WebView webView = activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                webView.reload();
                return;
            }
            case 8: {
                // With a schedule id, the player for that schedule is loaded; without one, the
                // WebView falls back to the base URL.
                String scheduleId = activity.getScheduleId();
                if (scheduleId != null) {
                    activity.loadTvPlayer(scheduleId);
                } else {
                    WebView webView = activity.webView;
                    if (webView == null) {
                        NullChecks.throwUninitialized("webView");
                        throw null;
                    }

                    webView.loadUrl(activity.getBaseUrl());
                }

                return;
            }
            case 9: {
                // Mode 9 is posted with a delay, so this check stops a retry from reloading after
                // the activity has been destroyed.
                if (!activity.destroyed) {
                    Log.i("SignageKiosk", "   Retry Attempt: Attempting reload...");
                    String scheduleId = activity.getScheduleId();
                    if (scheduleId != null) {
                        activity.loadTvPlayer(scheduleId);
                    } else {
                        WebView webView = activity.webView;
                        if (webView == null) {
                            NullChecks.throwUninitialized("webView");
                            throw null;
                        }

                        webView.loadUrl(activity.getBaseUrl());
                    }
                }

                return;
            }
            case 10: {
                // Unlike mode 8, nothing is loaded when there is no schedule id.
                String scheduleId = activity.getScheduleId();
                if (scheduleId != null) {
                    activity.loadTvPlayer(scheduleId);
                }

                return;
            }
            case 11: {
                // The escape goes to the UI thread because mode 2 touches the WebView and starts
                // an activity.
                activity.runOnUiThread(new KioskTask(activity, 2));
                return;
            }
            case 13: {
                // While the activity lives, a page heartbeat (last_web_heartbeat, written through
                // the bridge) older than WEB_HEARTBEAT_STALE_MS reloads the player the way a load
                // error does. No reload happens before the page has reported once.
                SharedPreferences prefs = activity.getSharedPreferences("calvenix_tv_prefs", 0);
                while (!activity.destroyed) {
                    long lastHeartbeat = prefs.getLong("last_web_heartbeat", 0L);
                    // A stored 0 means no heartbeat yet. Example: a heartbeat written 301000 ms
                    // ago is stale, and while it stays stale, each minute's check posts another
                    // mode 9 reload.
                    if (lastHeartbeat > 0L && System.currentTimeMillis() - lastHeartbeat > WEB_HEARTBEAT_STALE_MS) {
                        Log.w("SignageKiosk", "Web heartbeat stale. Reloading player.");
                        activity.runOnUiThread(new KioskTask(activity, 9));
                    }
                    try {
                        Thread.sleep(WATCHDOG_CHECK_MS);
                    } catch (InterruptedException e) {
                        // Interrupting the thread ends the watchdog.
                        return;
                    }
                }
                return;
            }
            default: {
                WebView webView = activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                webView.clearCache(true);
                return;
            }
        }
    }
}
