/*
 * Carries one pending change for a LiveScreenView and applies it when run, picking the target view
 * by kind. WeatherUpdater posts kind 1 after setting the vibe text, so the recolor measures that
 * new text. Kind 3 reposts itself on mainHandler, so one instance keeps the clock ticking.
 */
package app.calendar;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Changes the owner's views, so it must run on the UI thread. Kind 0 sets the quoted joke; any
 * other kind recolors the vibe text.
 * Kinds 2 and 3 are the exceptions: the cache badge, and the clock that redraws every second.
 */
public final class TextUpdater implements Runnable {
    public final int kind;
    public final LiveScreenView owner;
    public final String text;

    public TextUpdater(LiveScreenView liveScreenView, String str, int i) {
        this.kind = i;
        this.owner = liveScreenView;
        this.text = str;
    }

    @Override
    public final void run() {
        String str = this.text;
        LiveScreenView liveScreenView = this.owner;
        switch (this.kind) {
            case 0:
                TextView textView = liveScreenView.jokeTv;
                textView.setText("\"" + str + "\"");
                return;
            case 2:
                liveScreenView.badgeTv.setText(str);
                liveScreenView.badgeTv.setVisibility(View.VISIBLE);
                return;
            case 3:
                Date now = new Date();
                // Locale.UK fixes English day and month names and day-before-month order whatever
                // the device settings; HH gives a 24-hour clock.
                liveScreenView.dateTv.setText(new SimpleDateFormat("EEEE d MMMM", Locale.UK).format(now));
                liveScreenView.clockTv.setText(new SimpleDateFormat("HH:mm:ss", Locale.UK).format(now));
                // The delay counts from this run, so ticks can fall slightly later than each whole
                // second.
                liveScreenView.mainHandler.postDelayed(this, 1000L);
                return;
            default:
                TextView textView2 = liveScreenView.vibeTv;
                // With null positions the three colors sit at zero, half and full width, for
                // example 0, 150 and 300 px for 300 px of text. Empty text measures 0 and keeps
                // the old shader.
                float measureText = textView2.getPaint().measureText(str);
                if (measureText > 0.0f) {
                    TextView textView3 = liveScreenView.vibeTv;
                    textView3.getPaint().setShader(new LinearGradient(0.0f, 0.0f, measureText, 0.0f, new int[]{Color.parseColor("#00F2FF"), Color.parseColor("#BC13FE"), Color.parseColor("#FF00E5")}, null, Shader.TileMode.CLAMP));
                    View view = liveScreenView.vibeTv;
                    view.invalidate();
                    return;
                }
                return;
        }
    }
}
