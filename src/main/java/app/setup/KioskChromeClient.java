/*
 * Reports WebView page progress to the warm-up overlay through StatusUpdateTask, and writes every
 * page console message to Logcat under the tag SignageKiosk-WebConsole.
 */
package app.setup;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import uk.co.calvenix.tv.KioskActivity;

public final class KioskChromeClient extends WebChromeClient {

    public final KioskActivity activity;

    static {
        baseValue = 0;
    }

    public KioskChromeClient(KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        KioskActivity kiosk = activity;
        // Progress of 20 or less is skipped. Once the overlay has been removed (overlayContainer
        // is null), no status task is posted at all.
        if (kiosk.overlayContainer != null && newProgress > 20) {
            kiosk.runOnUiThread(new StatusUpdateTask(newProgress, kiosk));
        }

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            String message = consoleMessage.message();
            String source = consoleMessage.sourceId();
            int line = consoleMessage.lineNumber();
            Log.d("SignageKiosk-WebConsole", "[" + level + "] " + message + " (" + source + ":" + line + ")");
        }

        // Returning true marks the message as handled by this client.
        return true;
    }

    public static final int baseValue;


}
