package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public final class GlowView extends View {
    public final int kind;
    public final int size;
    public final Paint paint;

    /**
     * Translucent orb whose tint cyanTint picks. The gradient fades from that tint at the centre to fully
     * transparent at radius size/2, so the view must be laid out size by size.
     */
    public GlowView(int i, Context context, boolean cyanTint) {
        super(context);
        this.kind = 0;
        this.size = i;
        this.paint = new Paint(1);
        int color = Color.parseColor(cyanTint ? "#2600F2FF" : "#26FF00E5");
        float f = i / 2.0f;
        this.paint.setShader(new RadialGradient(f, f, f, color, 0, Shader.TileMode.CLAMP));
    }

    public GlowView(Context context, int i, int i2) {
        super(context);
        this.kind = 1;
        this.size = i;
        this.paint = new Paint(1);
        float f = i / 2.0f;
        this.paint.setShader(new RadialGradient(f, f, f, i2, 0, Shader.TileMode.CLAMP));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float f = this.size / 2.0f;
        canvas.drawCircle(f, f, f, this.paint);
    }
}
