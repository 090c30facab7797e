/*
 * Handles a click in one of two ways, fixed by `kind` at construction. Kind 0 reads the checked
 * state of the ToggleButton held in `view`, restyles it and saves that state under "debug_mode".
 * Any other kind treats `view` as a VirtualKeyboard and `data` as the pressed key's label, then
 * edits the keyboard's current `targetField`.
 */
package app.setup

import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ToggleButton
import uk.co.calvenix.tv.SetupActivity

/**
 * TV click-action listener — a family of lambdas sharing one class:
 *
 *   - kind 0      : debug toggle (ToggleButton) + prefs (SharedPreferences); stores "debug_mode"
 *   - other kinds : a key of the [CustomKeyboard] (the keyboard itself + the key's text)
 */
class ClickActionListener(private val view: View, private val data: Any, private val kind: Int,) : View.OnClickListener {

    /**
     * The `view` parameter shadows the property; the body uses `this.view`, so it acts on the view
     * given to the constructor, not on the argument.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val debugToggle = this.view as ToggleButton
                val prefs = data as SharedPreferences
                val isOn = debugToggle.isChecked
                SetupActivity.styleToggleButton(debugToggle, isOn, debugToggle.hasFocus())
                // `apply()` updates the in-memory prefs at once and writes them to disk in the
                // background.
                prefs.edit().putBoolean("debug_mode", isOn).apply()
            }
            else -> {
                val kb = this.view as VirtualKeyboard
                val key = data as String
                val t = kb.targetField
                // With no target field the click does nothing, so even DONE and SHIFT have no
                // effect.
                if (t != null) {
                    when (key) {
                        "DEL" -> {
                            val s = t.text.toString()
                            // Removes the last character, for example "abc" becomes "ab". On empty
                            // text nothing changes.
                            if (s.isNotEmpty()) t.setText(s.substring(0, s.length - 1))
                        }
                        "DONE" -> {
                            kb.visibility = View.GONE
                            // Restore scroll padding
                            val panelParent = kb.parent as? ViewGroup
                            // Resets the bottom margin of the first ScrollView sibling, which
                            // FocusActionListener set to the keyboard height. The cast assumes
                            // that ScrollView sits in a FrameLayout.
                            panelParent?.let { parent ->
                                for (i in 0 until parent.childCount) {
                                    val child = parent.getChildAt(i)
                                    if (child is android.widget.ScrollView) {
                                        val sp = child.layoutParams as FrameLayout.LayoutParams
                                        sp.bottomMargin = 0
                                        child.layoutParams = sp
                                        break
                                    }
                                }
                            }
                            t.requestFocus()
                        }
                        "CLEAR" -> t.setText("")
                        "SHIFT" -> {
                            kb.shifted = !kb.shifted
                            // Rebuilds the keys so their labels follow the new shift state.
                            kb.buildKeys()
                        }
                        "SPACE" -> t.append(" ")
                        else -> {
                            // Unshifted keys type their label in lowercase, for example "A" types
                            // "a".
                            val ch = if (kb.shifted) key else key.lowercase()
                            t.append(ch)
                        }
                    }
                    // Moves the cursor to the end after every key, including DONE and SHIFT.
                    t.setSelection(t.text.length)
                }
            }
        }
    }
}
