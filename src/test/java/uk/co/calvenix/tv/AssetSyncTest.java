/*
 * Runs the asset sync against the local signage server through the app's WorkManager workers. One
 * test drives a heartbeat until it queues the asset_sync unique work, then checks the saved
 * config, preferences and local files. Another checks that a LEGACY_WEB engine in the heartbeat
 * reply moves the native player to KioskActivity only once the last engine switch is old enough. A
 * third feeds an altered config from its own HTTP server to AssetDownloadWorker and expects the
 * bad assets to be listed as missing. awaitUniqueWork polls WorkManager and idles the main looper
 * between polls.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.calvenix.tv.asset.AssetDownloadWorker;
import uk.co.calvenix.tv.asset.AssetManager;
import uk.co.calvenix.tv.heartbeat.HeartbeatWorker;

@RunWith(RobolectricTestRunner.class)
public class AssetSyncTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Puts the demo schedule's engine back so that one test's engine change does not reach the
        // others. Glide is torn down because it keeps process-wide state.
        AppTestSupport.server.setEngine("demo", null);
        Glide.tearDown();
    }

    @Test
    public void heartbeatQueuesAssetSyncThatDownloadsTheSchedule() throws Exception {
        AppTestSupport.provision("demo", "NATIVE_EXO");
        // REPLACE drops any earlier heartbeat queued under this name, so this one runs.
        WorkManager.getInstance(app).enqueueUniqueWork("immediate_heartbeat", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(HeartbeatWorker.class).build());
        // Waiting on asset_sync rather than the heartbeat shows both that the heartbeat queued a
        // sync and that the sync succeeded.
        awaitUniqueWork("asset_sync");

        List<String> heartbeats = AppTestSupport.server.heartbeats();
        // The most recent heartbeat body is the one this run sent.
        JSONObject sent = new JSONObject(heartbeats.get(heartbeats.size() - 1));
        assertEquals("demo", sent.getString("scheduleId"));
        assertEquals(((CalvenixApp) app).sessionId, sent.getString("sessionId"));

        SharedPreferences prefs = AppTestSupport.prefs();
        assertEquals(AppTestSupport.server.schedule("demo").id(), prefs.getString("last_manifest_id", null));
        // An empty JSON array means every asset was downloaded and verified.
        assertEquals("[]", prefs.getString("missing_assets", null));
        assertTrue(prefs.getString("sync_status", "").contains("Idle"));
        assertTrue(prefs.getLong("last_config_sync", 0L) > 0L);
        // After a complete sync this flag is expected to be set. The failing test below expects it
        // unset when assets are missing.
        assertTrue(prefs.getBoolean("manifest_update_pending", false));
        AssetManager assets = AssetManager.Companion.getInstance(app);
        // The demo schedule lists three assets, and each must resolve to a verified local file.
        assertEquals(3, assets.getLastConfig().getAssets().size());
        for (uk.co.calvenix.tv.asset.ApiAsset asset : assets.getLastConfig().getAssets().values()) {
            assertNotNull(asset.getId(), assets.getLocalFilePath(asset.getHash()));
        }
    }

    @Test
    public void legacyWebReplySwitchesNativePlayerAfterTheInterlock() throws Exception {
        AppTestSupport.provision("demo", "NATIVE_EXO");
        // Synced up front so that the native player has a config when it is created.
        AssetManager.Companion.getInstance(app).syncScheduleConfig(AppTestSupport.server.baseUrl(), "demo", true);
        NativePlaybackActivity player = Robolectric.buildActivity(NativePlaybackActivity.class).setup().get();
        // From now on the server's reply names LEGACY_WEB for demo.
        AppTestSupport.server.setEngine("demo", "LEGACY_WEB");

        // A switch recorded just now keeps the interlock closed: the heartbeat sees LEGACY_WEB,
        // but the player stays.
        AppTestSupport.prefs().edit().putLong("last_engine_switch_time", System.currentTimeMillis()).commit();
        runHeartbeat();
        assertFalse(player.isFinishing());

        // Sixteen seconds after the last switch the interlock is open, so the player starts
        // KioskActivity and finishes.
        AppTestSupport.prefs().edit().putLong("last_engine_switch_time", System.currentTimeMillis() - 16000L).commit();
        runHeartbeat();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(KioskActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void failedWrongSizeOrWrongHashAssetsAreListedMissing() throws Exception {
        // A config from a server of its own: offer.png one byte longer than served, clip.mp4 at a
        // URL that fails, copy.png with welcome.png's size but another hash.
        JSONObject config = new JSONObject(AppTestSupport.server.schedule("demo").configJson());
        JSONObject assets = config.getJSONObject("assets");
        JSONObject offer = assets.getJSONObject("offer.png");
        // One byte more than the served file fails the size check.
        offer.put("size_bytes", offer.getLong("size_bytes") + 1);
        assets.getJSONObject("clip.mp4").put("url", AppTestSupport.server.baseUrl() + "/media/demo/gone.mp4");
        JSONObject copy = new JSONObject(assets.getJSONObject("welcome.png").toString());
        // This copy has the same URL and size as welcome.png, so the download and size check pass,
        // and only the SHA-256 comparison against this hash can reject it.
        copy.put("id", "copy.png").put("hash", "00000000000000000000000000000000000000000000000000000000000000ff");
        assets.put("copy.png", copy);
        byte[] body = config.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 takes any free loopback port, which is read back below to build baseUrl.
        HttpServer configServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the altered config with status 200 for schedule id bad.
        configServer.createContext("/api/v2/schedules/bad", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        configServer.start();
        try {
            String baseUrl = "http://127.0.0.1:" + configServer.getAddress().getPort();
            AssetDownloadWorker worker = TestListenableWorkerBuilder.from(app, AssetDownloadWorker.class)
                    .setInputData(new Data.Builder().putString("base_url", baseUrl)
                            .putString("schedule_id", "bad").putBoolean("force_fresh", true).build())
                    .build();
            // The worker reports success even though three assets fail; the failures show only in
            // preferences.
            assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        } finally {
            configServer.stop(0);
        }

        SharedPreferences prefs = AppTestSupport.prefs();
        JSONArray missing = new JSONArray(prefs.getString("missing_assets", "[]"));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < missing.length(); i++) ids.add(missing.getString(i));
        // Missing entries use each asset's id: offer.png, clip.mp4 and copy.png.
        assertEquals(Set.of("offer.png", "clip.mp4", "copy.png"), ids);
        // An incomplete sync leaves manifest_update_pending unset.
        assertFalse(prefs.getBoolean("manifest_update_pending", false));
        assertTrue(prefs.getString("sync_status", "").contains("Idle"));
        AssetManager manager = AssetManager.Companion.getInstance(app);
        // welcome.png is held despite the failures around it.
        assertNotNull(manager.getLocalFilePath(assets.getJSONObject("welcome.png").getString("hash")));
        // The wrong-size download left no record, so its hash does not resolve.
        assertNull(manager.getLocalFilePath(offer.getString("hash")));

        // A config that cannot be fetched fails the sync too, and still ends in an idle status.
        assertFalse(manager.syncScheduleConfig(AppTestSupport.server.baseUrl(), "nosuch", false));
        assertTrue(prefs.getString("sync_status", "").contains("Idle"));
    }

    private void runHeartbeat() throws Exception {
        WorkManager.getInstance(app).enqueueUniqueWork("immediate_heartbeat", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(HeartbeatWorker.class).build());
        awaitUniqueWork("immediate_heartbeat");
    }

    /** Waits until the unique work exists and has finished, letting the main looper run. */
    private void awaitUniqueWork(String name) throws Exception {
        // Up to 1500 rounds with a 20 ms sleep each, roughly 30 s plus polling time, before giving
        // up.
        for (int i = 0; i < 1500; i++) {
            // Idles the main looper every round so that tasks posted to it run while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
            // An empty list means the unique work has not been queued yet, so the loop keeps
            // waiting.
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                // Finished also covers FAILED and CANCELLED, which fail here instead of counting
                // as done.
                assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("work " + name + " did not finish");
    }
}
