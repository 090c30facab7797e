/*
 * Draws a rounded frame with a diagonal gradient stroke. Once activity.started is true, it also
 * cuts a gap in the frame's bottom edge and draws the fixed title string there in its own
 * horizontal gradient. The constructor sizes the stroke and the text from display density.
 * onLayout rebuilds both shaders whenever the bounds change, because their coordinates depend on
 * the view size. onDraw reads activity.started on every draw to choose between the plain frame and
 * the frame with title.
 */
package app.setup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import core.NullChecks;
import uk.co.calvenix.tv.NativePlaybackActivity;

public final class GradientTitleView extends View {
    public final NativePlaybackActivity activity;
    public final Paint paint;
    public final Paint textPaint;
    public final String textStr = "Lumenix";

    public GradientTitleView(final NativePlaybackActivity nativePlaybackActivity) {
        super(nativePlaybackActivity);
        this.activity = nativePlaybackActivity;
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp in pixels; at density 2.0 it is 12 px.
        paint.setStrokeWidth(6.0f * this.getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);
        this.paint = paint;
        final Paint textPaint = new Paint();
        // Portrait bounds (height greater than width) give 28 dp text and otherwise 40 dp; at
        // density 2.0 that is 56 or 80 px. This runs only here, so the size stays as first chosen
        // for the view's lifetime.
        textPaint.setTextSize(((((float)this.getResources().getDisplayMetrics().heightPixels > this.getResources().getDisplayMetrics().widthPixels) ? 28.0f : 40.0f) * this.getResources().getDisplayMetrics().density));
        textPaint.setAntiAlias(true);
        // Style 3 is Typeface.BOLD_ITALIC.
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 3));
        // With CENTER alignment the x given to drawText marks the middle of the text, which is why
        // onDraw passes width / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = textPaint;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final Paint getTextPaint() {
        return this.textPaint;
    }

    public final String getTextStr() {
        return this.textStr;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        NullChecks.checkParameter("canvas", (Object)canvas);
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the rectangle by half the stroke width
        // keeps the whole line inside the view. A 12 px stroke gives a 6 px inset.
        final float n = this.paint.getStrokeWidth() / 2.0f;
        final float frameRadius = 24.0f * this.getResources().getDisplayMetrics().density;
        // Before started, the frame uses the full view height and no space is reserved for the
        // title.
        if (!this.activity.started) {
            canvas.drawRoundRect(new RectF(n, n, this.getWidth() - n, this.getHeight() - n), frameRadius, frameRadius, this.paint);
            return;
        }
        // Reserves 1.5 text sizes below the frame: with 80 px text the frame's bottom edge sits
        // 120 px higher.
        final float titleSpace = this.textPaint.getTextSize() * 1.5f;
        final RectF rectF = new RectF(n, n, this.getWidth() - n, this.getHeight() - n - titleSpace);
        // The save/restore pair scopes the clip to the frame, so the title drawn afterwards is not
        // cut out by it.
        canvas.save();
        final float measureText = this.textPaint.measureText(this.textStr);
        // The gap is the text width plus 24 dp of padding on each side. gapLeft centres it in the view.
        final float gapWidth = 48.0f * this.getResources().getDisplayMetrics().density + measureText;
        // With 200 px text at density 2.0 the gap is 96 + 200 = 296 px. In a 1000 px wide view it
        // runs from 352 to 648.
        final float gapLeft = (this.getWidth() - gapWidth) / 2.0f;
        // The clipped band starts four stroke widths above the frame's bottom and runs to the
        // bottom of the view, so the whole thickness of the bottom edge is removed inside the gap.
        final float top = rectF.bottom - this.paint.getStrokeWidth() * 4.0f;
        final float width = gapLeft + gapWidth;
        // Leave a gap in the frame's bottom edge where the title is drawn
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutRect(gapLeft, top, width, (float)this.getHeight());
        }
        else {
            canvas.clipRect(gapLeft, top, width, (float)this.getHeight(), Region.Op.DIFFERENCE);
        }
        canvas.drawRoundRect(rectF, frameRadius, frameRadius, this.paint);
        canvas.restore();
        // The baseline sits 0.35 text sizes below the frame's bottom edge, so the glyphs straddle
        // the line where the gap was cut.
        canvas.drawText(this.textStr, (float)this.getWidth() / 2.0f, this.textPaint.getTextSize() * 0.35f + rectF.bottom, this.textPaint);
    }

    @Override
    public final void onLayout(final boolean b, final int n, final int layoutTop, final int layoutRight, final int layoutBottom) {
        super.onLayout(b, n, layoutTop, layoutRight, layoutBottom);
        // The shaders are rebuilt only when the bounds changed.
        if (b) {
            final float viewWidth = (float)this.getWidth();
            final float viewHeight = (float)this.getHeight();
            // The stroke gradient runs diagonally from the top-left to the bottom-right corner of
            // the view.
            this.paint.setShader((Shader)new LinearGradient(0.0f, 0.0f, viewWidth, viewHeight, new int[] { Color.parseColor("#00f2ff"), Color.parseColor("#bc13fe"), Color.parseColor("#ff00d4") }, (float[])null, Shader.TileMode.CLAMP));
            final Paint textPaint = this.textPaint;
            final float measureText = textPaint.measureText(this.textStr);
            // The text gradient spans exactly the text's horizontal extent, centred in the view,
            // which matches where the CENTER-aligned drawText lays the glyphs. A 1000 px view with
            // 200 px text gives 400..600.
            textPaint.setShader((Shader)new LinearGradient((viewWidth - measureText) / 2.0f, 0.0f, (viewWidth + measureText) / 2.0f, 0.0f, new int[] { Color.parseColor("#00f2ff"), Color.parseColor("#bc13fe"), Color.parseColor("#ff00d4") }, (float[])null, Shader.TileMode.CLAMP));
        }
    }
}
