/*
 * Runs one step of the playback activity's flow, chosen by an action code, so any step can be
 * posted, run on the UI thread or used as an animation end action. Steps chain by posting a new
 * instance with the next code. The promo sequence runs 2, then 4 ten seconds later, then 5 ten
 * seconds after that. The retry path runs 6, then 7 after fifteen seconds. Code 8 finishes the
 * player view's entrance transition and can hand off to the default branch. Steps read the
 * activity's fields directly and abort with an exception when a required view or prefs is unset.
 */
package app.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import collections.CollectionUtils;
import core.Collections2;
import core.NullChecks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import kotlin.Unit;
import random.Randomizer;
import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.SetupActivity;
import uk.co.calvenix.tv.heartbeat.HeartbeatWorker;

public final class PlaybackStepTask implements Runnable {
    /**
     * Selects the branch in run(). Code 9 and any code outside 0 to 8 reach the default branch,
     * which hides the active image.
     */
    public final int action;
    public final NativePlaybackActivity activity;

    public PlaybackStepTask(NativePlaybackActivity nativePlaybackActivity, int action) {
        this.action = action;
        this.activity = nativePlaybackActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        NativePlaybackActivity nativePlaybackActivity = this.activity;
        switch (action) {
            case 0:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                nativePlaybackActivity.advancePlaylist();
                return;
            case 1:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                Log.w("NativePlaybackActivity", "!!! ESCAPING TO SETUP SCREEN !!!");
                // Code 1 opens the setup screen and then finishes this activity, so playback does
                // not stay running behind it.
                Intent intent = new Intent(nativePlaybackActivity, SetupActivity.class);
                intent.addFlags(268468224);
                nativePlaybackActivity.startActivity(intent);
                nativePlaybackActivity.finish();
                return;
            case 2:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // Only playerView is required here. Its visibility decides which view fades out.
                View currentPlayerView = nativePlaybackActivity.playerView;
                if (currentPlayerView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // The outgoing view is the player view when it is visible (0), otherwise the
                // active image, so the fade starts from whatever is on screen.
                final View outgoingView = currentPlayerView.getVisibility() == 0 ? nativePlaybackActivity.playerView : nativePlaybackActivity.activeImageView;
                ExoPlayer pausingPlayer = nativePlaybackActivity.player;
                if (pausingPlayer != null) {
                    // Paused rather than stopped here. Step 5 later stops the player and restarts
                    // from item 0.
                    pausingPlayer.pause();
                }
                LinearLayout promoOverlay = nativePlaybackActivity.infoLayout;
                if (promoOverlay == null) {
                    NullChecks.throwUninitialized("promoOverlay");
                    throw null;
                }
                // Fades from the outgoing view to the first promo overlay. The completion lambda
                // sets started to true and invalidates overlayView so it redraws, and step 5
                // clears the flag and redraws again.
                nativePlaybackActivity.fadeTransition(nativePlaybackActivity, outgoingView, promoOverlay, () -> { nativePlaybackActivity.started = true; nativePlaybackActivity.overlayView.invalidate(); return Unit.INSTANCE; });
                // The three requests below are enqueued asynchronously, with their results handled
                // by WeatherJokeCallback in modes 0, 1 and 2, so this step never waits for them.
                final OkHttpClient okHttpClient = new OkHttpClient();
                // Current year, inserted into the holiday request path so the list matches the
                // running year.
                int year = Calendar.getInstance().get(1);
                okHttpClient.newCall(new Request.Builder().url("https://api.open-meteo.com/v1/forecast?latitude=50.72&longitude=-1.88&current=temperature_2m,relative_humidity_2m,apparent_temperature,precipitation,weather_code,wind_speed_10m&timezone=Europe%2FLondon").build()).enqueue(new WeatherJokeCallback(nativePlaybackActivity, 0));
                // The Accept header requests a JSON response from the joke service.
                okHttpClient.newCall(new Request.Builder().url("https://icanhazdadjoke.com/").header("Accept", "application/json").build()).enqueue(new WeatherJokeCallback(nativePlaybackActivity, 1));
                okHttpClient.newCall(new Request.Builder().url("https://date.nager.at/api/v3/publicholidays/" + year + "/GB").build()).enqueue(new WeatherJokeCallback(nativePlaybackActivity, 2));
                Handler handler = nativePlaybackActivity.promoHandler;
                // Cancels any advanceRunnable pending on promoHandler, so the playlist does not
                // move on during the promo.
                handler.removeCallbacks(nativePlaybackActivity.advanceRunnable);
                // After 10 s, step 4 swaps the first overlay for the second.
                handler.postDelayed(new PlaybackStepTask(nativePlaybackActivity, 4), 10000L);
                return;
            case 3:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // Code 3 skips the reload once the activity is finishing, since a delayed post can
                // still fire after finish().
                if (nativePlaybackActivity.isFinishing()) {
                    return;
                }
                nativePlaybackActivity.loadPlaylist();
                return;
            case 4:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                LinearLayout firstOverlay = nativePlaybackActivity.infoLayout;
                if (firstOverlay == null) {
                    NullChecks.throwUninitialized("promoOverlay");
                    throw null;
                }
                LinearLayout secondOverlay = nativePlaybackActivity.promoLayout;
                if (secondOverlay == null) {
                    NullChecks.throwUninitialized("promoOverlay2");
                    throw null;
                }
                // Code 4 fades the first promo overlay out and the second in, with no completion
                // callback.
                nativePlaybackActivity.fadeTransition(nativePlaybackActivity, firstOverlay, secondOverlay, null);
                View brandingFooter = nativePlaybackActivity.brandingLayout;
                if (brandingFooter == null) {
                    NullChecks.throwUninitialized("brandingFooter");
                    throw null;
                }
                // Raising the footer and then the border keeps both drawn above the overlay that
                // was just faded in. The border goes last, so it ends on top.
                brandingFooter.bringToFront();
                View neonBorder = nativePlaybackActivity.overlayView;
                if (neonBorder == null) {
                    NullChecks.throwUninitialized("neonBorder");
                    throw null;
                }
                neonBorder.bringToFront();
                // Step 5 ends the promo after another 10 seconds.
                nativePlaybackActivity.promoHandler.postDelayed(new PlaybackStepTask(nativePlaybackActivity, 5), 10000L);
                return;
            case 5:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // Code 5 clears the flag set by step 2's fade callback and redraws the border so
                // it reflects the change.
                nativePlaybackActivity.started = false;
                View border = nativePlaybackActivity.overlayView;
                if (border == null) {
                    NullChecks.throwUninitialized("neonBorder");
                    throw null;
                }
                border.invalidate();
                LinearLayout lastOverlay = nativePlaybackActivity.promoLayout;
                if (lastOverlay == null) {
                    NullChecks.throwUninitialized("promoOverlay2");
                    throw null;
                }
                // With a null target, the last overlay fades out and nothing fades in.
                nativePlaybackActivity.fadeTransition(nativePlaybackActivity, lastOverlay, null, null);
                ExoPlayer promoPlayer = nativePlaybackActivity.player;
                if (promoPlayer != null) {
                    promoPlayer.stop();
                }
                // Stopping first and then calling playItem(0) restarts the playlist from its first
                // item instead of resuming where step 2 paused it.
                nativePlaybackActivity.playItem(0);
                return;
            case 6:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // Code 6 is the connection retry. It stops playback, hides the content views,
                // shows the splash status and tries again later.
                ExoPlayer retryPlayer = nativePlaybackActivity.player;
                if (retryPlayer != null) {
                    retryPlayer.stop();
                }
                PlayerView playerSurface = nativePlaybackActivity.playerView;
                if (playerSurface == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // Hides the player and both image slots, plus the active image if one is set.
                playerSurface.setVisibility(8);
                ImageView imageViewA = nativePlaybackActivity.imageViewA;
                if (imageViewA == null) {
                    NullChecks.throwUninitialized("imageViewA");
                    throw null;
                }
                imageViewA.setVisibility(8);
                ImageView imageViewB = nativePlaybackActivity.imageViewB;
                if (imageViewB == null) {
                    NullChecks.throwUninitialized("imageViewB");
                    throw null;
                }
                imageViewB.setVisibility(8);
                ImageView activeImage = nativePlaybackActivity.activeImageView;
                if (activeImage != null) {
                    activeImage.setVisibility(8);
                }
                nativePlaybackActivity.updateSplashStatus();
                View splashView = nativePlaybackActivity.splashView;
                // The attempt counter lives in the splash view's tag, and a missing or non-Integer
                // tag counts as 0. So the first retry shows #1 and the next #2. With no splash
                // view nothing is stored, and each retry shows #1.
                Object tag = splashView != null ? splashView.getTag() : null;
                Integer previousAttempt = tag instanceof Integer ? (Integer) tag : null;
                int attempt = (previousAttempt != null ? previousAttempt.intValue() : 0) + 1;
                View taggedSplashView = nativePlaybackActivity.splashView;
                if (taggedSplashView != null) {
                    taggedSplashView.setTag(Integer.valueOf(attempt));
                }
                SharedPreferences sharedPreferences = nativePlaybackActivity.prefs;
                if (sharedPreferences == null) {
                    NullChecks.throwUninitialized("prefs");
                    throw null;
                }
                // The base URL is used only in the status text. A null from prefs falls back to
                // the same default.
                String baseUrl = sharedPreferences.getString("base_url", "https://content.example");
                if (baseUrl == null) {
                    baseUrl = "https://content.example";
                }
                TextView statusText = nativePlaybackActivity.statusText;
                if (statusText != null) {
                    statusText.setText("Attempt #" + attempt + " - Connecting to " + baseUrl + "...");
                }
                Handler retryHandler = nativePlaybackActivity.promoHandler;
                // Cancels the pending advance so no playlist step runs during the retry wait.
                retryHandler.removeCallbacks(nativePlaybackActivity.advanceRunnable);
                OneTimeWorkRequest heartbeatRequest = new OneTimeWorkRequest.Builder(HeartbeatWorker.class).build();
                // Sends an immediate heartbeat under its own unique name, separate from the
                // periodic pulse name, replacing any pending request with that name.
                WorkManager.getInstance(nativePlaybackActivity).enqueueUniqueWork("immediate_heartbeat", ExistingWorkPolicy.REPLACE, heartbeatRequest);
                // Step 7 reloads the playlist after 15 seconds.
                retryHandler.postDelayed(new PlaybackStepTask(nativePlaybackActivity, 7), 15000L);
                return;
            case 7:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // Code 7 reloads without the isFinishing check that code 3 makes.
                nativePlaybackActivity.loadPlaylist();
                return;
            case 8:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                View activeView = nativePlaybackActivity.activeImageView;
                // Code 8 runs after the first rendered frame. If an image is still showing, the
                // player view animates to neutral values for the chosen transition style.
                // Otherwise a player view left away from neutral is reset.
                if (activeView != null && activeView.getVisibility() == 0) {
                    SharedPreferences transitionPrefs = nativePlaybackActivity.prefs;
                    if (transitionPrefs == null) {
                        NullChecks.throwUninitialized("prefs");
                        throw null;
                    }
                    // A null from prefs, like a stored random, picks one of the seven listed
                    // styles through randomElement.
                    String transition = transitionPrefs.getString("transition_style", "random");
                    if (transition == null) {
                        transition = "random";
                    }
                    if (NullChecks.areEqual(transition, "random")) {
                        transition = (String) CollectionUtils.randomElement(Collections2.listOf(new String[]{"fade", "slide_l", "slide_r", "slide_u", "slide_d", "zoom", "flip"}), Randomizer.DEFAULT);
                    }
                    // Style none skips animation: the image is hidden at once and the player view
                    // is made fully opaque.
                    if (NullChecks.areEqual(transition, "none")) {
                        ImageView hiddenImage = nativePlaybackActivity.activeImageView;
                        if (hiddenImage != null) {
                            hiddenImage.setVisibility(8);
                        }
                        View shownPlayerView = nativePlaybackActivity.playerView;
                        if (shownPlayerView != null) {
                            shownPlayerView.setAlpha(1.0f);
                            return;
                        } else {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                    }
                    View animatedPlayerView = nativePlaybackActivity.playerView;
                    if (animatedPlayerView == null) {
                        NullChecks.throwUninitialized("playerView");
                        throw null;
                    }
                    // A 500 ms animator in which each style animates only the properties it names.
                    // For example, slide_l and slide_r both animate translationX to 0, so the
                    // visible direction depends on the offset the view had before. An unknown
                    // style sets only the duration, and the end action still runs.
                    ViewPropertyAnimator animator = animatedPlayerView.animate().setDuration(500L);
                    NullChecks.checkExpression("setDuration(...)", animator);
                    switch (transition) {
                        case "fade":
                            animator.alpha(1.0f);
                            break;
                        case "flip":
                            animator.rotationY(0.0f).alpha(1.0f);
                            break;
                        case "slide_d":
                            animator.translationY(0.0f);
                            break;
                        case "slide_l":
                            animator.translationX(0.0f);
                            break;
                        case "slide_r":
                            animator.translationX(0.0f);
                            break;
                        case "slide_u":
                            animator.translationY(0.0f);
                            break;
                        case "zoom":
                            animator.scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
                            break;
                    }
                    // The default branch, as the end action, hides the image once the player view
                    // has finished animating in.
                    animator.withEndAction(new PlaybackStepTask(nativePlaybackActivity, 9)).start();
                    return;
                }
                View alphaCheckView = nativePlaybackActivity.playerView;
                if (alphaCheckView == null) {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
                // The nested checks return early only when alpha is at least 1 and translationX,
                // translationY and rotationY are all 0. Scale values are not part of this check.
                if (alphaCheckView.getAlpha() >= 1.0f) {
                    View translationXCheckView = nativePlaybackActivity.playerView;
                    if (translationXCheckView == null) {
                        NullChecks.throwUninitialized("playerView");
                        throw null;
                    }
                    if (translationXCheckView.getTranslationX() == 0.0f) {
                        View translationYCheckView = nativePlaybackActivity.playerView;
                        if (translationYCheckView == null) {
                            NullChecks.throwUninitialized("playerView");
                            throw null;
                        }
                        if (translationYCheckView.getTranslationY() == 0.0f) {
                            View rotationCheckView = nativePlaybackActivity.playerView;
                            if (rotationCheckView == null) {
                                NullChecks.throwUninitialized("playerView");
                                throw null;
                            }
                            if (rotationCheckView.getRotationY() == 0.0f) {
                                return;
                            }
                        }
                    }
                }
                View resetView = nativePlaybackActivity.playerView;
                if (resetView != null) {
                    // Otherwise all six properties are animated back to neutral over 500 ms, with
                    // no end action.
                    resetView.animate().alpha(1.0f).translationX(0.0f).translationY(0.0f).rotationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(500L).start();
                    return;
                } else {
                    NullChecks.throwUninitialized("playerView");
                    throw null;
                }
            default:
                NullChecks.checkParameter("this$0", nativePlaybackActivity);
                // The default branch hides the active image, and does nothing when none is set.
                ImageView endedImage = nativePlaybackActivity.activeImageView;
                if (endedImage == null) {
                    return;
                }
                endedImage.setVisibility(8);
                return;
        }
    }
}
