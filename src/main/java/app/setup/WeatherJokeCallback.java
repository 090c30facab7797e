/*
 * Turns three JSON HTTP responses into on-screen text for NativePlaybackActivity. The weather
 * branch reduces current conditions to integers, a label, an emoji and a one-word vibe, and hands
 * them to PromoUpdateTask. The joke branch extracts one string for TaskRunnable kind 25. The list
 * branch builds a styled banner from the first future entry for TaskRunnable kind 26. Errors are
 * caught inside each branch and only the weather branch logs them. onFailure does nothing beyond
 * its parameter checks, so a failed request leaves the screen as it was.
 */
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
 * OkHttp callback shared by three requests, chosen by requestKind: 0 parses weather, 1 parses a joke,
 * and any other value scans a dated list. Responses arrive off the UI thread, so every view update
 * is posted through runOnUiThread.
 */
public final class WeatherJokeCallback implements Callback {
    public final NativePlaybackActivity activity;
    /**
     * Fixed at construction; the same value picks the branch in both onFailure and onResponse.
     */
    public final int requestKind;

    public WeatherJokeCallback(final NativePlaybackActivity activity, final int requestKind) {
        this.requestKind = requestKind;
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException ex) {
        switch (this.requestKind) {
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
        switch (this.requestKind) {
            case 0: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("response", (Object)response);
                try {
                    // body() can be null, in which case nothing is shown. string() reads the whole
                    // body and closes it, so it can be consumed only once.
                    final ResponseBody weatherResponse = response.body();
                    if (weatherResponse != null) {
                        final String weatherJson;
                        if ((weatherJson = weatherResponse.string()) == null) {
                            return;
                        }
                        // The root must hold a "current" object with all six keys read below; any
                        // missing key throws, and the catch drops the update.
                        final JSONObject weatherRoot = new JSONObject(weatherJson);
                        final JSONObject currentWeather = weatherRoot.getJSONObject("current");
                        // The (int) cast truncates toward zero: 17.8 becomes 17 and -1.6 becomes
                        // -1.
                        final int tempC = (int)currentWeather.getDouble("temperature_2m");
                        final int weatherCode = currentWeather.getInt("weather_code");
                        final int feelsLikeC = (int)currentWeather.getDouble("apparent_temperature");
                        final int windKmh = (int)currentWeather.getDouble("wind_speed_10m");
                        final int humidityPct = currentWeather.getInt("relative_humidity_2m");
                        final double precipMm = currentWeather.getDouble("precipitation");
                        // Map the weather code ranges to a condition label
                        String conditionLabel;
                        // Each range is half-open. Codes 0, 4 to 44, 49 to 50, 68 to 70, 78 to 79
                        // and 83 to 94 fall through to CLEAR SKY. For example, 2 gives PARTLY
                        // CLOUDY, 61 gives RAINY and 85 gives CLEAR SKY.
                        if (1 <= weatherCode && weatherCode < 4) {
                            conditionLabel = "PARTLY CLOUDY";
                        }
                        else if (45 <= weatherCode && weatherCode < 49) {
                            conditionLabel = "FOGGY";
                        }
                        else if (51 <= weatherCode && weatherCode < 68) {
                            conditionLabel = "RAINY";
                        }
                        else if (71 <= weatherCode && weatherCode < 78) {
                            conditionLabel = "SNOWY";
                        }
                        else if (80 <= weatherCode && weatherCode < 83) {
                            conditionLabel = "SHOWERS";
                        }
                        else if (weatherCode >= 95) {
                            conditionLabel = "STORMY";
                        }
                        else {
                            conditionLabel = "CLEAR SKY";
                        }
                        final String conditionEmoji;
                        // The emoji is chosen by searching the label rather than the code, with
                        // RAIN or SHOWER tested first. Each label above therefore maps to one
                        // emoji, and CLEAR SKY reaches the final else.
                        if (!StringUtils.contains(conditionLabel, "RAIN", false) && !StringUtils.contains(conditionLabel, "SHOWER", false)) {
                            if (StringUtils.contains(conditionLabel, "SNOW", false)) {
                                conditionEmoji = "\u2744\ufe0f";
                            }
                            else if (StringUtils.contains(conditionLabel, "STORM", false)) {
                                conditionEmoji = "\u26c8";
                            }
                            else if (StringUtils.contains(conditionLabel, "CLOUD", false)) {
                                conditionEmoji = "\u26c5";
                            }
                            else if (StringUtils.contains(conditionLabel, "FOG", false)) {
                                conditionEmoji = "\ud83c\udf2b";
                            }
                            else {
                                conditionEmoji = "\u2600\ufe0f";
                            }
                        }
                        else {
                            conditionEmoji = "\ud83c\udf27";
                        }
                        final String vibeWord;
                        // Precipitation takes priority over temperature: 0.2 mm at 30 degrees
                        // gives MOIST. The temperature tests use the truncated value, so 1.9
                        // becomes 1 and gives BALTIC, while 24.9 becomes 24 and gives MINT because
                        // it is not above 24.
                        if (precipMm > 0.0) {
                            vibeWord = "MOIST";
                        }
                        else if (tempC < 2) {
                            vibeWord = "BALTIC";
                        }
                        else if (tempC > 24) {
                            vibeWord = "TOASTY";
                        }
                        else {
                            vibeWord = "MINT";
                        }
                        final NativePlaybackActivity activity3 = this.activity;
                        // The arguments follow PromoUpdateTask's constructor order: temp, cond,
                        // emoji, vibe, feels, wind, hum.
                        activity3.runOnUiThread((Runnable)new PromoUpdateTask(activity3, tempC, conditionLabel, conditionEmoji, vibeWord, feelsLikeC, windKmh, humidityPct));
                    }
                }
                catch (final Exception ex3) {
                    // Catches I/O while reading the body as well as JSON errors, so a bad response
                    // is logged and the promo keeps its previous values.
                    Log.e("NativePlaybackActivity", "Weather Fetch Error", (Throwable)ex3);
                }
                return;
            }
            case 1: {
                NullChecks.checkParameter("call", (Object)call);
                NullChecks.checkParameter("response", (Object)response);
                try {
                    final ResponseBody jokeBody = response.body();
                    if (jokeBody != null) {
                        final String jokeJsonText;
                        if ((jokeJsonText = jokeBody.string()) == null) {
                            return;
                        }
                        // getString throws if "joke" is absent. The empty catch below then drops
                        // the response without logging.
                        final String jokeText = new JSONObject(jokeJsonText).getString("joke");
                        final NativePlaybackActivity activity2 = this.activity;
                        activity2.runOnUiThread((Runnable)new TaskRunnable(activity2, 25, (Object)jokeText));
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
                        // The response must be a top-level array of objects, each with "date" and
                        // "name".
                        final JSONArray jsonArray = new JSONArray(string);
                        // Both formatters are local to this call, so concurrent callbacks never
                        // share a SimpleDateFormat, which is not thread-safe.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
                        final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd", Locale.UK);
                        // Now is captured once. A "yyyy-MM-dd" parse gives midnight in the default
                        // time zone, so an entry dated today is not after now and is skipped.
                        final Date date = new Date();
                        final int length = jsonArray.length();
                        // Show the first entry dated after now
                        for (int i = 0; i < length; ++i) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // An unparseable date throws ParseException, which ends the whole scan
                            // through the catch rather than skipping that one entry.
                            final Date parse = format.parse(jsonObject.getString("date"));
                            if (parse != null && parse.after(date)) {
                                final String holidayName = jsonObject.getString("name");
                                NullChecks.checkValue("getString(...)", (Object)holidayName);
                                final Locale root = Locale.ROOT;
                                // Locale.ROOT keeps the upper-casing free of locale-specific
                                // letter rules.
                                final String upperCase = holidayName.toUpperCase(root);
                                NullChecks.checkValue("toUpperCase(...)", (Object)upperCase);
                                final String shortDate = shortDateFormat.format(parse);
                                NullChecks.checkValue("format(...)", (Object)shortDate);
                                final String upperDate = shortDate.toUpperCase(root);
                                NullChecks.checkValue("toUpperCase(...)", (Object)upperDate);
                                final String bannerText = upperCase + " — " + upperDate;
                                final SpannableString spannableString = new SpannableString((CharSequence)bannerText);
                                // The separator is three characters (space, dash, space), so the
                                // date starts at the name length plus 3. A name "ABC" puts the
                                // date at index 6.
                                final int dateStart = upperCase.length() + 3;
                                // The three spans cover only the date part: 60% size, the accent
                                // colour and StyleSpan(0), which is Typeface.NORMAL.
                                spannableString.setSpan((Object)new RelativeSizeSpan(0.6f), dateStart, bannerText.length(), 0);
                                spannableString.setSpan((Object)new ForegroundColorSpan(Color.parseColor("#00f2ff")), dateStart, bannerText.length(), 0);
                                spannableString.setSpan((Object)new StyleSpan(0), dateStart, bannerText.length(), 0);
                                final Activity activity = this.activity;
                                activity.runOnUiThread((Runnable)new TaskRunnable(activity, 26, (Object)spannableString));
                                // Returns after posting the first match. If no entry is in the
                                // future, nothing is posted.
                                return;
                            }
                        }
                    }
                }
                catch (final Exception ex) {}
                return;
            }
        }
    }
}
