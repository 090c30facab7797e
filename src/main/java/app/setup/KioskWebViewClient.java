/*
 * Drives the kiosk WebView's page lifecycle. It arms a 15 s load timeout when a page starts,
 * reshapes each finished page to fill the screen, and turns load failures into delayed retries.
 * Network and timeout failures of the main frame go through showMainFrameError, which counts
 * attempts in the tagline's tag and posts a mode 9 reload after 5 s. HTTP 5xx responses count in
 * activity.retryCount and reload through mode 8. Renderer crashes share that counter and either
 * reload or restart the app at a configurable threshold. Every request is first offered to the
 * activity's asset loader.
 */
package app.setup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.media.RemoteConfigStore;
import androidx.webkit.WebViewAssetLoader;
import core.NullChecks;
import uk.co.calvenix.tv.KioskActivity;

public final class KioskWebViewClient extends WebViewClient {

    public final KioskActivity activity;

    static {
        baseValue = 0;
    }

    public KioskWebViewClient(KioskActivity activity) {
        this.activity = activity;
    }

    /**
     * Logs the failure, cancels any pending load timeout, shows the retry number and failing URL
     * on the overlay, and schedules one reload 5 s later. Both onReceivedError overloads replace a
     * null description or URL with "Unknown" or "" before calling.
     */
    public final void showMainFrameError(String description, int errorCode, String failingUrl) {
        String translatedError = "Connection Error (" + errorCode + "): " + description;
        Log.e("SignageKiosk", "== MAIN FRAME ERROR ==");
        Log.e("SignageKiosk", "   Error: " + translatedError);
        Log.e("SignageKiosk", "   URL: ".concat(failingUrl));
        KioskActivity kiosk = activity;
        Log.e("SignageKiosk", "   Network: " + kiosk.isNetworkAvailable());
        WebView webView = kiosk.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("webView");
            throw null;
        }

        Log.e("SignageKiosk", "   Cache Mode: " + webView.getSettings().getCacheMode());
        Runnable pending = kiosk.loadTimeoutRunnable;
        if (pending != null) {
            kiosk.mainHandler.removeCallbacks(pending);
        }

        kiosk.loadTimeoutRunnable = null;
        // The retry count is kept in the tagline view's tag
        View taglineView = kiosk.taglineText;
        Object tag = taglineView != null ? taglineView.getTag() : null;
        Integer activeTries = tag instanceof Integer ? (Integer) tag : null;
        // Example: no tag, or a tag that is not an Integer, counts as 0, so the first failure
        // shows Retry #1; a tag of 2 makes this retry #3. After the overlay is removed,
        // taglineText is null, so the count is not kept and each later failure reports #1.
        int tries = activeTries != null ? activeTries.intValue() : 0;
        int nextRetry = tries + 1;
        taglineView = kiosk.taglineText;
        if (taglineView != null) {
            taglineView.setTag(nextRetry);
        }

        // The text update runs on the UI thread, while the reload itself is queued on the WebView
        // with the same 5 s delay announced in the log.
        kiosk.runOnUiThread(new OfflineRetryTask(kiosk, nextRetry, description, failingUrl));
        Log.i("SignageKiosk", "   Scheduling retry #" + nextRetry + " in 5000ms");
        View retryView = kiosk.webView;
        if (retryView == null) {
            NullChecks.throwUninitialized("webView");
            throw null;
        }

        // Mode 9 skips the reload if the activity has been destroyed by then.
        retryView.postDelayed(new KioskTask(kiosk, 9), 5000L);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.i("SignageKiosk", "== onPageFinished == URL: " + url);
        String title = view != null ? view.getTitle() : null;
        Log.i("SignageKiosk", "   Title: " + title);
        KioskActivity kiosk = activity;
        Log.i("SignageKiosk", "   Network: " + kiosk.isNetworkAvailable());
        WebView webView = kiosk.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("webView");
            throw null;
        }

        // Marks the page as running in the native kiosk and logs its viewport size to the console,
        // which KioskChromeClient forwards to Logcat. It then forces html, body and every element
        // whose class contains "fixed" to cover the whole window without scrolling.
        webView.evaluateJavascript("(function() {\n    window.isNativeKiosk = true;\n    \n    // Log actual dimensions so we can debug in Logcat\n    console.log('[SignageKiosk] Viewport: ' + window.innerWidth + 'x' + window.innerHeight + \n                ' | DPR: ' + window.devicePixelRatio + \n                ' | Screen: ' + screen.width + 'x' + screen.height);\n    \n    // Force root elements to fill screen\n    document.documentElement.style.width = '100%';\n    document.documentElement.style.height = '100%';\n    document.documentElement.style.overflow = 'hidden';\n    document.body.style.width = '100%';\n    document.body.style.height = '100%';\n    document.body.style.overflow = 'hidden';\n    document.body.style.margin = '0';\n    document.body.style.padding = '0';\n    \n    // Force the player container (fixed inset-0) to cover the screen exactly\n    var players = document.querySelectorAll('[class*=\"fixed\"]');\n    players.forEach(function(el) {\n        el.style.position = 'fixed';\n        el.style.top = '0';\n        el.style.left = '0';\n        el.style.width = '100%';\n        el.style.height = '100%';\n    });\n})();", null);
        webView = kiosk.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("webView");
            throw null;
        }

        // Replaces any viewport meta tag with one that pins the scale at 1.0 and disables user
        // zoom. Both scripts run after every finished page, retries included.
        webView.evaluateJavascript("(function() {\n    var existing = document.querySelector('meta[name=\"viewport\"]');\n    if (existing) { existing.remove(); }\n    var meta = document.createElement('meta');\n    meta.name = 'viewport';\n    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';\n    document.head.appendChild(meta);\n})();", null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("SignageKiosk", "onPageStarted: " + url);
        KioskActivity kiosk = activity;
        // Watchdog while the warm-up overlay is still showing
        if (kiosk.overlayContainer != null && kiosk.loadTimeoutRunnable == null) {
            // The runnable is armed only while loadTimeoutRunnable is null, so at most one is queued.
            // It fires after 15 s unless cancelled.
            // Still warming up when it fires, the load counts as failed and is retried.
            Runnable watchdog = () -> { if (kiosk.overlayContainer != null) showMainFrameError("Page load timed out", ERROR_TIMEOUT, url); };
            kiosk.loadTimeoutRunnable = watchdog;
            // showMainFrameError and onReceivedHttpError cancel this through
            // mainHandler.removeCallbacks when a failure is handled first.
            kiosk.mainHandler.postDelayed(watchdog, 15000L);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String message;
        if (description == null) {
            message = "Unknown";
        } else {
            message = description;
        }

        if (failingUrl == null) {
            failingUrl = "";
        }

        // Nulls are replaced so the retry text and log lines always have a description and URL.
        this.showMainFrameError(message, errorCode, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame responses with status 500 or above trigger a retry. 4xx responses and
        // subresource failures are left to the page.
        if (request != null && request.isForMainFrame()) {
            if (errorResponse != null && errorResponse.getStatusCode() >= 500) {
                String httpError;
                int errorCode;
                if (errorResponse != null) {
                    errorCode = errorResponse.getStatusCode();
                } else {
                    errorCode = -1;
                }

                String reason = errorResponse != null ? errorResponse.getReasonPhrase() : null;
                httpError = "HTTP Error (" + errorCode + "): " + reason;
                Log.e("SignageKiosk", "== MAIN FRAME HTTP ERROR ==");
                Log.e("SignageKiosk", "   Error: " + httpError);
                Log.e("SignageKiosk", "   URL: " + (request != null ? request.getUrl() : null));
                KioskActivity kiosk = activity;
                // retryCount is shared with onRenderProcessGone, so server errors also count
                // toward the crash restart threshold. StatusUpdateTask mode 0 displays the
                // incremented value.
                ++kiosk.retryCount;
                kiosk.runOnUiThread(new StatusUpdateTask(kiosk, errorCode));
                WebView webView = kiosk.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                // Loading stops at once. Mode 8 replaces the page 5 s later with the scheduled
                // player or the base URL.
                webView.stopLoading();
                Runnable pending = kiosk.loadTimeoutRunnable;
                if (pending != null) {
                    kiosk.mainHandler.removeCallbacks(pending);
                }
                // As in showMainFrameError, so the retried load's onPageStarted arms a fresh one.
                kiosk.loadTimeoutRunnable = null;

                webView = kiosk.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                }

                webView.postDelayed(new KioskTask(kiosk, 8), 5000L);
            }

        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        int errorCode = error != null ? error.getErrorCode() : -1;
        CharSequence errorText;
        String description;
        if (error == null || (errorText = error.getDescription()) == null || (description = errorText.toString()) == null) {
            description = "Unknown";
        }

        if (request != null) {
            // Failures of images, scripts and other subresources are ignored; only the main
            // document triggers a retry.
            if (request.isForMainFrame()) {
                Uri requestUrl = request.getUrl();
                String failingUrl;
                if (requestUrl == null || (failingUrl = requestUrl.toString()) == null) {
                    failingUrl = "";
                }

                this.showMainFrameError(description, errorCode, failingUrl);
            }

        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        KioskActivity kiosk = activity;
        // Example with the default threshold of 5: the first four renderer losses each send a
        // webview_crash event and reload after 2 s, and the fifth restarts the app. A count
        // already raised by HTTP 5xx errors reaches the threshold sooner.
        int crashCount = ++kiosk.retryCount;
        Log.e("SignageKiosk", "WebView render process crashed! Count: " + crashCount + ", isDidCrash: " + (detail != null ? detail.didCrash() : null));
        RemoteConfigStore configStore = kiosk.remoteConfigManager;
        if (configStore == null) {
            NullChecks.throwUninitialized("remoteConfigManager");
            throw null;
        } else {
            // The threshold comes from the crash_threshold_count preference in the remote config
            // store, defaulting to 5.
            if (kiosk.retryCount >= configStore.prefs.getInt("crash_threshold_count", 5)) {
                configStore = kiosk.remoteConfigManager;
                if (configStore == null) {
                    NullChecks.throwUninitialized("remoteConfigManager");
                    throw null;
                }

                Log.e("SignageKiosk", "Crash threshold exceeded (" + configStore.prefs.getInt("crash_threshold_count", 5) + "). Forcing full app restart.");
                Intent restartIntent = new Intent(kiosk, KioskActivity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                restartIntent.addFlags(268468224);
                kiosk.startActivity(restartIntent);
                // The restart intent is sent before the process ends, so the kiosk can start again
                // in a new process with a new renderer.
                Runtime.getRuntime().exit(0);
                // Returning true tells the framework the renderer loss was handled, so it does not
                // end the app itself.
                return true;
            } else {
                kiosk.dispatchNativeEvent("webview_crash", "Renderer process gone. DidCrash: " + (detail != null ? detail.didCrash() : null));
                View webView = kiosk.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    throw null;
                } else {
                    // Mode 10 reloads only when a schedule id is set.
                    webView.postDelayed(new KioskTask(kiosk, 10), 2000L);
                    return true;
                }
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null) {
            WebViewAssetLoader registry = activity.assetLoader;
            if (registry == null) {
                NullChecks.throwUninitialized("assetLoader");
                throw null;
            }

            Uri url = request.getUrl();
            // Serves matching requests from the mounted directory, refusing paths that escape it
            // The authority must match exactly, and the path must start with the route path.
            // Once a route matches, a missing or refused file returns an empty response. Later
            // routes are not tried, and the network is not used.
            // Returning null lets the WebView load the request normally.
            return registry.shouldInterceptRequest(url);
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false keeps every navigation, including links to other hosts, inside this
        // WebView instead of handing it to another app.
        return false;
    }

    public static final int baseValue;


}
