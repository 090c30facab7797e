package uk.co.calvenix.tv

import android.app.Activity
import android.content.SharedPreferences
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import kotlin.jvm.internal.Ref

class SetupActivity : Activity() {

    fun hideNeonKeyboard() {
        TODO()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun collectOrientationOptions(root: LinearLayout, out: MutableList<Any?>): Unit = TODO()

        @JvmStatic
        fun collectScaleOptions(root: LinearLayout, out: MutableList<Any?>): Unit = TODO()

        @JvmStatic
        fun updateOrientationSelection(selected: Ref.ObjectRef<String>, activity: SetupActivity, rows: Map<String, LinearLayout>, value: String): Unit = TODO()

        @JvmStatic
        fun updateScaleSelection(selected: Ref.ObjectRef<String>, activity: SetupActivity, rows: Map<String, LinearLayout>, value: String): Unit = TODO()

        @JvmStatic
        fun updateTransitionSelection(selected: Ref.ObjectRef<String>, prefs: SharedPreferences, activity: SetupActivity, rows: Map<String, LinearLayout>, value: String): Unit = TODO()

        @JvmStatic
        fun applySourceSelection(selectedMode: Ref.ObjectRef<String>, urlInput: EditText, customUrl: Ref.ObjectRef<String>, prod1: TextView, prod2: TextView, uat: TextView, custom: TextView, activity: SetupActivity, mode: String, fromUser: Boolean): Unit = TODO()

        @JvmStatic
        fun styleToggleButton(toggle: ToggleButton, on: Boolean, focused: Boolean): Unit = TODO()
    }
}
