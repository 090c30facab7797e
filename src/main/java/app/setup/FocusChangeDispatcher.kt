package app.setup

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import uk.co.calvenix.tv.SetupActivity

/**
 * Setup-screen focus listeners.
 *
 * Modes 0 and 1 forward to an optional wrapped listener and, on focus, call
 * [SetupActivity.hideNeonKeyboard]. Any other mode hides the [CustomKeyboard]
 * and clears the scroll view's bottom margin on focus.
 */
class FocusChangeDispatcher(
    val delegate: Any?,
    val target: KeyEvent.Callback,
    val mode: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, focused: Boolean) {
        when (mode) {
            0 -> {
                // A null delegate is accepted and skipped; a non-null delegate that is not a focus
                // listener throws ClassCastException.
                val listener = delegate as View.OnFocusChangeListener?
                val activity = target as SetupActivity
                // The wrapped listener sees both focus gain and loss; the keyboard is hidden only
                // on gain.
                listener?.onFocusChange(v, focused)
                if (focused) {
                    activity.hideNeonKeyboard()
                }
            }
            1 -> {
                val listener = delegate as View.OnFocusChangeListener?
                val activity = target as SetupActivity
                listener?.onFocusChange(v, focused)
                if (focused) {
                    activity.hideNeonKeyboard()
                }
            }
            else -> {
                // Here the delegate must be a non-null CustomKeyboard and the target a ScrollView
                // whose parent gives it FrameLayout params.
                val keyboard = delegate as VirtualKeyboard
                val scrollView = target as ScrollView
                // Losing focus changes nothing in this mode.
                if (focused) {
                    keyboard.visibility = View.GONE
                    val p = scrollView.layoutParams as FrameLayout.LayoutParams
                    p.bottomMargin = 0
                    // Assigning the params back makes the view lay out again; editing the margin
                    // alone would not.
                    scrollView.layoutParams = p
                }
            }
        }
    }
}
