/*
 * Handles the result of one OkHttp call in one of two modes chosen by kind. When kind is 0 it is
 * an events fetch for a LiveScreenView, and payload is the Function1 that receives the parsed
 * events. A successful body is stored under "cache_events" and parsed, and any other outcome loads
 * the cached events. Any other kind is a media download for a MediaCacheManager, and payload is
 * the url string. The body is streamed to a temporary file, renamed to its cache name, and the url
 * is then removed from the manager's pendingUrls set.
 */
package app.calendar;

import kotlin.jvm.functions.Function1;
import app.media.MediaCacheManager;
import core.NullChecks;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadCallback implements Callback {
    /**
     * Picks the branch in both callbacks and fixes how owner and payload are cast, so a mismatched
     * combination fails with ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DownloadCallback(Object owner, int kind, Object payload) {
        this.kind = kind;

        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Object target = this.owner;

        // In events mode a network failure still reaches the callback through cached data; in
        // media mode it only clears the pending mark and logs.
        switch (this.kind) {
            case 0:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("e", e);
                LiveScreenView.loadCachedEvents((LiveScreenView) target, (Function1) this.payload);
                return;
            default:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("e", e);
                MediaCacheManager cacheManager = (MediaCacheManager) target;
                Set set = cacheManager.pendingUrls;
                String url = (String) this.payload;
                set.remove(url);
                Log.e(cacheManager.tag, "Download failed: " + url, (Throwable) e);
                return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String bodyString;
        int i = this.kind;

        Object target = this.owner;

        Object payload = this.payload;
        switch (i) {
            case 0:
                bodyString = null;
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("response", response);
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the whole body into memory and closes it, so the body cannot
                    // be read again.
                    bodyString = body.string();
                }
                // Both conditions are needed: an error status with a readable body still falls
                // back to the cache instead of overwriting it.
                if (response.isSuccessful() && bodyString != null) {
                    LiveScreenView.saveToCache((LiveScreenView) target, "cache_events", bodyString);
                    LiveScreenView.parseEvents(bodyString, (Function1) payload);
                    return;
                } else LiveScreenView.loadCachedEvents((LiveScreenView) target, (Function1) payload);
                return;
            default:
                NullChecks.checkParameterNotNull("call", call);
                NullChecks.checkParameterNotNull("response", response);
                if (!response.isSuccessful()) {
                    MediaCacheManager cacheManager = (MediaCacheManager) target;
                    cacheManager.pendingUrls.remove((String) payload);
                    Log.e(cacheManager.tag, "Server error downloading " + ((String) payload) + ": " + response.code());
                    // On an error status the body is never read, so the response is closed here.
                    response.close();
                    return;
                }
                ResponseBody downloadBody = response.body();
                if (downloadBody == null) {
                    Log.e(((MediaCacheManager) target).tag, "Empty body for " + ((String) payload));
                    return;
                }
                MediaCacheManager mediaCacheManager = (MediaCacheManager) target;
                String url = (String) payload;
                try {
                    // Download into a temp file first, then rename it into place
                    File file = new File(mediaCacheManager.cacheDir, MediaCacheManager.md5Hex(url).concat(".tmp"));
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    long bytesWritten = 0;
                    try {
                        InputStream byteStream = downloadBody.byteStream();
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = byteStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            bytesWritten += read;
                        }
                        fileOutputStream.flush();
                    } catch (Throwable copyError) {
                        // Closes the stream, passing along the copy error
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, copyError);
                        // An Exception rethrown here goes on to the outer catch and is logged
                        // there, and the finally block still clears the pending url and closes the
                        // body.
                        throw copyError;
                    }
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
                    // This is counted after the copy closes but before the rename, so a file whose
                    // rename fails still adds its bytes to downloadedBytes.
                    mediaCacheManager.downloadedBytes += bytesWritten;
                    // The final name keeps the same md5 stem and swaps ".tmp" for whatever
                    // extensionOf(url) returns, so each url maps to one cache file.
                    File cachedFile = new File(mediaCacheManager.cacheDir, MediaCacheManager.md5Hex(url).concat(MediaCacheManager.extensionOf(url)));
                    // Deleting any existing copy first means the rename does not depend on how
                    // File.renameTo treats an existing target, which varies by platform.
                    if (cachedFile.exists()) {
                        cachedFile.delete();
                    }
                    if (file.renameTo(cachedFile)) {
                        Log.i(mediaCacheManager.tag, "Successfully cached: " + url + " -> " + cachedFile.getName() + " (" + bytesWritten + " bytes)");
                    } else {
                        Log.e(mediaCacheManager.tag, "Failed to rename temp file for " + url);
                        file.delete();
                    }
                } catch (Exception e) {
                    Log.e(mediaCacheManager.tag, "IO error while caching " + url, e);
                } finally {
                    // This runs after success, after a failed rename and after a caught error, so
                    // the url stops counting as pending once the attempt ends.
                    mediaCacheManager.pendingUrls.remove(url);
                    downloadBody.close();
                }
                return;
        }
    }
}
