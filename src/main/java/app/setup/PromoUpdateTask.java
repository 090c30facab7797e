/*
 * Runnable that WeatherJokeCallback builds on its response thread with parsed weather values and
 * posts with runOnUiThread. When run, it writes those values into the activity's promo layout.
 * Each of the five TextViews is found by tag under activity.promoLayout, which is re-read before
 * every lookup. A tag with no matching view leaves that field unchanged instead of failing.
 */
package app.setup;

import android.view.View;
import android.widget.TextView;

import core.NullChecks;
import uk.co.calvenix.tv.NativePlaybackActivity;

public final class PromoUpdateTask implements Runnable {
    public final NativePlaybackActivity activity;
    public final String cond;
    public final String emoji;
    public final int feels;
    public final int hum;
    public final int temp;
    public final String vibe;
    public final int wind;

    public PromoUpdateTask(final NativePlaybackActivity activity, final int temp, final String cond, final String emoji, final String vibe, final int feels, final int wind, final int hum) {
        this.activity = activity;
        this.temp = temp;
        this.cond = cond;
        this.emoji = emoji;
        this.vibe = vibe;
        this.feels = feels;
        this.wind = wind;
        this.hum = hum;
    }

    @Override
    public final void run() {
        final NativePlaybackActivity activity = this.activity;
        NullChecks.checkParameter("this$0", (Object)activity);
        final String cond = this.cond;
        NullChecks.checkParameter("$cond", (Object)cond);
        final String emoji = this.emoji;
        NullChecks.checkParameter("$emoji", (Object)emoji);
        final String vibe = this.vibe;
        NullChecks.checkParameter("$vibe", (Object)vibe);
        // A null promoLayout is raised as uninitialized rather than skipped, so the promo layout
        // must be set up before this task runs.
        final View promoLayout = activity.promoLayout;
        if (promoLayout == null) {
            NullChecks.throwUninitialized("promoOverlay2");
            throw null;
        }
        final View viewWithTag = promoLayout.findViewWithTag("promo_temp");
        // Casting null gives null, so a missing tag reaches the null check below. A tagged view
        // that is not a TextView would throw ClassCastException here.
        final TextView textView = (TextView)viewWithTag;
        if (textView != null) {
            // temp is already a truncated integer, so 17 shows as "17°".
            textView.setText((CharSequence)(this.temp + "°"));
        }
        final View promoLayout2 = activity.promoLayout;
        if (promoLayout2 == null) {
            NullChecks.throwUninitialized("promoOverlay2");
            throw null;
        }
        final View viewWithTag2 = promoLayout2.findViewWithTag("promo_cond");
        final TextView textView2 = (TextView)viewWithTag2;
        if (textView2 != null) {
            textView2.setText((CharSequence)cond);
        }
        final View promoLayout3 = activity.promoLayout;
        if (promoLayout3 == null) {
            NullChecks.throwUninitialized("promoOverlay2");
            throw null;
        }
        final View viewWithTag3 = promoLayout3.findViewWithTag("promo_emoji");
        final TextView textView3 = (TextView)viewWithTag3;
        if (textView3 != null) {
            textView3.setText((CharSequence)emoji);
        }
        final View promoLayout4 = activity.promoLayout;
        if (promoLayout4 == null) {
            NullChecks.throwUninitialized("promoOverlay2");
            throw null;
        }
        final View viewWithTag4 = promoLayout4.findViewWithTag("promo_vibe");
        final TextView textView4 = (TextView)viewWithTag4;
        if (textView4 != null) {
            // A vibe of "MINT" shows as "VIBE CHECK: MINT".
            textView4.setText((CharSequence)("VIBE CHECK: " + vibe));
        }
        final View promoLayout5 = activity.promoLayout;
        if (promoLayout5 == null) {
            NullChecks.throwUninitialized("promoOverlay2");
            throw null;
        }
        final View viewWithTag5 = promoLayout5.findViewWithTag("promo_stats");
        final TextView textView5 = (TextView)viewWithTag5;
        if (textView5 != null) {
            // With feels 15, wind 12 and hum 80 this shows "FEELS LIKE: 15°C  •  WIND: 12 km/h  •
            // HUMIDITY: 80%". The units are fixed text and are not read from the response.
            textView5.setText((CharSequence)("FEELS LIKE: " + this.feels + "°C  •  WIND: " + this.wind + " km/h  •  HUMIDITY: " + this.hum + "%"));
        }
    }
}
