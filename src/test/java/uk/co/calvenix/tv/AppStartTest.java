/*
 * Covers four start-up duties of CalvenixApp and the watchdog. A session id is derived once from
 * ANDROID_ID and then kept in preferences. A crash handler records the crash and passes it on to
 * the previous handler. The current activity is tracked across lifecycle changes.
 * NativeWatchdogService relaunches KioskActivity only when no activity is current.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import uk.co.calvenix.tv.service.NativeWatchdogService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private CalvenixApp app;

    @Before
    public void setUp() {
        app = (CalvenixApp) AppTestSupport.setUp();
    }

    @Test
    public void sessionIdComesFromAndroidIdOnceAndIsKept() {
        // Removing the stored id forces onCreate to derive a new one.
        AppTestSupport.prefs().edit().remove("persistent_session_id").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        app.onCreate();
        // The id is tv_ plus the first 8 characters of ANDROID_ID: 0123456789abcdef gives
        // tv_01234567.
        assertEquals("tv_01234567", app.sessionId);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        // Once an id is stored, a changed ANDROID_ID is ignored.
        app.onCreate();
        assertEquals("tv_01234567", app.sessionId);
        assertEquals("tv_01234567", AppTestSupport.prefs().getString("persistent_session_id", null));
    }

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        try {
            // onCreate is expected to wrap this handler and pass crashes on to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("x".repeat(150));
            // This calls whatever handler onCreate installed as the default.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn.get());
            assertTrue(AppTestSupport.prefs().getLong("last_crash_timestamp", 0L) > 0L);
            // A 150-character message is stored as the simple class name, a colon, and the first
            // 100 characters of the message.
            assertEquals("IllegalStateException: " + "x".repeat(100), AppTestSupport.prefs().getString("last_crash_message", null));
        } finally {
            // The original handler is restored so that later tests in the same JVM are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void currentActivityFollowsTheLifecycle() {
        ActivityController<SetupActivity> first = Robolectric.buildActivity(SetupActivity.class).create();
        // Creating an activity is already enough to make it current.
        assertSame(first.get(), app.currentActivity);
        ActivityController<AdActivity> second = Robolectric.buildActivity(AdActivity.class).create();
        assertSame(second.get(), app.currentActivity);
        first.start().resume();
        // Resuming makes first current again, even though second was created later.
        assertSame(first.get(), app.currentActivity);
        second.destroy();
        // Destroying an activity that is not current leaves the current one unchanged.
        assertSame(first.get(), app.currentActivity);
        first.pause().stop().destroy();
        // Destroying the last remaining activity clears the current one.
        assertNull(app.currentActivity);
    }

    @Test
    public void watchdogRelaunchesThePlayerOnlyWhenNothingIsInFront() {
        ServiceController<NativeWatchdogService> watchdog = Robolectric.buildService(NativeWatchdogService.class).create().startCommand(0, 1);
        // A second start command must not add a second timer, so only one relaunch is seen below.
        watchdog.startCommand(0, 2);
        // Cleared directly so the first check finds nothing in front.
        app.currentActivity = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NativeWatchdogService.CHECK_INTERVAL_MS));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(KioskActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // One interval produced exactly one start.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A created activity already counts as in front, so the next check starts nothing.
        ActivityController<SetupActivity> front = Robolectric.buildActivity(SetupActivity.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NativeWatchdogService.CHECK_INTERVAL_MS));
        assertNull(shadowOf(app).getNextStartedActivity());
        front.destroy();
        watchdog.destroy();
    }
}
