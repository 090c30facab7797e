/*
 * Rotates a setup view by a fixed angle, using the width and height it has when the task runs. 180
 * degrees rotates about the centre; 90 or 270 on a view wider than tall swaps its layout size and
 * shifts it so the rotated view covers the original area. Other angles change nothing, and every
 * run logs the angle and orientation.
 */
package app.setup;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.NullChecks;

import uk.co.calvenix.tv.SetupActivity;

public final class ViewRotationTask implements Runnable {

    public final String orientation;

    public final View view;

    public final float rotation;

    public ViewRotationTask(FrameLayout frameLayout, float rotation, String orientation) {
        this.view = frameLayout;
        this.rotation = rotation;
        this.orientation = orientation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        View view = this.view;
        NullChecks.checkNotNull("$view", view);
        String orientation = this.orientation;
        NullChecks.checkNotNull("$orientation", orientation);
        float width = view.getWidth();
        float height = view.getHeight();
        float angle = this.rotation;
        // A 90 or 270 rotation on a view that is not wider than tall leaves it unchanged.
        if (angle != 90.0f && angle != 270.0f) {
            if (angle == 180.0f) {
                view.setPivotX(width / 2.0f);
                view.setPivotY(height / 2.0f);
                view.setRotation(angle);
            }
        } else if (width > height) {
            // Swap the dimensions and shift back into place so the rotated view fills the screen.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) height;
            layoutParams.height = (int) width;
            view.setLayoutParams(layoutParams);
            view.setPivotX(height / 2.0f);
            view.setPivotY(width / 2.0f);
            view.setRotation(angle);
            // Example: 1920x1080 becomes 1080 wide by 1920 tall, pivots at (540, 960) and shifts
            // 420 right and 420 up, so after rotating it spans the original 1920x1080 box.
            float offset = (width - height) / 2.0f;
            view.setTranslationX(offset);
            view.setTranslationY(-offset);
        }
        // Logged for every angle, including those that changed nothing.
        Log.i("PlayerApp-Setup", "Setup rotation dynamically mapped to hardware grid: " + angle + " for " + orientation);
    }
}
