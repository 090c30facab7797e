package app.setup

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * TV focus-scale listener for labels — a family of lambdas sharing one class:
 *
 *   - kind 0      : 1.05x scale on focus only
 *   - other kinds : 1.05x scale + accent border stroke on focus
 */
class FocusTextScaleListener(
    private val label: TextView,
    private val kind: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                label.scaleX = if (hasFocus) 1.05f else 1f
                label.scaleY = if (hasFocus) 1.05f else 1f
            }
            else -> {
                label.scaleX = if (hasFocus) 1.05f else 1f
                label.scaleY = if (hasFocus) 1.05f else 1f
                // Only these kinds need a GradientDrawable background. Kind 0 never touches the
                // background.
                val bg = label.background as GradientDrawable
                // On blur, width 0 with a transparent colour removes the border.
                bg.setStroke(if (hasFocus) 2 else 0, if (hasFocus) 0xFF00F2FF.toInt() else 0)
            }
        }
    }
}
