package app.view.walk

import android.view.WindowInsetsController

/**
 * System bars hidden in immersive mode come back only for a moment after a swipe from the edge.
 */
object InsetsHelper {
    @JvmStatic
    fun applyBarsBehavior(controller: WindowInsetsController) {
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
