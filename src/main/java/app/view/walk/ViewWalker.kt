package app.view.walk

import android.view.View
import android.view.ViewGroup

/**
 * Depth-first sequence of this [View] and all its descendants.
 * [ViewGroup] children are walked recursively.
 */
fun View.walkView(): Sequence<View> = sequence {
    // The receiver comes first, so the sequence is never empty.
    yield(this@walkView)
    if (this@walkView is ViewGroup) yieldAll(this@walkView.walkChildren())
}
