/*
 * Writes the retry number, error description and failing URL into the overlay tagline, sets the
 * title, and refreshes the version text; showMainFrameError posts it to the UI thread. Example:
 * retry 1 from the load timeout shows "Wait — Retry #1 (Page load timed out)" with the URL on the
 * next line.
 */
package app.setup;

import android.widget.TextView;

import uk.co.calvenix.tv.KioskActivity;

// Shows the pending retry and the failed URL on the warm-up overlay.
public final class OfflineRetryTask implements Runnable {

    public final KioskActivity activity;


    public OfflineRetryTask(KioskActivity activity, int retryCount, String description, String url) {
        this.activity = activity;
        this.retryCount = retryCount;
        this.description = description;
        this.url = url;
    }

    @Override
    public final void run() {
        TextView textView = activity.taglineText;
        if (textView != null) {
            textView.setText("Wait — Retry #" + retryCount + " (" + description + ")\n" + url);
        }

        textView = activity.titleText;
        if (textView != null) {
            textView.setText("Offline Mode / Network Wait");
        }

        activity.updateVersionInfo();
    }

    public final int retryCount;
    public final String description;
    public final String url;

}
