package app.setup

import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import kotlin.jvm.internal.Ref
import uk.co.calvenix.tv.SetupActivity

/**
 * TV focus-action listener — a family of lambdas sharing one class:
 *
 *   - kinds 0 and 1 : on focus-gain hide the soft keyboard, attach the
 *                     [CustomKeyboard] to the text field and make room for
 *                     it below the scroll view.
 *   - other kinds   : option row; hides the neon keyboard on focus-gain and
 *                     draws the selection border like [FocusBorderListener].
 */
class FocusActionListener(
    private val managerOrLayout: Any, // kinds 0/1: InputMethodManager, else LinearLayout
    private val keyboardOrActivity: KeyEvent.Callback, // kinds 0/1: CustomKeyboard, else SetupActivity
    private val fieldOrValue: Any, // kinds 0/1: EditText, else the row's key
    private val scrollOrSelected: Any, // kinds 0/1: ScrollView, else the selected key holder
    private val kind: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0, 1 -> {
                // Kinds 0 and 1 behave the same. These casts throw if the constructor arguments
                // don't match the kind.
                val imm = managerOrLayout as InputMethodManager
                val kbd = keyboardOrActivity as VirtualKeyboard
                val field = fieldOrValue as EditText
                val scrollView = scrollOrSelected as ScrollView
                // Focus loss changes nothing here. The keyboard stays visible and the margin stays
                // set until the DONE key resets them.
                if (hasFocus) {
                    // The system IME is dismissed so that only the CustomKeyboard takes input.
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    kbd.targetField = field
                    kbd.visibility = View.VISIBLE
                    val scrollParams = scrollView.layoutParams as FrameLayout.LayoutParams
                    // The bottom margin equals the keyboard's layout height, so the scroll view
                    // ends above it. A WRAP_CONTENT or MATCH_PARENT height would make this margin
                    // negative.
                    scrollParams.bottomMargin = kbd.layoutParams.height
                    scrollView.layoutParams = scrollParams
                }
            }
            else -> {
                val layout = managerOrLayout as LinearLayout
                val activity = keyboardOrActivity as SetupActivity
                val value = fieldOrValue as String
                // element is compared with value using equals, so it needs no cast to String.
                val selected = scrollOrSelected as Ref.ObjectRef<*>
                layout.onFocusChangeListener
                if (hasFocus) {
                    activity.hideNeonKeyboard()
                }
                if (hasFocus) {
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(3, 0xFFBC13FE.toInt())
                } else if (value != selected.element) {
                    // The selected row keeps its stroke on blur.
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(2, 0xFF303045.toInt())
                }
            }
        }
    }
}
