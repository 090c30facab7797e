package app.view.walk

import android.view.View
import android.view.ViewGroup

/**
 * Depth-first sequence of all descendants of this [ViewGroup], not including the group itself.
 */
internal fun ViewGroup.walkChildren(): Sequence<View> = sequence {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        // Each child is yielded before its own subtree, giving pre-order.
        yield(child)
        if (child is ViewGroup) yieldAll(child.walkChildren())
    }
}
