package app.setup

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * TV focus-border listener for selectable option rows.
 *
 * Parameters:
 *   layout   — the LinearLayout whose background the listener draws on
 *   value    — this item's key
 *   selected — the currently selected key; when focus is lost the border
 *              reverts to the dim style only when value != selected (the
 *              selected item keeps its accent colour)
 *   kind     — 0: orientation options, otherwise scale options (they differ
 *              only in the focus colour)
 */
class FocusBorderListener(
    private val layout: LinearLayout,
    private val value: String,
    private val selected: Ref.ObjectRef<String>,
    private val kind: Int,
) : View.OnFocusChangeListener {

    /**
     * Both kinds share the same dim stroke on blur; only the focused colour depends on kind.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    // The row's background must be a GradientDrawable, or this cast throws
                    // ClassCastException.
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(3, 0xFF00F2FF.toInt())
                } else if (value != selected.element) {
                    // Reached only for rows that are not the selected key, so the selected row
                    // keeps its current stroke when focus leaves.
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(2, 0xFF303045.toInt())
                }
            }
            else -> {
                if (hasFocus) {
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(3, 0xFFBC13FE.toInt())
                } else if (value != selected.element) {
                    val bg = layout.background as GradientDrawable
                    bg.setStroke(2, 0xFF303045.toInt())
                }
            }
        }
    }
}
