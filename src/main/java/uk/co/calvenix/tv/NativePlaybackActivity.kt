/*
 * Runs a full-screen signage player. onCreate checks stored setup and engine preferences and may
 * hand over to another activity. Otherwise it stacks video, two image views, debug text, branding,
 * overlay, info, promo and splash layers in one FrameLayout. loadPlaylist takes the asset
 * manager's last config, picks the time slot active now and turns that slot's playlist into
 * QueueItems backed by cached files; playItem and advancePlaylist then step through them, handing
 * each item and step to task objects run on the main thread. Main-thread handlers carry refresh,
 * heartbeat and advance tasks: onResume posts them, and onPause, onStop and onDestroy remove them.
 * The ExoPlayer is built in startPlayer and released in onStop and onDestroy, so onResume rebuilds
 * it whenever it is null.
 */
package uk.co.calvenix.tv

import app.setup.AnimationEndListener
import app.setup.FadeOutEndListener
import app.setup.HeartbeatTask
import app.setup.PlaybackStepTask
import app.setup.PlayerEventListener
import app.setup.QueueItem
import app.setup.SyncPrefsListener
import app.setup.GradientTitleView
import app.setup.ScreenRotationTask
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.activity.ComponentActivity
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import app.tasks.TaskRunnable
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Calendar
import uk.co.calvenix.tv.asset.ApiConfigResponse
import uk.co.calvenix.tv.asset.AssetManager
import uk.co.calvenix.tv.asset.TimeSlot
import uk.co.calvenix.tv.heartbeat.HeartbeatWorker
import uk.co.calvenix.tv.service.NativeWatchdogService

class NativePlaybackActivity : ComponentActivity() {
    /**
     * Null between a release in onStop or onDestroy and the next startPlayer; onResume checks it
     * to decide whether to build a new player.
     */
    @JvmField
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    lateinit var imageViewA: ImageView
    lateinit var imageViewB: ImageView
    /**
     * Points at imageViewA once onCreate has built both image views, before any playback step is
     * posted.
     */
    lateinit var activeImageView: ImageView
    lateinit var assetManager: AssetManager
    lateinit var prefs: SharedPreferences
    lateinit var root: FrameLayout
    lateinit var brandingLayout: LinearLayout
    @JvmField
    var started = false
    /**
     * Created on the first updateSplashStatus call and kept afterwards; later calls only re-show
     * and relabel it, and hideViewDelayed sets it to GONE. Its tag, when it holds an Int, is read
     * as a retry attempt number.
     */
    @JvmField
    var splashView: FrameLayout? = null
    /**
     * The logo pulse animator. It is paused when the splash is hidden, resumed when the splash is
     * shown again and cancelled in onDestroy.
     */
    var splashAnimator: ObjectAnimator? = null
    @JvmField
    var statusText: TextView? = null
    @JvmField
    var debugText: TextView? = null
    /**
     * Count of consecutive back presses, each less than a second after the one before; lastTapTime
     * holds the time of the latest press. See onKeyDown.
     */
    var tapCount = 0
    var lastTapTime = 0L

    /**
     * Details of the currently loaded playlist, rewritten on each loadPlaylist. slotStart and
     * slotEnd stay null when no time slot was found.
     */
    @JvmField
    var playlistId: String? = null
    @JvmField
    var scheduleName: String? = null
    @JvmField
    var playlistName: String? = null
    @JvmField
    var slotStart: String? = null
    @JvmField
    var slotEnd: String? = null

    /**
     * Carries refreshRunnable. It is posted at once in onResume and again 30 s after each
     * loadPlaylist, and removed in onPause, onStop and onDestroy.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    val refreshRunnable = HeartbeatTask(this, 1)

    /**
     * Carries heartbeatRunnable, posted 30 s after each onResume and removed in onPause.
     */
    @JvmField
    val heartbeatHandler = Handler(Looper.getMainLooper())
    val heartbeatRunnable = HeartbeatTask(this, 0)

    /**
     * Registered on prefs near the end of onCreate and unregistered only in onDestroy, so it still
     * receives changes while the activity is stopped.
     */
    val prefsListener = SyncPrefsListener(this)

    lateinit var overlayView: GradientTitleView
    lateinit var infoLayout: LinearLayout
    lateinit var promoLayout: LinearLayout

    /**
     * Carries advanceRunnable. playItem removes any pending instance before starting an item, and
     * so do onStop and onDestroy.
     */
    @JvmField
    val promoHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the cached, playable items of the loaded playlist. After playItem, currentIndex
     * always lies inside its bounds.
     */
    @JvmField
    var playlistItems: List<QueueItem> = emptyList()
    @JvmField
    var currentIndex = 0
    @JvmField
    val advanceRunnable = PlaybackStepTask(this, 0)

    /**
     * Builds an empty, rounded, translucent card for the promo widget row. In portrait each card
     * fills the width and wraps its height. In landscape, width 0 with weight 1 makes the cards
     * share the row equally and fill its height. Sizes are dp scaled by density: at density 2 the
     * side margin is 40 px and the top and bottom margins are 20 px.
     */
    fun createCardLayout(activity: NativePlaybackActivity, isPortrait: Boolean): LinearLayout {
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val width = if (isPortrait) -1 else 0
            val height = if (isPortrait) -2 else -1
            val weight = if (isPortrait) 0f else 1f
            layoutParams = LinearLayout.LayoutParams(width, height, weight).apply {
                val margin = (20 * resources.displayMetrics.density).toInt()
                val vMargin = margin / 2
                setMargins(margin, vMargin, margin, vMargin)
            }
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = 24f * resources.displayMetrics.density
                // 0x66000000 is black with partial alpha, so whatever lies behind shows through.
                // The 2 px stroke width is not scaled by density.
                setColor(0x66000000) 
                setStroke(2, 0x1FFFFFFF)
            }
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * Appends a centred card to container, with a bold coloured title above a dimmer description.
     * Width and weight follow the same portrait and landscape rule as createCardLayout, with 8 dp
     * margins and 16 dp padding. Gravity 17 is Gravity.CENTER.
     */
    fun addFeatureCard(isPortrait: Boolean, activity: NativePlaybackActivity, container: LinearLayout, title: String, desc: String) {
        container.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = 17
            layoutParams = LinearLayout.LayoutParams(if (isPortrait) -1 else 0, -2, if (isPortrait) 0f else 1f).apply {
                val margin = (8 * resources.displayMetrics.density).toInt()
                setMargins(margin, margin, margin, margin)
            }
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = 16f * resources.displayMetrics.density
                setColor(0x15FFFFFF)
                setStroke(2, 0x30FFFFFF)
            }
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)

            addView(TextView(activity).apply {
                text = title
                setTextColor(Color.parseColor("#bc13fe"))
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                gravity = 17
            })
            addView(TextView(activity).apply {
                text = desc
                setTextColor(Color.WHITE)
                textSize = 14f
                alpha = 0.7f
                gravity = 17
                setPadding(0, (8 * resources.displayMetrics.density).toInt(), 0, 0)
            })
        })
    }

    /**
     * With a fadeInTarget, shows it at alpha 0, raises it above its siblings and fades it in over
     * 800 ms; the end listener receives fadeOutTarget and onComplete. Without a fadeInTarget,
     * fades out fadeOutTarget over 800 ms instead. If both are null nothing starts and onComplete
     * is never called.
     */
    fun fadeTransition(activity: NativePlaybackActivity, fadeOutTarget: View?, fadeInTarget: LinearLayout?, onComplete: (() -> Unit)? = null) {
        if (fadeInTarget != null) {
            // Alpha is zeroed before the view becomes visible, so it does not flash at full
            // opacity before the animation begins.
            fadeInTarget.alpha = 0f
            fadeInTarget.visibility = View.VISIBLE
            // bringToFront reorders root's children, so the target draws above the splash, which
            // is added after it.
            fadeInTarget.bringToFront()

            val fadeIn = AlphaAnimation(0f, 1f).apply {
                duration = 800
                setAnimationListener(FadeOutEndListener(fadeInTarget, fadeOutTarget, onComplete))
            }
            fadeInTarget.startAnimation(fadeIn)
        } else if (fadeOutTarget != null) {
            val fadeOut = AlphaAnimation(1f, 0f).apply {
                duration = 800
                setAnimationListener(AnimationEndListener(fadeOutTarget, onComplete, 1))
            }
            fadeOutTarget.startAnimation(fadeOut)
        }
    }

    /**
     * After delayMs, hides the splash and pauses its pulse rather than cancelling it, so
     * updateSplashStatus can resume it. Does nothing if no splash exists or it is already GONE.
     * The view is captured now, so the delayed hide still applies if the splash is shown again
     * before the delay ends.
     */
    fun hideViewDelayed(delayMs: Long) {
        val target = splashView ?: return
        if (target.visibility == View.GONE) return
        Handler(Looper.getMainLooper()).postDelayed({
            target.visibility = View.GONE
            splashAnimator?.pause()
        }, delayMs)
    }

    /**
     * Guards run first. A missing schedule_id sends the user to SetupActivity, and a non-native
     * engine mode may hand over to KioskActivity; either way onCreate returns before any view
     * exists. Otherwise it builds and attaches the views, shows the splash, queues a heartbeat if
     * no config is cached, and starts the player.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("NativePlaybackActivity", "onCreate: Starting native playback sequence.")
        super.onCreate(savedInstanceState)

        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        prefs = getSharedPreferences("calvenix_tv_prefs", MODE_PRIVATE)
        // Stored on every create as this device's session id, prefixed with android_.
        val androidId = "android_" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        prefs.edit().putString("active_session_id", androidId).apply()

        // Sync engine mode
        var engineMode = prefs.getString("engine_mode", "NATIVE_EXO")
        // Rewrites the value native_exoplayer to NATIVE_EXO, both in storage and locally, so the
        // engine check below sees one spelling. A missing key also counts as NATIVE_EXO.
        if (engineMode == "native_exoplayer") {
            prefs.edit().putString("engine_mode", "NATIVE_EXO").apply()
            engineMode = "NATIVE_EXO"
        }

        // This check runs before the intent's schedule_id extra is stored further down, so only an
        // id already in prefs lets the activity continue.
        if (prefs.getString("schedule_id", null) == null) {
            Log.i("NativePlaybackActivity", "No schedule ID found. Redirecting to SetupActivity.")
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }

        // Example: with another mode set and the last switch 10 s ago, 10000 < 15000, so setup
        // continues here in native mode instead of switching again. A create 15 s or more after
        // the last switch does switch.
        if (engineMode != "NATIVE_EXO") {
            val lastSwitch = prefs.getLong("last_engine_switch_time", 0L)
            val now = System.currentTimeMillis()
            // Switch back to the WebView engine unless a switch happened within the cooldown
            if (now - lastSwitch >= 15000L) {
                prefs.edit().putLong("last_engine_switch_time", now).apply()
                val intent = Intent(this, KioskActivity::class.java)
                // NEW_TASK together with CLEAR_TASK starts KioskActivity in a cleared task, so
                // this activity is not left beneath it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                return
            }
        }

        // Children of root draw in the order they are added: player, two image views, debug text,
        // branding badge, overlay, info and promo screens, and finally the splash added by
        // updateSplashStatus. Layers that must cover the splash are raised with bringToFront, as
        // in fadeTransition.
        root = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
        }

        val scaleMode = prefs.getString("scale_mode", "fill")
        playerView = PlayerView(this).apply {
            useController = false
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            // The resize mode ints are PlayerView values chosen from the same scale_mode as the
            // image views below. Any value other than fit or stretch falls to the default mode.
            resizeMode = when (scaleMode) {
                "fit" -> 0
                "stretch" -> 3
                else -> 4
            }
        }
        root.addView(playerView)

        // Initialize native image views
        imageViewA = ImageView(this).apply {
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            scaleType = when (scaleMode) {
                "fit" -> ImageView.ScaleType.FIT_CENTER
                "stretch" -> ImageView.ScaleType.FIT_XY
                else -> ImageView.ScaleType.CENTER_CROP
            }
            setBackgroundColor(Color.BLACK)
        }
        root.addView(imageViewA)

        imageViewB = ImageView(this).apply {
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            scaleType = when (scaleMode) {
                "fit" -> ImageView.ScaleType.FIT_CENTER
                "stretch" -> ImageView.ScaleType.FIT_XY
                else -> ImageView.ScaleType.CENTER_CROP
            }
            setBackgroundColor(Color.BLACK)
        }
        // Both image views start GONE, fill root and have a black background.
        root.addView(imageViewB)

        activeImageView = imageViewA

        // Debug View
        debugText = TextView(this).apply {
            visibility = View.GONE
            setTextColor(Color.GREEN)
            setBackgroundColor(Color.parseColor("#90000000"))
            textSize = 12f
            setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
            setPadding(24, 24, 24, 24)
            // Wraps its text and sits in the top-right corner, 60 px in from the edges; these
            // pixel values are not density scaled.
            layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                gravity = android.view.Gravity.TOP or android.view.Gravity.END
                topMargin = 60
                marginEnd = 60
            }
        }
        root.addView(debugText)

        // Branding Badge
        brandingLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            alpha = 0.95f
            background = android.graphics.drawable.GradientDrawable().apply {
                // toInt is needed because the literal 0x99000000 is above Int.MAX_VALUE. The
                // result is black at about 60% alpha.
                setColor(0x99000000.toInt())
                cornerRadius = 32f * resources.displayMetrics.density
            }
            val padH = (16 * resources.displayMetrics.density).toInt()
            val padV = (8 * resources.displayMetrics.density).toInt()
            setPadding(padH, padV, padH, padV)
        }

        val isPortrait = prefs.getString("orientation", "landscape")?.startsWith("portrait") ?: false
        val poweredBy = TextView(this).apply {
            text = "Powered BY "
            setTextColor(Color.WHITE)
            textSize = 8f
            setTypeface(null, Typeface.BOLD)
            letterSpacing = 0.1f
            includeFontPadding = false
        }

        val brandLogo = ImageView(this).apply {
            try {
                // use closes the asset stream after decoding. If the asset cannot be opened, the
                // catch falls back to the bundled drawable.
                val bitmap = assets.open("infynate-logo.png").use { BitmapFactory.decodeStream(it) }
                setImageBitmap(bitmap)
            } catch (e: Exception) {
                setImageResource(uk.co.calvenix.tv.R.drawable.calvenix_logo)
            }
            val iconHeight = (12 * resources.displayMetrics.density).toInt()
            // The logo box is three times as wide as it is tall. For example, 12 dp high at
            // density 2 gives 24 by 72 px, and FIT_CENTER keeps the image's aspect ratio inside
            // that box.
            val iconWidth = iconHeight * 3
            layoutParams = LinearLayout.LayoutParams(iconWidth, iconHeight).apply {
                leftMargin = (4 * resources.displayMetrics.density).toInt()
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }

        brandingLayout.addView(poweredBy)
        brandingLayout.addView(brandLogo)

        val margin = (16 * resources.displayMetrics.density).toInt()
        brandingLayout.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
            // Pinned to the bottom-right corner, 16 dp from the edges.
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.END
            bottomMargin = margin
            rightMargin = margin
        }
        root.addView(brandingLayout)

        // Branding Overlay
        overlayView = GradientTitleView(this).apply {
            // Covers the whole screen at 65% opacity above the branding badge.
            // setWillNotDraw(false) keeps its own drawing from being skipped.
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            alpha = 0.65f
            setWillNotDraw(false)
        }
        root.addView(overlayView)

        // Info View
        infoLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = 17 // Center
            setBackgroundColor(Color.parseColor("#08080c"))
            // INVISIBLE keeps the screen laid out while hidden; fadeTransition later makes it
            // VISIBLE and raises it.
            visibility = View.INVISIBLE
            layoutParams = FrameLayout.LayoutParams(-1, -1)
        }

        val title = TextView(this).apply {
            text = "Lumora"
            textSize = 80f
            setTypeface(null, Typeface.BOLD_ITALIC)
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                bottomMargin = (16 * resources.displayMetrics.density).toInt()
            }
            // The gradient needs the measured width, so apply it after layout
            post {
                paint.shader = LinearGradient(
                    0f, 0f, width.toFloat(), 0f,
                    Color.parseColor("#00f2ff"), Color.parseColor("#bc13fe"),
                    Shader.TileMode.CLAMP
                )
                invalidate()
            }
        }
        val subtitle = TextView(this).apply {
            text = "Premium Digital Ads"
            setTextColor(Color.parseColor("#00f2ff"))
            textSize = 36f
            setTypeface(null, Typeface.BOLD)
            gravity = 17
        }
        val tagline = TextView(this).apply {
            text = "Transform your business today. Control what you display. Schedule and Manage Remotely."
            setTextColor(Color.WHITE)
            textSize = 18f
            alpha = 0.8f
            gravity = 17
            setPadding(0, (8 * resources.displayMetrics.density).toInt(), 0, (24 * resources.displayMetrics.density).toInt())
        }

        val isPortraitManual = prefs.getString("orientation", "landscape")?.startsWith("portrait") ?: false

        // Portrait stacks the four feature cards vertically. Landscape places them side by side,
        // each taking an equal share through weight 1.
        val arsenalRow = LinearLayout(this).apply {
            orientation = if (isPortraitManual) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            gravity = 17
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                val margin = (24 * resources.displayMetrics.density).toInt()
                setMargins(margin, 0, margin, 0)
            }
        }
        addFeatureCard(isPortraitManual, this, arsenalRow, "Plug & Play", "Connect in seconds.")
        addFeatureCard(isPortraitManual, this, arsenalRow, "Scheduling", "Audience-ready content.")
        addFeatureCard(isPortraitManual, this, arsenalRow, "Control", "Single dashboard.")
        addFeatureCard(isPortraitManual, this, arsenalRow, "Market Smart", "Promote specials.")

        val curious = TextView(this).apply {
            text = "Setup your digital screens today at lumora.example!"
            setTextColor(Color.parseColor("#ff00d4"))
            textSize = 22f
            setTypeface(null, Typeface.BOLD)
            gravity = 17
            setPadding(0, (24 * resources.displayMetrics.density).toInt(), 0, (48 * resources.displayMetrics.density).toInt())
            setSingleLine()
        }

        infoLayout.addView(title)
        infoLayout.addView(subtitle)
        infoLayout.addView(tagline)
        infoLayout.addView(arsenalRow)
        infoLayout.addView(curious)

        root.addView(infoLayout)

        // Promo View
        promoLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = 17
            setBackgroundColor(Color.parseColor("#020205"))
            // Hidden the same way as infoLayout until fadeTransition shows it.
            visibility = View.INVISIBLE
            layoutParams = FrameLayout.LayoutParams(-1, -1)
        }

        val headerRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            // 16 is Gravity.CENTER_VERTICAL, so the location tag and the clock line up on their
            // centre line; each takes half the row through weight 1.
            gravity = 16
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                val margin = (60 * resources.displayMetrics.density).toInt()
                setMargins(margin, 0, margin, (40 * resources.displayMetrics.density).toInt())
            }
        }
        val locationTag = TextView(this).apply {
            text = "📍 BOURNEMOUTH"
            setTextColor(Color.parseColor("#808080"))
            textSize = 20f
            setTypeface(null, Typeface.BOLD)
            setSingleLine()
            layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        }
        val clockText = TextClock(this).apply {
            // With format12Hour null, TextClock falls back to format24Hour, so it shows a 24-hour
            // time with seconds whatever the system's 12 or 24 hour setting.
            format12Hour = null
            format24Hour = "HH:mm:ss"
            setTextColor(Color.WHITE)
            textSize = 24f
            setTypeface(null, Typeface.BOLD)
            gravity = android.view.Gravity.END
            layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        }
        headerRow.addView(locationTag)
        headerRow.addView(clockText)

        val promoTitle = TextView(this).apply {
            text = "Get Lumora"
            setTextColor(Color.WHITE)
            textSize = 36f
            setTypeface(null, Typeface.BOLD)
            gravity = 17
            setPadding(0, 40, 0, 10)
        }
        val promoSub = TextView(this).apply {
            text = "Real-time Digital Signage and Widgets for your screens."
            setTextColor(Color.parseColor("#00f2ff"))
            textSize = 20f
            gravity = 17
            setPadding(0, 0, 0, 60)
        }

        val isPortraitWidgets = prefs.getString("orientation", "landscape")?.startsWith("portrait") ?: false
        val widgetRow = LinearLayout(this).apply {
            orientation = if (isPortraitWidgets) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            gravity = 17
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                // Plain pixel margins, not density scaled: 10 px in portrait and 60 px in
                // landscape.
                val hMargin = if (isPortraitWidgets) 10 else 60
                setMargins(hMargin, 0, hMargin, 0)
            }
        }

        // Two cards share the row: weather first, then events and joke. They sit side by side or
        // stacked, depending on orientation.
        val weatherCard = createCardLayout(this, isPortraitWidgets)
        val calendarCard = createCardLayout(this, isPortraitWidgets)

        val weatherTitle = TextView(this).apply {
            text = "LIVE WEATHER"
            setTextColor(Color.parseColor("#808080"))
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
        }

        val weatherMainRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = 16
        }

        val tempEmojiLabel = TextView(this).apply {
            // Each live value label carries a promo_ tag, so it can be found by tag when its
            // placeholder text is replaced.
            tag = "promo_emoji"
            text = "⛅"
            textSize = 60f
            setPadding(0, 0, (16 * resources.displayMetrics.density).toInt(), 0)
        }
        val tempValLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = 16
        }
        val tempLabel = TextView(this).apply {
            tag = "promo_temp"
            text = "--°"
            setTextColor(Color.WHITE)
            textSize = 64f
            setTypeface(null, Typeface.BOLD)
            setSingleLine()
            setPadding(0, 0, (16 * resources.displayMetrics.density).toInt(), (4 * resources.displayMetrics.density).toInt())
        }

        val condLabel = TextView(this).apply {
            tag = "promo_cond"
            text = "FETCHING..."
            setTextColor(Color.parseColor("#3182CE"))
            textSize = 18f
            setTypeface(null, Typeface.BOLD)
        }

        tempValLayout.addView(tempLabel)
        tempValLayout.addView(condLabel)

        weatherMainRow.addView(tempEmojiLabel)
        weatherMainRow.addView(tempValLayout)

        val statsLabel = TextView(this).apply {
            tag = "promo_stats"
            text = "FEELS LIKE: --°C  •  WIND: --  •  HUMIDITY: --"
            setTextColor(Color.LTGRAY)
            textSize = 14f
            setTypeface(null, Typeface.BOLD)
            setPadding(0, (16 * resources.displayMetrics.density).toInt(), 0, 0)
        }

        val vibeLabel = TextView(this).apply {
            tag = "promo_vibe"
            text = "VIBE CHECK: MINT"
            setTextColor(Color.parseColor("#bc13fe"))
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
            setPadding(0, (8 * resources.displayMetrics.density).toInt(), 0, 0)
        }

        weatherCard.addView(weatherTitle)
        weatherCard.addView(weatherMainRow)
        weatherCard.addView(statsLabel)
        weatherCard.addView(vibeLabel)

        val eventsTitle = TextView(this).apply {
            text = "UPCOMING EVENTS"
            setTextColor(Color.parseColor("#808080"))
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
        }
        val eventNameLabel = TextView(this).apply {
            // This label and the joke label also get generated view ids in addition to their tags.
            id = View.generateViewId()
            tag = "promo_event"
            text = "FETCHING..."
            setTextColor(Color.WHITE)
            textSize = 28f
            setTypeface(null, Typeface.BOLD)
            setPadding(0, 10, 0, 0)
        }

        val jokeTitle = TextView(this).apply {
            text = "DAILY DAD JOKE"
            setTextColor(Color.parseColor("#bc13fe"))
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
            setPadding(0, (60 * resources.displayMetrics.density).toInt(), 0, 10)
        }
        val jokeContent = TextView(this).apply {
            id = View.generateViewId()
            tag = "promo_joke"
            text = "\"Warming up joke API...\""
            setTextColor(Color.WHITE)
            alpha = 0.8f
            textSize = 18f
            setTypeface(null, Typeface.ITALIC)
        }

        calendarCard.addView(eventsTitle)
        calendarCard.addView(eventNameLabel)
        calendarCard.addView(jokeTitle)
        calendarCard.addView(jokeContent)

        widgetRow.addView(weatherCard)
        widgetRow.addView(calendarCard)

        val cta = TextView(this).apply {
            text = "Unlock widgets to keep your audience engaged."
            setTextColor(Color.LTGRAY)
            textSize = 18f
            gravity = 17
            setPadding(0, 60, 0, 0)
        }

        val promoCopyright = TextView(this).apply {
            // The year comes from the device clock at the moment onCreate runs.
            text = "© ${Calendar.getInstance().get(Calendar.YEAR)} Lumora Digital Signage"
            setTextColor(Color.parseColor("#404050"))
            textSize = 10f
            setTypeface(null, Typeface.BOLD)
            gravity = 17
            setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, (16 * resources.displayMetrics.density).toInt())
        }

        promoLayout.addView(headerRow)
        promoLayout.addView(promoTitle)
        promoLayout.addView(promoSub)
        promoLayout.addView(widgetRow)
        promoLayout.addView(cta)
        promoLayout.addView(promoCopyright)

        root.addView(promoLayout)

        setContentView(root)

        // Apply rotation for the configured orientation
        val rot = when (prefs.getString("orientation", "landscape") ?: "landscape") {
            "portrait" -> 90f
            "landscape_flipped" -> 180f
            "portrait_flipped" -> 270f
            else -> 0f
        }
        // requestedOrientation is fixed to landscape above, so portrait and flipped layouts are
        // produced by rotating root by this angle. Posting waits until root has been laid out, and
        // nothing is posted for plain landscape.
        if (rot != 0f) root.post(ScreenRotationTask(root, rot, 1))

        // Must be set before updateSplashStatus runs, because that method reads lastConfig.
        assetManager = AssetManager.getInstance(this)

        val scheduleIdFromIntent = intent.getStringExtra("schedule_id")
        // A schedule_id extra in the launching intent overwrites the stored value.
        if (scheduleIdFromIntent != null) prefs.edit().putString("schedule_id", scheduleIdFromIntent).apply()

        // The flag is cleared at each start, so an update flagged before this create does not
        // force a reload at the first queue wrap.
        prefs.edit().putBoolean("manifest_update_pending", false).apply()

        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        startService(Intent(this, NativeWatchdogService::class.java))

        // Runs after setContentView, so root is initialized and the new splash is attached above
        // every other layer.
        updateSplashStatus()

        // With no cached config, a one-time HeartbeatWorker is queued at once. REPLACE under a
        // fixed name means repeated creates leave at most one pending request with that name.
        if (assetManager.lastConfig == null) {
            val request = OneTimeWorkRequest.Builder(HeartbeatWorker::class.java).build()
            WorkManager.getInstance(this).enqueueUniqueWork("immediate_heartbeat", ExistingWorkPolicy.REPLACE, request)
        }

        // Comes last because startPlayer binds to playerView and schedules the first playback step
        // 500 ms later.
        startPlayer()
    }

    /**
     * Shows the splash above everything. On later calls it only re-shows the existing splash,
     * resumes its pulse and rewrites statusText; the title and the network and sync line are built
     * once, on the first call. Example: with no config and an Int tag of 3 the status reads
     * Attempting to Connect (Attempt #3); with tag 0 or a non-Int tag it shows the syncing
     * message; with a cached config it shows the cache message.
     */
    fun updateSplashStatus() {
        val orientation = prefs.getString("orientation", "landscape") ?: "landscape"
        val isPortrait = orientation.startsWith("portrait")
        val hasConfig = assetManager.lastConfig != null
        // base_url is used only in the status text.
        val baseUrl = prefs.getString("base_url", "https://lumora.example") ?: "https://lumora.example"

        if (splashView != null) {
            splashView?.visibility = View.VISIBLE
            splashAnimator?.resume()
            val text = if (hasConfig) "Playing Cache from $baseUrl..."
            else {
                val retryAttempt = (splashView?.tag as? Int) ?: 0
                if (retryAttempt > 0) "Attempting to Connect (Attempt #$retryAttempt) to $baseUrl..."
                else "Syncing Native Assets from $baseUrl..."
            }
            statusText?.text = text
            return
        }

        Log.i("NativePlaybackActivity", "Showing splash screen. hasCache: $hasConfig, orientation: $orientation")

        splashView = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            setBackgroundColor(Color.parseColor("#000000"))

            val content = LinearLayout(this@NativePlaybackActivity).apply {
                this.orientation = LinearLayout.VERTICAL
                layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                    gravity = android.view.Gravity.CENTER
                }
                gravity = 17

                val logo = ImageView(this@NativePlaybackActivity).apply {
                    // Logo width and bottom margin in dp: 160 and 24 in portrait, 240 and 40 in
                    // landscape. The height wraps.
                    val sizeDp = if (isPortrait) 160 else 240
                    val marginDp = if (isPortrait) 24 else 40
                    val sizePx = (sizeDp * resources.displayMetrics.density).toInt()
                    layoutParams = LinearLayout.LayoutParams(sizePx, -2).apply {
                        bottomMargin = (marginDp * resources.displayMetrics.density).toInt()
                    }
                    setImageResource(uk.co.calvenix.tv.R.drawable.calvenix_logo)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }

                // The logo pulses between 95% and 105% scale, 1.5 s each way, for as long as the
                // splash is shown.
                ObjectAnimator.ofPropertyValuesHolder(logo,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.95f, 1.05f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.95f, 1.05f)
                ).apply {
                    duration = 1500
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = android.view.animation.LinearInterpolator()
                    start()
                    // Kept so that hideViewDelayed can pause it, a later updateSplashStatus can
                    // resume it and onDestroy can cancel it.
                    splashAnimator = this
                }

                val title = TextView(this@NativePlaybackActivity).apply {
                    text = if (hasConfig) "Resuming Player..." else "Warming Up..."
                    setTextColor(Color.WHITE)
                    textSize = if (isPortrait) 24f else 32f
                    setTypeface(null, Typeface.BOLD)
                    gravity = 17
                    includeFontPadding = false
                    if (isPortrait) {
                        setPadding(0, 0, 0, (12 * resources.displayMetrics.density).toInt())
                    }
                }

                statusText = TextView(this@NativePlaybackActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(-1, -2)
                    text = if (hasConfig) "Playing Cache from $baseUrl..."
                    else "Syncing Native Assets from $baseUrl..."
                    setTextColor(Color.parseColor("#9CA3AF"))
                    textSize = if (isPortrait) 16f else 20f
                    setTypeface(null, Typeface.ITALIC)
                    gravity = 17
                    includeFontPadding = false
                    setPadding(0, 0, 0, ((if (isPortrait) 16 else 32) * resources.displayMetrics.density).toInt())
                }

                addView(logo)
                addView(title)
                addView(statusText)
            }
            addView(content)

            val versionInfo = TextView(this@NativePlaybackActivity).apply {
                // In portrait the text box is 500 dp wide and holds three br-separated lines,
                // centred. In landscape the box wraps its single line.
                layoutParams = FrameLayout.LayoutParams(if (isPortrait) (500 * resources.displayMetrics.density).toInt() else -2, -2).apply {
                    gravity = android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL
                    topMargin = (32 * resources.displayMetrics.density).toInt()
                }
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                val net = cm.activeNetwork
                val caps = if (net != null) cm.getNetworkCapabilities(net) else null
                // No active network, or no capabilities for it, counts as OFFLINE. The test is
                // only the INTERNET capability, not a verified connection.
                val isOnline = caps?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
                val netStatus = if (isOnline) "ONLINE" else "OFFLINE"
                val netCodeDisplay = if (isOnline) "4ade80" else "f87171"

                prefs.getString("orientation", orientation)
                val syncStatus = prefs.getString("sync_status", "Checking...") ?: "Idle"
                // Shows only the first 8 characters of the stored manifest id.
                val manifestId = prefs.getString("last_manifest_id", "None")?.take(8) ?: "None"
                val pulse = prefs.getInt("heartbeat_interval_seconds", 120)
                val lastSync = prefs.getLong("last_config_sync", 0L)
                // Examples: a sync 45 s ago shows 45s ago, 125 s shows 2m ago and 7300 s shows 2h
                // ago, because integer division rounds down. With no stored sync time it shows
                // Never.
                val lastSeen = if (lastSync > 0) {
                    val diff = (System.currentTimeMillis() - lastSync) / 1000
                    if (diff < 60) "${diff}s ago" else if (diff < 3600) "${diff / 60}m ago" else "${diff / 3600}h ago"
                } else "Never"

                val line1 = if (isPortrait) "App: <font color='#4ade80'>v2.1.0</font>  |  Net: <font color='#$netCodeDisplay'>$netStatus</font>"
                else "v2.1.0  |  Net: <font color='#$netCodeDisplay'>$netStatus</font>"

                val line2 = if (isPortrait) "Sync: <font color='#60a5fa'>$syncStatus</font>  |  Ver: <font color='#fbbf24'>$manifestId</font>"
                else "Sync: <font color='#60a5fa'>$syncStatus</font>"

                val line3 = if (isPortrait) "Pulse: <font color='#bc13fe'>${pulse}s</font>  |  Seen: <font color='#888'>$lastSeen</font>"
                else "Pulse: <font color='#bc13fe'>${pulse}s</font>  |  Ver: <font color='#fbbf24'>$manifestId</font>  |  Last: <font color='#888'>$lastSeen</font>"

                // Joins the lines with br tags in portrait and with pipes in landscape, then
                // parses the HTML so the font colour tags take effect.
                text = Html.fromHtml("$line1${if(isPortrait) "<br/>" else "  |  "}$line2${if(isPortrait) "<br/>" else "  |  "}$line3")

                setTextColor(Color.parseColor("#9CA3AF"))
                textSize = 12f
                setTypeface(null, Typeface.BOLD)
                gravity = 1 // Gravity.CENTER_HORIZONTAL
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            addView(versionInfo)
        }
        // splashView is assigned even when root is not yet set. In that case it is not attached,
        // and later calls take the update path above.
        if (::root.isInitialized) root.addView(splashView)
    }

    /**
     * Builds a fresh ExoPlayer, binds it to playerView, registers the event listener and schedules
     * the first playback step half a second later. It does not release an earlier player; onResume
     * calls it only when player is null.
     */
    fun startPlayer() {
        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        playerView.player = exoPlayer
        // The player never loops an item by itself; the queue in this activity decides what plays
        // next.
        exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        exoPlayer.addListener(PlayerEventListener(this))

        // Posted on a new Handler, so the removeCallbacks calls on mainHandler and promoHandler do
        // not cancel it.
        Handler(Looper.getMainLooper()).postDelayed(PlaybackStepTask(this, 3), 500)
    }

    /**
     * Rebuilds the queue from the last cached config and starts it at item 0. With no config it
     * runs PlaybackStepTask(this, 6) and keeps the old queue. If no items are playable it first
     * empties the queue, then runs the same step.
     */
    fun loadPlaylist() {
        val config = assetManager.lastConfig
        if (config == null) {
            runOnUiThread(PlaybackStepTask(this, 6))
            return
        }

        val assets = config.assets ?: emptyMap()
        val activeSlot = findActiveSlot(config)

        // A slot with a playlist id selects that playlist, and an id absent from playlists gives
        // an empty list. With no slot, or a slot without an id, the first playlist in the map is
        // used.
        val playlistId = activeSlot?.playlist_id
        val items = if (playlistId != null) {
            config.playlists?.get(playlistId) ?: emptyList()
        } else {
            // No playlist from the active slot: fall back to the first playlist
            config.playlists?.values?.firstOrNull() ?: emptyList()
        }

        // The recorded id matches the items chosen above, falling back to the first key when the
        // slot supplied no id.
        this.playlistId = playlistId ?: config.playlists?.keys?.firstOrNull()
        this.slotStart = activeSlot?.start_time
        this.slotEnd = activeSlot?.end_time
        this.scheduleName = config.meta?.name ?: prefs.getString("schedule_id", "")
        // Name lookup order: the playlist_names entry, then the id itself, then Default.
        this.playlistName = config.playlist_names?.get(this.playlistId) ?: this.playlistId ?: "Default"

        Log.i("NativePlaybackActivity", "loadPlaylist: active slot=${this.playlistId}, ${items.size} items")

        // Items whose asset is unknown, or has no local file yet, are dropped. For example, four
        // items with one unknown asset and one not yet stored locally give a two-item queue. dwell
        // defaults to 15 s.
        val list = items.mapNotNull { item ->
            val asset = assets[item.id] ?: return@mapNotNull null
            val localPath = assetManager.getLocalFilePath(asset.hash ?: "")
            if (localPath != null) {
                QueueItem(Uri.parse("file://$localPath"), asset.type, item.dwell ?: 15, asset.name)
            } else null
        }
        playlistItems = list

        if (list.isEmpty()) {
            runOnUiThread(PlaybackStepTask(this, 6))
            return
        }

        // The splash stays up for 5 s after playback starts.
        hideViewDelayed(5000)
        currentIndex = 0
        playItem(0)

        // Removing before posting keeps a single pending refresh, due 30 s after this load.
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.postDelayed(refreshRunnable, 30000)
    }

    /**
     * Plays the item at index after wrapping it into range. With 3 items, 3 becomes 0 and -1
     * becomes 2, because the second modulo turns Kotlin's negative remainder positive. Reaching 0
     * from a positive index means the queue wrapped; if an update is pending, the playlist is
     * reloaded instead of replayed. The flag is cleared first, so later wraps do not reload again
     * unless it is set anew.
     */
    fun playItem(index: Int) {
        if (playlistItems.isEmpty()) {
            runOnUiThread(PlaybackStepTask(this, 6))
            return
        }
        currentIndex = (index % playlistItems.size + playlistItems.size) % playlistItems.size

        if (currentIndex == 0 && index > 0 && prefs.getBoolean("manifest_update_pending", false)) {
            Log.i("NativePlaybackActivity", "Manifest update pending at queue wrap — reloading.")
            prefs.edit().putBoolean("manifest_update_pending", false).apply()
            loadPlaylist()
            return
        }

        val item = playlistItems[currentIndex]
        // Drops any pending advanceRunnable before the new item is handed to TaskRunnable on the
        // UI thread.
        promoHandler.removeCallbacks(advanceRunnable)
        Log.d("NativePlaybackActivity", "Playing item $currentIndex/${playlistItems.size}: type=${item.type} dwell=${item.dwellSec}s")
        runOnUiThread(TaskRunnable(item, 23, this))
    }

    /**
     * Moves to the next item. At the end of the queue, the free tier (also assumed when config,
     * meta or tier is absent) runs PlaybackStepTask(this, 2) instead of wrapping. Any other tier
     * calls playItem with the past-the-end index, which wraps to 0 and applies the pending-update
     * check. Example with 3 items at index 2: nextIndex 3 runs the step on free and plays item 0
     * otherwise.
     */
    fun advancePlaylist() {
        if (playlistItems.isEmpty()) return
        val nextIndex = currentIndex + 1
        val tier = assetManager.lastConfig?.meta?.tier ?: "free"

        if (nextIndex >= playlistItems.size && tier == "free") {
            Log.i("NativePlaybackActivity", "End of Playlist Loop — Triggering Free Tier Promo Sequence.")
            runOnUiThread(PlaybackStepTask(this, 2))
        } else {
            playItem(nextIndex)
        }
    }

    /**
     * Back is always consumed, so it never closes the activity. Presses less than 1 s apart count
     * up, and a longer gap restarts the count at 1. The fifth quick press, and every quick press
     * after it, runs PlaybackStepTask(this, 1), because the count is not reset.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            val now = System.currentTimeMillis()
            if (now - lastTapTime < 1000) tapCount++ else tapCount = 1
            lastTapTime = now

            if (tapCount >= 5) {
                Log.i("NativePlaybackActivity", "Secret sequence triggered: Reset provisioning")
                runOnUiThread(PlaybackStepTask(this, 1))
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows the splash unless the player is ready, set to play and not suppressed; a ready but
     * suppressed player also shows it. A player released in onStop is rebuilt here and then asked
     * to play.
     */
    override fun onResume() {
        super.onResume()
        val exoPlayer = player
        if (exoPlayer != null && exoPlayer.playbackState == Player.STATE_READY && exoPlayer.playWhenReady) {
            if (exoPlayer.playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE) updateSplashStatus()
        } else {
            updateSplashStatus()
        }
        if (player == null) startPlayer()
        player?.play()

        // Keeps the screen on and hides the status and navigation bars; the sticky immersive flag
        // makes swiped-in bars hide again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN)
        // The refresh runs at once, while the heartbeat first runs 30 s later. onPause removes
        // both, so each resume posts them afresh.
        mainHandler.post(refreshRunnable)
        heartbeatHandler.postDelayed(heartbeatRunnable, 30000)
    }

    /**
     * Reapplies the onResume window setup each time focus returns, because focus can leave and
     * come back without a pause.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /**
     * Also runs after an early return in onCreate. It only touches fields that exist by then:
     * prefs is assigned at the top of onCreate, and player is still null.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(refreshRunnable)
        promoHandler.removeCallbacks(advanceRunnable)
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        splashAnimator?.cancel()
        player?.release()
        player = null
    }

    /**
     * Only the repeating refresh and heartbeat stop here; the player keeps playing until onStop.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(refreshRunnable)
        heartbeatHandler.removeCallbacks(heartbeatRunnable)
    }

    /**
     * The player is released here rather than only in onDestroy, and the pending advance is
     * removed with it so no step runs against a released player.
     * onResume then starts a new player.
     */
    override fun onStop() {
        super.onStop()
        // prefsListener stays registered here, so preference changes still reach it while the
        // activity is stopped.
        mainHandler.removeCallbacks(refreshRunnable)
        promoHandler.removeCallbacks(advanceRunnable)
        player?.stop()
        player?.release()
        player = null
    }

    companion object {
        /**
         * Returns the first slot in list order that has a playlist id, includes today (null or
         * empty days mean every day), has parsable start and end times, and covers the current
         * minute. If none matches it returns the first slot anyway, which may lack a playlist id;
         * loadPlaylist then uses the first playlist. Null or empty time_slots gives null.
         */
        @JvmStatic
        fun findActiveSlot(config: ApiConfigResponse): TimeSlot? {
            val slots = config.time_slots
            if (slots.isNullOrEmpty()) return null

            val now = Calendar.getInstance()
            // Minutes since local midnight; for example, 14:35 is 875.
            val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            // Calendar.DAY_OF_WEEK starts at SUNDAY=1; slot days start at Sunday=0
            val todayDow = now.get(Calendar.DAY_OF_WEEK) - 1
            for (slot in slots) {
                if (slot.playlist_id == null) continue
                val days = slot.days_of_week
                if (days != null && days.isNotEmpty() && !days.contains(todayDow)) continue

                val startStr = slot.start_time ?: continue
                val startMin = parseMinutes(startStr) ?: continue
                val endStr = slot.end_time ?: continue
                val endMin = parseMinutes(endStr) ?: continue
                // start < end is a same-day window that excludes the end minute: 09:00 to 17:00 is
                // 540 to 1020. Otherwise the window wraps midnight: 22:00 to 06:00 is 1320 to 360,
                // so 23:30 (1410) and 05:00 (300) both match. Equal times match all day.
                val inSlot = if (startMin < endMin) nowMinutes in startMin until endMin
                             else nowMinutes >= startMin || nowMinutes < endMin
                if (inSlot) return slot
            }
            return slots.firstOrNull()
        }

        /**
         * Splits the text on colons and reads hours and minutes, ignoring any further parts: 9:05
         * gives 545 and 09:30:00 gives 570. Text without a colon, or with non-numbers, throws
         * inside the try, is logged and gives null. Results are not range-checked.
         */
        fun parseMinutes(hhMm: String): Int? {
            return try {
                val parts = hhMm.split(":")
                parts[0].trim().toInt() * 60 + parts[1].trim().toInt()
            } catch (e: Exception) { Log.w("NativePlaybackActivity", "Cannot parse time: $hhMm"); null }
        }
    }
}
