/*
 * Key listener that, on a DPAD_CENTER or ENTER key down, moves focus into a VirtualKeyboard by
 * focusing the first child of the keyboard's first row, when that row is a LinearLayout with
 * children.
 */
package app.setup;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import core.NullChecks;

import uk.co.calvenix.tv.SetupActivity;

public final class KeyboardNavigationListener implements View.OnKeyListener {
    public final VirtualKeyboard customKeyboard;

    public KeyboardNavigationListener(VirtualKeyboard customKeyboard) {
        this.customKeyboard = customKeyboard;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        ViewGroup viewGroup = this.customKeyboard;
        NullChecks.checkNotNull("$customKeyboard", viewGroup);
        // Key down on DPAD_CENTER or ENTER moves focus to the first key of the first row.
        if (keyEvent.getAction() == 0 && (keyCode == 23 || keyCode == 66)) {
            // The key is consumed even when the keyboard is empty or its first child is not a
            // non-empty LinearLayout, leaving focus where it was.
            if (viewGroup.getChildCount() > 0) {
                View childAt = viewGroup.getChildAt(0);
                LinearLayout linearLayout = childAt instanceof LinearLayout ? (LinearLayout) childAt : null;
                if (linearLayout != null && linearLayout.getChildCount() > 0) {
                    linearLayout.getChildAt(0).requestFocus();
                }
            }
            return true;
        }
        // Key ups and all other keys fall through to default handling.
        return false;
    }
}
