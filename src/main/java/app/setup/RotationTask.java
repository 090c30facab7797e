/*
 * Sets a LinearLayout's pivot to the centre of its current size and applies the given rotation.
 * Both modes do exactly the same thing.
 */
package app.setup;

import android.view.View;
import android.widget.LinearLayout;

// Rotates a layout around its centre once it has been measured.
public final class RotationTask implements Runnable {

    public final int mode;
    public final LinearLayout view;
    public final float rotation;

    public RotationTask(LinearLayout view, float rotation, int mode) {
        this.mode = mode;
        this.view = view;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        float rotation = this.rotation;
        View view = this.view;
        switch (mode) {
            case 0:
                // The pivot uses the laid-out size. If this runs before layout, both sizes are 0
                // and the pivot falls at the top-left corner, so the rotation swings the view
                // off-centre.
                view.setPivotX((float) view.getWidth() / 2.0F);
                view.setPivotY((float) view.getHeight() / 2.0F);
                view.setRotation(rotation);
                break;
            default:
                view.setPivotX((float) view.getWidth() / 2.0F);
                view.setPivotY((float) view.getHeight() / 2.0F);
                view.setRotation(rotation);
                break;
        }
    }
}
