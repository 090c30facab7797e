/*
 * Applies one weather reading, fixed at construction, to the owner's views when run, so it must
 * run on the UI thread. The temperature gets a bare degree sign, while feels-like gets °C, wind
 * km/h and humidity a percent sign.
 */
package app.calendar;

import android.view.View;
import android.widget.TextView;

public final class WeatherUpdater implements Runnable {
    public final LiveScreenView owner;
    public final String condition;
    public final int temp;
    public final int feelsLike;
    public final int wind;
    public final int humidity;
    public final String vibe;
    public final String icon;

    public WeatherUpdater(LiveScreenView owner, int temp, String condition, int feelsLike, int wind, int humidity, String vibe, String icon) {
        this.owner = owner;
        this.temp = temp;
        this.condition = condition;
        this.feelsLike = feelsLike;
        this.wind = wind;
        this.humidity = humidity;
        this.vibe = vibe;
        this.icon = icon;
    }

    @Override
    public final void run() {
        LiveScreenView owner = this.owner;
        String condition = this.condition;
        String vibe = this.vibe;
        
        // The icon is shown as text, not as an image.
        owner.weatherIcon.setText(icon);
        TextView tempTv = owner.tempTv;
        tempTv.setText(temp + "°");
        
        TextView conditionTv = owner.conditionTv;
        conditionTv.setText(condition);
        
        TextView feelsLikeTv = owner.feelsLikeTv;
        feelsLikeTv.setText(feelsLike + "°C");
        
        TextView windTv = owner.windTv;
        windTv.setText(wind + " km/h");
        
        TextView humidityTv = owner.humidityTv;
        humidityTv.setText(humidity + "%");
        
        TextView vibeTv = owner.vibeTv;
        vibeTv.setText(vibe);
        View view = owner.vibeTv;
        // Posted rather than run inline; the TextUpdater of kind 1 then sizes the vibe gradient to
        // the vibe string just set.
        view.post(new TextUpdater(owner, vibe, 1));
    }
}
