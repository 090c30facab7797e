/*
 * Reacts to the result of a Glide poster load by updating the NativePlaybackActivity it shares
 * with other code. On an immediate switch it stops the player, hides playerView and the previous
 * activeImageView, then records the poster as the new activeImageView. On a ready load with a
 * named transition, it instead animates the poster to its rest pose over 500 ms and runs
 * TaskRunnable kind 24 with the poster when the animation ends. Both callbacks return false, so
 * Glide still delivers the drawable or the error to its target as usual.
 */
package app.setup;

import android.graphics.drawable.Drawable;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import core.NullChecks;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.tasks.TaskRunnable;
import uk.co.calvenix.tv.NativePlaybackActivity;

/**
 * Handles a poster image load. When $shouldSwap is set, the poster replaces the player and the
 * previous image, at once if the load fails. On ready, it is animated in according to
 * settings.element, unless that value is "none".
 */
public final class ImageTransitionListener implements RequestListener<Drawable> {
    public final boolean $shouldSwap;
    public final NativePlaybackActivity activity;
    public final ImageView poster;
    /**
     * A shared mutable holder. Its element is read when a callback fires, not at construction, so
     * later changes to the setting are seen.
     */
    public final ObjectRef settings;

    public ImageTransitionListener(final boolean $shouldSwap, final NativePlaybackActivity activity, final ImageView poster, final ObjectRef settings) {
        this.$shouldSwap = $shouldSwap;
        this.activity = activity;
        this.poster = poster;
        this.settings = settings;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> imageTarget, final boolean isFirstResource) {
        // Only the target is checked; in Glide's failure callback the exception and the model may
        // be null.
        NullChecks.checkParameter("target", (Object)imageTarget);
        if (!this.$shouldSwap) {
            return false;
        }
        final NativePlaybackActivity activity = this.activity;
        final ExoPlayer player = activity.player;
        // The player may not exist yet, so it is stopped only when present.
        if (player != null) {
            player.stop();
        }
        final PlayerView playerView = activity.playerView;
        // An unset playerView is treated as an error here, unlike a missing player or
        // activeImageView.
        if (playerView == null) {
            NullChecks.throwUninitialized("playerView");
            throw null;
        }
        playerView.setVisibility(8);
        final ImageView activeImageView = activity.activeImageView;
        if (activeImageView != null) {
            activeImageView.setVisibility(8);
        }
        final ImageView poster = this.poster;
        // Recording the poster before the resets means the next swap hides this poster as the
        // previous image.
        activity.activeImageView = poster;
        // Puts the poster back in its rest pose: fully opaque, unshifted, unscaled and unrotated.
        // Any starting offsets for a transition therefore do not persist when the load fails and
        // no animation runs.
        poster.setAlpha(1.0f);
        poster.setTranslationX(0.0f);
        poster.setTranslationY(0.0f);
        poster.setScaleX(1.0f);
        poster.setScaleY(1.0f);
        poster.setRotationY(0.0f);
        return false;
    }

    @Override
    public boolean onResourceReady(final Drawable o, final Object o2, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
        NullChecks.checkParameter("model", o2);
        NullChecks.checkParameter("dataSource", (Object)dataSource);
        final ObjectRef settings = this.settings;
        // The "none" check comes before the switch below, so "none" never reaches the animation
        // path.
        final boolean b = NullChecks.areEqual(settings.element, "none");
        final ImageView poster = this.poster;
        final NativePlaybackActivity activity = this.activity;
        // With "none", or with no swap, the switch happens at once without animation, using the
        // same hide steps as onLoadFailed.
        if (b || !this.$shouldSwap) {
            final ExoPlayer player = activity.player;
            if (player != null) {
                player.stop();
            }
            final PlayerView playerView = activity.playerView;
            if (playerView == null) {
                NullChecks.throwUninitialized("playerView");
                throw null;
            }
            playerView.setVisibility(8);
            final ImageView activeImageView = activity.activeImageView;
            if (activeImageView != null) {
                activeImageView.setVisibility(8);
            }
            activity.activeImageView = poster;
            return false;
        }
        // The poster's ViewPropertyAnimator collects each property set on it until start() runs
        // them together over 500 ms.
        final ViewPropertyAnimator translationY = poster.animate().setDuration(500L);
        NullChecks.checkValue("setDuration(...)", (Object)translationY);
        // settings.element must be non-null here, because a switch on a null String throws
        // NullPointerException. An unlisted value runs only the 500 ms duration.
        final String s = (String)settings.element;
        ViewPropertyAnimator viewPropertyAnimator = null;
        transition: {
            switch (s) {
                // Zoom animates scale and alpha back to 1 from whatever starting values the poster
                // has.
                case "zoom": {
                    viewPropertyAnimator = translationY.scaleX(1.0f).scaleY(1.0f);
                    viewPropertyAnimator.alpha(1.0f);
                    break;
                }
                // Each slide variant animates one axis back to 0. r and l both use X, and u and d
                // both use Y, so any difference in direction lies in the poster's starting offset,
                // not here.
                case "slide_u": {
                    translationY.translationY(0.0f);
                    break transition;
                }
                case "slide_r": {
                    translationY.translationX(0.0f);
                    break transition;
                }
                case "slide_l": {
                    translationY.translationX(0.0f);
                    break transition;
                }
                case "slide_d": {
                    translationY.translationY(0.0f);
                    break transition;
                }
                // Flip animates the Y-axis rotation back to 0 and fades the poster in.
                case "flip": {
                    viewPropertyAnimator = translationY.rotationY(0.0f);
                    viewPropertyAnimator.alpha(1.0f);
                    break;
                }
                case "fade": {
                    translationY.alpha(1.0f);
                    break transition;
                }
            }
        }
        // The end action runs once the animation finishes. For a value that matched no case, that
        // happens after a 500 ms animation with no property changes.
        translationY.withEndAction((Runnable)new TaskRunnable(activity, 24, poster)).start();
        return false;
    }
}
