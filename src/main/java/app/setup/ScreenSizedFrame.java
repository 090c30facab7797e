/*
 * Frame that always reports the full screen size from the given display metrics, whatever its
 * parent allows, and draws its first child at a fixed width and height, centred. Other children
 * are neither measured nor laid out.
 */
package app.setup;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.calvenix.tv.AdActivity;

public final class ScreenSizedFrame extends FrameLayout {
    public final int childWidth;
    public final int childHeight;
    public final DisplayMetrics screenMetrics;

    public ScreenSizedFrame(AdActivity adActivity, int i, int i2, DisplayMetrics displayMetrics) {
        super(adActivity);
        this.childWidth = i;
        this.childHeight = i2;
        this.screenMetrics = displayMetrics;
    }

    @Override
    public final void onLayout(boolean layoutChanged, int i, int i2, int i3, int i4) {
        View childAt = getChildAt(0);
        if (childAt != null) {
            int centerX = (i3 - i) / 2;
            int centerY = (i4 - i2) / 2;
            int childW = this.childWidth;
            int childLeft = centerX - (childW / 2);
            int childH = this.childHeight;
            // Example: a 1920x1080 frame with a 1080x1920 child has its centre at (960, 540), so
            // the child spans 420 to 1500 across and -420 to 1500 down, overflowing vertically. An
            // odd child size loses a pixel to the integer halving.
            childAt.layout(childLeft, centerY - (childH / 2), (childW / 2) + centerX, (childH / 2) + centerY);
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        View childAt = getChildAt(0);
        if (childAt != null) {
            childAt.measure(View.MeasureSpec.makeMeasureSpec(this.childWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(this.childHeight, 1073741824));
        }
        DisplayMetrics displayMetrics = this.screenMetrics;
        setMeasuredDimension(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
