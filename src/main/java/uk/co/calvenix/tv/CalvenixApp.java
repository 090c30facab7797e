/*
 * Sets up process-wide state when the application starts: a session id kept in shared preferences
 * across restarts, a default uncaught-exception handler that receives the previous one, activity
 * lifecycle tracking, and a start timestamp. Other components read the public fields by casting
 * the application context; the heartbeat worker uses sessionId, startTimeMillis and
 * currentActivity to build its report and to decide which activity to switch. On emulators it also
 * enables WebView debugging and tries to write a Chromium flags file.
 */
package uk.co.calvenix.tv;

import app.setup.CrashRecordingHandler;
import app.setup.ActivityTracker;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;

public final class CalvenixApp extends Application {

    /**
     * Set once in onCreate, either restored from preferences or built as "tv_" plus at most eight
     * characters of ANDROID_ID.
     */
    public String sessionId;
    /**
     * Stays zero until the end of onCreate; the heartbeat treats zero as an unknown start and
     * reports zero uptime.
     */
    public long startTimeMillis;
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // ── Session restore ──────────────────────────────────────────────────
        final SharedPreferences prefs = getSharedPreferences("calvenix_tv_prefs", 0);
        final String existing = prefs.getString("persistent_session_id", null);
        // Reusing the stored id keeps the session stable across restarts, even if ANDROID_ID later
        // differs.
        if (existing != null) {
            sessionId = existing;
            Log.i("CalvenixApp", "Restored persistent session: " + existing);
        } else {
            final String rawAndroidId =
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID falls back to the literal text "random", not a random value, so
            // every such device gets "tv_random".
            String shortId = rawAndroidId != null ? rawAndroidId : "random";
            // Example: a 16-character id "abcdef0123456789" becomes "abcdef01", giving
            // "tv_abcdef01"; ids of eight characters or fewer are kept whole.
            if (shortId.length() > 8) shortId = shortId.substring(0, 8);
            sessionId = "tv_" + shortId;
            // apply() writes asynchronously, but sessionId is already set in memory, so later
            // reads in this process don't wait on the write.
            prefs.edit().putString("persistent_session_id", sessionId).apply();
            Log.i("CalvenixApp", "Created new persistent session: " + sessionId);
        }

        // ── Global crash handler ─────────────────────────────────────────────
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is handed to the new one rather than being discarded.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecordingHandler(this, oldHandler));

        // ── Suppress Android P+ hidden API warnings ──────────────────────────
        if (Build.VERSION.SDK_INT >= 28) {
            // Done through reflection; any failure, including a missing class or method, is only
            // logged and startup continues.
            try {
                Class<?> vmClass = Class.forName("dalvik.system.VMRuntime");
                Object vmRuntime = vmClass.getDeclaredMethod("getRuntime").invoke(null);
                vmClass.getDeclaredMethod("setHiddenApiExemptions", String[].class)
                        .invoke(vmRuntime, (Object) new String[]{ "L" });
                Log.i("CalvenixApp", "Hidden API warnings suppressed successfully.");
            } catch (Exception e) {
                Log.w("CalvenixApp", "Failed to suppress hidden API warnings: " + e.getMessage());
            }
        }

        // ── Lifecycle Tracking ───────────────────────────────────────────────
        registerActivityLifecycleCallbacks(new ActivityTracker(this));

        // ── Record Start Time ────────────────────────────────────────────────
        startTimeMillis = System.currentTimeMillis();

        // ── Emulator Chromium command-line flags ─────────────────────────────
        boolean isEmulator =
                Build.FINGERPRINT.contains("generic") ||
                Build.MODEL.contains("Emulator") ||
                Build.DEVICE.contains("generic") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.PRODUCT.contains("sdk_gphone");

        // A match on any one of the build strings above counts as an emulator.
        if (isEmulator) {
            Log.i("CalvenixApp", "Emulator detected: Optimizing WebView for virtual hardware");
            // Best effort only: if the flags file can't be written, for example because the path
            // isn't writable, the error is logged and startup goes on.
            try {
                WebView.setWebContentsDebuggingEnabled(true);
                File flags = new File("/data/local/tmp/chromium-command-line");
                try (FileWriter writer = new FileWriter(flags)) {
                    writer.write(
                        "_ --disable-gpu --disable-gpu-compositing --no-sandbox\n");
                }
                Log.i("CalvenixApp", "Chromium flags written successfully");
            } catch (Exception e) {
                Log.w("CalvenixApp", "Could not write chromium-command-line: " + e.getMessage());
            }
        }
    }
}
