/*
 * Applies a fixed rotation to a view once it can be measured. The default branch acts only on 90,
 * 180 and 270 degrees; any other angle just logs.
 */
package app.setup;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// Mode 0 rotates an image around its centre; otherwise the view is resized and rotated to fill the screen.
public final class ScreenRotationTask implements Runnable {

    public final int mode;
    public final View view;
    public final float rotation;

    public ScreenRotationTask(View view, float rotation, int mode) {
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
                ImageView imageView = (ImageView) view;
                imageView.setPivotX((float) imageView.getWidth() / 2.0F);
                imageView.setPivotY((float) imageView.getHeight() / 2.0F);
                imageView.setRotation(rotation);
                break;
            default:
                DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
                float width = (float) displayMetrics.widthPixels;
                float height = (float) displayMetrics.heightPixels;
                // The longer side is taken as the screen width whatever the current orientation,
                // so a 1080x1920 report gives width 1920 and height 1080.
                float realScreenWidth = Math.max(width, height);
                float realScreenHeight = Math.min(width, height);
                if (rotation == 90.0F || rotation == 270.0F) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // The view is laid out portrait, with its sides swapped, so that after a
                    // quarter turn it spans the landscape screen.
                    params.width = (int) realScreenHeight;
                    params.height = (int) realScreenWidth;
                    view.setLayoutParams(params);
                    view.setPivotX(realScreenHeight / 2.0F);
                    view.setPivotY(realScreenWidth / 2.0F);
                    view.setRotation(rotation);
                    // Example on 1920x1080: the view is 1080x1920 with pivot (540, 960). After
                    // rotating, its bounds span x -420 to 1500 and y 420 to 1500, so shifting by
                    // +420 and -420 moves them onto 0–1920 by 0–1080.
                    float translationOffset = (realScreenWidth - realScreenHeight) / 2.0F;
                    view.setTranslationX(translationOffset);
                    view.setTranslationY(-translationOffset);
                } else if (rotation == 180.0F) {
                    // A half turn keeps the size, so only the pivot is set, at the centre of the
                    // screen-sized area, before rotating.
                    view.setPivotX(realScreenWidth / 2.0F);
                    view.setPivotY(realScreenHeight / 2.0F);
                    view.setRotation(rotation);
                }

                Log.i("NativePlaybackActivity", "Layout rotation applied: " + rotation + " degrees. Measured Width/Height swapped for accurate scaling.");
                break;
        }
    }
}
