package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.OkHttpClient;

/**
 * The values the server's tv-config sets remotely, kept in the app's preferences:
 * heartbeat_interval_ms (long), hw_acceleration_enabled (boolean) and crash_threshold_count (int).
 */
public final class RemoteConfigStore {
    // The server's base URL without a trailing "/".
    public final String endpoint;
    public final OkHttpClient httpClient = new OkHttpClient();
    public final SharedPreferences prefs;

    public RemoteConfigStore(Context context, String baseUrl) {
        this.endpoint = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.prefs = context.getSharedPreferences("calvenix_tv_prefs", 0);
    }
}
