/*
 * Builds the setup form in code in onCreate, filling each control from the calvenix_tv_prefs
 * preferences. Clicks and focus changes go to listener classes that receive the activity, the
 * shared ObjectRef selections and the row maps. Orientation, scale and transition rows are kept in
 * maps keyed by value and repainted by paintRows, and the server chips go through
 * applySourceSelection. onCreate also installs the on-screen keyboard, rotates the whole root to
 * the saved orientation after layout, picks the first focused control and starts the LAN setup
 * server, which onDestroy stops.
 */
package uk.co.calvenix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.setup.ClickActionListener;
import app.setup.ConsumeEditorActionListener;
import app.setup.FocusActionListener;
import app.setup.FocusBorderListener;
import app.setup.FocusChangeDispatcher;
import app.setup.FocusScaleListener;
import app.setup.FocusTextScaleListener;
import app.setup.GradientTextTask;
import app.setup.KeyboardNavigationListener;
import app.setup.ModeClickListener;
import app.setup.SaveSettingsClickListener;
import app.setup.SetupOptionClickListener;
import app.setup.SetupWebHandler;
import app.setup.SyncChipHighlighter;
import app.setup.ViewMatcher;
import app.setup.ViewRotationTask;
import app.setup.VirtualKeyboard;
import app.view.walk.ViewWalkerKt;
import kotlin.Pair;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.sequences.SequencesKt;

/**
 * The provisioning screen, built in code: schedule ID, server, orientation, scale, transition,
 * heartbeat interval and debug mode, with an on-screen keyboard for the D-pad. While it is open,
 * the same settings can be sent from a phone through the LAN setup page.
 */
public final class SetupActivity extends Activity {
    public static final int DEFAULT_INDEX = 0;

    // ACTIVATE reads the choice back from these row colours.
    public static final int ORIENTATION_SELECTED = 0xFFBC13FE;
    /**
     * Cyan. Besides scale rows, it fills the debug toggle when it is on, and paintRows switches to
     * black text only for this colour.
     */
    public static final int SCALE_SELECTED = 0xFF00F2FF;
    /**
     * Fill and stroke of the selected transition row.
     */
    public static final int TRANSITION_SELECTED = 0xFFFF00E5;
    /**
     * Fill for unselected rows, chips, server buttons and the toggle when it is off.
     */
    public static final int ROW_IDLE = 0xFF0A0A1A;
    /**
     * Stroke of unselected rows and of the toggle when it is not focused.
     */
    public static final int STROKE_IDLE = 0xFF303045;

    /**
     * The stored "orientation" values, in display order; onCreate turns them into rotation angles
     * further down.
     */
    static final String[] ORIENTATIONS = {"landscape", "portrait", "portrait_flipped", "landscape_flipped"};
    static final String[] SCALES = {"fill", "fit", "stretch"};
    /**
     * Shown with underscores as spaces and in upper case, so "slide_l" reads "SLIDE L".
     */
    static final String[] TRANSITIONS = {"random", "fade", "zoom", "flip", "slide_l", "slide_r", "slide_u", "slide_d", "none"};
    /**
     * Sync intervals in seconds; the chip labels come out as 30s, 1m, 2m, 5m, 15m and 30m.
     */
    static final int[] INTERVALS = {30, 60, 120, 300, 900, 1800};

    /**
     * Null until onCreate builds it, which is why hideNeonKeyboard checks it.
     */
    public VirtualKeyboard keyboard;
    public ScrollView scrollView;
    /**
     * Created in every onCreate before start is tried, so onDestroy can stop it even when starting
     * failed.
     */
    public SetupWebHandler webHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE, and this is the same file RemoteConfigStore uses, so remotely
        // set values sit beside these settings.
        SharedPreferences prefs = getSharedPreferences("calvenix_tv_prefs", 0);
        // Converts dp to pixels; at density 2.0 the 32 dp padding below becomes 64 px.
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#020205"));
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (32 * density);
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content);
        root.addView(scrollView);

        String title = "CALVENIX TV SETUP";
        TextView titleView = label(title, 30, Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Posted rather than run now, so the gradient is applied on a later main-thread pass,
        // after this method has built the view tree.
        titleView.post(new GradientTextTask(titleView, title, 0));
        content.addView(titleView);
        content.addView(label("Or open " + lanAddress() + " on a phone on the same network", 14, Color.LTGRAY));

        content.addView(label("Schedule ID", 14, Color.GRAY));
        EditText scheduleInput = field("Schedule ID (e.g. acme-demo)");
        scheduleInput.setText(prefs.getString("schedule_id", ""));
        content.addView(scheduleInput);

        content.addView(label("Server", 14, Color.GRAY));
        LinearLayout sourceRow = row();
        TextView prod1 = chip("P1");
        TextView prod2 = chip("P2");
        TextView uat = chip("UAT");
        TextView custom = chip("CUSTOM");
        EditText urlInput = field("Server URL (custom)");
        ObjectRef<String> selectedMode = new ObjectRef<>();
        ObjectRef<String> customUrl = new ObjectRef<>();
        // With no saved URL the form starts on the prod1 preset.
        String savedUrl = prefs.getString("base_url", SERVERS.get("prod1"));
        String savedMode = "custom";
        for (Map.Entry<String, String> server : SERVERS.entrySet()) {
            if (server.getValue().equals(savedUrl)) {
                savedMode = server.getKey();
            }
        }
        // Remembers the custom URL so that picking CUSTOM after a preset restores it.
        customUrl.element = "custom".equals(savedMode) ? savedUrl : "";
        TextView[] sourceButtons = {prod1, prod2, uat, custom};
        String[] modes = {"prod1", "prod2", "uat", "custom"};
        for (int i = 0; i < modes.length; i++) {
            TextView button = sourceButtons[i];
            // Each listener gets all four buttons so that it can repaint the whole group.
            button.setOnClickListener(new ModeClickListener(modes[i], selectedMode, urlInput, customUrl, prod1, prod2, uat, custom, this));
            button.setOnFocusChangeListener(new FocusChangeDispatcher(new FocusTextScaleListener(button, 1), this, 0));
            sourceRow.addView(button);
        }
        content.addView(sourceRow);
        content.addView(urlInput);
        // fromUser is false so the initial selection does not move focus. selectedMode is still
        // null here, so the custom URL is not overwritten with the still-empty field.
        applySourceSelection(selectedMode, urlInput, customUrl, prod1, prod2, uat, custom, this, savedMode, false);

        content.addView(label("Orientation", 14, Color.GRAY));
        ObjectRef<String> selectedOrientation = new ObjectRef<>();
        Map<String, LinearLayout> orientationRows = addOptionRows(content, "orientation_", ORIENTATIONS, selectedOrientation, 0);
        // Only marks and paints the saved value; nothing is written back to the preferences.
        updateOrientationSelection(selectedOrientation, this, orientationRows, prefs.getString("orientation", "landscape"));

        content.addView(label("Scale", 14, Color.GRAY));
        ObjectRef<String> selectedScale = new ObjectRef<>();
        Map<String, LinearLayout> scaleRows = addOptionRows(content, "scale_", SCALES, selectedScale, 1);
        updateScaleSelection(selectedScale, this, scaleRows, prefs.getString("scale_mode", "fill"));

        content.addView(label("Transition", 14, Color.GRAY));
        ObjectRef<String> selectedTransition = new ObjectRef<>();
        Map<String, LinearLayout> transitionRows = new LinkedHashMap<>();
        // Built here instead of with addOptionRows because the click listener also takes prefs;
        // updateTransitionSelection saves a transition at once, while the orientation and scale
        // updates only repaint.
        for (String value : TRANSITIONS) {
            LinearLayout option = optionRow("transition_" + value, value.replace('_', ' ').toUpperCase());
            option.setOnClickListener(new SaveSettingsClickListener(value, selectedTransition, prefs, this, transitionRows, 1));
            option.setOnFocusChangeListener(new FocusActionListener(option, this, value, selectedTransition, 2));
            transitionRows.put(value, option);
            content.addView(option);
        }
        // Set directly rather than through updateTransitionSelection, so opening the screen does
        // not rewrite the preference.
        selectedTransition.element = prefs.getString("transition_style", "random");
        paintRows(transitionRows, selectedTransition.element, TRANSITION_SELECTED);

        content.addView(label("Sync frequency", 14, Color.GRAY));
        LinearLayout syncRow = row();
        syncRow.setTag("sync_frequency_row");
        List<Pair<String, Integer>> syncOptions = new ArrayList<>();
        for (int seconds : INTERVALS) {
            // Under a minute is shown in seconds, otherwise in whole minutes: 30 gives "30s" and
            // 900 gives "15m".
            syncOptions.add(new Pair<>(seconds < 60 ? seconds + "s" : seconds / 60 + "m", seconds));
        }
        for (Pair<String, Integer> option : syncOptions) {
            TextView syncChip = chip(option.getFirst());
            // Each chip is tagged with its seconds, e.g. "sync_chip_300", next to the row's own
            // tag.
            syncChip.setTag("sync_chip_" + option.getSecond());
            syncChip.setOnClickListener(new SyncChipHighlighter(syncOptions, syncRow, option.getSecond()));
            syncChip.setOnFocusChangeListener(new FocusChangeDispatcher(new FocusTextScaleListener(syncChip, 1), this, 0));
            syncRow.addView(syncChip);
        }
        // Runs the click handler once with the saved interval so that the matching chip is
        // highlighted on open; with nothing saved, 1800 highlights "30m".
        new SyncChipHighlighter(syncOptions, syncRow, prefs.getInt("heartbeat_interval_seconds", 1800)).onClick(syncRow);
        content.addView(syncRow);

        ToggleButton debugToggle = new ToggleButton(this);
        debugToggle.setTextOn("DEBUG OVERLAY: ON");
        debugToggle.setTextOff("DEBUG OVERLAY: OFF");
        debugToggle.setChecked(prefs.getBoolean("debug_mode", false));
        debugToggle.setBackground(new GradientDrawable());
        // Painted once before any listener is set, as not focused.
        styleToggleButton(debugToggle, debugToggle.isChecked(), false);
        debugToggle.setOnClickListener(new ClickActionListener(debugToggle, prefs, 0));
        debugToggle.setOnFocusChangeListener(new FocusChangeDispatcher(new FocusScaleListener(debugToggle, 2), this, 0));
        content.addView(debugToggle);

        Button activate = new Button(this);
        activate.setText("ACTIVATE");
        activate.setTextColor(Color.WHITE);
        activate.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable activateBg = new GradientDrawable();
        activateBg.setColor(ORIENTATION_SELECTED);
        activateBg.setCornerRadius(12 * density);
        activate.setBackground(activateBg);
        // Kind 0 is the ACTIVATE form: it gets both text fields and the whole content tree to read
        // the other choices from.
        activate.setOnClickListener(new SaveSettingsClickListener(scheduleInput, urlInput, prefs, this, content, 0));
        activate.setOnFocusChangeListener(new FocusChangeDispatcher(new FocusScaleListener(activate, 0), this, 1));
        content.addView(activate);

        keyboard = new VirtualKeyboard(this);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundColor(Color.parseColor("#F0101020"));
        // 260 dp tall and anchored to the bottom of the root, so it lies over the lower part of
        // the ScrollView.
        keyboard.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (260 * density), Gravity.BOTTOM));
        keyboard.setVisibility(View.GONE);
        keyboard.buildKeys();
        root.addView(keyboard);

        // Both text fields take input from the on-screen keyboard only.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The index i passed to FocusActionListener tells it which of the two fields it serves.
        ViewMatcher[] fields = {ViewMatcher.SCHEDULE_ID_FIELD, ViewMatcher.SERVER_URL_FIELD};
        for (int i = 0; i < fields.length; i++) {
            // first throws NoSuchElementException when no view matches, so both fields must
            // already be in content at this point.
            EditText textField = (EditText) SequencesKt.first(ViewWalkerKt.walkView(content), fields[i]);
            // Stops the system input method from opening when the field takes focus.
            textField.setShowSoftInputOnFocus(false);
            textField.setOnFocusChangeListener(new FocusActionListener(imm, keyboard, textField, scrollView, i));
            textField.setOnKeyListener(new KeyboardNavigationListener(keyboard));
            textField.setOnEditorActionListener(new ConsumeEditorActionListener());
        }

        setContentView(root);
        // portrait maps to 90, landscape_flipped to 180, portrait_flipped to 270; landscape and
        // any unknown value map to 0.
        String orientation = prefs.getString("orientation", "landscape");
        float rotation;
        switch (orientation) {
            case "portrait":
                rotation = 90f;
                break;
            case "landscape_flipped":
                rotation = 180f;
                break;
            case "portrait_flipped":
                rotation = 270f;
                break;
            default:
                rotation = 0f;
        }
        // Posted after setContentView so that the rotation runs once the root is attached to the
        // window.
        root.post(new ViewRotationTask(root, rotation, orientation));

        // An unprovisioned screen starts on the schedule field, a provisioned one on ACTIVATE.
        ViewMatcher first = scheduleInput.length() == 0 ? ViewMatcher.SCHEDULE_ID_FIELD : ViewMatcher.ACTIVATE_BUTTON;
        ((View) SequencesKt.first(ViewWalkerKt.walkView(content), first)).requestFocus();

        webHandler = new SetupWebHandler(this);
        // If start throws IOException, the failure is only logged and the on-device form still
        // works without the LAN page.
        try {
            webHandler.start();
            Log.i("PlayerApp-Setup", "LAN setup page at " + lanAddress());
        } catch (IOException e) {
            Log.w("PlayerApp-Setup", "LAN setup page unavailable: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        webHandler.stop();
        super.onDestroy();
    }

    /**
     * Hides the on-screen keyboard and gives its space back to the form.
     */
    public void hideNeonKeyboard() {
        if (keyboard == null) {
            return;
        }
        keyboard.setVisibility(View.GONE);
        // The cast holds because the ScrollView got FrameLayout params in onCreate.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        params.bottomMargin = 0;
        scrollView.setLayoutParams(params);
    }

    /**
     * Adds an orientation (kind 0) or scale (kind 1) row for each value, tagged with the prefix
     * and the value, and returns the rows by value.
     */
    Map<String, LinearLayout> addOptionRows(LinearLayout content, String tagPrefix, String[] values, ObjectRef<String> selected, int kind) {
        // LinkedHashMap keeps the rows in display order for paintRows.
        Map<String, LinearLayout> rows = new LinkedHashMap<>();
        for (String value : values) {
            LinearLayout option = optionRow(tagPrefix + value, value.replace('_', ' ').toUpperCase());
            option.setOnClickListener(new SetupOptionClickListener(value, selected, this, rows, kind));
            option.setOnFocusChangeListener(new FocusChangeDispatcher(new FocusBorderListener(option, value, selected, kind), this, 1));
            rows.put(value, option);
            content.addView(option);
        }
        return rows;
    }

    /**
     * LinkedHashMap so the reverse lookup in onCreate checks prod1, prod2 and uat in that order;
     * if two presets shared a URL, the later one would win.
     */
    public static final Map<String, String> SERVERS = new LinkedHashMap<>();

    static {
        // The same servers as the LAN setup page.
        SERVERS.put("prod1", "https://prod1.example");
        SERVERS.put("prod2", "https://prod2.example");
        SERVERS.put("uat", "https://uat.example");
    }

    /**
     * out gets raw Pair(View, String) entries.
     */
    public static void collectOrientationOptions(LinearLayout root, List out) {
        collectOptions(root, "orientation_", ORIENTATIONS, out);
    }

    public static void collectScaleOptions(LinearLayout root, List out) {
        collectOptions(root, "scale_", SCALES, out);
    }

    /**
     * Adds a Pair(row, value) for each option row found under root.
     */
    static void collectOptions(LinearLayout root, String tagPrefix, String[] values, List out) {
        for (String value : values) {
            // findViewWithTag searches root and all its descendants; a value with no row is
            // skipped.
            View row = root.findViewWithTag(tagPrefix + value);
            if (row != null) {
                out.add(new Pair<>(row, value));
            }
        }
    }

    public static void updateOrientationSelection(ObjectRef<String> selected, SetupActivity activity, Map<String, LinearLayout> rows, String value) {
        selected.element = value;
        paintRows(rows, value, ORIENTATION_SELECTED);
    }

    public static void updateScaleSelection(ObjectRef<String> selected, SetupActivity activity, Map<String, LinearLayout> rows, String value) {
        selected.element = value;
        paintRows(rows, value, SCALE_SELECTED);
    }

    public static void updateTransitionSelection(ObjectRef<String> selected, SharedPreferences prefs, SetupActivity activity, Map<String, LinearLayout> rows, String value) {
        selected.element = value;
        // apply writes the file asynchronously; the in-memory value is visible at once.
        prefs.edit().putString("transition_style", value).apply();
        paintRows(rows, value, TRANSITION_SELECTED);
    }

    /**
     * Fills the selected row with its colour and the others with the idle one. Dark text keeps
     * the label readable on the light cyan fill.
     */
    static void paintRows(Map<String, LinearLayout> rows, String selectedValue, int selectedColor) {
        for (Map.Entry<String, LinearLayout> entry : rows.entrySet()) {
            // If selectedValue matches no key, e.g. an unknown stored value, every row is painted
            // idle.
            boolean selected = entry.getKey().equals(selectedValue);
            LinearLayout row = entry.getValue();
            // The cast relies on optionRow giving each row a GradientDrawable.
            GradientDrawable background = (GradientDrawable) row.getBackground();
            background.setColor(selected ? selectedColor : ROW_IDLE);
            // Stroke width in pixels: 3 when selected, 2 otherwise.
            background.setStroke(selected ? 3 : 2, selected ? selectedColor : STROKE_IDLE);
            // Child 0 is the label optionRow adds.
            TextView text = (TextView) row.getChildAt(0);
            text.setTextColor(selected && selectedColor == SCALE_SELECTED ? Color.BLACK : Color.WHITE);
        }
    }

    /**
     * Picks one of the four server buttons. A preset fills the URL field, read-only; "custom"
     * restores the last custom URL and makes the field editable.
     */
    public static void applySourceSelection(ObjectRef<String> selectedMode, EditText urlInput, ObjectRef<String> customUrl, TextView prod1, TextView prod2, TextView uat, TextView custom, SetupActivity activity, String mode, boolean fromUser) {
        // Saves what was typed before leaving custom mode; e.g. after typing a URL and pressing
        // P1, a later CUSTOM brings it back.
        if ("custom".equals(selectedMode.element)) {
            customUrl.element = urlInput.getText().toString();
        }
        selectedMode.element = mode;
        // Any mode that is not a SERVERS key counts as custom.
        boolean isCustom = !SERVERS.containsKey(mode);
        urlInput.setText(isCustom ? customUrl.element : SERVERS.get(mode));
        urlInput.setEnabled(isCustom);
        // A preset's field also leaves D-pad focus, so navigation skips it.
        urlInput.setFocusable(isCustom);
        urlInput.setFocusableInTouchMode(isCustom);
        TextView[] buttons = {prod1, prod2, uat, custom};
        String[] modes = {"prod1", "prod2", "uat", "custom"};
        for (int i = 0; i < buttons.length; i++) {
            GradientDrawable background = (GradientDrawable) buttons[i].getBackground();
            background.setColor(modes[i].equals(mode) ? ORIENTATION_SELECTED : ROW_IDLE);
        }
        // Only a user's choice of custom moves focus to the field for typing.
        if (fromUser && isCustom) {
            urlInput.requestFocus();
        }
    }

    public static void styleToggleButton(ToggleButton toggle, boolean on, boolean focused) {
        GradientDrawable background = (GradientDrawable) toggle.getBackground();
        background.setColor(on ? SCALE_SELECTED : ROW_IDLE);
        // The stroke shows focus, while the fill shows the on or off state.
        background.setStroke(focused ? 3 : 2, focused ? Color.WHITE : STROKE_IDLE);
        toggle.setTextColor(on ? Color.BLACK : Color.WHITE);
    }

    /**
     * The address a phone on the same network opens: the first IPv4 address that is not the
     * loopback one.
     */
    static String lanAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them; the first
            // match wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return "http://" + address.getHostAddress() + ":" + SetupWebHandler.PORT + "/";
                    }
                }
            }
        } catch (Exception e) {
            Log.w("PlayerApp-Setup", "No network address: " + e.getMessage());
        }
        // Returned when no address qualifies or the lookup throws.
        return "http://<device ip>:" + SetupWebHandler.PORT + "/";
    }

    /**
     * The size is in sp, so it follows the user's font scale; each label also gets 12 dp of top
     * padding.
     */
    TextView label(String text, float sizeSp, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setPadding(0, (int) (12 * getResources().getDisplayMetrics().density), 0, 0);
        return view;
    }

    EditText field(String hint) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setSingleLine(true);
        // The URI variation applies to both fields, the schedule ID as well as the server URL.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        view.setTextColor(Color.WHITE);
        view.setHintTextColor(Color.GRAY);
        return view;
    }

    LinearLayout row() {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.HORIZONTAL);
        return view;
    }

    /**
     * At density 2.0, pad is 24 px, with 12 px top and bottom padding and a 24 px corner radius.
     */
    TextView chip(String text) {
        TextView view = label(text, 16, Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setFocusable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ROW_IDLE);
        background.setCornerRadius(pad);
        view.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, pad / 2, pad / 2, 0);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * The tag is what collectOptions looks up; the row is focusable and clickable for D-pad use.
     */
    LinearLayout optionRow(String tag, String text) {
        LinearLayout view = row();
        view.setTag(tag);
        view.setFocusable(true);
        view.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ROW_IDLE);
        background.setStroke(2, STROKE_IDLE);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        view.setBackground(background);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = pad / 2;
        view.setLayoutParams(params);
        // The label is the row's only child, at index 0, which paintRows relies on.
        view.addView(label(text, 16, Color.WHITE));
        return view;
    }
}
