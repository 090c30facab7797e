/*
 * OkHttp callback for the remote config request. onResponse parses the whole body as JSON and
 * copies only the keys that are present into the preferences, all in one apply, so an absent key
 * keeps its earlier value. Both methods run on OkHttp's callback thread and only log; nothing is
 * handed back to the caller.
 */
package network;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import app.media.RemoteConfigStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stores the remote values of a tv-config reply in the store's preferences. A failed request, an
 * error status or a body that does not parse keeps the values already stored.
 */
public final class ManifestCallback implements Callback {
    public final int kind;
    public final RemoteConfigStore store;

    public ManifestCallback(int kind, RemoteConfigStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("RemoteConfig", "Remote manifest fetch failed: " + e.getMessage() + ". Keeping stored values.");
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Try-with-resources closes the body on every path, including the early return for an
        // error status.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                Log.w("RemoteConfig", "Remote manifest HTTP " + response.code() + ". Keeping stored values.");
                return;
            }
            // body.string() reads the whole reply into memory and can be called only once per
            // body.
            JSONObject json = new JSONObject(body.string());
            SharedPreferences.Editor edit = store.prefs.edit();
            if (json.has("heartbeat_interval_ms")) {
                // getLong and the getters below throw JSONException on a value of the wrong type;
                // that happens before apply, so a single bad value discards all three keys.
                edit.putLong("heartbeat_interval_ms", json.getLong("heartbeat_interval_ms"));
            }
            if (json.has("hw_acceleration_enabled")) {
                edit.putBoolean("hw_acceleration_enabled", json.getBoolean("hw_acceleration_enabled"));
            }
            if (json.has("crash_threshold_count")) {
                edit.putInt("crash_threshold_count", json.getInt("crash_threshold_count"));
            }
            edit.apply();
            Log.i("RemoteConfig", "Remote manifest applied: " + json);
        } catch (Exception e) {
            Log.w("RemoteConfig", "Remote manifest unreadable: " + e.getMessage() + ". Keeping stored values.");
        }
    }
}
