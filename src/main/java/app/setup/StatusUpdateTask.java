/*
 * Updates the warm-up overlay's text. The constructor used fixes the mode, and the two
 * constructors differ only in argument order. onReceivedHttpError builds mode 0 with the HTTP
 * status code, and KioskChromeClient builds mode 1 with the load percentage.
 */
package app.setup;

import android.widget.TextView;

import text.StringUtils;
import uk.co.calvenix.tv.KioskActivity;

// Mode 0 shows a server error with its status code; mode 1 shows page load progress.
public final class StatusUpdateTask implements Runnable {

    public final int mode;
    /**
     * Holds the HTTP status code in mode 0 and the load percentage in mode 1.
     */
    public final int progress;
    public final KioskActivity activity;


    public StatusUpdateTask(KioskActivity activity, int progress) {
        this.mode = 0;
        this.activity = activity;
        this.progress = progress;
    }

    public StatusUpdateTask(int progress, KioskActivity activity) {
        this.mode = 1;
        this.progress = progress;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int progress = this.progress;
        KioskActivity activity = this.activity;
        switch (mode) {
            case 0:
                TextView textView = activity.taglineText;
                if (textView != null) {
                    // Example: a 503 after retryCount was raised to 2 shows "Server Offline —
                    // Retry #2 in 5s... (503)".
                    textView.setText("Server Offline — Retry #" + activity.retryCount + " in 5s... (" + progress + ")");
                }

                textView = activity.titleText;
                if (textView != null) {
                    textView.setText("Connecting to Server");
                    return;
                }

                return;
            default:
                String status = "Almost ready...";
                // Example: 35 gives "Downloading player...", 70 gives "Initializing cache...", and
                // 90 or more gives "Almost ready...". Values of 20 or less never arrive, because
                // KioskChromeClient filters them out.
                if (progress < 50) {
                    status = "Downloading player...";
                } else if (progress < 90) {
                    status = "Initializing cache...";
                }

                TextView taglineView = activity.taglineText;
                CharSequence currentText;
                String current;
                if (taglineView == null || (currentText = taglineView.getText()) == null || (current = currentText.toString()) == null) {
                    current = "";
                }

                // Retry and error messages are not overwritten by progress updates
                if (StringUtils.contains(current, "Retry", false) || StringUtils.contains(current, "Error", false)) {
                    return;
                }

                TextView tagline = activity.taglineText;
                if (tagline != null) {
                    tagline.setText(status);
                    return;
                }

                return;
        }
    }
}
