/*
 * Runs one deferred UI action for the ad and playback screens. The action is chosen by the integer
 * kind; target and payload hold the receiver and argument for that action, and each branch casts
 * them to the types it expects. Kind 23 is the largest branch. It shows a queue item either as an
 * image, with an entry transition, loaded through Glide into one of two alternating image views,
 * or in the player view, playing the item's URI. It then fills or hides a debug overlay built from
 * stored preferences. The other kinds finish the ad screen, reload the playlist, swap the active
 * image view, or set promo overlay text.
 */
package app.tasks;

import core.Collections2;
import core.NullChecks;
import androidx.media3.ui.PlayerView;

import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.ExoPlayer;

import app.setup.ImageTransitionListener;
import app.setup.QueueItem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import collections.CollectionUtils;
import app.common.KotlinHelpers;
import random.Randomizer;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;
import text.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.calvenix.tv.AdActivity;
import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.asset.ApiConfigResponse;
import uk.co.calvenix.tv.asset.AssetManager;
import uk.co.calvenix.tv.asset.Meta;

/**
 * Carries one captured action so it can be posted to a Handler or run later; it holds no state
 * beyond its three final fields.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; kinds 21 to 25 have dedicated branches, and every other value
     * falls to the default branch.
     */
    public final int kind;
    /**
     * The object the action acts on, usually the playback activity, but for kind 21 and kind 23 it
     * is the ad type string or the queue item.
     */
    public final Object target;
    /**
     * The action's argument; its runtime type must match what the branch for kind expects, or the
     * cast in run throws ClassCastException.
     */
    public final Object payload;

    /**
     * The parameter order (target, kind, payload) differs from the field order, so callers must
     * pass the kind second.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // Dispatches to the action selected by kind, using the captured target and payload
    @Override public final void run() {
        int kindValue = kind;
        // Every case returns on its own, so no branch falls through into the next.
        switch (kindValue) {
        case 21:
        {
            // For this kind the roles are swapped compared with most branches: target is the ad
            // type string and payload is the activity.
            String adType = (String) target;
            Activity activity = (AdActivity) payload;
            NullChecks.checkParameter("$adType", adType);
            NullChecks.checkParameter("this$0", activity);
            Log.i("AdActivity", "Ad duration elapsed — finishing AdActivity (" + adType + ")");
            // The result code 100 is what a caller that started this activity for a result will
            // receive.
            activity.setResult(100);
            activity.finish();
            // Called right after finish with zero animations, so the ad screen closes without an
            // exit transition.
            activity.overridePendingTransition(0, 0);
            return;
        }
        case 22:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            SharedPreferences prefs = (SharedPreferences) payload;
            NullChecks.checkParameter("this$0", activity);
            // The pending-update flag is cleared only after loadPlaylist returns, so if loading
            // throws, the flag stays true for a later attempt.
            activity.loadPlaylist();
            // apply writes the preference asynchronously; the in-memory value changes at once.
            prefs.edit().putBoolean("manifest_update_pending", false).apply();
            return;
        }
        case 23:
        {
            QueueItem item = (QueueItem) target;
            NativePlaybackActivity activity = (NativePlaybackActivity) payload;
            NullChecks.checkParameter("$item", item);
            NullChecks.checkParameter("this$0", activity);
            // Stays "none" unless debug mode is on and a manifest id is stored, in which case it
            // is replaced by that id's first eight characters.
            String activeId = "none";
            Uri uri = item.uri;
            String type = item.type;
            // A null type, or any type not starting with "image", takes the player branch below.
            if (type != null && StringUtils.startsWith(type, "image", true)) {
                // Alternate between the two image views so the new image can transition in over the old one
                ImageView activeView = activity.activeImageView;
                ImageView imageA = activity.imageViewA;
                if (imageA == null) {
                    NullChecks.throwUninitialized("imageViewA");
                    throw null;
                }
                // If the active view is A, the next view is B; in every other case, including when
                // no image is active yet, the next view is A. So the first image shown always uses
                // A.
                ImageView nextView;
                if (NullChecks.areEqual(activeView, imageA)) {
                    nextView = activity.imageViewB;
                    if (nextView == null) {
                        NullChecks.throwUninitialized("imageViewB");
                        throw null;
                    }
                } else {
                    nextView = activity.imageViewA;
                    if (nextView == null) {
                        NullChecks.throwUninitialized("imageViewA");
                        throw null;
                    }
                }
                // A mutable holder, so the listener created below sees the same chosen transition
                // name that this code used to set the starting pose.
                ObjectRef transitionRef = new ObjectRef();
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                // A missing preference and a stored null both fall back to "random". "none" can
                // only come from the stored preference, because the random pick draws from the
                // seven named styles.
                String style = preferences.getString("transition_style", "random");
                if (style == null) {
                    style = "random";
                }
                transitionRef.element = style;
                if (NullChecks.areEqual(style, "random")) {
                    transitionRef.element = CollectionUtils.randomElement(Collections2.listOf(new String[]{"fade", "slide_l", "slide_r", "slide_u", "slide_d", "zoom", "flip"}), Randomizer.DEFAULT);
                }
                // The two image views are reused, so any offset, scale, rotation or transparency
                // left by an earlier transition is cleared before a new starting pose is applied.
                nextView.setTranslationX(0.0F);
                nextView.setTranslationY(0.0F);
                nextView.setScaleX(1.0F);
                nextView.setScaleY(1.0F);
                nextView.setRotationY(0.0F);
                nextView.setAlpha(1.0F);
                View playerView = activity.playerView;
                if (playerView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // True when either the player view or the current image view is visible (0 is
                // View.VISIBLE), meaning there is something on screen to transition away from; on
                // the very first item both are hidden, so no starting pose is applied.
                boolean isVisible;
                if (playerView.getVisibility() != 0) {
                    View activeShown = activity.activeImageView;
                    if (activeShown == null || activeShown.getVisibility() != 0) {
                        isVisible = false;
                    } else {
                        isVisible = true;
                    }
                } else {
                    isVisible = true;
                }
                if (!NullChecks.areEqual(transitionRef.element, "none") && isVisible) {
                    String transition = (String) transitionRef.element;
                    float offset;
                    // Each case moves the view to its starting pose, for example slide_d on a root
                    // 1080 pixels tall starts at translationY -1080, above the screen. slide_l
                    // starts one root width to the right and slide_r one width to the left. Any
                    // other name leaves the neutral pose set above.
                    switch (transition) {
                    case "slide_d":
                    {
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        offset = -(float) root.getHeight();
                        nextView.setTranslationY(offset);
                        break;
                    }
                    case "slide_l":
                    {
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        nextView.setTranslationX(root.getWidth());
                        break;
                    }
                    case "slide_r":
                    {
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        nextView.setTranslationX(-(float) root.getWidth());
                        break;
                    }
                    case "slide_u":
                    {
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        offset = root.getHeight();
                        nextView.setTranslationY(offset);
                        break;
                    }
                    case "fade":
                        nextView.setAlpha(0.0F);
                        break;
                    case "flip":
                        nextView.setRotationY(90.0F);
                        nextView.setAlpha(0.0F);
                        break;
                    case "zoom":
                        nextView.setScaleX(0.8F);
                        nextView.setScaleY(0.8F);
                        nextView.setAlpha(0.0F);
                        break;
                    default:
                        break;
                    }
                }
                // The new view is raised first; then the branding, overlay and debug views are
                // raised after it, so they stay drawn above the image.
                nextView.setVisibility(0);
                nextView.bringToFront();
                View brandingLayout = activity.brandingLayout;
                if (brandingLayout == null) {
                    NullChecks.throwUninitialized("brandingFooter");
                    throw null;
                }
                brandingLayout.bringToFront();
                View overlayView = activity.overlayView;
                if (overlayView == null) {
                    NullChecks.throwUninitialized("neonBorder");
                    throw null;
                }
                overlayView.bringToFront();
                View debugText = activity.debugText;
                if (debugText != null) {
                    debugText.bringToFront();
                }
                // The image loads asynchronously into nextView. The listener is given the
                // visibility flag, the activity, the target view and the shared transition holder.
                com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(uri).listener(new ImageTransitionListener(isVisible, activity, nextView, transitionRef)).into(nextView);
                // Schedules the advance dwellSec seconds after the load is requested, not after
                // the image appears; for example, dwellSec 10 gives 10000 ms. The long literal
                // keeps the multiplication in long arithmetic.
                activity.promoHandler.postDelayed(activity.advanceRunnable, item.dwellSec * 1000L);
            } else {
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                // Picks a style the same way as the image branch, but here the result is a plain
                // local because no listener needs it.
                String style = preferences.getString("transition_style", "random");
                if (style == null) {
                    style = "random";
                }
                if (NullChecks.areEqual(style, "random")) {
                    style = (String) CollectionUtils.randomElement(Collections2.listOf(new String[]{"fade", "slide_l", "slide_r", "slide_u", "slide_d", "zoom", "flip"}), Randomizer.DEFAULT);
                }
                View xView = activity.playerView;
                if (xView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // The player view's offset, scale and rotation are reset before any starting pose;
                // its alpha is set only in the branches below.
                xView.setTranslationX(0.0F);
                View yView = activity.playerView;
                if (yView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                yView.setTranslationY(0.0F);
                View scaleXView = activity.playerView;
                if (scaleXView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                scaleXView.setScaleX(1.0F);
                View scaleYView = activity.playerView;
                if (scaleYView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                scaleYView.setScaleY(1.0F);
                View rotationView = activity.playerView;
                if (rotationView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                rotationView.setRotationY(0.0F);
                View alphaView;
                float alpha;
                View activeCheck;
                // An entry pose is applied only when the style is not "none" and an image is
                // currently visible, so a video following a video gets no entry offset. When the
                // condition fails, the view is simply made fully opaque.
                if (!NullChecks.areEqual(style, "none") && (activeCheck = activity.activeImageView) != null && activeCheck.getVisibility() == 0) {
                    View slideView;
                    float slideOffset;
                    View slideView2;
                    float slideOffset2;
                    // These starting poses mirror the image branch, for example slide_u on a root
                    // 720 pixels tall starts the player at translationY 720, below the screen.
                    switch (style) {
                    case "slide_d":
                    {
                        slideView = activity.playerView;
                        if (slideView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        slideOffset = -(float) root.getHeight();
                        slideView.setTranslationY(slideOffset);
                        break;
                    }
                    case "slide_l":
                    {
                        slideView2 = activity.playerView;
                        if (slideView2 == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        slideOffset2 = (float) root.getWidth();
                        slideView2.setTranslationX(slideOffset2);
                        break;
                    }
                    case "slide_r":
                    {
                        slideView2 = activity.playerView;
                        if (slideView2 == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        slideOffset2 = -(float) root.getWidth();
                        slideView2.setTranslationX(slideOffset2);
                        break;
                    }
                    case "slide_u":
                    {
                        slideView = activity.playerView;
                        if (slideView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        View root = activity.root;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        slideOffset = (float) root.getHeight();
                        slideView.setTranslationY(slideOffset);
                        break;
                    }
                    case "fade":
                    {
                        View fadeView = activity.playerView;
                        if (fadeView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        fadeView.setAlpha(0.0F);
                        break;
                    }
                    case "flip":
                    {
                        View flipView = activity.playerView;
                        if (flipView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        flipView.setRotationY(90.0F);
                        alphaView = activity.playerView;
                        if (alphaView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        alpha = 0.0F;
                        alphaView.setAlpha(alpha);
                        break;
                    }
                    case "zoom":
                    {
                        View zoomView = activity.playerView;
                        if (zoomView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        zoomView.setScaleX(0.8F);
                        View zoomYView = activity.playerView;
                        if (zoomYView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        zoomYView.setScaleY(0.8F);
                        alphaView = activity.playerView;
                        if (alphaView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        alpha = 0.0F;
                        alphaView.setAlpha(alpha);
                        break;
                    }
                    default:
                        break;
                    }
                } else {
                    alphaView = activity.playerView;
                    if (alphaView == null) {
                        NullChecks.throwUninitialized("playerView");
                        throw null;
                    }
                    alpha = 1.0F;
                    alphaView.setAlpha(alpha);
                }
                PlayerView playerViewShown = activity.playerView;
                if (playerViewShown == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // The player is shown and raised, then branding, overlay and debug text are raised
                // above it in the same order as for images.
                playerViewShown.setVisibility(0);
                View visiblePlayer = activity.playerView;
                if (visiblePlayer == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                visiblePlayer.bringToFront();
                View brandingView = activity.brandingLayout;
                if (brandingView == null) {
                    NullChecks.throwUninitialized("brandingFooter");
                    throw null;
                }
                brandingView.bringToFront();
                View overlayShown = activity.overlayView;
                if (overlayShown == null) {
                    NullChecks.throwUninitialized("neonBorder");
                    throw null;
                }
                overlayShown.bringToFront();
                View debugShown = activity.debugText;
                if (debugShown != null) {
                    debugShown.bringToFront();
                }
                ExoPlayer controller = activity.player;
                // With no player instance, the view is still shown and raised, but nothing is
                // loaded or played.
                if (controller != null) {
                    // Replace the player's whole playlist with this single item and start it
                    controller.setMediaItem(MediaItem.fromUri(uri));
                    controller.prepare();
                    controller.play();
                }
            }
            // The debug overlay is updated after either branch, so it always describes the item
            // just started.
            SharedPreferences preferences = activity.prefs;
            if (preferences == null) {
                NullChecks.throwUninitialized("prefs");
                throw null;
            }
            if (preferences.getBoolean("debug_mode", false)) {
                // Only this formatter is used for the Time field.
                DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Date now = new Date();
                // Adds up the dwell time of every playlist item. For example, 125 seconds gives
                // minutes 2 and seconds 5, shown as "2m 5s"; 45 seconds gives minutes 0, so only
                // the seconds with an "s" suffix are shown.
                Iterator iterator = activity.playlistItems.iterator();
                int totalSeconds = 0;
                while (iterator.hasNext()) {
                    totalSeconds += ((QueueItem) iterator.next()).dwellSec;
                }
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String durationText = minutes > 0 ? minutes + "m " + seconds + "s" : KotlinHelpers.withSuffix(seconds, "s");
                String slotStart = activity.slotStart;
                String slotRange;
                String slotEnd;
                // The slot range is shown only when both start and end are set; otherwise it is an
                // empty string.
                if (slotStart != null && (slotEnd = activity.slotEnd) != null) {
                    slotRange = " (" + slotStart + " - " + slotEnd + ")";
                } else {
                    slotRange = "";
                }
                AssetManager assets = activity.assetManager;
                if (assets == null) {
                    NullChecks.throwUninitialized("assetManager");
                    throw null;
                }
                ApiConfigResponse config = assets.getLastConfig();
                String tierText;
                Meta meta;
                String tier;
                // Any null along the config, meta, tier chain falls back to "FREE". Upper-casing
                // with Locale.ROOT keeps the result independent of the device language.
                if (config != null && (meta = config.getMeta()) != null && (tier = meta.getTier()) != null) {
                    tierText = tier.toUpperCase(Locale.ROOT);
                    NullChecks.checkExpression("toUpperCase(...)", tierText);
                } else {
                    tierText = "FREE";
                }
                SharedPreferences prefsPulse = activity.prefs;
                if (prefsPulse == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                long pulseTimestamp = prefsPulse.getLong("last_pulse_timestamp", 0L);
                SharedPreferences prefsPulseOk = activity.prefs;
                if (prefsPulseOk == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                boolean pulseSuccess = prefsPulseOk.getBoolean("last_pulse_success", false);
                SharedPreferences prefsPulseErr = activity.prefs;
                if (prefsPulseErr == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String pulseError = prefsPulseErr.getString("last_pulse_error", "none");
                // A stored timestamp of 0 means no pulse was recorded. Otherwise the age is whole
                // seconds since then, for example a pulse 90500 ms ago shows "90s ago".
                String pulseAge = pulseTimestamp > 0L ? (System.currentTimeMillis() - pulseTimestamp) / 1000 + "s ago" : "never";
                SharedPreferences prefsManifest = activity.prefs;
                if (prefsManifest == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String manifestId = prefsManifest.getString("last_manifest_id", "none");
                // Kotlin's take returns at most the first eight characters; a shorter id is kept
                // whole.
                if (manifestId != null) {
                    activeId = StringsKt.take(manifestId, 8);
                }
                SharedPreferences prefsSync = activity.prefs;
                if (prefsSync == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String syncStatus = prefsSync.getString("sync_status", "Idle");
                SharedPreferences prefsConfig = activity.prefs;
                if (prefsConfig == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                long lastSyncTime = prefsConfig.getLong("last_config_sync", 0L);
                // A zero timestamp shows "never"; otherwise a new formatter renders the stored
                // millisecond time in the default locale.
                String lastSyncText = lastSyncTime > 0L ? new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.getDefault()).format(new Date(lastSyncTime)) : "never";
                SharedPreferences prefsCloud = activity.prefs;
                if (prefsCloud == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                long cloudTime = prefsCloud.getLong("last_server_config_time", 0L);
                // As with the last sync time, zero means no value was stored, here shown as
                // "unknown".
                String cloudText = cloudTime > 0L ? new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.getDefault()).format(new Date(cloudTime)) : "unknown";
                NullChecks.checkNotNull(syncStatus);
                // Set to 1 when the status starts with "Downloading" or "Queued"; it only controls
                // the warning prefix on the status line.
                int syncBusy = !StringUtils.startsWith(syncStatus, "Downloading", false) && !StringUtils.startsWith(syncStatus, "Queued", false) ? 0 : 1;
                SharedPreferences prefsCrashTime = activity.prefs;
                if (prefsCrashTime == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                long crashTime = prefsCrashTime.getLong("last_crash_timestamp", 0L);
                SharedPreferences prefsCrash = activity.prefs;
                if (prefsCrash == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String lastCrash = "None";
                String crashMessage = prefsCrash.getString("last_crash_message", "None");
                // A crash timestamp of 0 keeps "None". A crash under an hour old shows its age in
                // whole minutes, for example 1500 seconds gives "25m ago"; older crashes show the
                // message prefixed with "Old: ".
                if (crashTime > 0L) {
                    long crashAgeSec = (System.currentTimeMillis() - crashTime) / 1000;
                    lastCrash = crashAgeSec < 3600L ? crashMessage + " (" + crashAgeSec / 60 + "m ago)" : KotlinHelpers.concat("Old: ", crashMessage);
                }
                SharedPreferences prefsBase = activity.prefs;
                if (prefsBase == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String baseUrl = "https://signage.example";
                // A stored null keeps the default value set on the line above.
                String baseUrlPref = prefsBase.getString("base_url", "https://signage.example");
                if (baseUrlPref != null) {
                    baseUrl = baseUrlPref;
                }
                // A file scheme means the item is played from local storage; any other scheme,
                // including a null one, is labelled as streaming.
                String source = NullChecks.areEqual(uri.getScheme(), "file") ? "Internal HDD (Cached)" : "Streaming (Live URL)";
                View debugView = activity.debugText;
                if (debugView != null) {
                    debugView.setVisibility(0);
                }
                TextView debugTextView = activity.debugText;
                if (debugTextView != null) {
                    String scheduleLabel = activity.scheduleName;
                    String pulseText = pulseSuccess ? "SUCCESS" : KotlinHelpers.concat("FAILED: ", pulseError);
                    String statusText = syncBusy != 0 ? "⚠️ ".concat(syncStatus) : syncStatus;
                    String timeText = timeFormat.format(now);
                    // currentIndex is zero-based, so the first item shows as 1 of the playlist
                    // size.
                    int itemNumber = activity.currentIndex + 1;
                    int itemCount = activity.playlistItems.size();
                    String playlistLabel = activity.playlistName;
                    String mediaName = item.name;
                    // The text is built as an indented multi-line literal and passed through
                    // trimIndent before being set on the view.
                    debugTextView.setText(NullChecks.trimIndent("\n                    [DEBUG] v2.1.0 | " + scheduleLabel + " (" + tierText + ")\n                    Env: " + baseUrl + "\n                    \n                    SYNC DIAGNOSTICS:\n                    Pulse: " + pulseAge + " (" + pulseText + ")\n                    Status: " + statusText + "\n                    Last Sync: " + lastSyncText + "\n                    Cloud Modified: " + cloudText + "\n                    Active ID: " + activeId + "\n                    \n                    HEALTH:\n                    Last Crash: " + lastCrash + "\n                    \n                    PLAYBACK STATS:\n                    Time: " + timeText + " | Item: " + itemNumber + "/" + itemCount + " (" + durationText + ")\n                    Playlist: " + playlistLabel + slotRange + "\n                    Media: " + (mediaName == null ? "unknown" : mediaName) + "\n                    Source: " + source + "\n                "));
                }
                TextView colorView = activity.debugText;
                if (colorView != null) {
                    // The overlay text colour is one of two fixed ARGB values, chosen by whether
                    // the last pulse succeeded.
                    colorView.setTextColor(pulseSuccess ? -16711936 : -65536);
                }
            } else {
                // With debug mode off the overlay is set to 8 (View.GONE), so it takes no layout
                // space.
                View hiddenView = activity.debugText;
                if (hiddenView != null) {
                    hiddenView.setVisibility(8);
                }
            }
            return;
        }
        case 24:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            ImageView nextImageView = (ImageView) payload;
            NullChecks.checkParameter("this$0", activity);
            NullChecks.checkParameter("$nextImageView", nextImageView);
            // Stops any playing video, hides the player and the previously active image, then
            // makes the given view the active one. This is what the alternation in kind 23 reads
            // to choose its next view.
            ExoPlayer controller = activity.player;
            if (controller != null) {
                controller.stop();
            }
            PlayerView playerView = activity.playerView;
            if (playerView == null) {
                NullChecks.throwUninitialized("playerView");
                throw null;
            }
            playerView.setVisibility(8);
            ImageView activeView = activity.activeImageView;
            // The active image is null before any image has been shown, so the hide step is
            // skipped in that case.
            if (activeView != null) {
                activeView.setVisibility(8);
            }
            // This must run after the old view is hidden, because from here on the field no longer
            // refers to it.
            activity.activeImageView = nextImageView;
            return;
        }
        case 25:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            // The payload may be null; it is not checked, and string concatenation would show it
            // as the text null inside the quotes.
            String text = (String) payload;
            NullChecks.checkParameter("this$0", activity);
            View promoLayout = activity.promoLayout;
            if (promoLayout == null) {
                NullChecks.throwUninitialized("promoOverlay2");
                throw null;
            }
            // The view is found by its tag inside the promo overlay; if no view carries the tag,
            // nothing is set.
            TextView jokeView = (TextView) promoLayout.findViewWithTag("promo_joke");
            if (jokeView != null) {
                jokeView.setText("\"" + text + "\"");
            }
            return;
        }
        default:
        {
            // Any kind other than 21 to 25 ends up here, so payload must then be a SpannableString
            // or the cast throws.
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            SpannableString span = (SpannableString) payload;
            NullChecks.checkParameter("this$0", activity);
            NullChecks.checkParameter("$span", span);
            View promoLayout = activity.promoLayout;
            if (promoLayout == null) {
                NullChecks.throwUninitialized("promoOverlay2");
                throw null;
            }
            // As with the promo text branch, a missing tagged view is skipped rather than treated
            // as an error.
            TextView eventView = (TextView) promoLayout.findViewWithTag("promo_event");
            if (eventView != null) {
                eventView.setText(span);
            }
            return;
        }
        }
    }
}
