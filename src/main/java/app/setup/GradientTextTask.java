/*
 * Measures $text with the TextView's own Paint, puts a LinearGradient sized to that width on the
 * Paint, and invalidates the view so the next draw uses it. gradientKind is fixed at construction
 * and only selects a switch branch. The shader setup is identical in every branch. The width comes
 * from $text, not from the view's current text, so the two can differ.
 */
package app.setup;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import java.util.LinkedHashMap;

import app.calendar.LiveScreenView;
import core.NullChecks;
import uk.co.calvenix.tv.SetupActivity;

/**
 * Applies a horizontal three-stop gradient to a TextView's text. Every gradientKind variant does the
 * same thing, except for what happens when the text measures zero width.
 */
public final class GradientTextTask implements Runnable {
    public final TextView $this_apply;
    public final String $text;
    /**
     * 0 selects the branch that leaves the view untouched when the width is zero. 1, 2 and every
     * other value fall back to a solid text colour.
     */
    public final int gradientKind;

    public GradientTextTask(final TextView $this_apply, final String $text, final int gradientKind) {
        this.gradientKind = gradientKind;
        this.$this_apply = $this_apply;
        this.$text = $text;
    }

    @Override
    public final void run() {
        switch (this.gradientKind) {
            case 0: {
                final int defaultIndex = SetupActivity.DEFAULT_INDEX;
                final TextView $this_apply4 = this.$this_apply;
                final String $text4 = this.$text;
                NullChecks.checkParameter("$this_apply", (Object)$this_apply4);
                NullChecks.checkParameter("$text", (Object)$text4);
                // measureText returns the advance width in pixels at the Paint's current text
                // size. An empty string gives 0.
                final float measureText4 = $this_apply4.getPaint().measureText($text4);
                // Skips the shader when the width is not positive, since a gradient whose start
                // and end x coincide has no length to spread its colours over.
                if (measureText4 > 0.0f) {
                    // With null positions the three colours are spaced evenly: a 300 px
                    // measurement puts the stops at 0, 150 and 300. CLAMP repeats the end colours
                    // for anything drawn outside 0..300 in the Paint's local x.
                    $this_apply4.getPaint().setShader((Shader)new LinearGradient(0.0f, 0.0f, measureText4, 0.0f, new int[] { Color.parseColor("#00F2FF"), Color.parseColor("#BC13FE"), Color.parseColor("#FF00E5") }, (float[])null, Shader.TileMode.CLAMP));
                    // Setting a shader on a Paint does not schedule a redraw by itself, so without
                    // this the gradient would only appear at the next unrelated invalidation.
                    $this_apply4.invalidate();
                }
                return;
            }
            case 1: {
                final TextView $this_apply3 = this.$this_apply;
                final String $text3 = this.$text;
                NullChecks.checkParameter("$this_apply", (Object)$this_apply3);
                NullChecks.checkParameter("$text", (Object)$text3);
                final float measureText3 = $this_apply3.getPaint().measureText($text3);
                if (measureText3 > 0.0f) {
                    $this_apply3.getPaint().setShader((Shader)new LinearGradient(0.0f, 0.0f, measureText3, 0.0f, new int[] { Color.parseColor("#00F2FF"), Color.parseColor("#BC13FE"), Color.parseColor("#FF00E5") }, (float[])null, Shader.TileMode.CLAMP));
                    $this_apply3.invalidate();
                }
                else {
                    // The fallback colour is the gradient's middle stop, so text that measures
                    // zero still gets the scheme's central colour.
                    $this_apply3.setTextColor(Color.parseColor("#BC13FE"));
                }
                return;
            }
            case 2: {
                final LinkedHashMap cities = LiveScreenView.cities;
                final TextView $this_apply2 = this.$this_apply;
                final String $text2 = this.$text;
                NullChecks.checkParameter("$this_apply", (Object)$this_apply2);
                NullChecks.checkParameter("$text", (Object)$text2);
                final float measureText2 = $this_apply2.getPaint().measureText($text2);
                if (measureText2 > 0.0f) {
                    $this_apply2.getPaint().setShader((Shader)new LinearGradient(0.0f, 0.0f, measureText2, 0.0f, new int[] { Color.parseColor("#00F2FF"), Color.parseColor("#BC13FE"), Color.parseColor("#FF00E5") }, (float[])null, Shader.TileMode.CLAMP));
                    $this_apply2.invalidate();
                }
                else {
                    $this_apply2.setTextColor(Color.parseColor("#BC13FE"));
                }
                return;
            }
            default: {
                final TextView $this_apply5 = this.$this_apply;
                final String $text5 = this.$text;
                NullChecks.checkParameter("$this_apply", (Object)$this_apply5);
                NullChecks.checkParameter("$text", (Object)$text5);
                final float measureText5 = $this_apply5.getPaint().measureText($text5);
                if (measureText5 > 0.0f) {
                    $this_apply5.getPaint().setShader((Shader)new LinearGradient(0.0f, 0.0f, measureText5, 0.0f, new int[] { Color.parseColor("#00F2FF"), Color.parseColor("#BC13FE"), Color.parseColor("#FF00E5") }, (float[])null, Shader.TileMode.CLAMP));
                    $this_apply5.invalidate();
                }
                else {
                    $this_apply5.setTextColor(Color.parseColor("#BC13FE"));
                }
                return;
            }
        }
    }
}
