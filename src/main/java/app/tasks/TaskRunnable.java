package app.tasks;

import core.Collections2;
import core.NullChecks;
import core.PlayerView;

import media.ClippingBuilder;
import media.ClippingProperties;
import media.CustomKeyboard;
import media.ItemBuilder;
import media.LiveConfiguration;
import media.LocalConfiguration;
import media.MediaItem;
import media.MediaMetadata;
import media.MediaSourceInfo;
import media.PlaybackParameters;
import media.PlaybackProperties;
import media.Timeline;
import media.TimelineException;
import media.Window;

import util.Clock;
import util.Logger;
import util.Util;

import tracking.CommandGuard;
import tracking.Constants;
import tracking.ObserverRegistry;
import tracking.ObserverWrapper;
import tracking.TableObserver;
import tracking.TableTracker;

import player.ListenerEvent;
import player.MediaSourceHolder;
import player.PeriodHolder;
import player.PlayerController;
import player.PlayerHolder;
import player.PlayerImpl;
import player.PlayerMessage;
import player.PlaybackState;
import player.PlayerException;
import player.PositionUpdate;
import player.ShuffleUpdate;
import player.ShuffledTimeline;

import analytics.AnalyticsCollector;
import analytics.ErrorDispatch;
import analytics.EventDispatch;
import analytics.EventTime;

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

import source.MediaSource;
import source.PeriodId;
import source.PlaybackTracker;
import source.ShuffleOrder;
import source.TimelineWrapper;

import callbacks.Callback;
import collections.CollectionUtils;
import concurrent.ListenableFuture;
import constraints.StateBroadcaster;
import decoder.ImageDecoderHost;
import drm.SessionManager;
import drm.SourceSubscriber;
import events.EventForwarder;
import extractor.FixedPosition;
import extractor.SeekInfo;
import fonts.FontCallback;
import foreground.ForegroundTask;
import format.DateUtils;
import futures.Cancellation;
import futures.SettableResult;
import immutable.ImmutableList;
import immutable.ImmutableLists;
import listeners.StateListener;
import logging.WorkerLog;
import maps.MapIterator;
import profile.AsyncHandlers;
import profile.ContextTask;
import random.Randomizer;
import refs.ObjectRef;
import rendering.TextureHolder;
import results.RetryResult;
import scheduling.TokenLauncher;
import strings.IdUtils;
import strings.StringUtils;
import work.Preconditions;
import work.TokenProcessor;
import work.WorkRunner;
import work.WorkToken;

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
 * Runs one deferred action, picked by kind, on target with payload. Each kind fixes the runtime
 * types of target and payload. A mismatched pair fails with ClassCastException only when run()
 * executes, not at construction.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Nothing is checked here. Null or mistyped arguments show up only when the task runs.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Folds one position update into the controller. The update is applied only when it brings the
     * count of unacknowledged operations to zero. Discontinuity and change reasons from earlier
     * updates are carried in controller fields until then.
     */
    private final void applyPlaybackUpdate() {
        PlayerController controller = (PlayerController) target;
        PositionUpdate update = (PositionUpdate) payload;
        // Compound assignment, so the decrement is stored on the controller and its result is
        // tested below. For example, 3 pending with 2 acks leaves 1, and nothing is applied yet.
        int remaining = controller.pendingOperations -= update.operationAcks;
        boolean positionChanged = update.hasDiscontinuity;
        boolean discontinuity = true;
        // The reason is only recorded here. It is reported when a later update brings the count to
        // zero.
        if (positionChanged) {
            controller.pendingDiscontinuityReason = update.discontinuityReason;
            controller.pendingDiscontinuity = true;
        }
        if (update.hasChangeReason) {
            controller.pendingChangeReason = update.changeReason;
        }
        // Only apply once every pending operation has been acknowledged
        if (remaining == 0) {
            Timeline newTimeline = update.playbackInfo.timeline;
            // When the timeline goes from non-empty to empty, the masked window index and position
            // are reset to -1 and 0, so no stale window is used.
            if (!controller.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                controller.maskingIndex = -1;
                controller.maskingPositionMs = 0L;
            }
            if (!newTimeline.isEmpty()) {
                List list = Arrays.asList(((ShuffledTimeline) newTimeline).timelines);
                // Each child timeline must match one period holder by index. Assigning them below
                // relies on equal sizes.
                Preconditions.check(list.size() == controller.periodHolders.size());
                for (int index = 0; index < list.size(); index++) {
                    ((PeriodHolder) controller.periodHolders.get(index)).timeline = (Timeline) list.get(index);
                }
            }
            long startPositionUs;
            if (controller.pendingDiscontinuity) {
                // No discontinuity is reported when the update names the same period and asks for
                // the position already held.
                if (update.playbackInfo.periodId.equals(controller.playbackInfo.periodId) && update.playbackInfo.requestedPositionUs == controller.playbackInfo.positionUs) {
                    discontinuity = false;
                }
                if (discontinuity) {
                    // For a content period in a non-empty timeline, the requested position gets
                    // the period's offsetUs added. Ad periods and empty timelines keep the
                    // requested position as is.
                    if (!newTimeline.isEmpty() && !update.playbackInfo.periodId.isAd()) {
                        PlaybackState state = update.playbackInfo;
                        PeriodId periodId = state.periodId;
                        long position = state.requestedPositionUs;
                        Object periodUid = periodId.uid;
                        Window window = controller.window;
                        newTimeline.getPeriod(periodUid, window);
                        startPositionUs = position + window.offsetUs;
                    } else {
                        startPositionUs = update.playbackInfo.requestedPositionUs;
                    }
                } else {
                    // Long.MIN_VALUE + 1, used throughout this class as the "no position" marker.
                    startPositionUs = -9223372036854775807L;
                }
            } else {
                startPositionUs = -9223372036854775807L;
                discontinuity = false;
            }
            // Cleared before notifying, so the next batch starts without a pending discontinuity.
            controller.pendingDiscontinuity = false;
            controller.updatePlaybackInfo(update.playbackInfo, 1, controller.pendingChangeReason, discontinuity, controller.pendingDiscontinuityReason, startPositionUs, -1, false);
        }
    }

    private final void notifyObservers() {
        TableTracker tracker = (TableTracker) target;
        String[] tables = (String[]) payload;
        int flags = Constants.FLAGS;
        NullChecks.checkParameter("this$0", tracker);
        NullChecks.checkParameter("$tables", tables);
        ObserverRegistry registry = tracker.registry;
        // The tables array is copied, so later writes to the caller's array do not reach the
        // registry.
        String[] copy = Arrays.copyOf(tables, tables.length);
        registry.getClass();
        NullChecks.checkParameter("tables", copy);
        // The observer map is walked while holding its lock.
        synchronized (registry.observers) {
            Iterator iterator = registry.observers.iterator();
            while (true) {
                MapIterator mapIterator = (MapIterator) iterator;
                if (!mapIterator.hasNext()) {
                    return;
                }
                Map.Entry entry = (Map.Entry) mapIterator.next();
                NullChecks.checkExpression("(observer, wrapper)", entry);
                TableObserver observer = (TableObserver) entry.getKey();
                ObserverWrapper wrapper = (ObserverWrapper) entry.getValue();
                observer.getClass();
            }
        }
    }

    // Dispatches to the action selected by kind, using the captured target and payload
    @Override public final void run() {
        int kindValue = kind;
        int liveState = 7;
        // Kinds with no case, including 7 and anything above 25, fall through to default. That
        // path expects a NativePlaybackActivity and a SpannableString.
        switch (kindValue) {
        case 0:
            ((FontCallback) target).onFontRetrieved((Typeface) payload);
            return;
        case 1:
            {
                Clock clock = (Clock) target;
                ((Callback) payload).accept(clock.now());
                return;
            }
        case 2:
            applyPlaybackUpdate();
            return;
        case 3:
        {
            PlayerImpl playerImpl = (PlayerImpl) target;
            PlayerMessage message = (PlayerMessage) payload;
            playerImpl.getClass();
            try {
                PlayerImpl.deliver(message);
                return;
            } catch (PlayerException iOException) {
                // The checked failure is logged and rethrown unchecked, so it surfaces on the
                // thread that runs this task.
                Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", iOException);
                throw new RuntimeException(iOException);
            }
        }
        case 4:
        {
            ImageDecoderHost decoderHost = (ImageDecoderHost) target;
            String message = (String) payload;
            PlayerHolder playerHolder = (PlayerHolder) decoderHost.owner;
            int version = Util.SDK_INT;
            AnalyticsCollector analytics = (AnalyticsCollector) playerHolder.player.analyticsCollector;
            EventTime eventTime = analytics.currentEventTime();
            analytics.dispatch(eventTime, 1012, new EventDispatch(eventTime, message, 0));
            return;
        }
        case 5:
        {
            SourceSubscriber subscriber = (SourceSubscriber) target;
            MediaSourceInfo mediaInfo = (MediaSourceInfo) payload;
            SessionManager holder = subscriber.manager;
            // A session is acquired only while the manager is prepared and this subscriber has not
            // been released. Otherwise the task does nothing.
            if (holder.prepareCount != 0 && !subscriber.released) {
                Looper looper = holder.looper;
                looper.getClass();
                subscriber.session = holder.acquire(looper, subscriber.dispatcher, mediaInfo, false);
                // References are registered only for subscribers that actually acquired a session.
                holder.references.add(subscriber);
            }
            return;
        }
        case 6:
        {
            PlaybackTracker tracker = (PlaybackTracker) target;
            SeekInfo timelineHolder = (SeekInfo) payload;
            // With headers present the given seek info is ignored, and the position is fixed at
            // the marker value.
            tracker.seekInfo = tracker.headers == null ? timelineHolder : new FixedPosition(-9223372036854775807L);
            // When the new info has no duration but one is already known, the info is wrapped so
            // the known duration is kept.
            if (timelineHolder.getDurationUs() == -9223372036854775807L && tracker.durationUs != -9223372036854775807L) {
                tracker.seekInfo = new TimelineWrapper(tracker, tracker.seekInfo);
            }
            tracker.durationUs = tracker.seekInfo.getDurationUs();
            boolean isLive;
            // Reported as live only when the length is not known and the new info also has no
            // duration.
            if (!tracker.lengthKnown && timelineHolder.getDurationUs() == -9223372036854775807L) {
                isLive = true;
            } else {
                isLive = false;
            }
            tracker.live = isLive;
            // liveState is 7 and is used only here, as the data type for the live case.
            tracker.dataType = !isLive ? 1 : liveState;
            long position = tracker.durationUs;
            boolean seekable = timelineHolder.isSeekable();
            boolean live = tracker.live;
            tracker.listener.onSourceInfoRefreshed(position, seekable, live);
            // Finishing the prepare happens only on the first refresh before prepared is set.
            if (!tracker.prepared) {
                tracker.maybeFinishPrepare();
            }
            return;
        }
        case 8:
        {
            ((com.bumptech.glide.c_2) target).getClass();
            throw null;
        }
        case 9:
        {
            EventForwarder forwarder = (EventForwarder) target;
            PlaybackParameters playbackParameters = (PlaybackParameters) payload;
            forwarder.getClass();
            int version = Util.SDK_INT;
            PlayerController controller = ((PlayerHolder) forwarder.listener).player;
            // The parameters are stored on the controller before the event is sent.
            controller.playbackParameters = playbackParameters;
            ListenerEvent event = new ListenerEvent(7, playbackParameters);
            controller.listeners.send(25, event);
            return;
        }
        case 10:
        {
            EventForwarder forwarder = (EventForwarder) target;
            Exception error = (Exception) payload;
            forwarder.getClass();
            int version = Util.SDK_INT;
            AnalyticsCollector analytics = (AnalyticsCollector) ((PlayerHolder) forwarder.listener).player.analyticsCollector;
            EventTime eventTime = analytics.currentEventTime();
            analytics.dispatch(eventTime, 1030, new ErrorDispatch(eventTime, error, 0));
            return;
        }
        case 11:
        {
            EventForwarder forwarder = (EventForwarder) target;
            String text = (String) payload;
            forwarder.getClass();
            int version = Util.SDK_INT;
            AnalyticsCollector analytics = (AnalyticsCollector) ((PlayerHolder) forwarder.listener).player.analyticsCollector;
            EventTime eventTime = analytics.currentEventTime();
            analytics.dispatch(eventTime, 1019, new EventDispatch(eventTime, text, 1));
            return;
        }
        case 12:
        {
            TextureHolder textureHolder = (TextureHolder) target;
            SurfaceTexture texture = (SurfaceTexture) payload;
            SurfaceTexture previousTexture = textureHolder.surfaceTexture;
            Surface previousSurface = textureHolder.surface;
            // The new surface is installed on every player before the previous texture and surface
            // are released, so no player is left holding a released surface.
            Surface surface = new Surface(texture);
            textureHolder.surfaceTexture = texture;
            textureHolder.surface = surface;
            // CopyOnWriteArrayList iterates a snapshot, so listeners added or removed meanwhile do
            // not break the loop.
            for (PlayerHolder holder : (CopyOnWriteArrayList<PlayerHolder>) textureHolder.listeners) {
                holder.player.setSurface(surface);
            }
            if (previousTexture != null) {
                previousTexture.release();
            }
            if (previousSurface != null) {
                previousSurface.release();
            }
            return;
        }
        case 13:
        {
            ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
            Context context = (Context) payload;
            initializer.getClass();
            Handler handler;
            if (Build.VERSION.SDK_INT >= 28) {
                handler = AsyncHandlers.create(Looper.getMainLooper());
            } else {
                handler = new Handler(Looper.getMainLooper());
            }
            // Math.max(1000, 1) is 1000, so the delay is a random 5000 to 5999 ms after the
            // main-looper post.
            int nextInt = new Random().nextInt(Math.max(1000, 1));
            handler.postDelayed(new ContextTask(context, 0), nextInt + 5000);
            return;
        }
        case 14:
            notifyObservers();
            return;
        case 15:
        {
            Runnable command = (Runnable) target;
            CommandGuard guard = (CommandGuard) payload;
            NullChecks.checkParameter("$command", command);
            NullChecks.checkParameter("this$0", guard);
            try {
                command.run();
                return;
            } finally {
                guard.next();
            }
        }
        case 16:
        {
            WorkRunner session = (WorkRunner) target;
            ListenableFuture future = (ListenableFuture) payload;
            // Cancellation of the outer future is passed on to the inner future. Otherwise nothing
            // happens.
            if (session.future.value instanceof Cancellation) {
                future.cancel(true);
            }
            return;
        }
        case 17:
        {
            TokenLauncher session = (TokenLauncher) target;
            WorkToken token = (WorkToken) payload;
            NullChecks.checkParameter("this$0", session);
            NullChecks.checkParameter("$token", token);
            ((TokenProcessor) session.processor).stop(token, 3);
            return;
        }
        case 18:
        {
            Iterable listeners = (List) target;
            StateBroadcaster broadcaster = (StateBroadcaster) payload;
            NullChecks.checkParameter("$listenersList", listeners);
            NullChecks.checkParameter("this$0", broadcaster);
            for (StateListener listener : (Iterable<StateListener>) listeners) {
                listener.onChanged(broadcaster.currentState);
            }
            return;
        }
        case 19:
        {
            ForegroundTask task = (ForegroundTask) target;
            SettableResult result = (SettableResult) payload;
            // The foreground info is requested only if the task's future was not cancelled. If it
            // was, the result is cancelled too.
            if (!(task.future.value instanceof Cancellation)) {
                result.setFuture(task.worker.getForegroundInfoAsync());
            } else {
                result.cancel(true);
            }
            return;
        }
        case 20:
        {
            ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
            ListenableFuture innerFuture = (ListenableFuture) payload;
            NullChecks.checkParameter("this$0", worker);
            NullChecks.checkParameter("$innerFuture", innerFuture);
            // The test of l and the completion of m happen under one lock on k.
            synchronized (worker.k) {
                if (worker.l) {
                    SettableResult future = worker.m;
                    NullChecks.checkExpression("future", future);
                    String message = WorkerLog.TAG;
                    future.set(new RetryResult());
                } else {
                    worker.m.setFuture(innerFuture);
                }
            }
            return;
        }
        case 21:
        {
            String adType = (String) target;
            Activity activity = (AdActivity) payload;
            int defaultInt = AdActivity.DEFAULT_INT;
            NullChecks.checkParameter("$adType", adType);
            NullChecks.checkParameter("this$0", activity);
            Log.i("AdActivity", "Ad duration elapsed — finishing AdActivity (" + adType + ")");
            // Result code 100 is handed back to the caller before finishing.
            activity.setResult(100);
            activity.finish();
            // Passing 0 for both animations ends the activity with no transition.
            activity.overridePendingTransition(0, 0);
            return;
        }
        case 22:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            SharedPreferences prefs = (SharedPreferences) payload;
            int defaultValue = NativePlaybackActivity.DEFAULT_VALUE;
            NullChecks.checkParameter("this$0", activity);
            // The pending flag is cleared only after loadPlaylist returns. If loading throws, the
            // flag stays set. apply() writes asynchronously.
            activity.loadPlaylist();
            prefs.edit().putBoolean("manifest_update_pending", false).apply();
            return;
        }
        case 23:
        {
            QueueItem item = (QueueItem) target;
            NativePlaybackActivity activity = (NativePlaybackActivity) payload;
            int defaultValue = NativePlaybackActivity.DEFAULT_VALUE;
            NullChecks.checkParameter("$item", item);
            NullChecks.checkParameter("this$0", activity);
            // Stays "none" unless debug mode reads a stored manifest id below.
            String activeId = "none";
            Uri uri = item.uri;
            String type = item.type;
            // Image types match by prefix with the flag set to true. Every other type, including a
            // null type, takes the player path.
            if (type != null && StringUtils.startsWith(type, "image", true)) {
                // Alternate between the two image views so the new image can transition in over the old one
                ImageView activeView = activity.activeImageView;
                ImageView imageA = activity.imageViewA;
                if (imageA == null) {
                    NullChecks.throwUninitialized("imageViewA");
                    throw null;
                }
                ImageView nextView;
                // The hidden view of the pair receives the new image. When the active view is
                // neither A nor B, including null, A is used.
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
                ObjectRef transitionRef = new ObjectRef();
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String style = preferences.getString("transition_style", "random");
                // A stored null falls back to "random", the same as a missing key.
                if (style == null) {
                    style = "random";
                }
                transitionRef.element = style;
                if (NullChecks.areEqual(style, "random")) {
                    // "random" resolves to one of seven styles per item. The result is held in an
                    // ObjectRef so the load listener sees the style chosen here.
                    transitionRef.element = CollectionUtils.randomElement(Collections2.listOf(new String[]{"fade", "slide_l", "slide_r", "slide_u", "slide_d", "zoom", "flip"}), Randomizer.DEFAULT);
                }
                // All transforms are reset first, so leftovers from an earlier transition do not
                // change the new start pose.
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
                boolean isVisible;
                // A transition plays only if something is on screen to cover: the player view or
                // the active image is VISIBLE (0). Otherwise the image just appears.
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
                // "none", and any unknown style through default, leave the view at its reset pose.
                if (!NullChecks.areEqual(transitionRef.element, "none") && isVisible) {
                    String transition = (String) transitionRef.element;
                    float offset;
                    switch (transition) {
                    case "slide_d":
                    {
                        View root = activity.rootLayout;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        // slide_d starts one root height above and moves down into place. slide_u
                        // below starts one height under the screen.
                        offset = -(float) root.getHeight();
                        nextView.setTranslationY(offset);
                        break;
                    }
                    case "slide_l":
                    {
                        View root = activity.rootLayout;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        // slide_l starts one root width to the right. slide_r below starts one
                        // width to the left.
                        nextView.setTranslationX(root.getWidth());
                        break;
                    }
                    case "slide_r":
                    {
                        View root = activity.rootLayout;
                        if (root == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        nextView.setTranslationX(-(float) root.getWidth());
                        break;
                    }
                    case "slide_u":
                    {
                        View root = activity.rootLayout;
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
                // Order matters: the new image is raised first, then branding, overlay and debug
                // text, so those three always stay on top of it.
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
                // The application context is used for the load. The listener gets the visibility
                // flag, the target view and the chosen style, to finish the transition once the
                // image is ready.
                com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(uri).listener(new ImageTransitionListener(isVisible, activity, nextView, transitionRef)).into(nextView);
                // The advance timer starts now, not when the image has loaded. The long multiply
                // keeps large values from overflowing. For example, a dwell of 30 s posts after
                // 30000 ms.
                activity.promoHandler.postDelayed(activity.advanceRunnable, item.dwellSec * 1000L);
            } else {
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String style = preferences.getString("transition_style", "random");
                if (style == null) {
                    style = "random";
                }
                // The video path picks its own random style, separate from the image path.
                if (NullChecks.areEqual(style, "random")) {
                    style = (String) CollectionUtils.randomElement(Collections2.listOf(new String[]{"fade", "slide_l", "slide_r", "slide_u", "slide_d", "zoom", "flip"}), Randomizer.DEFAULT);
                }
                View xView = activity.playerView;
                if (xView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // The player view's transforms are reset for the same reason as on the image path.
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
                // On this path a transition needs a visible active image. Without one, the player
                // view is shown fully opaque at once.
                if (!NullChecks.areEqual(style, "none") && (activeCheck = activity.activeImageView) != null && activeCheck.getVisibility() == 0) {
                    View slideView;
                    float slideOffset;
                    View slideView2;
                    float slideOffset2;
                    switch (style) {
                    case "slide_d":
                    {
                        slideView = activity.playerView;
                        if (slideView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        View root = activity.rootLayout;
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
                        View root = activity.rootLayout;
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
                        View root = activity.rootLayout;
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
                        View root = activity.rootLayout;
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
                    // The opaque reset here covers "none", no active image, or an image that is
                    // not VISIBLE.
                    alpha = 1.0F;
                    alphaView.setAlpha(alpha);
                }
                PlayerView playerViewShown = activity.playerView;
                if (playerViewShown == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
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
                ItemBuilder itemBuilder = new ItemBuilder();
                ClippingBuilder clippingBuilder = new ClippingBuilder();
                List list = Collections.emptyList();
                ImmutableList emptyList = ImmutableList.EMPTY;
                MediaMetadata emptyMetadata = MediaMetadata.EMPTY;
                // A license URI without a scheme fails this check.
                Preconditions.check(clippingBuilder.licenseUri == null || clippingBuilder.scheme != null);
                LocalConfiguration localConfiguration;
                // A null uri gives no local configuration, so the item carries nothing to load.
                if (uri != null) {
                    localConfiguration = new LocalConfiguration(uri, null, clippingBuilder.scheme != null ? new ClippingProperties(clippingBuilder) : null, null, list, null, emptyList, null, -9223372036854775807L);
                } else {
                    localConfiguration = null;
                }
                MediaItem mediaItem = new MediaItem("", new PlaybackProperties(itemBuilder), localConfiguration, new LiveConfiguration(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38F, -3.4028235E38F), CustomKeyboard.DEFAULT, emptyMetadata);
                PlayerController controller = activity.player;
                if (controller != null) {
                    // Replace the player's whole playlist with this single item and start it
                    ImmutableList items = ImmutableLists.of(mediaItem);
                    controller.checkThread();
                    ArrayList mediaSourceList = new ArrayList();
                    for (int index = 0; index < items.count; index++) {
                        MediaItem itemAt = (MediaItem) items.get(index);
                        mediaSourceList.add(controller.mediaSourceFactory.createMediaSource(itemAt));
                    }
                    controller.checkThread();
                    controller.windowIndexOf(controller.playbackInfo);
                    controller.currentPosition();
                    // One more operation is pending. Updates applied in applyPlaybackUpdate wait
                    // until its acknowledgement brings the count back to zero.
                    controller.pendingOperations++;
                    ArrayList holders = controller.periodHolders;
                    if (!holders.isEmpty()) {
                        int size = holders.size();
                        // Removed from the end so the indices still to be removed do not shift.
                        for (int index = size - 1; index >= 0; index--) {
                            holders.remove(index);
                        }
                        ShuffleOrder shuffleOrder = controller.shuffleOrder;
                        int[] shuffled = shuffleOrder.order;
                        // Entries below size are dropped from the shuffle order. The rest shift
                        // down by size. For example, order [2,0,3,1] with size 2 becomes [0,1].
                        // Negative entries are kept unchanged.
                        int[] remaining = new int[shuffled.length - size];
                        int index = 0;
                        for (int position = 0; position < shuffled.length; position++) {
                            int value = shuffled[position];
                            if (value >= 0 && value < size) {
                                index++;
                            } else {
                                int newPosition = position - index;
                                if (value >= 0) {
                                    value -= size;
                                }
                                remaining[newPosition] = value;
                            }
                        }
                        // The new order is seeded from the old one's random, so later shuffles
                        // follow from the earlier sequence.
                        controller.shuffleOrder = new ShuffleOrder(remaining, new Random(shuffleOrder.random.nextLong()));
                    }
                    ArrayList newHolders = new ArrayList();
                    for (int index = 0; index < mediaSourceList.size(); index++) {
                        MediaSourceHolder holderItem = new MediaSourceHolder((MediaSource) mediaSourceList.get(index), controller.lazyPreparation);
                        newHolders.add(holderItem);
                        // All old holders are gone, so the new ones take positions 0 to n-1 in
                        // source order.
                        holders.add(index, new PeriodHolder(holderItem.uid, holderItem.mediaSource));
                    }
                    controller.shuffleOrder = controller.shuffleOrder.cloneAndInsert(newHolders.size());
                    ShuffledTimeline shuffledTimeline = new ShuffledTimeline(holders, controller.shuffleOrder);
                    boolean isEmptyTimeline = shuffledTimeline.isEmpty();
                    int windowCount = shuffledTimeline.windowCount;
                    if (!isEmptyTimeline && -1 >= windowCount) {
                        throw new TimelineException();
                    }
                    int startIndex = shuffledTimeline.firstWindowIndex(controller.shuffleEnabled);
                    PlaybackState maskedState = controller.maskTimeline(controller.playbackInfo, shuffledTimeline, controller.maskPosition(shuffledTimeline, startIndex, -9223372036854775807L));
                    int i = maskedState.playbackState;
                    int index = 2;
                    // State 1 is kept as is. Otherwise the state becomes 2 when the start window
                    // is inside a non-empty timeline, or 4 when it is not.
                    if (startIndex != -1 && i != 1) {
                        if (!shuffledTimeline.isEmpty() && startIndex < windowCount) {
                            i = 2;
                        } else {
                            i = 4;
                        }
                    }
                    PlaybackState newState = maskedState.withPlaybackState(i);
                    long startPositionMs = Util.convertTime(-9223372036854775807L);
                    ShuffleOrder currentShuffle = controller.shuffleOrder;
                    // Sent to the internal player's handler. The start position is the marker
                    // value, so no explicit start point is given.
                    controller.internalPlayer.handler.obtainMessage(17, new ShuffleUpdate(mediaSourceList, currentShuffle, startIndex, startPositionMs)).sendToTarget();
                    controller.updatePlaybackInfo(newState, 0, 1, !controller.playbackInfo.periodId.uid.equals(newState.periodId.uid) && !controller.playbackInfo.timeline.isEmpty(), 4, controller.contentPosition(newState), -1, false);
                    controller.refreshCommands();
                    controller.checkThread();
                    // Play is requested through the focus manager. The reason passed is 1 when the
                    // focus result is 1, otherwise 2.
                    int playWhenReady = controller.audioFocus.updateFocus(controller.playWhenReady(), true);
                    controller.updatePlayWhenReady(true, playWhenReady, playWhenReady == 1 ? 1 : index);
                }
            }
            SharedPreferences preferences = activity.prefs;
            if (preferences == null) {
                NullChecks.throwUninitialized("prefs");
                throw null;
            }
            if (preferences.getBoolean("debug_mode", false)) {
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // "EEEE" prints the full weekday name in the default locale, for example Monday.
                // Only this formatter is used for the Time field.
                DateFormat timeFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                Date now = new Date();
                Iterator iterator = activity.queueItems.iterator();
                int totalSeconds = 0;
                while (iterator.hasNext()) {
                    totalSeconds += ((QueueItem) iterator.next()).dwellSec;
                }
                // For example, 135 s total reads "2m 15s", and 45 s reads "45s".
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String durationText = minutes > 0 ? minutes + "m " + seconds + "s" : DateUtils.withSuffix(seconds, "s");
                String slotStart = activity.slotStart;
                String slotRange;
                String slotEnd;
                // The range is shown only when both slot ends are set. Otherwise it is empty.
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
                if (config != null && (meta = config.getMeta()) != null && (tier = meta.getTier()) != null) {
                    // Locale.ROOT keeps the case mapping the same on every device locale. A
                    // missing config, meta or tier shows FREE.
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
                // A timestamp of 0 or less means no pulse was recorded, and it shows "never".
                String pulseAge = pulseTimestamp > 0L ? (System.currentTimeMillis() - pulseTimestamp) / 1000 + "s ago" : "never";
                SharedPreferences prefsManifest = activity.prefs;
                if (prefsManifest == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String manifestId = prefsManifest.getString("last_manifest_id", "none");
                if (manifestId != null) {
                    activeId = IdUtils.take(8, manifestId);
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
                // 0 means no sync was recorded, and it shows "never". "unknown" plays the same
                // role for the cloud time below.
                String lastSyncText = lastSyncTime > 0L ? new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.getDefault()).format(new Date(lastSyncTime)) : "never";
                SharedPreferences prefsCloud = activity.prefs;
                if (prefsCloud == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                long cloudTime = prefsCloud.getLong("last_server_config_time", 0L);
                String cloudText = cloudTime > 0L ? new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.getDefault()).format(new Date(cloudTime)) : "unknown";
                NullChecks.checkNotNull(syncStatus);
                // Statuses starting with Downloading or Queued are busy and get a warning prefix
                // in the overlay.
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
                if (crashTime > 0L) {
                    long crashAgeSec = (System.currentTimeMillis() - crashTime) / 1000;
                    // Crashes under an hour old show whole minutes, for example 600 s reads "10m
                    // ago". Older ones are prefixed "Old: ". No recorded crash shows "None".
                    lastCrash = crashAgeSec < 3600L ? crashMessage + " (" + crashAgeSec / 60 + "m ago)" : DateUtils.concat("Old: ", crashMessage);
                }
                SharedPreferences prefsBase = activity.prefs;
                if (prefsBase == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                String baseUrl = "https://signage.example";
                String baseUrlPref = prefsBase.getString("base_url", "https://signage.example");
                if (baseUrlPref != null) {
                    baseUrl = baseUrlPref;
                }
                // Only the file scheme counts as cached. Every other scheme is reported as
                // streaming.
                String source = NullChecks.areEqual(uri.getScheme(), "file") ? "Internal HDD (Cached)" : "Streaming (Live URL)";
                View debugView = activity.debugText;
                if (debugView != null) {
                    debugView.setVisibility(0);
                }
                TextView debugTextView = activity.debugText;
                if (debugTextView != null) {
                    String scheduleLabel = activity.scheduleName;
                    String pulseText = pulseSuccess ? "SUCCESS" : DateUtils.concat("FAILED: ", pulseError);
                    String statusText = syncBusy != 0 ? "⚠️ ".concat(syncStatus) : syncStatus;
                    String timeText = timeFormat.format(now);
                    int itemNumber = activity.currentIndex + 1;
                    int itemCount = activity.queueItems.size();
                    String playlistLabel = activity.playlistName;
                    String mediaName = item.name;
                    debugTextView.setText(NullChecks.trimIndent("\n                    [DEBUG] v2.1.0 | " + scheduleLabel + " (" + tierText + ")\n                    Env: " + baseUrl + "\n                    \n                    SYNC DIAGNOSTICS:\n                    Pulse: " + pulseAge + " (" + pulseText + ")\n                    Status: " + statusText + "\n                    Last Sync: " + lastSyncText + "\n                    Cloud Modified: " + cloudText + "\n                    Active ID: " + activeId + "\n                    \n                    HEALTH:\n                    Last Crash: " + lastCrash + "\n                    \n                    PLAYBACK STATS:\n                    Time: " + timeText + " | Item: " + itemNumber + "/" + itemCount + " (" + durationText + ")\n                    Playlist: " + playlistLabel + slotRange + "\n                    Media: " + (mediaName == null ? "unknown" : mediaName) + "\n                    Source: " + source + "\n                "));
                }
                TextView colorView = activity.debugText;
                if (colorView != null) {
                    // ARGB 0xFF00FF00 after a successful pulse, 0xFFFF0000 after a failed one.
                    colorView.setTextColor(pulseSuccess ? -16711936 : -65536);
                }
            } else {
                View hiddenView = activity.debugText;
                if (hiddenView != null) {
                    // 8 is GONE, so the overlay takes no layout space while debug mode is off.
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
            PlayerController controller = activity.player;
            if (controller != null) {
                // Playback stops before the player view is hidden. The new image becomes the
                // active view, and the next alternation in kind 23 swaps away from it.
                controller.stop();
            }
            PlayerView playerView = activity.playerView;
            if (playerView == null) {
                NullChecks.throwUninitialized("playerView");
                throw null;
            }
            playerView.setVisibility(8);
            ImageView activeView = activity.activeImageView;
            if (activeView != null) {
                activeView.setVisibility(8);
            }
            activity.activeImageView = nextImageView;
            return;
        }
        case 25:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            String text = (String) payload;
            NullChecks.checkParameter("this$0", activity);
            View promoLayout = activity.promoLayout;
            if (promoLayout == null) {
                NullChecks.throwUninitialized("promoOverlay2");
                throw null;
            }
            // The view is found by tag. If no view has the tag, nothing is set.
            TextView jokeView = (TextView) promoLayout.findViewWithTag("promo_joke");
            if (jokeView != null) {
                // The text is wrapped in double quotes before display.
                jokeView.setText("\"" + text + "\"");
            }
            return;
        }
        default:
        {
            NativePlaybackActivity activity = (NativePlaybackActivity) target;
            SpannableString span = (SpannableString) payload;
            NullChecks.checkParameter("this$0", activity);
            NullChecks.checkParameter("$span", span);
            View promoLayout = activity.promoLayout;
            if (promoLayout == null) {
                NullChecks.throwUninitialized("promoOverlay2");
                throw null;
            }
            // The span is set as is, keeping its styling. A missing tagged view is ignored.
            TextView eventView = (TextView) promoLayout.findViewWithTag("promo_event");
            if (eventView != null) {
                eventView.setText(span);
            }
            return;
        }
        }
    }
}
