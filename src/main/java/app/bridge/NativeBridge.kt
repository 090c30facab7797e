/*
 * Exposes methods to JavaScript in a WebView so a page can read device, network and usage
 * telemetry, route media URLs through a local cache, and trigger actions on the hosting kiosk
 * activity. Most actions cast the context to KioskActivity; when that fails they return early,
 * hand back the input or a fallback value, or do nothing. JavascriptInterface methods run on a
 * WebView background thread, so anything that touches the UI is posted with runOnUiThread. Static
 * telemetry is built once and kept in a field, and full telemetry overlays fresh dynamic readings
 * on it. Cache counters and the degraded-mode flag live on the activity's MediaCacheManager and
 * are read and written from here.
 */
package app.bridge

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import app.media.MediaCacheManager
import app.setup.KioskTask
import app.setup.KioskUpdateTask
import uk.co.calvenix.tv.CalvenixApp
import uk.co.calvenix.tv.KioskActivity
import androidx.webkit.WebViewCompat as WebViewPackages

/**
 * Every activity-bound feature casts the stored context, so building this with an application
 * context leaves those methods as silent no-ops or fallbacks.
 */
class NativeBridge(private val context: Context) {

    /**
     * Set only after a static telemetry build completes without throwing; while it is null, each
     * call rebuilds and retries.
     */
    private var staticTelemetry: org.json.JSONObject? = null

   @JavascriptInterface
    fun clearCache() {
        Log.i("NativeBridge", "JS Bridge: Cache clear requested")
        (context as? KioskActivity)?.let { it.runOnUiThread(KioskTask(it, 12)) }
    }

   @JavascriptInterface
    fun getAppVersion(): String = "2.1.0"

   @JavascriptInterface
    fun getDeviceInfo(): String {
        return try {
            org.json.JSONObject().apply {
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("brand", Build.BRAND)
                put("device", Build.DEVICE)
                put("product", Build.PRODUCT)
                put("androidVersion", Build.VERSION.RELEASE)
                put("sdkVersion", Build.VERSION.SDK_INT)
                put("appVersion", "2.1.0")
                // Both tests must pass: the manufacturer match ignores case, but the model
                // substring match is case-sensitive.
                put("isFireTV", Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.contains("AFT"))
            }.toString()
        } catch (e: Exception) {
            // org.json drops a key whose value is null, so an exception without a message yields
            // "{}".
            org.json.JSONObject().put("error", e.message).toString()
        }
    }

   @JavascriptInterface
    fun getDynamicTelemetry(): String {
        return try {
            val json = org.json.JSONObject()

            // ── MEMORY ──
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memInfo)
                // Dividing by 1048576 converts bytes to MiB, truncating, e.g. 2147483648 bytes
                // gives 2048.
                json.put("mem_total_mb", memInfo.totalMem / 1048576)
                json.put("mem_used_mb", (memInfo.totalMem - memInfo.availMem) / 1048576)
                // The percentage is computed in Long before toInt, and a zero total reports 0;
                // e.g. 2000 MB total with 500 MB available gives 75.
                json.put("mem_used_pct", if (memInfo.totalMem > 0) ((memInfo.totalMem - memInfo.availMem) * 100 / memInfo.totalMem).toInt() else 0)
                json.put("mem_low_memory", memInfo.lowMemory)
            } catch (_: Exception) {}

            // ── DISK / STORAGE ──
            try {
                val stat = android.os.StatFs(android.os.Environment.getDataDirectory().path)
                // Block count times block size gives bytes, while the used percentage uses block
                // counts directly so block size cancels out; available blocks are those open to
                // apps.
                val totalBytes = stat.blockCountLong * stat.blockSizeLong
                val freeBytes = stat.availableBlocksLong * stat.blockSizeLong
                json.put("disk_total_mb", totalBytes / 1048576)
                json.put("disk_free_mb", freeBytes / 1048576)
                json.put("disk_used_pct", if (stat.blockCountLong > 0) ((stat.blockCountLong - stat.availableBlocksLong) * 100 / stat.blockCountLong).toInt() else 0)
            } catch (_: Exception) {}

            // ── BATTERY ──
            try {
                // A null receiver returns the sticky battery intent without registering anything;
                // if none exists, no battery keys are written.
                val batteryInt = context.registerReceiver(null, android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED))
                if (batteryInt != null) {
                    val level = batteryInt.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1)
                    val scale = batteryInt.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1)
                    val plugged = batteryInt.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1)
                    val temp = batteryInt.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, -1)
                    // Level is scaled to a percentage, e.g. level 45 of scale 50 gives 90; a
                    // missing scale reports -1.
                    json.put("bat_pct", if (scale > 0) level * 100 / scale else -1)
                    // Any value not matching one of the three constants, including the -1 default,
                    // is reported as "unplugged".
                    json.put("bat_plugged", when (plugged) {
                        android.os.BatteryManager.BATTERY_PLUGGED_AC -> "ac"
                        android.os.BatteryManager.BATTERY_PLUGGED_USB -> "usb"
                        android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS -> "wireless"
                        else -> "unplugged"
                    })
                    // The extra is in tenths of a degree Celsius, so 315 becomes 31.5; zero or
                    // missing readings become -1.0.
                    json.put("bat_temp_c", if (temp > 0) temp / 10.0 else -1.0)
                }
            } catch (_: Exception) {}

            // ── NETWORK ──
            val net = getNetworkDetails()
            json.put("net_connectionType", net.optString("connectionType", "unknown"))
            json.put("net_wifiSignalPct", net.optInt("wifiSignalPct", -1))
            json.put("net_ipAddress", net.optString("ipAddress", "unknown"))

            // ── AUDIO ──
            try {
                val audio = context.getSystemService(android.content.Context.AUDIO_SERVICE) as android.media.AudioManager
                val maxVol = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
                val curVol = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
                // Integer percentage, e.g. volume 7 of 15 gives 46; if the division throws, the
                // catch omits both audio keys.
                json.put("aud_volume_pct", curVol * 100 / maxVol)
                json.put("aud_muted", audio.isStreamMute(android.media.AudioManager.STREAM_MUSIC))
            } catch (_: Exception) {}

            json.toString()
        } catch (e: Exception) {
            Log.e("NativeBridge", "Dynamic telemetry failed", e)
            "{}"
        }
    }

   @JavascriptInterface
    fun getFullTelemetry(): String {
        return try {
            // Merge static + dynamic into one payload
            val merged = org.json.JSONObject(getStaticTelemetry())
            val dynamic = org.json.JSONObject(getDynamicTelemetry())
            val keys = dynamic.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                merged.put(k, dynamic.get(k))
            }
            merged.toString()
        } catch (_: Exception) { "{}" }
    }

   @JavascriptInterface
    fun getNetworkInfo(): String = getNetworkDetails().toString()

   @JavascriptInterface
    fun getPlaybackState(): String? = (context as? KioskActivity)?.getPlaybackState()

   @JavascriptInterface
    fun getProxyUrl(url: String): String {
        // The original URL comes back unchanged when there is no activity, when it is empty or
        // already carries the proxy prefix, or when it lacks an "http" prefix, which "https" also
        // matches.
        val activity = context as? KioskActivity ?: return url
        // Deduplicate /media/ path if url is already proxied
        if (url.isEmpty() || url.startsWith("https://media-cache.example") || !url.startsWith("http")) return url
        
        // Build proxy URL and ensure it exists in cache by queuing download
        val mediaCache = activity.getMediaCacheManager()
        // The file name is the MD5 hex of the full URL plus its extension, built the same way as
        // in prefetchMedia so both agree on where a file lives; URLs differing only in query
        // string map to different files.
        val fileName = MediaCacheManager.md5Hex(url) + MediaCacheManager.extensionOf(url)
        val cachedFile = java.io.File(mediaCache.cacheDir, fileName)
        
        // A hit or miss is counted from whether the file exists at this moment; on a miss a
        // download is queued unless degraded mode is on.
        if (cachedFile.exists()) {
            mediaCache.cacheHits++
        } else {
            mediaCache.cacheMisses++
            if (!mediaCache.degradedMode) {
                mediaCache.cacheMedia(url)
            } else {
                Log.w(mediaCache.tag, "Degraded Mode: Automatic background download skipped for $url")
            }
        }
        
        // The proxy URL is returned whether or not the file is cached yet.
        return "https://media-cache.example/media/$fileName"
    }

   @JavascriptInterface
    fun getStaticTelemetry(): String {
        // Later calls reserialize the kept object, so values such as screen size are never read
        // again.
        staticTelemetry?.let { return it.toString() }
        return try {
            val json = org.json.JSONObject()

            // ── APP IDENTITY ──
            json.put("platform", "android_tv")
            json.put("playerType", "android_tv")
            json.put("appVersion", "2.1.0")
            json.put("appVersionCode", 3)
            json.put("debugBuild", false)
            // Reports 0 when the application object is not CalvenixApp.
            json.put("appStartTime", (context.applicationContext as? CalvenixApp)?.startTimeMillis ?: 0L)

            // ── WEBVIEW ──
            try {
                // A null package reports "unknown", while an exception omits the key.
                val wv = WebViewPackages.getCurrentWebViewPackage(context)
                json.put("webViewVersion", wv?.versionName ?: "unknown")
            } catch (_: Exception) {}

            // ── DEVICE IDENTITY ──
            val androidId = android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
            json.put("androidId", androidId ?: "unknown")
            json.put("hw_manufacturer", Build.MANUFACTURER)
            json.put("hw_brand", Build.BRAND)
            json.put("hw_model", Build.MODEL)
            json.put("hw_device", Build.DEVICE)
            json.put("hw_product", Build.PRODUCT)
            json.put("hw_hardware", Build.HARDWARE)
            json.put("hw_board", Build.BOARD)
            json.put("os_version", Build.VERSION.RELEASE)
            json.put("os_sdk_int", Build.VERSION.SDK_INT)
            json.put("os_security_patch", Build.VERSION.SECURITY_PATCH)

            // ── SCREEN ──
            try {
                val windowManager = context.getSystemService(android.content.Context.WINDOW_SERVICE) as android.view.WindowManager
                val metrics = android.util.DisplayMetrics()
                // Real metrics include system decoration areas, giving strings like "1920x1080".
                windowManager.defaultDisplay.getRealMetrics(metrics)
                json.put("screen_resolution", "${metrics.widthPixels}x${metrics.heightPixels}")
                json.put("screen_density_dpi", metrics.densityDpi)
                json.put("screen_w_px", metrics.widthPixels)
                json.put("screen_h_px", metrics.heightPixels)
            } catch (_: Exception) {}

            // ── CPU ──
            json.put("hw_cpu_abi", Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown")
            json.put("hw_cpu_cores", Runtime.getRuntime().availableProcessors())

            // ── MAC ADDRESSES ──
            try {
                // Each interface with a non-empty hardware address is recorded under its name,
                // each byte as two uppercase hex digits joined by colons; on failure the MAC keys
                // are skipped but the rest of the payload continues.
                val interfaces = java.net.NetworkInterface.getNetworkInterfaces()
                val macJson = org.json.JSONObject()
                if (interfaces != null) {
                    while (interfaces.hasMoreElements()) {
                        val iface = interfaces.nextElement()
                        val mac = iface.hardwareAddress
                        if (mac != null && mac.isNotEmpty()) {
                            macJson.put(iface.name, mac.joinToString(":") { String.format("%02X", it) })
                        }
                    }
                }
                json.put("macAddresses", macJson)
                // Also put named vars for the wlan0 / eth0 interfaces
                val wlan = macJson.optString("wlan0", "")
                val eth  = macJson.optString("eth0", "")
                if (wlan.isNotEmpty()) json.put("hw_mac_wifi", wlan)
                if (eth.isNotEmpty())  json.put("hw_mac_eth",  eth)
            } catch (e: Exception) {
                android.util.Log.w("NativeBridge", "MAC telemetry failed: ${e.message}")
            }

            val res = json.toString()
            // The object itself is kept, not the string, and only after every step above
            // succeeded.
            staticTelemetry = json
            res
        } catch (e: Exception) {
            // Failures are not cached, so the next call tries a full rebuild.
            Log.e("NativeBridge", "Static telemetry failed", e)
            "{ \"error\": \"failed\" }"
        }
    }

   @JavascriptInterface
    fun getTelemetry(): String = getFullTelemetry()

   @JavascriptInterface
    fun getUsageStats(): String {
        val activity = context as? KioskActivity ?: return "{}"
        val mediaCache = activity.getMediaCacheManager()
        return org.json.JSONObject().apply {
            put("cache_hits", mediaCache.cacheHits)
            put("cache_misses", mediaCache.cacheMisses)
            put("network_egress_bytes", mediaCache.downloadedBytes)
            
            val dir = mediaCache.cacheDir
            var size = 0L
            dir.listFiles()?.forEach { if (it.isFile) size += it.length() }
            put("disk_usage_bytes", size)
        }.toString()
    }

   @JavascriptInterface
    fun hideWarmingUp() {
        (context as? KioskActivity)?.let { activity ->
            activity.loadTimeoutRunnable?.let { activity.mainHandler.removeCallbacks(it) }
            activity.runOnUiThread(KioskTask(activity, 5))
        }
    }

   @JavascriptInterface
    fun isNative(): Boolean = true

   @JavascriptInterface
    fun launchAdBlock(adsJson: String) {
        Log.i("NativeBridge", "launchAdBlock: $adsJson")
        val activity = context as? KioskActivity ?: run {
            Log.e("NativeBridge", "launchAdBlock: context is not KioskActivity")
            return
        }
        activity.runOnUiThread(KioskUpdateTask(activity, adsJson, 2))
    }

   @JavascriptInterface
    fun onWebHeartbeatSuccess() {
        Log.i("NativeBridge", "WebView reported successful heartbeat. Updating local timestamp.")
        context.getSharedPreferences("calvenix_tv_prefs", android.content.Context.MODE_PRIVATE)
            .edit()
            .putLong("last_web_heartbeat", System.currentTimeMillis())
            .apply()
    }

   @JavascriptInterface
    fun prefetchMedia(urlsJson: String) {
        val activity = context as? KioskActivity ?: return
        val mediaCache = activity.getMediaCacheManager()
        if (mediaCache.degradedMode) {
            Log.w(mediaCache.tag, "Degraded Mode: Prefetch blocked to save bandwidth.")
            return
        }
        try {
            val urls = org.json.JSONArray(urlsJson)
            Log.i(mediaCache.tag, "Prefetching ${urls.length()} items...")
            for (i in 0 until urls.length()) {
                val url = urls.getString(i)
                if (url.isNotEmpty()) {
                    val name = MediaCacheManager.md5Hex(url) + MediaCacheManager.extensionOf(url)
                    if (!java.io.File(mediaCache.cacheDir, name).exists()) {
                        mediaCache.cacheMedia(url)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(mediaCache.tag, "Prefetch failed", e)
        }
    }

   @JavascriptInterface
    fun processCommands(commandsJson: String) {
        (context as? KioskActivity)?.processCommands(commandsJson)
    }

   @JavascriptInterface
    fun reload() {
        Log.i("NativeBridge", "JS Bridge: Reload requested")
        (context as? Activity)?.runOnUiThread {
            (context as? KioskActivity)?.let { 
                it.rebuildWebView()
                it.enterWebViewMode()
                it.getMediaCacheManager()?.webView = it.webView
            }
        }
    }

   @JavascriptInterface
    fun resetDevice() {
        Log.i("NativeBridge", "JS Bridge: Reset requested")
        (context as? KioskActivity)?.let { it.runOnUiThread(KioskTask(it, 11)) }
    }

   @JavascriptInterface
    fun resetUsageStats() {
        val activity = context as? KioskActivity ?: return
        val mediaCache = activity.getMediaCacheManager()
        mediaCache.cacheHits = 0
        mediaCache.cacheMisses = 0
        mediaCache.downloadedBytes = 0
    }

   @JavascriptInterface
    fun savePlaybackState(stateJson: String) {
        (context as? KioskActivity)?.let { activity ->
            activity.prefs.edit().putString("playback_state", stateJson).apply()
            Log.i("KioskPlayer", "Playback state committed to disk.")
        }
    }

   @JavascriptInterface
    fun setDegradedMode(enable: Boolean) {
        val activity = context as? KioskActivity ?: return
        val mediaCache = activity.getMediaCacheManager()
        mediaCache.degradedMode = enable
        if (enable) {
            Log.w(mediaCache.tag, "!! DEGRADED MODE ACTIVATED !! Halting media downloads.")
        } else {
            Log.i(mediaCache.tag, "Degraded mode cleared. Resuming normal operations.")
        }
    }

   @JavascriptInterface
    fun setOrientation(orientationStr: String) {
        val activity = context as? KioskActivity ?: return
        activity.runOnUiThread(KioskUpdateTask(orientationStr, activity))
    }

   @JavascriptInterface
    fun setSessionId(sessionId: String) {
        Log.i("NativeBridge", "WebView locked in session ID: $sessionId")
        context.getSharedPreferences("calvenix_tv_prefs", android.content.Context.MODE_PRIVATE)
            .edit()
            .putString("active_session_id", sessionId)
            .apply()
    }

    /**
     * Not exposed to JavaScript; on an exception it returns whatever keys were already added plus
     * an "error" key.
     */
    fun getNetworkDetails(): org.json.JSONObject {
        val json = org.json.JSONObject()
        try {
            val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val network = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(network)

            json.put("connected", caps != null)
            if (caps != null) {
                json.put("hasWifi",     caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI))
                json.put("hasEthernet", caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))
                json.put("hasCellular", caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR))
                // Ethernet wins over Wi-Fi, which wins over cellular, when a network reports
                // several transports.
                json.put("connectionType", when {
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)  -> "ethernet"
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)      -> "wifi"
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)  -> "cellular"
                    else -> "unknown"
                })
                // These bandwidths are the link's reported estimates, in kbps.
                json.put("downstreamKbps",   caps.linkDownstreamBandwidthKbps)
                json.put("upstreamKbps",     caps.linkUpstreamBandwidthKbps)
                json.put("hasInternet",      caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET))
                json.put("validated",        caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED))
            }

            @Suppress("DEPRECATION")
            val wm = context.applicationContext.getSystemService(android.content.Context.WIFI_SERVICE) as? android.net.wifi.WifiManager
            @Suppress("DEPRECATION")
            wm?.connectionInfo?.let { wi ->
                json.put("wifiSSID",        wi.ssid?.replace("\"", "") ?: "unknown")
                json.put("wifiRssiDbm",     wi.rssi)
                // Level 5 buckets the RSSI into 0 to 4, while 100 buckets it into 0 to 99, which
                // is reported as a percentage.
                json.put("wifiSignalLevel", android.net.wifi.WifiManager.calculateSignalLevel(wi.rssi, 5))
                json.put("wifiSignalPct",   android.net.wifi.WifiManager.calculateSignalLevel(wi.rssi, 100))
                json.put("wifiFrequencyMhz", wi.frequency)
                // Anything above 4000 MHz is labelled 5GHz, e.g. 5180 gives "5GHz" and 2437 gives
                // "2.4GHz".
                json.put("wifiBand",         if (wi.frequency > 4000) "5GHz" else "2.4GHz")
                json.put("wifiLinkSpeedMbps", wi.linkSpeed)
                json.put("wifiNetworkId",    wi.networkId)
                // The int holds the address lowest byte first, so 0x0101A8C0 formats as
                // 192.168.1.1.
                val ip = wi.ipAddress
                json.put("ipAddress", String.format(java.util.Locale.US, "%d.%d.%d.%d",
                    ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff))
                // With no Wi-Fi connection (on Ethernet, say) the address is 0: the active
                // network's own IPv4 address is reported instead, or "unknown".
                if (ip == 0) json.put("ipAddress", cm.getLinkProperties(network)?.linkAddresses
                    ?.firstOrNull { it.address is java.net.Inet4Address }?.address?.hostAddress ?: "unknown")
            }
        } catch (e: Exception) {
            Log.e("NativeBridge", "getNetworkDetails failed", e)
            json.put("error", e.message)
        }
        return json
    }

}
