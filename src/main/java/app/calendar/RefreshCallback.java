/*
 * Handles the result of one OkHttp call for a LiveScreenView, in joke mode when kind is 0 and in
 * weather mode for any other value. When the call succeeds with a readable body, it stores the
 * text under "cache_joke" or "cache_weather" and then shows it. A network failure, an error status
 * or a missing body loads the matching cached copy instead.
 */
package app.calendar;

import core.NullChecks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RefreshCallback implements Callback {
    public final int kind;
    public final LiveScreenView liveScreen;

    public RefreshCallback(int kind, LiveScreenView liveScreen) {
        this.kind = kind;

        this.liveScreen = liveScreen;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LiveScreenView screenView = this.liveScreen;

        // Failures never call the show methods directly; each mode falls back to its own cached
        // text.
        switch (this.kind) {
            case 0:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("e", e);
                LiveScreenView.loadCachedJoke(screenView);
                return;
            default:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("e", e);
                LiveScreenView.loadCachedWeather(screenView);
                return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String bodyString = null;
        int i = this.kind;

        LiveScreenView screenView = this.liveScreen;
        switch (i) {
            case 0:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("response", response);
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the whole body and closes it, so the body is read once,
                    // before the status check.
                    bodyString = body.string();
                }
                // An error status that still carries a body takes the cached path, so a failed
                // reply never overwrites the stored copy.
                if (response.isSuccessful() && bodyString != null) {
                    LiveScreenView.saveToCache(screenView, "cache_joke", bodyString);
                    screenView.showJoke(bodyString);
                    return;
                } else LiveScreenView.loadCachedJoke(screenView);
                return;
            default:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("response", response);
                ResponseBody weatherBody = response.body();
                if (weatherBody != null) {
                    bodyString = weatherBody.string();
                }
                if (response.isSuccessful() && bodyString != null) {
                    LiveScreenView.saveToCache(screenView, "cache_weather", bodyString);
                    screenView.showWeather(bodyString);
                    return;
                } else LiveScreenView.loadCachedWeather(screenView);
                return;
        }
    }
}
