/*
 * Consumes every editor action by returning true, so the text view's own handling of actions such
 * as Next or Done does not run.
 */
package app.setup;

import android.view.KeyEvent;
import android.widget.TextView;

import uk.co.calvenix.tv.SetupActivity;

public final class ConsumeEditorActionListener implements TextView.OnEditorActionListener {
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        return true;
    }
}
