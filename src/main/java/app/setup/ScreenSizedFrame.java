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
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        View childAt = getChildAt(0);
        if (childAt != null) {
            int i5 = (i3 - i) / 2;
            int i6 = (i4 - i2) / 2;
            int i7 = this.childWidth;
            int i8 = i5 - (i7 / 2);
            int i9 = this.childHeight;
            childAt.layout(i8, i6 - (i9 / 2), (i7 / 2) + i5, (i9 / 2) + i6);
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
