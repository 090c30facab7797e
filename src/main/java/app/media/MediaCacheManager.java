package app.media;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.calendar.DownloadCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Keeps the web player's media in filesDir/media, the folder the WebView asset loader serves under
 * /media/. A file is named by the MD5 of its URL plus the URL's extension. The counters are the
 * ones the bridge reports: cache hits, misses and downloaded bytes.
 */
public final class MediaCacheManager {
    public final String tag = "MediaCacheManager";
    public final File cacheDir;
    // URLs with a download under way; DownloadCallback removes each when it ends.
    public final Set<String> pendingUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public int cacheHits;
    public int cacheMisses;
    public long downloadedBytes;
    public boolean degradedMode;
    public WebView webView;
    private final OkHttpClient httpClient = new OkHttpClient();

    public MediaCacheManager(Context context) {
        this.cacheDir = new File(context.getFilesDir(), "media");
        this.cacheDir.mkdirs();
    }

    public static String md5Hex(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The extension of the URL path's last segment with its dot, e.g. ".mp4", or "" when it has
     * none. The query is not part of it.
     */
    public static String extensionOf(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment != null ? segment.lastIndexOf('.') : -1;
        return dot >= 0 ? segment.substring(dot) : "";
    }

    /**
     * Starts a download unless one is already under way for this URL.
     */
    public void cacheMedia(String url) {
        if (!pendingUrls.add(url)) {
            return;
        }
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new DownloadCallback(this, 1, url));
    }

    /**
     * Deletes every cached file and forgets the pending downloads.
     */
    public void purgeCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        pendingUrls.clear();
    }
}
