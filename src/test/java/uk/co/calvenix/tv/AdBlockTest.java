/*
 * Checks the ad block flow from the web kiosk. A JSON list of three ads is passed to
 * NativeBridge.launchAdBlock, and the kiosk must start one AdActivity at a time for a result. Each
 * ad must show its type and close after its duration. The test plays the system's part by building
 * each started AdActivity and feeding its result back. Once no ad remains, it expects the page's
 * onAdFinished hook to be run.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.bridge.NativeBridge;
import app.calendar.LiveScreenView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Every activity built here is taken down, so none is left alive after the test.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    @Test
    public void adBlockPlaysEachAdForItsDurationThenTellsThePage() throws Exception {
        // The device is provisioned with LEGACY_WEB on the demo schedule before setup, so
        // KioskActivity starts as the web player.
        AppTestSupport.provision("demo", "LEGACY_WEB");
        ActivityController<KioskActivity> kc = Robolectric.buildActivity(KioskActivity.class).setup();
        controllers.add(kc);
        KioskActivity kiosk = kc.get();
        shadowOf(Looper.getMainLooper()).idle();
        String images = AppTestSupport.server.baseUrl() + "/images/";
        // The three ads differ by URL path: signage, live?location=poole and promo are expected to
        // become the types signage, live and advertisement.
        JSONArray ads = new JSONArray()
                .put(new JSONObject().put("url", "https://ads.example/signage").put("duration", 5000)
                        .put("assets", new JSONObject().put("logo_url", images + "logo.png")))
                .put(new JSONObject().put("url", "https://ads.example/live?location=poole").put("duration", 3000)
                        .put("orientation", "portrait"))
                .put(new JSONObject().put("url", "https://ads.example/promo").put("duration", 4000));
        new NativeBridge(kiosk).launchAdBlock(ads.toString());
        shadowOf(Looper.getMainLooper()).idle();

        String[] types = {"signage", "live", "advertisement"};
        long[] durations = {5000, 3000, 4000};
        for (int i = 0; i < 3; i++) {
            ShadowActivity.IntentForResult started = shadowOf(kiosk).getNextStartedActivityForResult();
            // 42 is the request code the kiosk is expected to use for every ad.
            assertEquals(42, started.requestCode);
            Intent intent = started.intent;
            assertEquals(types[i], intent.getStringExtra("AD_TYPE"));
            ActivityController<AdActivity> ac = Robolectric.buildActivity(AdActivity.class, intent).setup();
            controllers.add(ac);
            AdActivity ad = ac.get();
            View screen = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
            // The ad's own layout is the first child of the screen view inside the content frame.
            View layout = ((ViewGroup) screen).getChildAt(0);
            if (i == 0) assertTrue(WebPlayerTest.texts(layout).contains("GO LIVE IN"));
            if (i == 1) {
                // The location value poole is expected to show as the city Poole, and portrait
                // orientation as a 90 degree rotation.
                assertEquals("Poole", ((LiveScreenView) layout).city.name);
                assertEquals(90f, layout.getRotation(), 0f);
            }
            if (i == 2) assertTrue(WebPlayerTest.texts(layout).contains("PREMIUM"));

            // setup() itself lets a few frames pass, so the margin is 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durations[i] - 100));
            // At its duration minus 100 ms the ad is still showing, and no script has run on the
            // page yet.
            assertFalse("ad " + i, ad.isFinishing());
            assertNull(shadowOf(kiosk.webView).getLastEvaluatedJavascript());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // After the final 100 ms the ad closes itself.
            assertTrue(ad.isFinishing());
            // This hands AdActivity's result back as the system would. The next ad is expected to
            // be started only after it.
            shadowOf(kiosk).receiveResult(intent, shadowOf(ad).getResultCode(), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the third result nothing more is started. The last script run on the web view
        // calls onAdFinished if the page defines it.
        assertNull(shadowOf(kiosk).getNextStartedActivityForResult());
        assertEquals("window.onAdFinished && window.onAdFinished();", shadowOf(kiosk.webView).getLastEvaluatedJavascript());
    }
}
