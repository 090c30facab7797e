/*
 * Tests SetupActivity. The tests cover the launcher sending the user there; Activate trimming and
 * normalising the form, saving it to the app's preferences and starting the native player;
 * refusing to save without a schedule ID; showing saved choices as selected; saving the transition
 * row and debug toggle at once; the on-screen keyboard; and the HTML form served on local port
 * 8080. Views are found by tag or by text through find, which walks the view tree depth first, so
 * no test uses view IDs. tearDown destroys whichever activity a test opened.
 */
package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.setup.VirtualKeyboard;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    /**
     * Set by openSetup or directly by the launcher test; tearDown destroys it if set.
     */
    private ActivityController<SetupActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private SetupActivity openSetup() {
        controller = Robolectric.buildActivity(SetupActivity.class).setup();
        return controller.get();
    }

    /** The first view showing this text or, with fields, the first text field with this hint. */
    private static View find(View root, String text, boolean fields) {
        // A depth-first, pre-order search. With fields, it matches an EditText whose hint contains
        // the text. Without, it matches any TextView, including buttons, whose text equals it
        // exactly.
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            CharSequence hint = view.getHint();
            if (fields ? view instanceof EditText && hint.toString().contains(text) : view.getText().toString().equals(text)) {
                return view;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, fields);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The tag is tried first, then exact visible text, so one name can address chips by tag and
     * buttons by label.
     */
    private static View view(SetupActivity setup, String textOrTag) {
        View root = setup.getWindow().getDecorView();
        View tagged = root.findViewWithTag(textOrTag);
        return tagged != null ? tagged : find(root, textOrTag, false);
    }

    private static EditText field(SetupActivity setup, String hint) {
        return (EditText) find(setup.getWindow().getDecorView(), hint, true);
    }

    @Test
    public void launcherOpensSetupAndActivateSavesTheFormAndStartsThePlayer() {
        // Building the launcher activity starts SetupActivity at once, and that same intent is
        // used to open setup.
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(SetupActivity.class, next).setup();
        SetupActivity setup = controller.get();
        field(setup, "Schedule ID").setText("  lobby-1 ");
        view(setup, "CUSTOM").performClick();
        field(setup, "Server URL").setText(" signage.test:9000/ ");
        view(setup, "orientation_portrait").performClick();
        view(setup, "scale_fit").performClick();
        // The 300 chip saves a 300-second heartbeat interval.
        view(setup, "sync_chip_300").performClick();
        view(setup, "ACTIVATE").performClick();

        SharedPreferences prefs = AppTestSupport.prefs();
        assertEquals("lobby-1", prefs.getString("schedule_id", null));
        assertEquals("http://signage.test:9000", prefs.getString("base_url", null));
        assertEquals("portrait", prefs.getString("orientation", null));
        assertEquals("fit", prefs.getString("scale_mode", null));
        assertEquals(300, prefs.getInt("heartbeat_interval_seconds", 0));
        // Activate starts the native player and finishes setup.
        Intent player = shadowOf(setup).getNextStartedActivity();
        assertEquals(NativePlaybackActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void activateWithoutScheduleIdSavesNothingAndStays() {
        SetupActivity setup = openSetup();
        // With the schedule field empty, Activate saves nothing, starts nothing and keeps setup
        // open.
        view(setup, "ACTIVATE").performClick();
        assertFalse(AppTestSupport.prefs().contains("schedule_id"));
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void savedChoicesAreShownSelectedSoActivateKeepsThem() {
        // Stored choices must come back selected when setup opens, so Activate resaves them
        // instead of defaults.
        AppTestSupport.prefs().edit().putString("schedule_id", "lobby-1").putString("base_url", "https://uat.example")
                .putString("orientation", "portrait_flipped").putString("scale_mode", "stretch")
                .putInt("heartbeat_interval_seconds", 60).commit();
        SetupActivity setup = openSetup();
        assertEquals("https://uat.example", field(setup, "Server URL").getText().toString());
        view(setup, "ACTIVATE").performClick();
        SharedPreferences prefs = AppTestSupport.prefs();
        assertEquals("https://uat.example", prefs.getString("base_url", null));
        assertEquals("portrait_flipped", prefs.getString("orientation", null));
        assertEquals("stretch", prefs.getString("scale_mode", null));
        assertEquals(60, prefs.getInt("heartbeat_interval_seconds", 0));
    }

    @Test
    public void transitionRowAndDebugToggleSaveAtOnce() {
        SetupActivity setup = openSetup();
        // Both are saved on click, with no Activate.
        view(setup, "transition_zoom").performClick();
        assertEquals("zoom", AppTestSupport.prefs().getString("transition_style", null));
        // The toggle is found by its off label, which also shows that debug mode starts off.
        ToggleButton toggle = (ToggleButton) find(setup.getWindow().getDecorView(), "DEBUG OVERLAY: OFF", false);
        toggle.performClick();
        assertTrue(AppTestSupport.prefs().getBoolean("debug_mode", false));
    }

    /**
     * Each key's label is a TextView inside a FrameLayout that takes the click. Labels match
     * exactly and by case, so "L" is only found while shift is on.
     */
    private static void press(VirtualKeyboard keyboard, String label) {
        ((FrameLayout) find(keyboard, label, false).getParent()).performClick();
    }

    @Test
    public void onScreenKeyboardTypesIntoTheFocusedField() {
        SetupActivity setup = openSetup();
        EditText field = field(setup, "Schedule ID");
        // Clearing and then requesting focus makes a focus change happen even if the field already
        // had focus, which brings the keyboard up.
        field.clearFocus();
        field.requestFocus();
        VirtualKeyboard keyboard = setup.keyboard;
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // SHIFT, L, SHIFT, then o, b, b, y, -, 1 types "Lobby-1"; DEL then removes the 1.
        press(keyboard, "SHIFT");
        press(keyboard, "L");
        press(keyboard, "SHIFT");
        for (String key : new String[] {"o", "b", "b", "y", "-", "1"}) {
            press(keyboard, key);
        }
        press(keyboard, "DEL");
        assertEquals("Lobby-", field.getText().toString());
        press(keyboard, "CLEAR");
        assertEquals("", field.getText().toString());
        // DONE hides the keyboard.
        press(keyboard, "DONE");
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void lanPageServesTheFormAndSavesOnlyWithAScheduleId() throws Exception {
        // A saved schedule ID must appear as the value of the form's schedule_id field.
        AppTestSupport.prefs().edit().putString("schedule_id", "lobby-0").commit();
        SetupActivity setup = openSetup();
        OkHttpClient http = new OkHttpClient();
        // Requests go to the page served on local port 8080 while the setup activity is open.
        try (Response form = http.newCall(new Request.Builder().url("http://127.0.0.1:8080/").build()).execute()) {
            String html = form.body().string();
            assertTrue(html.contains("name=\"schedule_id\" value=\"lobby-0\""));
        }

        // The builder is shared: the first post adds an empty schedule_id to it.
        FormBody.Builder body = new FormBody.Builder().add("base_url", "https://cms.test/").add("orientation", "portrait")
                .add("scale_mode", "fit").add("transition_style", "fade").add("heartbeat_interval", "60");
        try (Response empty = http.newCall(new Request.Builder().url("http://127.0.0.1:8080/save")
                .post(body.add("schedule_id", "").build()).build()).execute()) {
            // An empty schedule ID is answered with 404 and nothing from the form is saved, not
            // even base_url.
            assertEquals(404, empty.code());
        }
        assertEquals("lobby-0", AppTestSupport.prefs().getString("schedule_id", null));
        assertFalse(AppTestSupport.prefs().contains("base_url"));

        // A complete form; its base URL ends with a slash that must be dropped when saved.
        FormBody save = new FormBody.Builder().add("schedule_id", "lobby-2").add("base_url", "https://cms.test/")
                .add("orientation", "portrait").add("scale_mode", "fit").add("transition_style", "fade")
                .add("heartbeat_interval", "60").build();
        try (Response saved = http.newCall(new Request.Builder().url("http://127.0.0.1:8080/save").post(save).build()).execute()) {
            assertEquals(200, saved.code());
        }
        // Idling lets any work the request posted to the main thread run before the preferences
        // and the started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = AppTestSupport.prefs();
        assertEquals("lobby-2", prefs.getString("schedule_id", null));
        assertEquals("https://cms.test", prefs.getString("base_url", null));
        assertEquals("portrait", prefs.getString("orientation", null));
        assertEquals("fit", prefs.getString("scale_mode", null));
        assertEquals("fade", prefs.getString("transition_style", null));
        // The form's heartbeat_interval field is stored as the int heartbeat_interval_seconds.
        assertEquals(60, prefs.getInt("heartbeat_interval_seconds", 0));
        Intent player = shadowOf(setup).getNextStartedActivity();
        assertEquals(NativePlaybackActivity.class.getName(), player.getComponent().getClassName());
    }
}
