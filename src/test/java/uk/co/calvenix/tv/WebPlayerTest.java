package uk.co.calvenix.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import app.bridge.NativeBridge;
import app.media.MediaCacheManager;
import app.media.RemoteConfigStore;
import app.setup.KioskTask;
import app.setup.KioskWebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import network.ManifestCallback;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import uk.co.calvenix.tv.heartbeat.HeartbeatWorker;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerTest {
    private ActivityController<KioskActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private KioskActivity launch() {
        AppTestSupport.provision("demo", "LEGACY_WEB");
        controller = Robolectric.buildActivity(KioskActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void legacyWebLoadsPlayerSchedulesHeartbeatsAndHidesOverlay() throws Exception {
        KioskActivity kiosk = launch();
        assertEquals(AppTestSupport.server.baseUrl() + "/tv/demo", shadowOf(kiosk.webView).getLastLoadedUrl());
        WorkManager wm = WorkManager.getInstance(kiosk);
        assertFalse(wm.getWorkInfosForUniqueWork("native_heartbeat_fallback").get().isEmpty());
        assertFalse(wm.getWorkInfosForUniqueWork("immediate_heartbeat").get().isEmpty());
        assertTrue(texts(kiosk.overlayContainer).contains("App Version: v2.1.0"));

        new NativeBridge(kiosk).hideWarmingUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(kiosk.overlayContainer);
    }

    @Test
    public void bridgeCachesMediaAndServesItThroughTheAssetLoader() throws Exception {
        KioskActivity kiosk = launch();
        NativeBridge bridge = new NativeBridge(kiosk);
        MediaCacheManager cache = kiosk.getMediaCacheManager();
        String video = AppTestSupport.server.baseUrl() + "/media/demo/clip.mp4";
        String image = AppTestSupport.server.baseUrl() + "/images/logo.png";
        bridge.prefetchMedia(new JSONArray(List.of(video, image)).toString());
        File videoFile = new File(kiosk.getFilesDir(), "media/" + MediaCacheManager.md5Hex(video) + ".mp4");
        File imageFile = new File(kiosk.getFilesDir(), "media/" + MediaCacheManager.md5Hex(image) + ".png");
        waitFor(() -> cache.pendingUrls.isEmpty() && videoFile.exists() && imageFile.exists());
        byte[] videoBytes = Files.readAllBytes(AppTestSupport.dataDir.resolve("schedules/demo/clip.mp4"));
        assertArrayEquals(videoBytes, Files.readAllBytes(videoFile.toPath()));

        String proxy = bridge.getProxyUrl(video);
        assertEquals("https://media-cache.example/media/" + videoFile.getName(), proxy);
        WebResourceResponse served = kiosk.assetLoader.shouldInterceptRequest(Uri.parse(proxy));
        assertArrayEquals(videoBytes, served.getData().readAllBytes());
        long bytes = videoBytes.length + imageFile.length();
        JSONObject stats = new JSONObject(bridge.getUsageStats());
        assertEquals(1, stats.getInt("cache_hits"));
        assertEquals(0, stats.getInt("cache_misses"));
        assertEquals(bytes, stats.getLong("network_egress_bytes"));
        assertEquals(bytes, stats.getLong("disk_usage_bytes"));

        // A miss starts a download; a failed one is forgotten, so it can be tried again.
        String missing = AppTestSupport.server.baseUrl() + "/images/none.png";
        bridge.getProxyUrl(missing);
        waitFor(() -> cache.pendingUrls.isEmpty());
        assertFalse(new File(cache.cacheDir, MediaCacheManager.md5Hex(missing) + ".png").exists());

        // Degraded mode: a miss is counted but nothing is fetched.
        bridge.setDegradedMode(true);
        String offer = AppTestSupport.server.baseUrl() + "/media/demo/offer.png";
        bridge.getProxyUrl(offer);
        bridge.prefetchMedia(new JSONArray(List.of(offer)).toString());
        assertTrue(cache.pendingUrls.isEmpty());
        assertEquals(2, new JSONObject(bridge.getUsageStats()).getInt("cache_misses"));

        bridge.resetUsageStats();
        stats = new JSONObject(bridge.getUsageStats());
        assertEquals(0, stats.getInt("cache_hits") + stats.getInt("cache_misses") + stats.getLong("network_egress_bytes"));
    }

    @Test
    public void tvConfigIsStoredAndAFailedFetchKeepsIt() throws Exception {
        AppTestSupport.server.setTvConfig(600_000, false, 7);
        try {
            launch();
            SharedPreferences prefs = AppTestSupport.prefs();
            waitFor(() -> prefs.getInt("crash_threshold_count", 5) == 7);
            assertEquals(600_000L, prefs.getLong("heartbeat_interval_ms", 0));
            assertFalse(prefs.getBoolean("hw_acceleration_enabled", true));
            AppTestSupport.server.setTvConfig(900_000, true, 5);
            // A closed port, and a server answering 404.
            for (String base : List.of("http://127.0.0.1:1", AppTestSupport.server.baseUrl() + "/none/")) {
                RemoteConfigStore store = new RemoteConfigStore(controller.get(), base);
                store.httpClient.newCall(new Request.Builder().url(store.endpoint + "/api/v2/tv-config").build())
                        .enqueue(new ManifestCallback(1, store));
                waitFor(() -> store.httpClient.dispatcher().runningCallsCount() == 0);
            }
            assertEquals(600_000L, prefs.getLong("heartbeat_interval_ms", 0));
            assertFalse(prefs.getBoolean("hw_acceleration_enabled", true));
            assertEquals(7, prefs.getInt("crash_threshold_count", 5));
        } finally {
            AppTestSupport.server.setTvConfig(900_000, true, 5);
        }
    }

    @Test
    public void heartbeatCommandsReachTheCurrentKiosk() throws Exception {
        KioskActivity kiosk = launch();
        ShadowWebView web = shadowOf(kiosk.webView);
        File cached = new File(kiosk.getFilesDir(), "media/old.mp4");
        Files.write(cached.toPath(), new byte[] {1, 2, 3});

        AppTestSupport.server.queueCommand("demo", "NO_SUCH_COMMAND");
        AppTestSupport.server.queueCommand("demo", "CLEAR_STRICT_CACHE");
        heartbeat(kiosk);
        assertFalse(cached.exists());
        assertTrue(web.didClearCacheIncludeDiskFiles());
        assertEquals(1, web.getReloadInvocations());
        assertNull(shadowOf(kiosk).getNextStartedActivity());

        AppTestSupport.server.queueCommand("demo", "{\"command\":\"RELOAD_PLAYER\"}");
        heartbeat(kiosk);
        assertEquals(2, web.getReloadInvocations());

        AppTestSupport.server.queueCommand("demo", "RESET_DEVICE");
        heartbeat(kiosk);
        assertEquals(SetupActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
        assertTrue(kiosk.isFinishing());
    }

    /** Runs one heartbeat on a worker thread, as WorkManager would, then lets the UI thread run. */
    private static void heartbeat(KioskActivity kiosk) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            HeartbeatWorker worker = TestWorkerBuilder.from(kiosk.getApplication(), HeartbeatWorker.class, executor).build();
            assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        } finally {
            executor.shutdown();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveQuickBackPressesOpenSetup() throws Exception {
        KioskActivity kiosk = launch();
        for (int i = 0; i < 4; i++) kiosk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(1100); // the key handler reads the wall clock
        for (int i = 0; i < 4; i++) kiosk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(kiosk).getNextStartedActivity());
        kiosk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SetupActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeStateOrientationInfoAndReload() throws Exception {
        KioskActivity kiosk = launch();
        NativeBridge bridge = new NativeBridge(kiosk);
        bridge.savePlaybackState("{\"item\":3}");
        assertEquals("{\"item\":3}", bridge.getPlaybackState());

        bridge.setOrientation("portrait");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("portrait", AppTestSupport.prefs().getString("last_orientation", null));
        assertEquals("Orientation: PORTRAIT", kiosk.orientationText.getText().toString());
        assertEquals(90f, kiosk.warmupPanel.getRotation(), 0f);
        assertEquals(View.VISIBLE, kiosk.logoView.getVisibility());

        assertEquals("2.1.0", new JSONObject(bridge.getDeviceInfo()).getString("appVersion"));
        JSONObject telemetry = new JSONObject(bridge.getFullTelemetry());
        assertEquals("android_tv", telemetry.getString("platform"));
        assertTrue(telemetry.has("mem_total_mb"));
        assertTrue(new JSONObject(bridge.getNetworkInfo()).has("connected"));
        // On Ethernet, with no Wi-Fi connection, the wired address is reported.
        ConnectivityManager network = kiosk.getSystemService(ConnectivityManager.class);
        LinkProperties wired = new LinkProperties();
        wired.addLinkAddress(new LinkAddress("192.0.2.10/24"));
        shadowOf(network).setLinkProperties(network.getActiveNetwork(), wired);
        assertEquals("192.0.2.10", new JSONObject(bridge.getNetworkInfo()).getString("ipAddress"));

        WebView old = kiosk.webView;
        bridge.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(old, kiosk.webView);
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertSame(kiosk.webView, ((ViewGroup) kiosk.webView.getParent()).getChildAt(0));
        assertTrue(shadowOf(kiosk.webView).getJavascriptInterface("NativeBridge") instanceof NativeBridge);
        assertTrue(shadowOf(kiosk.webView).getWebViewClient() instanceof KioskWebViewClient);
        assertEquals(AppTestSupport.server.baseUrl() + "/tv/demo", shadowOf(kiosk.webView).getLastLoadedUrl());
        assertSame(kiosk.webView, kiosk.getMediaCacheManager().webView);
    }

    @Test
    public void watchdogsReloadAStalledPlayer() throws Exception {
        KioskActivity kiosk = launch();
        String player = AppTestSupport.server.baseUrl() + "/tv/demo";
        WebViewClient client = shadowOf(kiosk.webView).getWebViewClient();
        // A main-frame 5xx cancels the page load watchdog and retries after 5 s.
        client.onPageStarted(kiosk.webView, player, null);
        client.onReceivedHttpError(kiosk.webView, mainFrame(player),
                new WebResourceResponse("text/html", "utf-8", 503, "Service Unavailable", Map.of(), null));
        kiosk.webView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(player, shadowOf(kiosk.webView).getLastLoadedUrl());
        // The retried load is watched again: still warming up 15 s after onPageStarted, it counts as
        // a failed load.
        client.onPageStarted(kiosk.webView, player, null);
        kiosk.webView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(kiosk.taglineText.getText().toString().startsWith("Wait — Retry #1 (Page load timed out)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(player, shadowOf(kiosk.webView).getLastLoadedUrl());
        // A failed main-frame load is handled once: one more retry.
        client.onReceivedError(kiosk.webView, mainFrame(player), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kiosk.taglineText.getText().toString().startsWith("Wait — Retry #2 (net::ERR_NAME_NOT_RESOLVED)"));

        // The heartbeat watchdog: a page heartbeat gone stale reloads the player.
        kiosk.webView.loadUrl("about:blank");
        AppTestSupport.prefs().edit().putLong("last_web_heartbeat", 1L).commit();
        Thread watchdog = new Thread(new KioskTask(kiosk, 13));
        watchdog.start();
        waitFor(() -> player.equals(shadowOf(kiosk.webView).getLastLoadedUrl()));
        watchdog.interrupt();
        watchdog.join();
    }

    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
