package app.setup

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ToggleButton
import uk.co.calvenix.tv.SetupActivity

/**
 * TV focus listener for buttons — a family of lambdas sharing one class:
 *
 *   - kind 0      : 1.05x scale + accent glow on focus
 *   - kind 1      : background stroke only (width 3 / width 2 + color swap, no scale)
 *   - other kinds : toggle-button styling via [SetupActivity.styleToggleButton]
 */
class FocusScaleListener(private val button: Button, private val kind: Int,) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    button.scaleX = 1.05f
                    button.scaleY = 1.05f
                    button.setShadowLayer(15f, 0f, 0f, 0xFFBC13FE.toInt())
                } else {
                    button.scaleX = 1f
                    button.scaleY = 1f
                    // A radius of 0 removes the shadow layer.
                    button.setShadowLayer(0f, 0f, 0f, 0x00000000)
                }
            }
            1 -> {
                val bg = button.background as GradientDrawable
                // 0x40FFFFFF fits in Int and needs no toInt(). The 0xFF… literals are Long, so
                // they do need it.
                bg.setStroke(if (hasFocus) 3 else 2, if (hasFocus) 0xFF00F2FF.toInt() else 0x40FFFFFF)
            }
            else -> {
                // Throws ClassCastException unless the button is a ToggleButton.
                val toggle = button as ToggleButton
                SetupActivity.styleToggleButton(toggle, toggle.isChecked, hasFocus)
            }
        }
    }
}
