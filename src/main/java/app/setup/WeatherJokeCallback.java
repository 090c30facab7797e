package app.setup;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import core.NullChecks;
import app.tasks.TaskRunnable;
import text.StringUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.calvenix.tv.NativePlaybackActivity;

/**
 * OkHttp callback shared by three requests, chosen by msgResId: 0 parses weather, 1 parses a joke,
 * and any other value scans a dated list. Responses arrive off the UI thread, so every view update
 * is posted through runOnUiThread.
 */
public final class WeatherJokeCallback implements Callback {
    public final NativePlaybackActivity activity;
    public final int msgResId;

    public WeatherJokeCallback(final NativePlaybackActivity activity, final int msgResId) {
        this.msgResId = msgResId;
        this.activity = activity;
    }

    /**
     * Failures are ignored in every mode after the parameter checks, and the UI is left as it was.
     */
    @Override
    public void onFailure(final Call call, final IOException ex) {
        switch (this.msgResId) {
            case 0: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("e", (Object)ex);
                return;
            }
            case 1: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("e", (Object)ex);
                return;
            }
            default: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("e", (Object)ex);
                return;
            }
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        switch (this.msgResId) {
            case 0: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("response", (Object)response);
                try {
                    final ResponseBody body3 = response.body();
                    if (body3 != null) {
                        final String string6;
                        if ((string6 = body3.string()) == null) {
                            return;
                        }
                        final JSONObject jsonObject2 = new JSONObject(string6);
                        final JSONObject jsonObject3 = jsonObject2.getJSONObject("current");
                        // The int casts truncate toward zero. For example, 18.7 becomes 18 and
                        // -1.5 becomes -1.
                        final int n5 = (int)jsonObject3.getDouble("temperature_2m");
                        final int int1 = jsonObject3.getInt("weather_code");
                        final int n6 = (int)jsonObject3.getDouble("apparent_temperature");
                        final int n7 = (int)jsonObject3.getDouble("wind_speed_10m");
                        final int int2 = jsonObject3.getInt("relative_humidity_2m");
                        final double double1 = jsonObject3.getDouble("precipitation");
                        // Map the weather code ranges to a condition label
                        String s2;
                        // The ranges are half-open, so codes 0, 4–44, 49–50, 68–70, 78–79, 83–94
                        // and negatives all fall to CLEAR SKY.
                        if (1 <= int1 && int1 < 4) {
                            s2 = "PARTLY CLOUDY";
                        }
                        else if (45 <= int1 && int1 < 49) {
                            s2 = "FOGGY";
                        }
                        else if (51 <= int1 && int1 < 68) {
                            s2 = "RAINY";
                        }
                        else if (71 <= int1 && int1 < 78) {
                            s2 = "SNOWY";
                        }
                        else if (80 <= int1 && int1 < 83) {
                            s2 = "SHOWERS";
                        }
                        else if (int1 >= 95) {
                            s2 = "STORMY";
                        }
                        else {
                            s2 = "CLEAR SKY";
                        }
                        final String s5;
                        // The icon is chosen from the label text, not the code, so RAIN and SHOWER
                        // share one icon.
                        if (!StringUtils.contains(s2, "RAIN", false) && !StringUtils.contains(s2, "SHOWER", false)) {
                            if (StringUtils.contains(s2, "SNOW", false)) {
                                s5 = "\u2744\ufe0f";
                            }
                            else if (StringUtils.contains(s2, "STORM", false)) {
                                s5 = "\u26c8";
                            }
                            else if (StringUtils.contains(s2, "CLOUD", false)) {
                                s5 = "\u26c5";
                            }
                            else if (StringUtils.contains(s2, "FOG", false)) {
                                s5 = "\ud83c\udf2b";
                            }
                            else {
                                s5 = "\u2600\ufe0f";
                            }
                        }
                        else {
                            s5 = "\ud83c\udf27";
                        }
                        final String s6;
                        // Any precipitation takes precedence over temperature. The thresholds use
                        // the truncated temperature, so 1.9 counts as 1 and gives "BALTIC".
                        if (double1 > 0.0) {
                            s6 = "MOIST";
                        }
                        else if (n5 < 2) {
                            s6 = "BALTIC";
                        }
                        else if (n5 > 24) {
                            s6 = "TOASTY";
                        }
                        else {
                            s6 = "MINT";
                        }
                        final NativePlaybackActivity activity3 = this.activity;
                        activity3.runOnUiThread((Runnable)new PromoUpdateTask(activity3, n5, s2, s5, s6, n6, n7, int2));
                    }
                }
                catch (final Exception ex3) {
                    // Missing JSON keys or bad values end up here, and no promo update is posted.
                    Log.e("NativePlaybackActivity", "Weather Fetch Error", (Throwable)ex3);
                }
                return;
            }
            case 1: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("response", (Object)response);
                try {
                    final ResponseBody body2 = response.body();
                    if (body2 != null) {
                        final String string4;
                        if ((string4 = body2.string()) == null) {
                            return;
                        }
                        // getString throws if "joke" is absent. The catch below then leaves the UI
                        // unchanged.
                        final String string5 = new JSONObject(string4).getString("joke");
                        final NativePlaybackActivity activity2 = this.activity;
                        activity2.runOnUiThread((Runnable)new TaskRunnable(activity2, 25, (Object)string5));
                    }
                }
                catch (final Exception ex2) {
                }
                return;
            }
            default: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("response", (Object)response);
                try {
                    final ResponseBody body = response.body();
                    if (body != null) {
                        final String string;
                        if ((string = body.string()) == null) {
                            return;
                        }
                        final JSONArray jsonArray = new JSONArray(string);
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
                        final SimpleDateFormat format2 = new SimpleDateFormat("MMM dd", Locale.UK);
                        final Date date = new Date();
                        final int length = jsonArray.length();
                        // Show the first entry dated after now
                        for (int i = 0; i < length; ++i) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            final Date parse = format.parse(jsonObject.getString("date"));
                            // A parsed date is midnight local time, so an entry dated today is
                            // already past and is skipped. The scan takes the first later entry in
                            // array order, not the earliest one.
                            if (parse != null && parse.after(date)) {
                                final String string2 = jsonObject.getString("name");
                                NullChecks.checkValue("getString(...)", (Object)string2);
                                final Locale root = Locale.ROOT;
                                final String upperCase = string2.toUpperCase(root);
                                NullChecks.checkValue("toUpperCase(...)", (Object)upperCase);
                                final String format3 = format2.format(parse);
                                NullChecks.checkValue("format(...)", (Object)format3);
                                final String upperCase2 = format3.toUpperCase(root);
                                NullChecks.checkValue("toUpperCase(...)", (Object)upperCase2);
                                final String string3 = upperCase + " — " + upperCase2;
                                final SpannableString spannableString = new SpannableString((CharSequence)string3);
                                // The separator " — " is three characters, so the styled span
                                // starts just past it. For example, a 6-character name gives a
                                // span from 9 to the end, which covers only the date.
                                final int n2 = upperCase.length() + 3;
                                spannableString.setSpan((Object)new RelativeSizeSpan(0.6f), n2, string3.length(), 0);
                                spannableString.setSpan((Object)new ForegroundColorSpan(Color.parseColor("#00f2ff")), n2, string3.length(), 0);
                                // Style 0 is Typeface.NORMAL.
                                spannableString.setSpan((Object)new StyleSpan(0), n2, string3.length(), 0);
                                final Activity activity = this.activity;
                                activity.runOnUiThread((Runnable)new TaskRunnable(activity, 26, (Object)spannableString));
                                return;
                            }
                        }
                    }
                }
                catch (final Exception ex) {}
                // A ParseException or JSON error, or finding no future entry, all end here without
                // an update.
                return;
            }
        }
    }
}
