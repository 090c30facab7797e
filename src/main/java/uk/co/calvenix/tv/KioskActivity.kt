/*
 * Runs the full-screen signage player. onCreate saves the orientation and session, starts a remote
 * manifest fetch, and hands off to NativePlaybackActivity when the saved engine mode asks for it.
 * Otherwise it starts the watchdogs and heartbeat work, builds a black FrameLayout with a WebView
 * under a logo and a warm-up overlay, and loads the player page for the schedule ID. The page
 * calls native code through NativeBridge and receives events through dispatchNativeEvent. State is
 * shared through the prefs file and through public or @JvmField members that helpers built with
 * this activity can reach. Key handling holds the device in kiosk mode, and launchNextAd drains
 * adQueue one AdActivity at a time through onActivityResult.
 */
package uk.co.calvenix.tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import app.bridge.NativeBridge

import android.text.Html as HtmlText
import androidx.core.util.Pair as ValuePair
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewAssetLoader.InternalStoragePathHandler as FileAssetHandler
import androidx.webkit.WebViewAssetLoader.PathHandler as AssetPathHandler
import androidx.work.Constraints as WorkConstraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest.Builder as OneTimeRequestBuilder
import androidx.work.PeriodicWorkRequest.Builder as PeriodicRequestBuilder
import androidx.work.WorkManager

import app.view.walk.InsetsHelper

import app.setup.KioskChromeClient
import app.setup.KioskTask
import app.setup.KioskWebViewClient
import app.setup.RotationTask

import app.media.MediaCacheManager
import app.media.RemoteConfigStore

import network.ManifestCallback

import app.setup.KioskUpdateTask

import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.Request

import org.json.JSONArray

import uk.co.calvenix.tv.heartbeat.HeartbeatWorker
import uk.co.calvenix.tv.service.NativeWatchdogService

class KioskActivity : Activity() {



    /**
     * Opened in onCreate from calvenix_tv_prefs. It must be set before getBaseUrl, getScheduleId,
     * getPlaybackState or tryLaunchNativePlayer run, because reading a lateinit property earlier
     * throws.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Root of the content view. The WebView is inserted at index 0, so the logo and warm-up
     * overlay draw above it.
     */
    private lateinit var rootLayout: android.widget.FrameLayout
    /**
     * Replaced by rebuildWebView, which destroys any previous instance first. Code that can run
     * after a handoff or teardown checks isInitialized and the destroyed flag before it touches
     * this view.
     */
    lateinit var webView: WebView
    /**
     * Built in onCreate before rebuildWebView runs. It maps the /media/ path on its own domain to
     * files under filesDir/media.
     */
    lateinit var assetLoader: WebViewAssetLoader
    /**
     * Created in onCreate only after the native-player check. On the handoff path it is never set,
     * so executeRemoteCommand and getMediaCacheManager depend on onCreate having got past that
     * check.
     */
    internal lateinit var mediaCacheManager: MediaCacheManager
    /**
     * Created before the handoff check, because the manifest fetch uses its endpoint and client,
     * and rebuildWebView and the heartbeat setup read its prefs.
     */
    internal lateinit var remoteConfigManager: RemoteConfigStore
    /**
     * FIFO of ad descriptors. launchNextAd removes index 0 on each call, so ads play in insertion
     * order. This class never adds to it.
     */
    internal val adQueue = ArrayList<org.json.JSONObject>()
    @JvmField
    internal val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    internal var retryCount = 0
    /**
     * Together with lastBackPressTime, this counts rapid back presses in onKeyDown.
     */
    private var backPressCount = 0
    private var lastBackPressTime = 0L
    
    // Warm-up components
    @JvmField var titleText: TextView? = null
    @JvmField var taglineText: TextView? = null
    @JvmField var orientationText: TextView? = null
    /**
     * Set only at the end of overlay construction. Until then the onCreate local of the same name
     * shadows it.
     */
    @JvmField var warmupPanel: LinearLayout? = null
    /**
     * Stays null until onCreate builds the overlay. updateVersionInfo returns early while it is
     * null.
     */
    private var infoText: TextView? = null

    // NativeBridge helper methods
    fun getBaseUrl(): String {
        // The elvis fallback repeats the default because getString returns String? in Kotlin even
        // when a default is supplied.
        return prefs.getString("base_url", "https://signage.example") ?: "https://signage.example"
    }

    /**
     * Accessor for callers outside this class. It throws if called before onCreate has created the
     * manager.
     */
    fun getMediaCacheManager(): MediaCacheManager = mediaCacheManager

    fun getPlaybackState(): String? {
        // A non-null value is read as proof that a manifest is cached. rebuildWebView then chooses
        // cache-only loading when offline, and updateVersionInfo reports DISK CACHE.
        val state = prefs.getString("playback_state", null)
        Log.i("SignageTV", "Playback state recovery: ${if (state != null) "SUCCESS" else "EMPTY"}")
        return state
    }

    /**
     * Returns true only when there is an active network whose capabilities include
     * NET_CAPABILITY_INTERNET. If either lookup returns null, the result is false.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Compares the command string exactly and case-sensitively, and an unknown string is only
     * logged. processCommands calls this once for each element of a command array.
     */
    fun executeRemoteCommand(command: String) {
        Log.i("SignageTV", "Executing remote command: $command")
        when (command) {
            "FORCE_REBOOT" -> {
                Log.w("SignageTV", "Remote command: FORCE_REBOOT. Restarting activity.")
                // Asks for a fresh KioskActivity in a cleared task, then ends the whole process
                // with status 0, so no field of this instance survives.
                val intent = Intent(this, KioskActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                Runtime.getRuntime().exit(0)
            }
            "CLEAR_STRICT_CACHE" -> {
                Log.w("SignageTV", "Remote command: CLEAR_STRICT_CACHE. Purging media folder.")
                // The purge runs on the calling thread. The follow-up task is then posted to the
                // WebView's queue, so it runs on the UI thread.
                mediaCacheManager.purgeCache()
                webView.post(KioskTask(this, 6))
            }
            "RELOAD_PLAYER" -> {
                Log.i("SignageTV", "Remote command: RELOAD_PLAYER. Forcing WebView reload.")
                // Posted through the WebView as well, so it runs on the UI thread even when the
                // command comes from a network or bridge thread.
                webView.post(KioskTask(this, 7))
            }
            "RESET_DEVICE" -> {
                Log.w("SignageTV", "Remote command: RESET_DEVICE. Clearing all provisioning.")
                // Runs the same KioskTask code as the five-press back sequence in onKeyDown.
                runOnUiThread(KioskTask(this, 2))
            }
            else -> {
                Log.w("SignageTV", "Unknown remote command: $command")
            }
        }
    }

    /**
     * Returns true when the caller must stop, either because the activity is finishing or because
     * it has just handed off. Returns false when this activity should keep running. A handoff
     * needs a stored schedule_id and an engine_mode of NATIVE_EXO or native_exoplayer. A missing
     * engine_mode counts as NATIVE_EXO.
     */
    fun tryLaunchNativePlayer(): Boolean {
        // Reporting true here makes onCreate and onResume return without doing more work.
        if (isFinishing) return true

        val engineMode = prefs.getString("engine_mode", "NATIVE_EXO")
        val hasScheduleId = prefs.getString("schedule_id", null) != null

        if (!hasScheduleId) {
            Log.i("SignageTV", "No schedule ID found. Staying in KioskActivity for provisioning.")
            return false
        }

        if (engineMode == "NATIVE_EXO" || engineMode == "native_exoplayer") {
            // Safety interlock against boot loops
            val lastSwitchTime = prefs.getLong("last_engine_switch_time", 0L)
            val currentTime = System.currentTimeMillis()
            val timeSinceLastSwitch = currentTime - lastSwitchTime
            
            // If engine flipped less than 15 seconds ago, we might be in a boot loop.
            // Stay in this activity to recover.
            if (timeSinceLastSwitch < 15000L) {
                Log.w("SignageTV", "Safety Interlock: Rapid engine switch detected (last switch ${timeSinceLastSwitch}ms ago). Staying in LEGACY_WEB to prevent boot loop.")
                return false
            }

            // Update switch time before switching
            prefs.edit().putLong("last_engine_switch_time", currentTime).apply()

            Log.i("SignageTV", "Engine shift to NATIVE_EXO. Relinquishing all WebView resources.")
            
            // Release all WebView resources before handing over
            try {
                // On the onCreate path the WebView does not exist yet, so this block is skipped.
                // On the onResume path it is torn down in order: stop, pause timers, blank page,
                // clear history, remove children, then destroy last.
                if (::webView.isInitialized) {
                    webView.stopLoading()
                    webView.pauseTimers()
                    webView.loadUrl("about:blank")
                    webView.clearHistory()
                    webView.removeAllViews()
                    webView.destroy()
                }
                // Setting this makes dispatchNativeEvent, which onPause and onStop call during
                // finish, return early instead of posting to a dead WebView.
                destroyed = true
            } catch (e: Exception) {
                Log.w("SignageTV", "Error during aggressive WebView cleanup: ${e.message}")
            }
            
            // A new, cleared task leaves NativePlaybackActivity as the only activity. The schedule
            // ID travels as an extra, and finish then closes this activity.
            val intent = Intent(this, NativePlaybackActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("schedule_id", prefs.getString("schedule_id", null))
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    /**
     * Order matters here. prefs come first, then the remote config store, then the handoff check,
     * all before any watchdog, worker or view is created. A device that switches to the native
     * player therefore starts none of them from here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 2. Apply saved screen orientation
        prefs = getSharedPreferences("calvenix_tv_prefs", Context.MODE_PRIVATE)
        // Missing or unknown values fall back to landscape. This key uses underscore forms, while
        // the warm-up overlay later reads the separate key last_orientation.
        val savedOrientation = prefs.getString("orientation", "landscape")
        requestedOrientation = when (savedOrientation) {
            "portrait" -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait_flipped" -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            "landscape_flipped" -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // 2.1 Generate Session ID
        val sessionId = "android_" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The session ID is android_ plus the device's ANDROID_ID. It is rewritten on every
        // create.
        prefs.edit().putString("active_session_id", sessionId).apply()

        // 2.2 Initialize Remote Config Manager
        remoteConfigManager = RemoteConfigStore(this, getBaseUrl())
        // The fetch runs only when the endpoint starts with http. It is enqueued on the store's
        // OkHttp client, and ManifestCallback receives the result, so onCreate goes on without
        // waiting.
        val configEndpoint = remoteConfigManager.endpoint
        if (configEndpoint.isNotEmpty() && configEndpoint.startsWith("http")) {
            val manifestUrl = "$configEndpoint/api/v2/tv-config"
            Log.i("RemoteConfig", "Fetching remote manifest from: $manifestUrl")
            
            val request = Request.Builder().url(manifestUrl).build()
            remoteConfigManager.httpClient.newCall(request).enqueue(ManifestCallback(1, remoteConfigManager))
        }

        // 2.5 Check engine mode
        if (tryLaunchNativePlayer()) return

        // 2.4 Heartbeat watchdog thread
        val watchdogThread = Thread(KioskTask(this, 13))
        // The KioskTask runs on a new thread rather than on the main looper.
        watchdogThread.start()

        // 2.6 Background watchdog service
        val serviceIntent = Intent(this, NativeWatchdogService::class.java)
        // Called on every create that gets past the handoff check.
        startService(serviceIntent)

        // 2.7 Scheduled background heartbeat
        val contentUriTriggers = LinkedHashSet<WorkConstraints.ContentUriTrigger>()
        // Positional Constraints constructor: a connected network is required, all four boolean
        // requirements are off, both trigger delays are -1, and the content-URI trigger set is
        // always empty.
        val constraints = WorkConstraints(
            NetworkType.CONNECTED,
            false,
            false,
            false,
            false,
            -1L,
            -1L,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) contentUriTriggers.toSet() else emptySet()
        )

        // The stored value is in milliseconds and defaults to 1,800,000. It is truncated to whole
        // minutes and raised to at least 15. Example: 1,800,000 gives 30 min, 300,000 gives 5 min
        // and is raised to 15, and 959,999 truncates to 15.
        val heartbeatIntervalMs = remoteConfigManager.prefs.getLong("heartbeat_interval_ms", 1800000L)
        val heartbeatIntervalMinutes = Math.max(15L, java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(heartbeatIntervalMs))

        // Interval and flex are clamped to the scheduler's minimums (15 min / 5 min)
        val unit = TimeUnit.MINUTES
        // Converting back from minutes drops any sub-minute part of the stored value before the
        // builder sees it.
        val intervalMillis = unit.toMillis(heartbeatIntervalMinutes)
        val periodicBuilder = PeriodicRequestBuilder(HeartbeatWorker::class.java, intervalMillis, TimeUnit.MILLISECONDS)
        periodicBuilder.setConstraints(constraints)
        val periodicRequest = periodicBuilder.build()

        // KEEP leaves an already scheduled periodic job untouched. A changed heartbeat_interval_ms
        // therefore only applies once the existing unique work no longer exists.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "native_heartbeat_fallback",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicRequest
        )

        val immediateBuilder = OneTimeRequestBuilder(HeartbeatWorker::class.java)
        immediateBuilder.setConstraints(constraints)
        val immediateRequest = immediateBuilder.build()
        // REPLACE cancels any pending immediate_heartbeat. Each create thus queues one fresh run,
        // which starts once the network constraint is met.
        WorkManager.getInstance(this).enqueueUniqueWork("immediate_heartbeat", ExistingWorkPolicy.REPLACE, immediateRequest)

        Log.i("SignageTV", "Native heartbeat scheduled (Periodic: ${heartbeatIntervalMinutes}m, Immediate: queued).")

        // 3. Build layout — Use FrameLayout for overlays
        rootLayout = android.widget.FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(android.graphics.Color.BLACK)
        }
        mediaCacheManager = MediaCacheManager(this)

        // 4. Serve the media folder to the WebView under a local host
        val handlerEntries = ArrayList<ValuePair<String, AssetPathHandler>>()
        // A single mapping serves /media/ from filesDir/media. The !! calls unwrap the androidx
        // Pair fields, which are declared nullable.
        handlerEntries.add(ValuePair("/media/", FileAssetHandler(this, File(filesDir, "media"))))
        val loaderBuilder = WebViewAssetLoader.Builder().setDomain("media-cache.example")
        for (entry in handlerEntries) {
            loaderBuilder.addPathHandler(entry.first!!, entry.second!!)
        }
        assetLoader = loaderBuilder.build()

        // rebuildWebView reads remoteConfigManager, prefs and the network state, so it has to
        // follow their setup. It places the WebView beneath the logo and overlay that are added
        // next.
        rebuildWebView()

        // 4.5 Native logo overlay (initially hidden)
        val logoView = android.widget.ImageView(this).apply {
            // 48 dp in pixels: at density 2.0 the logo is 96 px wide, and its height follows the
            // image.
            val logoWidth = (48 * context.resources.displayMetrics.density).toInt()
            
            layoutParams = android.widget.FrameLayout.LayoutParams(
                logoWidth,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                // Keep the logo clear of the screen edges
                val m = (32 * context.resources.displayMetrics.density).toInt()
                // The 32 dp margins apply to the bottom and right edges. Density 1.5 gives 48 px.
                bottomMargin = m
                rightMargin = m
            }
            
            // Only an exception thrown synchronously by the Glide call reaches the catch. In that
            // case the bundled drawable is shown instead.
            try {
                // Load the logo from assets via Glide
                com.bumptech.glide.Glide.with(applicationContext)
                    .load("file:///android_asset/infynate-logo.png")
                    .into(this)
            } catch (e: Exception) {
                // Fall back to the bundled drawable
                setImageResource(R.drawable.static_infynate_logo)
            }
            
            scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            // Starts hidden. It is kept in the logoView field so code outside onCreate can show
            // it.
            visibility = android.view.View.GONE
            contentDescription = "SignageTV Native Logo"
        }
        rootLayout.addView(logoView)
        // Store logo reference
        this.logoView = logoView

        // 5. Warm-up overlay
        val overlay = android.widget.FrameLayout(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(android.graphics.Color.parseColor("#000000"))
        }

        // This local shadows the warmupPanel field until the overlay is complete.
        val warmupPanel = android.widget.LinearLayout(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        // Apply rotation of the warm-up panel if needed
        val storedOrientation = prefs.getString("last_orientation", "landscape")?.lowercase() ?: "landscape"
        // The lowercased last_orientation is matched by substring or by degree string. The flipped
        // forms are tested first because portrait-flipped also contains portrait. Example:
        // PORTRAIT_FLIPPED becomes portrait_flipped and gives 270. Anything unmatched, including
        // landscape, gives 0.
        val rotation = when {
            "portrait-flipped" in storedOrientation || "portrait_flipped" in storedOrientation || storedOrientation == "270" -> 270f
            "portrait" in storedOrientation || storedOrientation == "90" -> 90f
            "landscape-flipped" in storedOrientation || "landscape_flipped" in storedOrientation || storedOrientation == "180" -> 180f
            else -> 0f
        }
        // At 0 degrees nothing is posted. Otherwise the rotation runs later from the panel's
        // message queue, not during construction.
        if (rotation != 0f) {
            warmupPanel.post(RotationTask(warmupPanel, rotation, 0))
        }

        // Logo icon
        val iconView = android.widget.ImageView(this).apply {
            // 240 dp wide, with 40 dp of space below before the title.
            val sizePx = (240 * context.resources.displayMetrics.density).toInt()
            layoutParams = android.widget.LinearLayout.LayoutParams(
                sizePx,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = (40 * context.resources.displayMetrics.density).toInt()
            }
            setImageResource(R.drawable.static_infynate_logo)
            scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE
            contentDescription = "SignageTV Logo"
            
            // Pulse animation
            val pulseAnimator = android.animation.ObjectAnimator.ofPropertyValuesHolder(
                this,
                android.animation.PropertyValuesHolder.ofFloat(android.view.View.SCALE_X, 0.95f, 1.05f),
                android.animation.PropertyValuesHolder.ofFloat(android.view.View.SCALE_Y, 0.95f, 1.05f)
            )
            // The icon scales between 95% and 105% over 1.5 s, reverses each cycle and repeats
            // without end.
            pulseAnimator.duration = 1500
            pulseAnimator.repeatCount = android.animation.ObjectAnimator.INFINITE
            pulseAnimator.repeatMode = android.animation.ObjectAnimator.REVERSE
            pulseAnimator.interpolator = android.view.animation.LinearInterpolator()
            pulseAnimator.start()
        }

        val titleText = TextView(this).apply {
            text = "Warming Up..."
            setTextColor(android.graphics.Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            setTypeface(null, android.graphics.Typeface.BOLD)
            gravity = Gravity.CENTER
        }
        this.titleText = titleText

        val taglineText = TextView(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = "\"Checking for ghosts in the machine...\""
            setTextColor(android.graphics.Color.parseColor("#9ca3af"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setTypeface(null, android.graphics.Typeface.ITALIC)
            gravity = Gravity.CENTER
            setPadding(
                (60 * context.resources.displayMetrics.density).toInt(), 0,
                (60 * context.resources.displayMetrics.density).toInt(), (32 * context.resources.displayMetrics.density).toInt()
            )
        }
        this.taglineText = taglineText

        val orientationText = TextView(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (32 * context.resources.displayMetrics.density).toInt()
                gravity = Gravity.CENTER_HORIZONTAL
            }
            
            // Inner styling for the "Pill"
            val savedOrientation = prefs.getString("last_orientation", "landscape")?.uppercase() ?: "LANDSCAPE"
            // Shows last_orientation uppercased, not the orientation key applied to the window.
            // For example, portrait_flipped appears as ORIENTATION: PORTRAIT_FLIPPED.
            text = "ORIENTATION: $savedOrientation"
            setTextColor(android.graphics.Color.parseColor("#4ade80")) // Accent green
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(null, android.graphics.Typeface.BOLD)
            gravity = Gravity.CENTER
            
            // Pill background
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(android.graphics.Color.parseColor("#1Affffff")) // 10% white
                cornerRadius = 16f * context.resources.displayMetrics.density
            }
            setPadding(
                (16 * context.resources.displayMetrics.density).toInt(),
                (8 * context.resources.displayMetrics.density).toInt(),
                (16 * context.resources.displayMetrics.density).toInt(),
                (8 * context.resources.displayMetrics.density).toInt()
            )
        }
        this.orientationText = orientationText

        // Children stack top to bottom in the order they are added: icon, title, tagline,
        // orientation pill.
        warmupPanel.addView(iconView)
        warmupPanel.addView(titleText)
        warmupPanel.addView(taglineText)
        warmupPanel.addView(orientationText)
        overlay.addView(warmupPanel)

        val infoText = TextView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                topMargin = (32 * context.resources.displayMetrics.density).toInt()
            }
            
            // Network and cache state are probed here; the status line starts empty
            isNetworkAvailable()
            isNetworkAvailable()
            // getPlaybackState also writes its recovery log line here.
            getPlaybackState()
            // Starts empty. updateVersionInfo is the method in this class that fills it.
            text = ""
            setTextColor(android.graphics.Color.parseColor("#9ca3af"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTypeface(null, android.graphics.Typeface.BOLD)
        }
        overlay.addView(infoText)
        this.infoText = infoText

        this.warmupPanel = warmupPanel
        this.overlayContainer = overlay

        // Added after the logo, so while visible the overlay covers the logo as well as the
        // WebView.
        rootLayout.addView(overlay)

        // Posted rather than called directly, so it runs after onCreate has returned and the
        // content view is set.
        mainHandler.post(KioskTask(this, 3))

        setContentView(rootLayout)

        // 6. Immersive mode — hide status bar and navigation
        enterImmersiveMode()

        // 7. Resolve schedule ID
        val scheduleId = getScheduleId()

        Log.i("SignageTV", "== BOOT SEQUENCE ==")
        Log.i("SignageTV", "Schedule ID from prefs: ${scheduleId ?: "(null)"}")
        Log.i("SignageTV", "Network available: ${isNetworkAvailable()}")
        Log.i("SignageTV", "Base URL: ${getBaseUrl()}")

        // With a schedule ID, runOnUiThread runs the task at once because onCreate is already on
        // the UI thread, and the player URL loads right after. Without one, SetupActivity takes
        // over and this activity finishes.
        if (scheduleId != null) {
            runOnUiThread(KioskTask(this, 0))
            loadTvPlayer(scheduleId)
        } else {
            Log.i("SignageTV", "No schedule ID found. Redirecting to SetupActivity.")
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
        }

        // Queued on the decor view to run 60 s after create, whichever branch was taken above.
        window.decorView.postDelayed(KioskTask(this, 1), 60000L)
    }

    /** Creates the WebView with its settings, bridge and clients, under the overlays. */
    fun rebuildWebView() {
        // The old WebView is detached from rootLayout before destroy, as WebView.destroy expects.
        if (::webView.isInitialized) {
            rootLayout.removeView(webView)
            webView.destroy()
        }
        webView = WebView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        // The default is true, so only an explicit false in the remote config store switches this
        // view to software layers.
        if (!remoteConfigManager.prefs.getBoolean("hw_acceleration_enabled", true)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            Log.w("SignageTV", "Software rendering enabled via remote config.")
        }

        // 5. WebView settings — configured for offline digital signage
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false

            // Strict offline fallback: with a saved playback_state (last known manifest)
            // and no network, load from cache only.
            if (getPlaybackState() != null && !isNetworkAvailable()) {
                cacheMode = WebSettings.LOAD_CACHE_ONLY
                Log.i("SignageTV", "WebView cache mode: LOAD_CACHE_ONLY (forcing offline playback)")
            } else {
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                Log.i("SignageTV", "WebView cache mode: LOAD_CACHE_ELSE_NETWORK (hybrid sync)")
            }

            allowFileAccess = false
            allowContentAccess = false
            useWideViewPort = true
            loadWithOverviewMode = true
            
            // Fixed text zoom
            textZoom = 100
            
            // Prevent zooming
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

            // Block mixed content
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            
            // Disable multi-window support
            setSupportMultipleWindows(false)
            
            // Append the app identifier to the user agent
            userAgentString = "$userAgentString SignageTV/2.1.0"
        }

        // Native Bridge: exposes NativeBridge object to JS
        webView.addJavascriptInterface(NativeBridge(this), "NativeBridge")

        // Both clients receive this activity. So does the bridge registered above under the
        // JavaScript name NativeBridge.
        webView.webViewClient = KioskWebViewClient(this)
        webView.webChromeClient = KioskChromeClient(this)

        webView.setBackgroundColor(android.graphics.Color.BLACK)

        // Index 0 keeps it below every existing child. On a rebuild after onCreate, the logo and
        // overlay therefore stay above the new WebView.
        rootLayout.addView(webView, 0)
    }

    /**
     * Does nothing when neither the intent nor prefs holds a schedule ID.
     */
    fun enterWebViewMode() {
        getScheduleId()?.let { loadTvPlayer(it) }
    }

    /**
     * An intent extra wins and is saved to prefs, so later calls and restarts without the extra
     * still find it. Otherwise the stored value is returned, or null if there is none.
     */
    fun getScheduleId(): String? {
        // Check activity intent
        val intent = getIntent()
        intent?.getStringExtra("schedule_id")?.let { id ->
            prefs.edit().putString("schedule_id", id).apply()
            return id
        }

        // Fall back to stored preference
        return prefs.getString("schedule_id", null)
    }

    @JvmField
    var loadTimeoutRunnable: Runnable? = null
    /**
     * Set by onDestroy and by the native handoff. dispatchNativeEvent checks it so no script is
     * posted to a destroyed WebView.
     */
    @JvmField var destroyed = false

    


    /**
     * Holds the warm-up overlay built in onCreate.
     */
    @JvmField var overlayContainer: View? = null

    @JvmField var logoView: android.widget.ImageView? = null

    @JvmName("loadTvPlayer")
    internal fun loadTvPlayer(scheduleId: String) {
        // Load the remote player
        val playerUrl = "${getBaseUrl()}/tv/$scheduleId"
        val online = isNetworkAvailable()
        Log.i("SignageTV", "Loading TV player: $playerUrl (network: ${if (online) "ONLINE" else "OFFLINE"}, cache: CACHE_ELSE_NETWORK)")
        webView.loadUrl(playerUrl)
    }

    // Dispatches native events to the JS player
    fun dispatchNativeEvent(eventName: String, jsonPayload: String) {
        // Returns without effect before the WebView exists or after it is destroyed. This covers
        // onPause and onStop after a handoff.
        if (!::webView.isInitialized || destroyed) return
        
        // Ensure we run on the UI thread
        val script = "if (window.onNativeEvent) { window.onNativeEvent('$eventName', '$jsonPayload'); }"
        // Posting through the WebView evaluates the script on the UI thread. If the page has not
        // defined window.onNativeEvent, the script does nothing.
        webView.post(KioskUpdateTask(this, script, 0))
    }

    /**
     * Checked on every resume, so a mode change in prefs hands off without a restart. Returning
     * before webView.onResume avoids touching the WebView the handoff tore down.
     */
    override fun onResume() {
        super.onResume()
        
        if (tryLaunchNativePlayer()) return

        webView.onResume()
        enterImmersiveMode()
    }

    override fun onPause() {
        super.onPause()
        Log.i("SignageTV", "Activity onPause — App moving to background")
        dispatchNativeEvent("app_background", "Activity entered background")
    }

    override fun onStop() {
        super.onStop()
        Log.i("SignageTV", "Activity onStop — App stopped")
        dispatchNativeEvent("app_stop", "Activity stopped")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Re-assert immersive mode whenever window gains focus.
            enterImmersiveMode()
        }
    }

    /**
     * Called on create, on resume and whenever focus returns. API 30 and later hide the system
     * bars through the insets controller. Older releases set the deprecated flags with
     * IMMERSIVE_STICKY.
     */
    fun enterImmersiveMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    InsetsHelper.applyBarsBehavior(controller)
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )
            }
        } catch (e: Exception) {
            Log.w("SignageTV", "Failed to enter immersive mode: ${e.message}")
        }
    }

    // Kiosk mode: block back button
    override fun onBackPressed() {
        // Does not call super, so back never finishes the activity through this path.
        Log.d("SignageTV", "Back press blocked (kiosk mode)")
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        // HOME is normally handled by the system before apps see it. When it is delivered,
        // onKeyDown starts tracking it, so a long press reaches this method and opens the
        // launcher.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("SignageTV", "Home long press detected — exiting to system home")
            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Example: presses at 0, 600, 1,200, 1,800 and 2,400 ms are each under 1,000 ms apart, so the
     * fifth press brings the count to 5 and runs the reset task. A gap of 1,000 ms or more
     * restarts the count at 1.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            
            // Presses less than 1s apart extend the sequence, otherwise it restarts
            if (currentTime - lastBackPressTime < 1000L) {
                backPressCount++
            } else {
                backPressCount = 1
            }
            lastBackPressTime = currentTime
            
            if (backPressCount >= 5) {
                Log.i("SignageTV", "Secret sequence triggered: Reset provisioning")
                runOnUiThread(KioskTask(this, 2))
                return true
            }
            
            Log.d("SignageTV", "Back press blocked (count: $backPressCount)")
            return true // Still blocked but counted
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            event?.startTracking()
            return true
        }
        // Menu and recent-apps keys are consumed. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            Log.d("SignageTV", "Blocked key: $keyCode")
            return true // Block other system keys
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 42 is the request code launchNextAd passes to startActivityForResult. Each finished
        // AdActivity, whatever its result code, therefore leads to the next queued ad.
        if (requestCode == 42) {
            Log.i("SignageTV", "AdActivity finished — checking queue")
            launchNextAd()
        }
    }

    /**
     * Pops one ad per call. The chain continues through onActivityResult until the queue is empty,
     * and then a KioskTask runs on the UI thread instead.
     */
    fun launchNextAd() {
        if (adQueue.isEmpty()) {
            Log.i("SignageTV", "Ad queue empty — notifying player JS")
            runOnUiThread(KioskTask(this, 4))
            return
        }

        val ad = adQueue.removeAt(0)
        val adUrl = ad.optString("url", "")

        // Determine ad type from URL pattern
        val type = when {
            // Checked in order: a URL containing signage counts as signage even if it also
            // contains live. A missing url gives an empty string, which counts as advertisement.
            adUrl.contains("signage") -> "signage"
            adUrl.contains("live") -> "live"
            else -> "advertisement"
        }
        // A missing duration defaults to 60,000 ms, and a missing orientation to landscape.
        val duration = ad.optLong("duration", 60000L)
        val orientation = ad.optString("orientation", "landscape")

        // Extract location from URL query params
        val location = try {
            // Takes the first location= parameter of the query. For example, ?a=1&location=lobby
            // gives lobby. With no ? the query is empty, so the location is null. The value is not
            // URL-decoded.
            adUrl.substringAfter("?", "").split("&").find { it.startsWith("location=") }
                ?.substringAfter("=")
        } catch (_: Exception) { null }

        // Build assets JSON string from the ad's assets object
        val assetsJson = ad.optJSONObject("assets")?.toString()

        Log.i("SignageTV", "Launching next ad: type=$type duration=$duration orientation=$orientation assets=${assetsJson != null}")

        // ASSETS_JSON and LOCATION can be null extras when the ad lacks assets or a location
        // parameter.
        val intent = Intent(this, AdActivity::class.java).apply {
            putExtra("AD_TYPE", type)
            putExtra("DURATION_MS", duration)
            putExtra("LOCATION", location)
            putExtra("ORIENTATION", orientation)
            putExtra("ASSETS_JSON", assetsJson)
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 42)
        // Zero animations make the switch to AdActivity instant.
        overridePendingTransition(0, 0)
    }

    /**
     * Each object's command field runs through executeRemoteCommand in array order. A missing
     * field gives an empty string, which falls into the unknown branch. A malformed array or a
     * non-object element ends processing at that point with a logged error, and the commands
     * before it have already run.
     */
    fun processCommands(commandsJson: String) {
        try {
            val commands = JSONArray(commandsJson)
            for (i in 0 until commands.length()) {
                val cmd = commands.getJSONObject(i)
                val type = cmd.optString("command")
                val payload = cmd.optJSONObject("payload") ?: org.json.JSONObject()
                
                executeRemoteCommand(type)
            }
        } catch (e: Exception) {
            Log.e("SignageTV", "Failed to process commands", e)
        }
    }

    /**
     * destroyed is set before the WebView is destroyed, so later dispatchNativeEvent calls return
     * early.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        if (::webView.isInitialized) {
            webView.destroy()
        }
    }

    /**
     * Rebuilds the status line from the live network state and from whether playback_state exists,
     * with colors set through HTML font tags. Example: offline with a saved state shows OFFLINE
     * next to Boot Source DISK CACHE, while ONLINE uses the same color as the orientation pill.
     */
    fun updateVersionInfo() {
        // Returns without effect before onCreate has built the overlay.
        val infoText = infoText ?: return
        val isOnline = isNetworkAvailable()
        val netStatus = if (isOnline) "ONLINE" else "OFFLINE"
        val netColor = if (isOnline) "#4ade80" else "#f87171"
        
        val playbackState = getPlaybackState()
        val hasCache = playbackState != null
        val bootSource = if (hasCache) "DISK CACHE" else "NETWORK"
        val bootColor = if (hasCache) "#60a5fa" else "#f87171"
        
        infoText.text = HtmlText.fromHtml(
            "App Version: v2.1.0  |  " +
            "Engine: <font color='#fbbf24'>LEGACY PLAYER</font>  |  " +
            "Network: <font color='$netColor'>$netStatus</font>  |  " +
            "Boot Source: <font color='$bootColor'>$bootSource</font>"
        )
    }
}
