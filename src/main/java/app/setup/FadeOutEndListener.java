/*
 * Animation listener whose end handler sets the overlay back to full opacity, makes the optional
 * hide view invisible while it keeps its layout space, then runs the optional end callback.
 */
package app.setup;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FadeOutEndListener implements Animation.AnimationListener {
    public final View hideView;
    public final Function0<Unit> onEnd;
    public final View overlay;

    public FadeOutEndListener(LinearLayout linearLayout, View hideView, Function0<Unit> onEnd) {
        this.overlay = linearLayout;
        this.hideView = hideView;
        this.onEnd = onEnd;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Runs before the callback, so code in onEnd already sees the overlay fully opaque.
        this.overlay.setAlpha(1.0f);
        View hideView = this.hideView;
        if (hideView != null) {
            hideView.setVisibility(4);
        }
        Function0<Unit> onEnd = this.onEnd;
        if (onEnd != null) {
            onEnd.invoke();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
