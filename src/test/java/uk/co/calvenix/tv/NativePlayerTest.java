/*
 * Drives NativePlaybackActivity under Robolectric. The tests cover playback of a provisioned
 * schedule's images, video and promo; switching playlists after a resync changes the active slot;
 * retry status and heartbeats when there is no config; the five-press back gesture that opens
 * setup; resuming after a stop; and choosing a slot by local time. Playback tests go through
 * start, which provisions a schedule, sets the fade transition and syncs the config through
 * AssetManager, all before the activity is built. idleFor advances the paused main looper.
 * awaitTrue alternates looper steps with real sleeps so work on other threads can finish.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.calvenix.tv.asset.ApiConfigResponse;
import uk.co.calvenix.tv.asset.AssetManager;
import uk.co.calvenix.tv.asset.TimeSlot;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    /**
     * The application from AppTestSupport.setUp, used to reach AssetManager and WorkManager.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down gives the next test a fresh one.
        Glide.tearDown();
    }

    @Test
    public void playsImagesThenVideoThenPromoBetweenLoops() throws Exception {
        NativePlaybackActivity player = start("demo").get();
        // Half a second of looper time lets the activity's startup run before the first image is
        // awaited.
        idleFor(500);
        ImageView first = awaitImage(player, "welcome.png");
        // Ten seconds of looper time moves the demo playlist on to its next item.
        idleFor(10_000);
        ImageView second = awaitImage(player, "offer.png");
        // Images are shown alternately in two ImageViews, so two consecutive images never share a
        // view.
        assertNotSame(first, second);
        idleFor(10_000);

        // After another ten seconds the third item, clip.mp4, is playing through ExoPlayer: one
        // media item, not idle, set to play and visible.
        ExoPlayer exo = player.player;
        assertEquals("clip.mp4", player.playlistItems.get(player.currentIndex).name);
        assertEquals(1, exo.getMediaItemCount());
        assertTrue(exo.getPlaybackState() != Player.STATE_IDLE);
        assertTrue(exo.getPlayWhenReady());
        assertEquals(View.VISIBLE, player.playerView.getVisibility());

        // The sample clip holds no samples: the player reaches its end after the clip's second.
        awaitTrue(() -> exo.getPlaybackState() == Player.STATE_ENDED);
        // A second after the clip ends, the promo between loops has started.
        idleFor(1_000);
        assertTrue(player.started);
        View promo = player.promoLayout;
        // Until Christmas Day there is always a bank holiday ahead in the year to show.
        Calendar today = Calendar.getInstance();
        // Only from the 25th of December onward is holidayAhead false, and then the event text is
        // not awaited.
        boolean holidayAhead = today.get(Calendar.MONTH) < Calendar.DECEMBER || today.get(Calendar.DAY_OF_MONTH) < 25;
        awaitTrue(() -> text(promo, "promo_temp").equals("13°")
                && !text(promo, "promo_joke").contains("Warming up")
                && (!holidayAhead || text(promo, "promo_event").contains(" — ")));
        assertEquals("PARTLY CLOUDY", text(promo, "promo_cond"));
        String joke = text(promo, "promo_joke");
        List<String> jokes = Files.readAllLines(AppTestSupport.dataDir.resolve("jokes.txt"));
        assertTrue(joke, jokes.contains(joke.substring(1, joke.length() - 1)));
        // The promo is still up ten seconds in; after another ten it has ended, started is false,
        // and the loop restarts at welcome.png.
        idleFor(10_000);
        assertEquals(View.VISIBLE, promo.getVisibility());
        idleFor(10_000);
        assertFalse(player.started);
        awaitImage(player, "welcome.png");
    }

    @Test
    public void slotChangeReloadsThatPlaylist() throws Exception {
        // The "slots" schedule is the demo schedule's files plus a schedule.json with a single
        // all-day slot.
        Path dir = AppTestSupport.dataDir.resolve("schedules/slots");
        AppTestSupport.copy(AppTestSupport.dataDir.resolve("schedules/demo"), dir);
        writeSlotSchedule(dir, "main");
        NativePlaybackActivity player = start("slots").get();
        idleFor(500);
        assertEquals("main", player.playlistId);

        writeSlotSchedule(dir, "other");
        // After the slot's playlist is rewritten, a direct resync replaces the asset worker's run,
        // and thirty seconds of looper time let the player notice the change.
        AssetManager.Companion.getInstance(app).syncScheduleConfig(AppTestSupport.server.baseUrl(), "slots", true);
        idleFor(30_000);
        assertEquals("other", player.playlistId);
        awaitImage(player, "offer.png");
    }

    @Test
    public void noConfigShowsAttemptAndQueuesHeartbeat() throws Exception {
        // "nosuch" has no config on the test server, so the player stays on its splash and
        // retries.
        AppTestSupport.provision("nosuch", "NATIVE_EXO");
        NativePlaybackActivity player = Robolectric.buildActivity(NativePlaybackActivity.class).setup().get();
        idleFor(500);
        assertEquals("Attempt #1 - Connecting to " + AppTestSupport.server.baseUrl() + "...",
                player.statusText.getText().toString());
        assertEquals(View.VISIBLE, player.splashView.getVisibility());
        // Each retry queues a heartbeat of its own.
        WorkManager.getInstance(app).pruneWork().getResult().get();
        // Fifteen seconds of looper time trigger the second connection attempt.
        idleFor(15_000);
        assertEquals("Attempt #2 - Connecting to " + AppTestSupport.server.baseUrl() + "...",
                player.statusText.getText().toString());
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("immediate_heartbeat").get().isEmpty());
    }

    @Test
    public void fiveQuickBackPressesOpenSetup() throws Exception {
        AppTestSupport.provision("nosuch", "NATIVE_EXO");
        NativePlaybackActivity player = Robolectric.buildActivity(NativePlaybackActivity.class).setup().get();
        // A pause of a second restarts the count.
        for (int i = 0; i < 4; i++) player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Thread.sleep(1_100);
        for (int i = 0; i < 4; i++) player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(player.isFinishing());
        // The fifth press of the new run starts SetupActivity and finishes the player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void stoppingAndResumingResumesPlayback() throws Exception {
        ActivityController<NativePlaybackActivity> controller = start("demo");
        NativePlaybackActivity player = controller.get();
        idleFor(500);
        awaitImage(player, "welcome.png");
        // Stopping releases the ExoPlayer, so the field is null. Resuming creates a new one, and
        // playback starts again at welcome.png and moves on after ten seconds.
        controller.pause().stop();
        assertNull(player.player);
        controller.restart().start().resume();
        assertNotNull(player.player);
        idleFor(500);
        awaitImage(player, "welcome.png");
        idleFor(10_000);
        awaitImage(player, "offer.png");
    }

    @Test
    public void activeSlotCrossesMidnightAndKeepsToItsDays() {
        // The default time zone is JVM-wide, so it is restored in finally even if an assertion
        // fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Local time 23:30 and then 05:59 and 06:00, on whatever day that is.
            for (int minutes : new int[]{23 * 60 + 30, 5 * 60 + 59, 6 * 60}) {
                setLocalTime(minutes);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus 1 gives 0 to 6, the numbering
                // the slots' day lists use here.
                int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                // A whole-day slot on tomorrow only; (today + 1) % 7 wraps 6 round to 0.
                TimeSlot otherDay = new TimeSlot("a", "other-day", "00:00", "00:00", Arrays.asList((today + 1) % 7));
                // A slot from 22:00 to 06:00 listed on today must match at both 23:30 and 05:59 on
                // that day.
                TimeSlot night = new TimeSlot("b", "night", "22:00", "06:00", Arrays.asList(today));
                // Only the time slots are given; the other config fields are null.
                ApiConfigResponse config = new ApiConfigResponse(null, null, null, null, null, Arrays.asList(otherDay, night));
                // Nothing matches at 06:00 (the end is exclusive): the first slot is played.
                assertSame(minutes == 6 * 60 ? otherDay : night, NativePlaybackActivity.findActiveSlot(config));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * Picks a fixed-offset zone in which the local time is the given minute of the day. For
     * example, at 10:00 UTC (600) with a target of 23:30 (1410), the offset is 810 minutes. That
     * is 720 or more, so it becomes -630 (UTC-10:30), giving 23:30 on the previous day. Offsets
     * are kept between -720 and 719 minutes.
     */
    private static void setLocalTime(int minutes) {
        long now = System.currentTimeMillis();
        long utcMinutes = (now / 60_000L) % 1440;
        long offset = ((minutes - utcMinutes) % 1440 + 1440) % 1440;
        if (offset >= 720) offset -= 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60_000L), "Test"));
    }

    /**
     * Writes one all-day slot that points at the given playlist: "main" shows welcome.png and
     * "other" shows offer.png, each for a dwell of 10.
     */
    private static void writeSlotSchedule(Path dir, String playlist) throws Exception {
        Files.writeString(dir.resolve("schedule.json"), "{\"meta\": {\"name\": \"Slots\", \"tier\": \"pro\"},"
                + " \"playlists\": {\"main\": [{\"id\": \"welcome.png\", \"type\": \"image\", \"dwell\": 10}],"
                + " \"other\": [{\"id\": \"offer.png\", \"type\": \"image\", \"dwell\": 10}]},"
                + " \"time_slots\": [{\"id\": \"all\", \"playlist_id\": \"" + playlist + "\", \"start_time\": \"00:00\","
                + " \"end_time\": \"00:00\"}]}");
    }

    /** Provisions the schedule, syncs it as the asset worker would and starts the player. */
    private ActivityController<NativePlaybackActivity> start(String scheduleId) {
        AppTestSupport.provision(scheduleId, "NATIVE_EXO");
        // commit, not apply, so the transition style is stored before the activity reads the
        // preferences.
        AppTestSupport.prefs().edit().putString("transition_style", "fade").commit();
        // The sync must succeed, or the activity would start without the schedule's config.
        assertTrue(AssetManager.Companion.getInstance(app)
                .syncScheduleConfig(AppTestSupport.server.baseUrl(), scheduleId, true));
        return Robolectric.buildActivity(NativePlaybackActivity.class).setup();
    }

    /** Waits until the named item is the active image, shown with its picture, the other hidden. */
    private static ImageView awaitImage(NativePlaybackActivity player, String name) {
        // The active view must be visible with a drawable loaded while the other view is GONE,
        // which shows that any transition between them has finished.
        awaitTrue(() -> {
            ImageView active = player.activeImageView;
            ImageView other = active == player.imageViewA ? player.imageViewB : player.imageViewA;
            return active.getVisibility() == View.VISIBLE && active.getDrawable() != null
                    && other.getVisibility() == View.GONE;
        });
        assertEquals(name, player.playlistItems.get(player.currentIndex).name);
        return player.activeImageView;
    }

    private static String text(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Advances the looper's fake clock and runs the tasks that fall due; no real time passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in 10 ms steps until the condition holds, waiting for other threads. */
    private static void awaitTrue(BooleanSupplier condition) {
        // 1500 rounds of 10 ms looper time and a 20 ms real sleep give up after 15 s of looper
        // time and about 30 s of real time.
        for (int i = 0; i < 1500; i++) {
            idleFor(10);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so BooleanSupplier callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
