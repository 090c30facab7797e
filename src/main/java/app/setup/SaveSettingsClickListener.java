/*
 * Handles two kinds of click on the setup screen, with the untyped first, second and third fields
 * cast by kind. Kind 0 is the save button: it trims the schedule id and server URL, normalizes the
 * URL, reads the chosen orientation, scale and sync interval from how their option views are
 * drawn, writes all five to SharedPreferences and starts NativePlaybackActivity; with an empty
 * schedule id it does nothing. Any other kind forwards a transition value, its ObjectRef holder,
 * the preferences, the activity and a button map to SetupActivity.updateTransitionSelection.
 */
package app.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.NullChecks;
import core.Collections2;

import kotlin.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref.ObjectRef;

import text.StringUtils;

import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.SetupActivity;

public final class SaveSettingsClickListener implements View.OnClickListener {
    /**
     * Kind 0: the schedule EditText; other kinds: the transition value String.
     */
    public final Object first;

    /**
     * Kind 0: the URL EditText; other kinds: the ObjectRef holding the selected transition.
     */
    public final Object second;

    public final SharedPreferences preferences;

    public final SetupActivity activity;

    /**
     * Kind 0: the root LinearLayout searched for option rows; other kinds: the map of transition
     * buttons.
     */
    public final Object third;

    // 0: save button, otherwise a transition option.
    public final int kind;

    public SaveSettingsClickListener(Object first, Object second, SharedPreferences sharedPreferences, SetupActivity setupActivity, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.preferences = sharedPreferences;
        this.activity = setupActivity;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        SharedPreferences sharedPreferences = this.preferences;
        SetupActivity activity = this.activity;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                EditText scheduleInput = (EditText) first;
                EditText urlInput = (EditText) second;
                LinearLayout rootLayout = (LinearLayout) third;
                int defaultIndex = SetupActivity.DEFAULT_INDEX;
                NullChecks.checkNotNull("this$0", activity);
                NullChecks.checkNotNull("$rootLayout", rootLayout);
                Editable scheduleText;
                String scheduleRaw;
                String scheduleTrimmed;
                // A null input, text or string collapses to an empty id, which later skips the
                // save; otherwise the text is trimmed by StringUtils.trim.
                String scheduleId = (scheduleInput == null || (scheduleText = scheduleInput.getText()) == null || (scheduleRaw = scheduleText.toString()) == null || (scheduleTrimmed = StringUtils.trim(scheduleRaw).toString()) == null) ? "" : scheduleTrimmed;
                Editable urlText;
                String urlRaw;
                String urlTrimmed;
                String urlValue = (urlInput == null || (urlText = urlInput.getText()) == null || (urlRaw = urlText.toString()) == null || (urlTrimmed = StringUtils.trim(urlRaw).toString()) == null) ? "" : urlTrimmed;

                // An empty URL falls back to the default host; otherwise a trailing "/" is
                // removed, e.g. "box.local/" becomes "box.local".
                String baseUrl = urlValue.length() == 0 ? "https://player.example" : StringUtils.removeSuffix("/", urlValue);
                if (!StringUtils.startsWith(baseUrl, "http://", false) && !StringUtils.startsWith(baseUrl, "https://", false)) {
                    baseUrl = "http://" + baseUrl;
                }

                // With an empty schedule id nothing is saved and no navigation happens, so the
                // click has no effect.
                if (scheduleId.length() > 0) {
                    String savedScheduleId = sharedPreferences.getString("schedule_id", "");
                    String savedBaseUrl = sharedPreferences.getString("base_url", "https://player.example");
                    // A changed schedule or server invalidates the cached manifest.
                    if (!NullChecks.areEqual(scheduleId, savedScheduleId) || !NullChecks.areEqual(baseUrl, savedBaseUrl)) {
                        // Only this cached file is removed, and the result of delete is ignored.
                        File manifestFile = new File(activity.getFilesDir(), "last_manifest.json");
                        if (manifestFile.exists()) {
                            manifestFile.delete();
                        }
                    }

                    ArrayList orientationOptions = new ArrayList<>();
                    // The list is filled with (row, value) pairs; the selected row is recognized
                    // by its GradientDrawable fill colour.
                    SetupActivity.collectOrientationOptions(rootLayout, orientationOptions);

                    Pair selectedOrientation = null;
                    for (Object orientationItem : orientationOptions) {
                        Pair option = (Pair) orientationItem;
                        LinearLayout row = (LinearLayout) option.getFirst();
                        Drawable background = row.getBackground();
                        GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
                        if (gradientDrawable != null) {
                            ColorStateList colorStateList = gradientDrawable.getColor();
                            // The first row whose default fill colour equals -4451330 is taken as
                            // selected; with no match the orientation falls back to "landscape".
                            if (colorStateList != null && colorStateList.getDefaultColor() == -4451330) {
                                selectedOrientation = option;
                                break;
                            }
                        }
                    }
                    String orientation = selectedOrientation != null ? (String) selectedOrientation.getSecond() : "landscape";

                    ArrayList scaleOptions = new ArrayList<>();
                    SetupActivity.collectScaleOptions(rootLayout, scaleOptions);

                    Pair selectedScale = null;
                    for (Object scaleItem : scaleOptions) {
                        Pair scaleOption = (Pair) scaleItem;
                        LinearLayout scaleRow = (LinearLayout) scaleOption.getFirst();
                        Drawable scaleBackground = scaleRow.getBackground();
                        GradientDrawable scaleDrawable = scaleBackground instanceof GradientDrawable ? (GradientDrawable) scaleBackground : null;
                        if (scaleDrawable != null) {
                            ColorStateList scaleColors = scaleDrawable.getColor();
                            // Scale rows use a different marker colour, -16715009; with no match
                            // the scale falls back to "fill".
                            if (scaleColors != null && scaleColors.getDefaultColor() == -16715009) {
                                selectedScale = scaleOption;
                                break;
                            }
                        }
                    }
                    String scaleMode = selectedScale != null ? (String) selectedScale.getSecond() : "fill";

                    LinearLayout syncRow = (LinearLayout) rootLayout.findViewWithTag("sync_frequency_row");
                    // Only these six intervals are probed, through the tags sync_chip_30 to
                    // sync_chip_1800.
                    List intervals = Collections2.asList(new Integer[]{30, 60, 120, 300, 900, 1800});
                    Iterator it = intervals.iterator();

                    // The selected chip is the one drawn with white bold text.
                    Object selectedInterval = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object candidate = it.next();
                        int intValue = ((Number) candidate).intValue();
                        // A missing sync row, missing chip or non-gradient background skips that
                        // interval.
                        TextView chip = syncRow != null ? (TextView) syncRow.findViewWithTag("sync_chip_" + intValue) : null;

                        Drawable chipBackground = chip != null ? chip.getBackground() : null;
                        GradientDrawable chipDrawable = chipBackground instanceof GradientDrawable ? (GradientDrawable) chipBackground : null;
                        if (chipDrawable != null && chip.getCurrentTextColor() == -1) {
                            Typeface typeface = chip.getTypeface();
                            if (typeface != null && typeface.getStyle() == 1) {
                                selectedInterval = candidate;
                                break;
                            }
                        }
                    }
                    Integer num = (Integer) selectedInterval;
                    // With no chip selected the saved interval is kept, or 1800 when none was
                    // saved.
                    int heartbeatInterval = num != null ? num.intValue() : sharedPreferences.getInt("heartbeat_interval_seconds", 1800);

                    // All five values go through one editor, and apply writes them without
                    // blocking the click.
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("schedule_id", scheduleId);
                    edit.putString("orientation", orientation);
                    edit.putString("scale_mode", scaleMode);
                    edit.putString("base_url", baseUrl);
                    edit.putInt("heartbeat_interval_seconds", heartbeatInterval);
                    edit.apply();

                    Intent intent = new Intent(activity, NativePlaybackActivity.class);
                    intent.addFlags(268468224);
                    activity.startActivity(intent);
                    // Setup finishes right after starting playback so it does not remain open.
                    activity.finish();
                    break;
                }
                return;
            default:
                String transValue = (String) first;
                ObjectRef selectedTrans = (ObjectRef) second;
                Map transButtons = (Map) third;
                int transIndex = SetupActivity.DEFAULT_INDEX;
                NullChecks.checkNotNull("$value", transValue);
                NullChecks.checkNotNull("$selectedTrans", selectedTrans);
                NullChecks.checkNotNull("this$0", activity);
                NullChecks.checkNotNull("$transButtons", transButtons);
                // Selection state and saving are left to updateTransitionSelection, which receives
                // the preferences as well.
                SetupActivity.updateTransitionSelection(selectedTrans, sharedPreferences, activity, transButtons, transValue);
                return;
        }
    }
}
