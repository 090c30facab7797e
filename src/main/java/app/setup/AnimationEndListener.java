/*
 * Runs when a view's animation ends, and the mode chooses what follows. In mode 0 the animated
 * view is detached from its parent and the activity's overlay and text fields are cleared. Any
 * other mode makes the view invisible and invokes the optional callback carried in the payload.
 */
package app.setup;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;
import uk.co.calvenix.tv.KioskActivity;

// Mode 0 removes the warm-up overlay when its fade ends; otherwise hides the view and runs the callback.
public final class AnimationEndListener implements Animation.AnimationListener {

    public final int mode;
    public final View view;
    /**
     * Holds a KioskActivity in mode 0, and a Function0 or null in other modes. A payload of the
     * other type fails with ClassCastException at the cast in onAnimationEnd.
     */
    public final Object payload;

    public AnimationEndListener(View view, Object payload, int mode) {
        this.mode = mode;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int mode = this.mode;
        Object payload = this.payload;
        View view = this.view;
        switch (mode) {
            case 0:
                ViewParent parent = view.getParent();
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(view);
                }

                KioskActivity activity = (KioskActivity) payload;
                // Other code reads a null overlayContainer as the end of warm-up, so later
                // progress updates and load timeouts stop touching the overlay.
                activity.overlayContainer = null;
                activity.warmupPanel = null;
                activity.titleText = null;
                activity.taglineText = null;
                activity.orientationText = null;
                break;
            default:
                // INVISIBLE keeps the view's layout space, unlike GONE.
                view.setVisibility(View.INVISIBLE);
                Function0 callback = (Function0) payload;
                if (callback != null) {
                    callback.invoke();
                }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
