package app.setup

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * TV focus-highlight listener shared by many views: a 1.05x scale-up +
 * accent stroke + translucent accent background on focus-gain, and revert
 * (1.0x scale + dim stroke + faint background) on focus-lost.
 */
class FocusHighlightListener : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Every view sharing this listener needs a GradientDrawable background, or this cast
        // throws.
        val bg = view.background as GradientDrawable
        val scale = if (hasFocus) 1.05f else 1f
        if (hasFocus) {
            bg.setStroke(3, 0xFF00F2FF.toInt())
            bg.setColor(0x2000F2FF)
        } else {
            bg.setStroke(1, 0xFF404050.toInt())
            bg.setColor(0x0AFFFFFF)
        }
        view.scaleX = scale; view.scaleY = scale
    }
}
