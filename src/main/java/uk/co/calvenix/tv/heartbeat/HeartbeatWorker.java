/*
 * Runs a device heartbeat under WorkManager. doWork reads the schedule id and server URL from
 * shared preferences, then sendHeartbeat posts a JSON report with uptime, engine, sync state and
 * static telemetry. The server reply can carry commands, an engine choice and a content-updated
 * flag. The worker passes commands to a foreground KioskActivity, may enqueue an asset sync,
 * stores the engine mode and may restart the foreground activity in the other playback engine.
 * Each attempt's outcome is written by recordPulse; state is shared through the calvenix_tv_prefs
 * file and CalvenixApp's public fields.
 */
package uk.co.calvenix.tv.heartbeat;

import app.bridge.NativeBridge;

import core.NullChecks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker.Result;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.calvenix.tv.CalvenixApp;
import uk.co.calvenix.tv.KioskActivity;
import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.asset.AssetDownloadWorker;
import uk.co.calvenix.tv.asset.AssetManager;

public final class HeartbeatWorker extends Worker {

    public HeartbeatWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns success on every path, including when the server is unreachable, so WorkManager
     * never retries a failed heartbeat; failures are only logged here and recorded by
     * sendHeartbeat.
     */
    @Override
    public Result doWork() {
        final Context ctx = getApplicationContext();
        final SharedPreferences prefs = ctx.getSharedPreferences("calvenix_tv_prefs", 0);
        String scheduleId = prefs.getString("schedule_id", "");
        if (scheduleId == null) {
            scheduleId = "";
        }
        String baseUrl = prefs.getString("base_url", "https://signage.example");
        if (baseUrl == null) {
            baseUrl = "https://signage.example";
        }

        String sessionId = "unknown";
        final Context applicationContext = getApplicationContext();
        CalvenixApp calvenixApp = applicationContext instanceof CalvenixApp ? (CalvenixApp) applicationContext : null;
        if (calvenixApp != null) {
            sessionId = calvenixApp.sessionId;
        }

        final Context appContext = getApplicationContext();
        // A missing cached config later forces an asset sync, even when the server reports no
        // update.
        boolean configMissing = AssetManager.Companion.getInstance(appContext).getLastConfig() == null;

        // Without a schedule id there is nothing to report, so no network call is made.
        if (scheduleId.length() == 0) {
            return Result.success();
        }

        try {
            final Context context2 = getApplicationContext();
            CalvenixApp calvenixApp2 = context2 instanceof CalvenixApp ? (CalvenixApp) context2 : null;
            // isWebViewActive is true only when the tracked foreground activity is a
            // KioskActivity; a missing application or activity gives false.
            sendHeartbeat(baseUrl, scheduleId, sessionId, (calvenixApp2 != null ? calvenixApp2.currentActivity : null) instanceof KioskActivity, configMissing);
            return Result.success();
        } catch (Exception e) {
            Log.w("HeartbeatWorker", "Heartbeat server unreachable: " + e.getMessage() + ". Maintaining offline state.");
            return Result.success();
        }
    }

    /**
     * REPLACE under the unique name "asset_sync" means a new request supersedes any pending or
     * running one, so repeated heartbeats don't stack syncs.
     */
    public final void enqueueAssetSync(String baseUrl, String scheduleId, boolean forceFresh) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("base_url", baseUrl);
        map.put("schedule_id", scheduleId);
        map.put("force_fresh", forceFresh);
        Data build = new Data(map);

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(AssetDownloadWorker.class);
        workRequestBuilder.setInputData(build);
        final OneTimeWorkRequest request = workRequestBuilder.build();

        final Context applicationContext = getApplicationContext();
        WorkManager.getInstance(applicationContext).enqueueUniqueWork("asset_sync", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Throws before sending if the static telemetry isn't a valid JSON object. Network and
     * reply-handling failures are recorded as a failed pulse and then rethrown, so callers must
     * catch.
     */
    public final void sendHeartbeat(String baseUrl, String scheduleId, String sessionId, boolean isWebViewActive, boolean isConfigMissing) throws Exception {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("calvenix_tv_prefs", 0);
        Context applicationContext = getApplicationContext();
        NativeBridge nativeBridge = new NativeBridge(applicationContext);
        String staticTelemetry = nativeBridge.getStaticTelemetry();
        JSONObject staticJson = new JSONObject(staticTelemetry);

        Context applicationContext2 = getApplicationContext();
        CalvenixApp calvenixApp = applicationContext2 instanceof CalvenixApp ? (CalvenixApp) applicationContext2 : null;
        long startTimeMillis = calvenixApp != null ? calvenixApp.startTimeMillis : 0L;
        // Example: a start 90,500 ms ago gives 90 seconds, because integer division truncates; an
        // unknown start reports 0.
        long uptimeSeconds = startTimeMillis > 0 ? (System.currentTimeMillis() - startTimeMillis) / 1000 : 0L;

        // Body
        JSONObject payload = new JSONObject();
        payload.put("scheduleId", scheduleId);
        payload.put("sessionId", sessionId);
        payload.put("heartbeatType", "dynamic");
        payload.put("uptimeSeconds", uptimeSeconds);

        JSONObject metadata = new JSONObject();
        metadata.put("playerType", "android_tv");
        metadata.put("tvPlayer", true);
        metadata.put("nativeFallbackActive", !isWebViewActive);
        metadata.put("isWebViewAlive", isWebViewActive);

        Context applicationContext3 = getApplicationContext();
        CalvenixApp calvenixApp2 = applicationContext3 instanceof CalvenixApp ? (CalvenixApp) applicationContext3 : null;
        // The engine is inferred from the foreground activity, separately from isWebViewActive.
        // With no tracked activity, this reports LEGACY_WEB while nativeFallbackActive is true.
        boolean isNativeEngine = (calvenixApp2 != null ? calvenixApp2.currentActivity : null) instanceof NativePlaybackActivity;
        metadata.put("activeEngine", isNativeEngine ? "NATIVE_EXO" : "LEGACY_WEB");

        long lastConfigSync = prefs.getLong("last_config_sync", 0L);
        String lastManifestId = prefs.getString("last_manifest_id", "none");
        String syncStatus = prefs.getString("sync_status", "Idle");

        JSONObject syncInfo = new JSONObject();
        syncInfo.put("lastConfigSync", lastConfigSync);
        syncInfo.put("lastManifestId", lastManifestId);
        syncInfo.put("syncStatus", syncStatus);
        String missingAssets = prefs.getString("missing_assets", "[]");
        // The count is added only for a non-empty list; a stored value that isn't a valid JSON
        // array is silently left out.
        if (missingAssets != null && !NullChecks.areEqual(missingAssets, "[]")) {
            try {
                syncInfo.put("missingAssetsCount", new JSONArray(missingAssets).length());
            } catch (Exception ignored) {
            }
        }
        metadata.put("sync", syncInfo);

        // Static telemetry keys are merged last, so a key with the same name as a field above (for
        // example "sync" or "playerType") overwrites it.
        Iterator<String> iterator = staticJson.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            Object opt = staticJson.get(next);
            metadata.put(next, opt);
        }

        payload.put("metadata", metadata);

        RequestBody.Companion companion = RequestBody.Companion;
        String payloadStr = payload.toString();
        RequestBody body = companion.create(payloadStr, MediaType.Companion.get("application/json"));

        Request request = new Request.Builder()
                .url(baseUrl + "/api/v2/heartbeat")
                .post(body)
                .build();

        try {
            // Each heartbeat builds a new client with 15-second connect, read and write timeouts;
            // try-with-resources closes the response.
            try (Response response = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .execute()) {
                // A non-2xx status is recorded as a failure but returns normally, so it is not
                // rethrown.
                if (!response.isSuccessful()) {
                    recordPulse(prefs, false, "HTTP " + response.code());
                    return;
                }
                // Success is recorded as soon as the status is 2xx; if handling the body fails
                // afterwards, the catch below overwrites it with a failure.
                recordPulse(prefs, true, null);
                ResponseBody responseBody = response.body();
                String bodyStr = responseBody != null ? responseBody.string() : null;
                // A missing body is treated as an empty object, so every server directive below
                // falls back to its default.
                if (bodyStr == null) {
                    bodyStr = "{}";
                }
                JSONObject serverJson = new JSONObject(bodyStr);

                if (serverJson.has("commands")) {
                    JSONArray commands = serverJson.getJSONArray("commands");
                    String cmdStr = commands.toString();
                    Context applicationContext4 = getApplicationContext();
                    CalvenixApp calvenixApp3 = applicationContext4 instanceof CalvenixApp ? (CalvenixApp) applicationContext4 : null;
                    if (calvenixApp3 != null) {
                        Activity activity = calvenixApp3.currentActivity;
                        // Commands reach only a foreground KioskActivity; with any other activity,
                        // or none, they are dropped.
                        if (activity != null && activity instanceof KioskActivity) {
                            ((KioskActivity) activity).processCommands(cmdStr);
                        }
                    }
                }

                String currentEngine = prefs.getString("engine_mode", "NATIVE_EXO");
                if (currentEngine == null) {
                    currentEngine = "NATIVE_EXO";
                }
                // Without an "engine" field the stored mode (default NATIVE_EXO) is kept, so the
                // engine changes only when the server names one.
                String engineToUse = serverJson.optString("engine", currentEngine);

                // Any value other than exactly "NATIVE_EXO" selects the web engine.
                final boolean useNative = NullChecks.areEqual(engineToUse, "NATIVE_EXO");
                long serverTime = serverJson.optLong("config_server_time", 0L);
                if (serverTime > 0) {
                    prefs.edit().putLong("last_server_config_time", serverTime).apply();
                }
                // Engine switches need more than 15 s since the last one. Example: after a switch
                // at time t, a reply at t+10 s leaves the activity as it is. The new mode is still
                // saved, so the first heartbeat after t+15 s applies it.
                boolean switchSafe = System.currentTimeMillis() - prefs.getLong("last_engine_switch_time", 0L) > 15000;
                boolean shouldUpdate = serverJson.optBoolean("config_updated", false) || isConfigMissing;

                if (shouldUpdate) {
                    Log.i("HeartbeatWorker", "Heartbeat detected new content. Enqueuing AssetSync.");
                    prefs.edit().putString("sync_status", "Queued: New Content detected").apply();
                    // A sync is enqueued only in native mode; in web mode only the status text
                    // changes. shouldUpdate is always true here, so force_fresh is sent as true.
                    if (useNative) {
                        enqueueAssetSync(baseUrl, scheduleId, shouldUpdate);
                    }
                } else {
                    prefs.edit().putString("sync_status", "Idle (Latest)").apply();
                }

                // Stored whether or not a switch happens below, so a switch held back by the
                // cooldown can be applied on a later heartbeat.
                prefs.edit().putString("engine_mode", engineToUse).apply();

                Context applicationContext5 = getApplicationContext();
                CalvenixApp calvenixApp4 = applicationContext5 instanceof CalvenixApp ? (CalvenixApp) applicationContext5 : null;
                if (calvenixApp4 != null) {
                    Activity activity2 = calvenixApp4.currentActivity;
                    if (activity2 != null) {
                        // The switch time is saved before the new activity starts, so a heartbeat
                        // that follows quickly sees the cooldown.
                        if (useNative && !(activity2 instanceof NativePlaybackActivity) && switchSafe) {
                            Log.i("HeartbeatWorker", "Engine shift detected: Switching to NativePlaybackActivity");
                            prefs.edit().putLong("last_engine_switch_time", System.currentTimeMillis()).apply();
                            Intent intent = new Intent(activity2, NativePlaybackActivity.class);
                            intent.setFlags(268468224);
                            activity2.startActivity(intent);
                            activity2.finish();
                        } else if (!useNative && (activity2 instanceof NativePlaybackActivity) && switchSafe) {
                            Log.i("HeartbeatWorker", "Engine shift detected: Switching to Legacy KioskActivity");
                            prefs.edit().putLong("last_engine_switch_time", System.currentTimeMillis()).apply();
                            Intent intent2 = new Intent(activity2, KioskActivity.class);
                            intent2.setFlags(268468224);
                            activity2.startActivity(intent2);
                            activity2.finish();
                        }
                    }
                }
            }
            Log.i("HeartbeatWorker", "\u2705 Native heartbeat processed successfully.");
        } catch (Exception e) {
            Log.e("HeartbeatWorker", "Pulse Failure: " + e.getMessage());
            recordPulse(prefs, false, e.getMessage());
            // Rethrown after being recorded; doWork catches it and still returns success.
            throw e;
        }
    }

    /**
     * All three keys go through one editor and a single apply. A null error is stored as "none",
     * so the error key always holds a string.
     */
    public static void recordPulse(SharedPreferences prefs, boolean success, String error) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("last_pulse_timestamp", System.currentTimeMillis());
        edit.putBoolean("last_pulse_success", success);
        if (error == null) {
            error = "none";
        }
        edit.putString("last_pulse_error", error).apply();
    }
}
