/*
 * Tests the live calendar screen that the ad activity shows: weather, a joke, upcoming holiday
 * rows and a ticking clock. The screen is tested first with the public services reachable, then
 * with them made unreachable through a proxy selector, so it must fall back to its saved cache or
 * its built-in content. Each screen is opened through liveScreen, which builds an AdActivity from
 * a live intent, digs the LiveScreenView out of its content view and records the controller for
 * tearDown. Event rows are read back as lists of text by rows, and checkEvents checks them against
 * the holidays service's own answer for the year.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.HolidayEventsBuilder;
import app.calendar.LiveScreenView;
import app.calendar.LocationParser;
import app.setup.PlaybackStepTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /**
     * Only these hosts are rerouted by publicServicesDown; every other URI still goes through the
     * default selector.
     */
    private static final Set<String> PUBLIC_HOSTS = Set.of("api.open-meteo.com", "date.nager.at", "icanhazdadjoke.com");
    /**
     * Every activity built by liveScreen or in a test is added here, so tearDown can pause, stop
     * and destroy it and no activity outlives its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Captured when the test instance is created, before any test replaces the selector, so
     * tearDown can put the original back.
     */
    private final ProxySelector defaultProxySelector = ProxySelector.getDefault();

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // The default ProxySelector is JVM-wide, so a test that took the services down would
        // otherwise cut them off for every later test.
        ProxySelector.setDefault(defaultProxySelector);
        // cityCache is static; clearing it stops cities parsed in one test from changing how
        // another test's location resolves.
        LiveScreenView.cityCache = null;
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    /** Makes the public services unreachable: their hosts are routed through a closed port. */
    private void publicServicesDown() {
        // The selector is asked once per URI; connectFailed does nothing, so failures through the
        // closed proxy only surface as failed requests.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return PUBLIC_HOSTS.contains(uri.getHost())
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                        : defaultProxySelector.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * Fully sets up an AdActivity for a "live" ad at the given location, with a duration of 600
     * 000 ms (ten minutes). The lookup assumes the content view's first child is a ViewGroup whose
     * first child is the LiveScreenView; any other layout throws ClassCastException here.
     */
    private LiveScreenView liveScreen(String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("AD_TYPE", "live").putExtra("LOCATION", location).putExtra("DURATION_MS", 600_000L);
        ActivityController<AdActivity> c = Robolectric.buildActivity(AdActivity.class, intent).setup();
        controllers.add(c);
        ViewGroup screen = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        return (LiveScreenView) screen.getChildAt(0);
    }

    @Test
    public void pooleShowsLiveDataAndLaterItsCacheWhenTheServicesAreDown() throws Exception {
        LiveScreenView live = liveScreen("poole");
        // Weather, events and joke arrive separately, so the wait needs all three; "Loading..." is
        // the joke text before one has come in.
        WebPlayerTest.waitFor(() -> live.tempTv.getText().toString().equals("13°") && !rows(live).isEmpty()
                && !live.jokeTv.getText().toString().equals("Loading..."));
        // Seven texts in the order weatherTexts reads them: temperature, condition, feels-like,
        // wind, humidity, vibe and the icon, written as a surrogate pair.
        String[] weather = {"13°", "Rainy", "10°C", "20 km/h", "80%", "Moist", "\ud83c\udf27"};
        assertEquals(List.of(weather), weatherTexts(live));
        // The path is resolved against the working directory the tests run in.
        List<String> jokes = Files.readAllLines(Path.of("stubs/data/jokes.txt"));
        String joke = live.jokeTv.getText().toString();
        // The joke is shown with one character on each side (the quotes seen in the offline test),
        // so substring(1, length - 1) strips them before looking it up in the file.
        assertTrue(joke, jokes.contains(joke.substring(1, joke.length() - 1)));
        checkEvents(rows(live));
        // The badge stays hidden while the data is live.
        assertEquals(View.GONE, live.badgeTv.getVisibility());

        // The clock redraws itself every second.
        assertTrue(live.dateTv.getText().length() > 0);
        // Blanking the clock first proves that the time read after idling was written by the
        // one-second tick and not left over from setup.
        live.clockTv.setText("");
        // Robolectric's main looper is paused, so the delayed tick only runs when the test
        // advances its clock by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(live.clockTv.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // Mode 0 is MODE_PRIVATE; each of the three keys shows that one of the fetches was saved.
        SharedPreferences cache = live.getContext().getSharedPreferences("live_screen_cache", 0);
        for (String key : List.of("cache_weather", "cache_events", "cache_joke")) assertTrue(key, cache.contains(key));

        // The rows are captured before going offline so the cached screen can be compared with
        // them exactly.
        List<List<String>> shownRows = rows(live);
        publicServicesDown();
        // A second screen for the same location, opened with the services down, must rebuild the
        // same weather, joke and rows from the cache and show a badge starting with "CACHED ".
        LiveScreenView offline = liveScreen("poole");
        WebPlayerTest.waitFor(() -> offline.tempTv.getText().toString().equals("13°")
                && offline.jokeTv.getText().toString().equals(joke) && rows(offline).equals(shownRows));
        assertEquals(List.of(weather), weatherTexts(offline));
        assertEquals(View.VISIBLE, offline.badgeTv.getVisibility());
        assertTrue(offline.badgeTv.getText().toString().startsWith("CACHED "));

        // An unknown location does not fail: it resolves to Bournemouth.
        assertEquals("Bournemouth", liveScreen("atlantis").city.name);
    }

    @Test
    public void offlineWithAnEmptyCacheShowsBuiltInHolidaysAndJoke() throws Exception {
        publicServicesDown();
        LiveScreenView live = liveScreen("london");
        WebPlayerTest.waitFor(() -> !rows(live).isEmpty() && !live.jokeTv.getText().toString().equals("Loading..."));
        // With no service and nothing cached, the screen falls back to a built-in joke, and the
        // temperature shows the "--°" placeholder.
        assertEquals("\"I only know 25 letters of the alphabet. I don't know y.\"", live.jokeTv.getText().toString());
        assertEquals("--°", live.tempTv.getText().toString());
        // The fallback path must not have recorded a crash message in the preferences.
        assertFalse(AppTestSupport.prefs().contains("last_crash_message"));

        // An event of today is kept and labelled, a past one dropped, a built-in one named by the
        // API not doubled.
        Calendar today = Calendar.getInstance();
        // Clones keep today unchanged while yesterday and tomorrow are shifted.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The builder is called directly with name and date pairs, as if they came from the API.
        // By date, "Launch Day" (today) comes first and "Halloween" (tomorrow) second.
        new HolidayEventsBuilder(today.get(Calendar.YEAR), live).invoke(List.of(
                new Pair<>("Old Fair", yesterday), new Pair<>("Halloween", tomorrow), new Pair<>("Launch Day", today)));
        // Idling runs any work the builder posted to the main thread before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<List<String>> rows = rows(live);
        // subList(1, 3) picks the name and label and skips the date column.
        assertEquals(List.of("Launch Day", "TODAY"), rows.get(0).subList(1, 3));
        assertEquals(List.of("Halloween", "TOMORROW"), rows.get(1).subList(1, 3));
        // Exactly one "Halloween" row must exist.
        assertEquals(1, rows.stream().filter(r -> r.get(1).equals("Halloween")).count());
        assertTrue(rows.stream().noneMatch(r -> r.get(1).equals("Old Fair")));

        // Moving holidays follow their own calendars in any year: in 2035 Chinese New Year is on
        // 8 February and Mothering Sunday three weeks before Easter (25 March).
        new HolidayEventsBuilder(2035, live).invoke(List.of(new Pair<>("Valentine's Day", yesterday), new Pair<>("Eid al-Adha", yesterday)));
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(live);
        // subList(0, 2) picks the shown date and the name.
        assertEquals(List.of("THU 8 FEB", "Chinese New Year"), rows.get(0).subList(0, 2));
        assertEquals(List.of("THU 1 MAR", "St David's Day"), rows.get(1).subList(0, 2));
        assertEquals(List.of("SUN 4 MAR", "Mother's Day"), rows.get(2).subList(0, 2));
    }

    @Test
    public void parsedCitiesOpenInALiveAd() {
        // parseLocations fills the static cityCache from a JSON object whose values describe
        // cities.
        LocationParser.parseLocations("{\"Leeds\":{\"name\":\"Leeds\",\"region\":\"Yorkshire\",\"lat\":53.8,\"lon\":-1.55}}");
        Map<?, ?> parsed = LiveScreenView.cityCache;
        // An entry whose value is not an object leaves the cache untouched: assertSame requires
        // the very same map instance, not just equal contents.
        LocationParser.parseLocations("{\"york\":\"not an object\"}");
        assertSame(parsed, LiveScreenView.cityCache);
        // The location "leeds" resolves to the parsed "Leeds" entry, and "poole", which is not in
        // the parsed map, still resolves to Poole.
        LiveScreenView leeds = liveScreen("leeds");
        assertEquals("Leeds", leeds.city.name);
        assertEquals(53.8, leeds.city.lat, 0);
        assertEquals("Poole", liveScreen("poole").city.name);
    }

    @Test
    public void nativePromoFillsWeatherJokeAndHolidayLabels() throws Exception {
        // Provisions the demo schedule for the native ExoPlayer mode before the activity is built.
        AppTestSupport.provision("demo", "NATIVE_EXO");
        ActivityController<NativePlaybackActivity> c = Robolectric.buildActivity(NativePlaybackActivity.class).setup();
        controllers.add(c);
        NativePlaybackActivity player = c.get();
        // Runs a PlaybackStepTask for the player directly on the test thread; after that the promo
        // layout is expected to fill in.
        new PlaybackStepTask(player, 2).run();
        View promo = player.promoLayout;
        // Waits until the temperature and the joke have replaced their placeholders; the joke
        // placeholder starts with a quote and "Warming".
        WebPlayerTest.waitFor(() -> text(promo, "promo_temp").equals("13°") && !text(promo, "promo_joke").startsWith("\"Warming"));
        assertEquals("PARTLY CLOUDY", text(promo, "promo_cond"));
        assertEquals("\u26c5", text(promo, "promo_emoji"));
        assertEquals("VIBE CHECK: MINT", text(promo, "promo_vibe"));
        assertEquals("FEELS LIKE: 11°C  •  WIND: 18 km/h  •  HUMIDITY: 78%", text(promo, "promo_stats"));
        String joke = text(promo, "promo_joke");
        assertTrue(joke, Files.readAllLines(Path.of("stubs/data/jokes.txt")).contains(joke.substring(1, joke.length() - 1)));
        // The first of the stand-in's holidays after now, if the year has one left.
        JSONArray holidays = new JSONArray(fetchHolidays(Calendar.getInstance().get(Calendar.YEAR)));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject h = holidays.getJSONObject(i);
            // The first holiday strictly after now is expected in the promo, as its uppercased
            // name, " — ", then the uppercased "MMM dd" date, with a two-digit day, so day 5 shows
            // as 05.
            if (iso.parse(h.getString("date")).after(new Date())) {
                String expected = h.getString("name").toUpperCase(Locale.ROOT) + " — "
                        + new SimpleDateFormat("MMM dd", Locale.UK).format(iso.parse(h.getString("date"))).toUpperCase(Locale.ROOT);
                WebPlayerTest.waitFor(() -> text(promo, "promo_event").equals(expected));
                // Only the first upcoming holiday is checked; if the year has none left, nothing
                // is checked.
                break;
            }
        }
    }

    /**
     * findViewWithTag returns null for a missing tag, which makes this throw NullPointerException.
     */
    private static String text(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Asks the public holidays service for GB holidays in the given year; try-with-resources
     * closes the response once the body has been read.
     */
    private static String fetchHolidays(int year) throws IOException {
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://date.nager.at/api/v3/publicholidays/" + year + "/GB").build()).execute()) {
            return r.body().string();
        }
    }

    /** The stand-in's holidays up to the last one shown are all shown, with their dates and labels. */
    private static void checkEvents(List<List<String>> rows) throws Exception {
        // The ISO dates compare correctly as strings, because yyyy-MM-dd sorts the same way as the
        // dates do.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String body = fetchHolidays(year);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        SimpleDateFormat shown = new SimpleDateFormat("EEE d MMM", Locale.UK);
        String today = iso.format(now.getTime());
        Map<String, List<String>> byName = new HashMap<>();
        // Rows are keyed by their name column; if two rows share a name, the later one wins.
        for (List<String> row : rows) byName.put(row.get(1), row);
        // The screen shows between one and three event rows.
        assertTrue(rows.size() >= 1 && rows.size() <= 3);
        JSONArray holidays = new JSONArray(body);
        String lastShown = null;
        // lastShown ends as the date of the last entry, in the response's order, whose name
        // appears in a row.
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject h = holidays.getJSONObject(i);
            if (byName.containsKey(h.getString("name"))) lastShown = h.getString("date");
        }
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject h = holidays.getJSONObject(i);
            String date = h.getString("date");
            List<String> row = byName.get(h.getString("name"));
            // Past holidays must be absent. Holidays from today up to lastShown must each be
            // shown. Later ones are not checked, since the screen caps its rows.
            if (date.compareTo(today) < 0) {
                assertNull(row);
            } else if (lastShown != null && date.compareTo(lastShown) <= 0) {
                assertNotNull(h.getString("name"), row);
                // Rounding absorbs a daylight-saving hour: a 23-hour gap gives 0.958 days, which
                // rounds to 1. The label is then TODAY for 0, TOMORROW for 1, and "IN 5 DAYS" for
                // 5.
                long days = Math.round((iso.parse(date).getTime() - iso.parse(today).getTime()) / 86_400_000.0);
                assertEquals(shown.format(iso.parse(date)).toUpperCase(Locale.ROOT), row.get(0));
                assertEquals(days == 0 ? "TODAY" : days == 1 ? "TOMORROW" : "IN " + days + " DAYS", row.get(2));
            }
        }
    }

    /** Date, name and label of each event row. */
    private static List<List<String>> rows(LiveScreenView live) {
        // Children that are not LinearLayouts are skipped. Inside a row, every child is cast to
        // TextView, so any other view type throws.
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < live.eventContainer.getChildCount(); i++) {
            View child = live.eventContainer.getChildAt(i);
            if (!(child instanceof LinearLayout)) continue;
            List<String> row = new ArrayList<>();
            for (int j = 0; j < ((LinearLayout) child).getChildCount(); j++) {
                row.add(((TextView) ((LinearLayout) child).getChildAt(j)).getText().toString());
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads the texts in the same order as the expected array in the first test.
     */
    private static List<String> weatherTexts(LiveScreenView live) {
        List<String> texts = new ArrayList<>();
        for (TextView tv : new TextView[] {live.tempTv, live.conditionTv, live.feelsLikeTv, live.windTv,
                live.humidityTv, live.vibeTv, live.weatherIcon}) {
            texts.add(tv.getText().toString());
        }
        return texts;
    }
}
