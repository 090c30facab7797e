/*
 * Runs one of three jobs against a KioskActivity, chosen by `kind`. Kind 0 runs `text` as
 * JavaScript in the web view. Kind 1 treats `text` as an orientation: it saves it, maps it to a
 * rotation in degrees, moves and rotates the logo, rotates the warmup panel and updates the
 * orientation label. Any other kind parses `text` as a JSON array of ads, refills `adQueue` and
 * launches the next ad. If that fails, it hands off to KioskTask kind 4.
 */
package app.setup

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import uk.co.calvenix.tv.KioskActivity

/**
 * Runnable posted by [KioskActivity] to work on the UI thread:
 *
 *   - kind 0      : evaluate a JavaScript snippet in the web view (unless destroyed)
 *   - kind 1      : apply an orientation string (store it, move and rotate the logo,
 *                   rotate the warmup panel, update the orientation label)
 *   - other kinds : start an ad block from a JSON array of ads
 */
class KioskUpdateTask(
    private val activity: KioskActivity,
    private val text: String,
    private val kind: Int,
) : Runnable {

    /**
     * Takes its arguments in the other order and always sets kind 1, the orientation job.
     */
    constructor(text: String, activity: KioskActivity) : this(activity, text, 1)

    override fun run() {
        when (kind) {
            0 -> {
                val webView = activity.webView
                // The JavaScript runs only if a web view exists and the activity is not destroyed.
                // Its result is discarded.
                if (webView != null && !activity.destroyed) webView.evaluateJavascript(text, null)
            }
            1 -> {
                Log.i("KioskTV", "Orientation set: $text")
                val prefs = activity.prefs
                // Saves the raw string before lowercasing.
                prefs.edit().putString("last_orientation", text).apply()
                val mode = text.lowercase()
                // The flipped forms are tested first because "portrait-flipped" also contains
                // "portrait". So "Portrait-Flipped" gives 270, not 90. Digit strings match only
                // exactly, for example "90". Plain "landscape" and anything unknown give 0.
                val rot = when {
                    mode.contains("portrait-flipped") || mode.contains("portrait_flipped") || mode == "270" -> 270f
                    mode.contains("portrait") || mode == "90" -> 90f
                    mode.contains("landscape-flipped") || mode.contains("landscape_flipped") || mode == "180" -> 180f
                    else -> 0f
                }
                // Move logo view based on rotation
                val logo = activity.logoView
                if (logo != null) {
                    logo.visibility = View.VISIBLE
                    val logoParams = logo.layoutParams as FrameLayout.LayoutParams
                    // Clears all margins so no margin from the previous orientation remains,
                    // because each branch sets only two of them.
                    logoParams.setMargins(0, 0, 0, 0)
                    // Converts 32dp to pixels, for example 64 px at density 2.0.
                    val pad = (32 * logo.resources.displayMetrics.density).toInt()
                    when (rot) {
                        90f  -> { logoParams.gravity = Gravity.START or Gravity.BOTTOM; logoParams.bottomMargin = pad; logoParams.leftMargin = pad }
                        180f -> { logoParams.gravity = Gravity.START or Gravity.TOP; logoParams.topMargin = pad; logoParams.leftMargin = pad }
                        270f -> { logoParams.gravity = Gravity.END or Gravity.TOP; logoParams.topMargin = pad; logoParams.rightMargin = pad }
                        else -> { // 0
                            logoParams.gravity = Gravity.END or Gravity.BOTTOM; logoParams.bottomMargin = pad; logoParams.rightMargin = pad
                        }
                    }
                    logo.layoutParams = logoParams
                    // Runs after layout so the size reflects the new params. If the width or
                    // height is still 0, the logo keeps its previous rotation.
                    logo.post {
                        val w = logo.width; val h = logo.height
                        if (w > 0 && h > 0) {
                            logo.pivotX = w / 2f
                            logo.pivotY = h / 2f
                            logo.rotation = rot
                        }
                    }
                }
                // Rotate warmup panel contents
                val panel = activity.warmupPanel
                if (panel != null) {
                    // Rotates the panel about its centre. Unlike the logo, this step has no
                    // zero-size check.
                    panel.post {
                        val pivX = panel.width / 2f
                        val pivY = panel.height / 2f
                        panel.pivotX = pivX
                        panel.pivotY = pivY
                        panel.rotation = rot
                    }
                }
                // Update orientation display
                activity.orientationText?.text = "Orientation: ${text.uppercase()}"
            }
            else -> {
                // The catch covers parse errors and errors from `launchNextAd`. If a later element
                // is not an object, `adQueue` may already hold part of the block.
                try {
                    val ads = org.json.JSONArray(text)
                    activity.adQueue.clear()
                    for (i in 0 until ads.length()) activity.adQueue.add(ads.getJSONObject(i))
                    Log.i("KioskTV", "Ad block started: ${activity.adQueue.size} ads in queue")
                    // Starts playback only after the queue has been fully rebuilt.
                    activity.launchNextAd()
                }
                catch (e: Exception) { Log.e("KioskTV", "Failed to start ad block", e); activity.runOnUiThread(KioskTask(activity, 4)) }
            }
        }
    }
}
