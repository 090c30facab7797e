/*
 * Builds a full-screen live dashboard for one city: a top bar with date and clock, a weather
 * panel, a panel of events and a joke, and a bottom credit bar. The constructor lays out every
 * view in code, with all sizes taken from one scale unit. It then posts the clock task to the main
 * handler and sends three asynchronous HTTP requests, for current weather, the year's public
 * holidays and a joke, each handled by its own callback object. Response text, whether fresh or
 * replayed from a private shared-preferences cache, flows through showWeather, showJoke,
 * parseEvents and showUpdatedTime. Those methods post updater tasks to mainHandler, so views
 * change on the main thread. Detaching the view stops the clock task and cancels pending calls.
 */
package app.calendar;

import app.setup.GradientTextTask;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import text.StringUtils;

/**
 * Every size is a multiple of scale, so one constructor serves portrait and landscape screens of
 * any resolution.
 */
public final class LiveScreenView extends FrameLayout {
    /**
     * Supplies the region and name text shown on screen and the latitude and longitude placed in
     * the weather request.
     */
    public final LocationData city;
    /**
     * Bound to the main looper, so updater tasks posted from any thread, including HTTP callback
     * threads, touch views on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * Each view builds its own client, so the cancelAll in onDetachedFromWindow reaches only this
     * view's calls.
     */
    public final OkHttpClient httpClient;

    /**
     * One percent of the shorter side in pixels. For example, 1080 by 1920 gives 10.8, so a
     * multiplier of 3.5 gives 37.8 px text.
     */
    public final float scale;
    /**
     * Holds the resolved width after the fallback to display metrics, not the raw argument.
     */
    public final int width;
    public final TextView clockTv;
    public final TextView dateTv;
    public final TextView badgeTv;
    public final TextView tempTv;
    public final TextView conditionTv;
    public final TextView feelsLikeTv;
    public final TextView windTv;
    public final TextView humidityTv;
    public final TextView weatherIcon;
    public final TextView vibeTv;
    public final LinearLayout eventContainer;
    public final TextView jokeTv;
    /**
     * Kept as a field so removeCallbacks in onDetachedFromWindow can match the same instance that
     * was posted.
     */
    public final TextUpdater clockTask;
    public static volatile Map cityCache;
    /**
     * Filled once by the static block below, keyed by lower-case id, and iterates in insertion
     * order.
     */
    public static final LinkedHashMap<String, LocationData> cities;

/**
 * A width or height of zero or less falls back to the display size, so a caller can pass 0 for
 * full screen.
 */
public LiveScreenView(Context context, LocationData city, int width, int height) {
        super(context);
        this.city = city;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.httpClient = new OkHttpClient();

        android.util.DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        if (width <= 0) width = metrics.widthPixels;
        if (height <= 0) height = metrics.heightPixels;

        float scale = Math.min(width, height) / 100f;
        this.scale = scale;
        this.width = width;

        // The test is strict, so a square screen gets the side-by-side landscape layout.
        boolean isVertical = height > width;

        setBackgroundColor(android.graphics.Color.parseColor("#020205")); 
        setLayoutParams(new ViewGroup.LayoutParams(width, height));

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(width, height));
        addView(mainLayout);

        android.widget.FrameLayout topBar = new android.widget.FrameLayout(getContext());
        // The top bar takes 12% of the height and the bottom bar 10%. The content row between them
        // takes the remainder through its weight.
        topBar.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (height * 0.12f)));
        android.graphics.drawable.GradientDrawable topBarBg = new android.graphics.drawable.GradientDrawable();
        topBarBg.setColor(android.graphics.Color.argb(102, 0, 0, 0)); 
        topBarBg.setStroke(2, android.graphics.Color.argb(25, 255, 255, 255)); 
        topBar.setBackground(topBarBg);

        // Starts as GONE, so it takes no space in the top bar until something makes it visible.
        badgeTv = createTextView(1.2f * scale, android.graphics.Color.argb(179, 255, 235, 59), true);
        badgeTv.setVisibility(View.GONE);
        badgeTv.setBackgroundColor(android.graphics.Color.argb(51, 0, 0, 0));
        int pad = (int) (2.0f * scale);
        int padV = (int) (0.5f * scale);
        badgeTv.setPadding(pad, padV, pad, padV);
        android.widget.FrameLayout.LayoutParams badgeLp = new android.widget.FrameLayout.LayoutParams(-2, -2);
        badgeLp.gravity = Gravity.TOP | Gravity.END;
        badgeLp.topMargin = (int) (1 * scale);
        badgeLp.rightMargin = (int) (1 * scale);
        badgeTv.setLayoutParams(badgeLp);
        topBar.addView(badgeTv);

        dateTv = createTextView(isVertical ? (scale * 1.8f) : (scale * 3.5f), -1, true);
        android.widget.FrameLayout.LayoutParams dateLp = new android.widget.FrameLayout.LayoutParams(-2, -2);
        dateLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        dateLp.leftMargin = (int) (5 * scale);
        dateTv.setLayoutParams(dateLp);
        topBar.addView(dateTv);

        clockTv = createTextView(isVertical ? (scale * 3.5f) : (scale * 8.0f), -1, true);
        android.widget.FrameLayout.LayoutParams clockLp = new android.widget.FrameLayout.LayoutParams(-2, -2);
        // In portrait the clock sits at the right edge with a margin, beside the left-aligned
        // date. In landscape it is centred across the whole bar.
        clockLp.gravity = isVertical ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        if (isVertical) clockLp.rightMargin = (int) (5 * scale);
        clockTv.setLayoutParams(clockLp);
        topBar.addView(clockTv);

        mainLayout.addView(topBar);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Zero height with weight 1 lets this row fill whatever the two fixed-height bars leave.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        int margin = (int)(3 * scale);
        contentLp.setMargins(margin, margin, margin, margin);
        contentLayout.setLayoutParams(contentLp);
        mainLayout.addView(contentLayout);

        Context ctx = getContext();
        LinearLayout weatherSection = new LinearLayout(ctx);
        weatherSection.setOrientation(LinearLayout.VERTICAL);
        // In portrait the two panels stack and share the height; in landscape they sit side by
        // side and share the width, each with weight 1.
        weatherSection.setLayoutParams(new LinearLayout.LayoutParams(isVertical ? -1 : 0, isVertical ? 0 : -1, 1.0f));
        android.graphics.drawable.GradientDrawable wBg = new android.graphics.drawable.GradientDrawable();
        wBg.setColor(android.graphics.Color.argb(102, 0, 0, 0)); 
        wBg.setCornerRadius(scale * 3.0f);
        wBg.setStroke(2, android.graphics.Color.argb(25, 255, 255, 255)); 
        weatherSection.setBackground(wBg);
        int p = (int) (4 * scale);
        weatherSection.setPadding(p, p, p, p);

        // Live Data Header
        TextView liveHeader = createTextView(isVertical ? (scale * 1.8f) : (scale * 3.5f), android.graphics.Color.argb(77, 255, 255, 255), true);
        liveHeader.setText("LIVE WEATHER");
        weatherSection.addView(liveHeader);
        
        TextView regionTv = createTextView(isVertical ? (scale * 2.8f) : (scale * 5.5f), -1, true);
        regionTv.setText(city.region);
        weatherSection.addView(regionTv);
        
        weatherSection.addView(createSpacer((int)(scale * 1.5f)));

        // Temp Row
        LinearLayout weatherRow = new LinearLayout(ctx);
        weatherRow.setOrientation(LinearLayout.HORIZONTAL);
        weatherRow.setGravity(Gravity.CENTER_VERTICAL);
        weatherRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        
        // Holds a placeholder glyph until showWeather posts a WeatherUpdater carrying the icon
        // chosen from the weather code.
        TextView weatherIcon = createTextView(isVertical ? (scale * 5.0f) : (scale * 10.0f), -1, false);
        this.weatherIcon = weatherIcon;
        weatherIcon.setText("\ud83c\udf24");
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(-2, -2);
        iconLp.rightMargin = margin;
        weatherIcon.setLayoutParams(iconLp);
        weatherRow.addView(weatherIcon);

        LinearLayout weatherText = new LinearLayout(ctx);
        weatherText.setOrientation(LinearLayout.VERTICAL);
        
        tempTv = createTextView(isVertical ? (scale * 5.0f) : (scale * 10.0f), -1, true);
        tempTv.setText("--°");
        conditionTv = createTextView(isVertical ? (scale * 1.6f) : (scale * 3.0f), -1, true);
        conditionTv.setText("Loading...");
        android.graphics.drawable.GradientDrawable condBg = new android.graphics.drawable.GradientDrawable();
        condBg.setColor(android.graphics.Color.argb(51, 0, 100, 255));
        condBg.setCornerRadius(2.0f * scale);
        conditionTv.setBackground(condBg);
        int condPadV = (int)(0.8f * scale);
        int condPadH = (int)(2.0f * scale);
        conditionTv.setPadding(condPadH, condPadV, condPadH, condPadV);
        
        weatherText.addView(tempTv);
        weatherText.addView(conditionTv);
        weatherRow.addView(weatherText);
        weatherSection.addView(weatherRow);

        View smallSpacer = new View(ctx);
        // This weighted empty view takes the spare height, which pushes the stat grid to the
        // bottom of the panel.
        smallSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        weatherSection.addView(smallSpacer);

        GridLayout grid = new GridLayout(ctx);
        grid.setColumnCount(2);
        grid.setRowCount(2);
        grid.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        
        // Cells fill the two-column grid in call order, so feels-like and wind form the first row
        // and humidity and vibe the second. Only the returned value views are kept for later
        // updates.
        feelsLikeTv = addStatCell(ctx, scale, grid, "FEELS LIKE", "--°C");
        windTv = addStatCell(ctx, scale, grid, "WIND", "-- km/h");
        humidityTv = addStatCell(ctx, scale, grid, "HUMIDITY", "--%");
        vibeTv = addStatCell(ctx, scale, grid, "VIBE CHECK", "...");
        
        weatherSection.addView(grid);
        contentLayout.addView(weatherSection);

        // Divider
        View div = new View(getContext());
        // The divider is an uncoloured gap one margin thick: horizontal between stacked panels,
        // vertical between side-by-side ones.
        div.setLayoutParams(isVertical ? new LinearLayout.LayoutParams(-1, margin) : new LinearLayout.LayoutParams(margin, -1));
        contentLayout.addView(div);

        // Right Section (Events + Joke)
        Context ctx2 = getContext();
        LinearLayout rightSection = new LinearLayout(ctx2);
        rightSection.setOrientation(LinearLayout.VERTICAL);
        rightSection.setLayoutParams(new LinearLayout.LayoutParams(isVertical ? -1 : 0, isVertical ? 0 : -1, 1.0f));
        android.graphics.drawable.GradientDrawable rBg = new android.graphics.drawable.GradientDrawable();
        rBg.setColor(android.graphics.Color.argb(102, 0, 0, 0)); 
        rBg.setCornerRadius(scale * 3.0f);
        rBg.setStroke(2, android.graphics.Color.argb(25, 255, 255, 255)); 
        rightSection.setBackground(rBg);
        rightSection.setPadding(p, p, p, p);

        // Calendar Icon
        LinearLayout labelDiv = new LinearLayout(ctx2);
        labelDiv.setOrientation(LinearLayout.HORIZONTAL);
        labelDiv.setGravity(Gravity.CENTER_VERTICAL);
        TextView icon = createTextView(isVertical ? (scale * 2.0f) : (scale * 4.0f), android.graphics.Color.argb(77, 255, 255, 255), false);
        icon.setText("📅 ");
        icon.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        labelDiv.addView(icon);
        
        TextView eventsTitle = createTextView(isVertical ? (scale * 1.8f) : (scale * 3.5f), android.graphics.Color.argb(77, 255, 255, 255), true);
        eventsTitle.setText("UPCOMING EVENTS");
        labelDiv.addView(eventsTitle);
        rightSection.addView(labelDiv);

        rightSection.addView(createSpacer((int)(2.0f * scale)));

        eventContainer = new LinearLayout(ctx2);
        eventContainer.setOrientation(LinearLayout.VERTICAL);
        // Takes the panel's spare height and holds only the loading text until event rows are put
        // in.
        eventContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        
        TextView loadingTv = createTextView(isVertical ? (scale * 1.6f) : (scale * 3.0f), android.graphics.Color.argb(51, 255, 255, 255), true);
        loadingTv.setText("Loading events...");
        loadingTv.setGravity(Gravity.CENTER);
        loadingTv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        eventContainer.addView(loadingTv);
        
        rightSection.addView(eventContainer);

        // Divider
        View div2 = new View(ctx2);
        div2.setBackgroundColor(android.graphics.Color.argb(25, 255, 255, 255));
        LinearLayout.LayoutParams div2Lp = new LinearLayout.LayoutParams(-1, 1);
        div2Lp.topMargin = (int)(2 * scale);
        div2Lp.bottomMargin = (int)(1 * scale);
        div2.setLayoutParams(div2Lp);
        rightSection.addView(div2);

        // Joke Section
        TextView jokeTitle = createTextView(isVertical ? (scale * 1.2f) : (scale * 2.0f), android.graphics.Color.parseColor("#BC13FE"), true);
        jokeTitle.setText("😄 DAILY DAD JOKE");
        rightSection.addView(jokeTitle);
        rightSection.addView(createSpacer((int)(1 * scale)));

        jokeTv = createTextView(isVertical ? (scale * 1.4f) : (scale * 2.2f), android.graphics.Color.argb(230, 255, 255, 255), false);
        jokeTv.setText("Loading...");
        jokeTv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        rightSection.addView(jokeTv);

        contentLayout.addView(rightSection);

        // Bottom Bar
        android.widget.FrameLayout bottomBar = new android.widget.FrameLayout(getContext());
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (height * 0.10f)));
        bottomBar.setBackgroundColor(android.graphics.Color.argb(204, 0, 0, 0));
        View bottomBorder = new View(getContext());
        bottomBorder.setBackgroundColor(android.graphics.Color.argb(25, 255, 255, 255));
        bottomBorder.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, 2));
        bottomBar.addView(bottomBorder);

        LinearLayout bottomLayout = new LinearLayout(getContext());
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.FrameLayout.LayoutParams bottomLp = new android.widget.FrameLayout.LayoutParams(-1, -1);
        bottomLp.leftMargin = (int) (5 * scale);
        bottomLp.rightMargin = (int) (5 * scale);
        bottomLayout.setLayoutParams(bottomLp);

        float locSize = isVertical ? (scale * 2.0f) : (scale * 4.0f);
        bottomLayout.addView(createLabel(locSize, city.name.toUpperCase(Locale.ROOT), false));
        
        // Portrait drops the year and uses a weighted spacer to push the credit to the right.
        // Landscape gives that weighted slot to the year instead, between two dividers.
        if (isVertical) {
            View bLSpacer = new View(getContext());
            bLSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f));
            bottomLayout.addView(bLSpacer);
        } else {
            bottomLayout.addView(createDivider(getContext(), margin));
            // The year is read from the device clock once, at construction, and does not change
            // while the view lives.
            TextView yearTv = createLabel(scale * 5.0f, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), false);
            yearTv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ylp = new LinearLayout.LayoutParams(0, -2);
            ylp.weight = 1f;
            yearTv.setLayoutParams(ylp);
            bottomLayout.addView(yearTv);
            bottomLayout.addView(createDivider(getContext(), margin));
        }

        TextView poweredTv = createTextView(1.5f * scale, android.graphics.Color.argb(128, 255, 255, 255), false);
        poweredTv.setText("Powered by");
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(-2, -2);
        pLp.rightMargin = (int) (0.5f * scale);
        poweredTv.setLayoutParams(pLp);
        bottomLayout.addView(poweredTv);

        bottomLayout.addView(createLabel(4.5f * scale, "Examplesoft", true));

        // A missing asset or a failed read is caught, and the bar is shown without the logo. A
        // stream that does not decode to a bitmap adds nothing either.
        try {
            android.widget.ImageView logoImg = new android.widget.ImageView(getContext());
            try (java.io.InputStream stream = getContext().getAssets().open("infynate-logo.png")) {
                android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeStream(stream);
                if (bmp != null) {
                    logoImg.setImageBitmap(bmp);
                    logoImg.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                    LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams((int)(6 * scale), (int)(5 * scale));
                    logoLp.leftMargin = (int)(1.0f * scale);
                    logoImg.setLayoutParams(logoLp);
                    bottomLayout.addView(logoImg);
                }
            }
        } catch (Exception e) {}

        bottomBar.addView(bottomLayout);
        mainLayout.addView(bottomBar);

        // Posted at once rather than delayed; the first clock text appears on the next main-loop
        // pass.
        clockTask = new TextUpdater(this, null, 3);
        mainHandler.post(clockTask);

        // The current block asks for exactly the six fields that showWeather reads, with times in
        // the UK time zone.
        String weatherUrl = "https://api.open-meteo.com/v1/forecast?latitude=" + this.city.lat + "&longitude=" + this.city.lon
                + "&current=temperature_2m,relative_humidity_2m,apparent_temperature,precipitation,weather_code,wind_speed_10m&timezone=Europe%2FLondon";
        // The three requests run at the same time and may finish in any order. Weather and joke
        // share RefreshCallback, told apart by its first argument, 1 or 0.
        httpClient.newCall(new Request.Builder().url(weatherUrl).build()).enqueue(new RefreshCallback(1, this));

        // Read again here, and the same year goes both into the holiday URL, for country code GB,
        // and into the builder.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        HolidayEventsBuilder eventBuilder = new HolidayEventsBuilder(currentYear, this);
        Request holidayReq = new Request.Builder()
                .url("https://date.nager.at/api/v3/publicholidays/" + currentYear + "/GB")
                .build();
        httpClient.newCall(holidayReq).enqueue(new DownloadCallback(this, 0, eventBuilder));

        // Asks for JSON explicitly, because showJoke parses the body as a JSON object with a joke
        // field.
        Request jokeReq = new Request.Builder()
                .url("https://icanhazdadjoke.com/")
                .header("Accept", "application/json")
                .build();
        httpClient.newCall(jokeReq).enqueue(new RefreshCallback(0, this));
    }

    /**
     * When cached events exist, their save time is shown and the JSON is parsed into a list for
     * the callback. When none exist, the callback receives an empty list, so the built-in holidays
     * still show.
     */
    public static void loadCachedEvents(LiveScreenView screen, Function1 callback) {
        // All cache helpers share this one preference file. saveToCache writes each string and its
        // _ts stamp in the same edit.
        android.content.SharedPreferences prefs = screen.getContext().getSharedPreferences("live_screen_cache", android.content.Context.MODE_PRIVATE);
        String cEv = prefs.getString("cache_events", null);
        long ts = prefs.getLong("cache_events_ts", 0L);
        if (cEv != null) {
            // Each loader that finds data calls showUpdatedTime, so the last cache loaded decides
            // the time shown.
            screen.showUpdatedTime(ts);
            parseEvents(cEv, callback);
        } else {
            callback.invoke(new ArrayList<>());
        }
    }

    /**
     * With no cached joke, a built-in joke is posted to the main thread instead.
     */
    public static void loadCachedJoke(LiveScreenView screen) {
        android.content.SharedPreferences prefs = screen.getContext().getSharedPreferences("live_screen_cache", android.content.Context.MODE_PRIVATE);
        String cJoke = prefs.getString("cache_joke", null);
        long ts = prefs.getLong("cache_joke_ts", 0L);
        if (cJoke != null) {
            screen.showUpdatedTime(ts);
            screen.showJoke(cJoke);
        } else {
            // Uses mode 0, the same mode showJoke posts with, so the built-in joke goes where a
            // fetched one would.
            screen.mainHandler.post(new TextUpdater(screen, "I only know 25 letters of the alphabet. I don't know y.", 0));
        }
    }

    /**
     * With no cached weather nothing is posted, and the constructor's placeholders such as --° and
     * Loading... stay.
     */
    public static void loadCachedWeather(LiveScreenView screen) {
        android.content.SharedPreferences prefs = screen.getContext().getSharedPreferences("live_screen_cache", android.content.Context.MODE_PRIVATE);
        String cW = prefs.getString("cache_weather", null);
        long ts = prefs.getLong("cache_weather_ts", 0L);
        if (cW != null) {
            screen.showUpdatedTime(ts);
            screen.showWeather(cW);
        }
    }

    /**
     * Stores the value under key and the current time in millis under key plus _ts, for example
     * cache_weather and cache_weather_ts, the pair the loaders read back. apply writes to disk in
     * the background, but the in-memory preferences reflect the change at once.
     */
    public static void saveToCache(LiveScreenView screen, String key, String value) {
        screen.getContext().getSharedPreferences("live_screen_cache", android.content.Context.MODE_PRIVATE).edit()
            .putString(key, value).putLong(key.concat("_ts"), System.currentTimeMillis()).apply();
    }

    /**
     * Makes a 2 px vertical rule as tall as margin, with margin split evenly between its left and
     * right sides.
     */
    public static View createDivider(Context ctx, int margin) {
        View div = new View(ctx);
        div.setBackgroundColor(android.graphics.Color.argb(25, 255, 255, 255));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, margin);
        lp.leftMargin = lp.rightMargin = margin / 2;
        lp.gravity = Gravity.CENTER_VERTICAL;
        div.setLayoutParams(lp);
        return div;
    }

    /**
     * The size is in raw pixels, not sp, so it follows scale and ignores the user's font setting.
     * The flag picks bold italic over plain bold. No colour is set here. The gradient task is
     * posted to the view rather than run now, so it runs later on the UI thread once the view is
     * attached.
     */
    public final TextView createLabel(float sizePx, String text, boolean isItalic) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizePx);
        tv.setTypeface(isItalic ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC) : Typeface.DEFAULT_BOLD);
        tv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        tv.post(new GradientTextTask(tv, text, 2));
        return tv;
    }

    /**
     * Integer.MIN_VALUE is GridLayout.UNDEFINED, so each cell is auto-placed in the next free
     * slot. Weight 1 with width 0 makes the two columns split the grid width equally. Text sizes
     * follow the device's display orientation from its metrics, not the width and height given to
     * the constructor. Only the value view is returned; the title view is not kept.
     */
    public final TextView addStatCell(Context context, float currentScale, GridLayout grid, String title, String value) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        GridLayout.LayoutParams cellLp = new GridLayout.LayoutParams(GridLayout.spec(Integer.MIN_VALUE, 1.0f), GridLayout.spec(Integer.MIN_VALUE, 1.0f));
        int m = (int)(1 * currentScale);
        cellLp.setMargins(m, m, m, m);
        cellLp.width = 0;
        cellLp.height = LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(cellLp);

        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(android.graphics.Color.argb(51, 0, 0, 0));
        bg.setCornerRadius(2.0f * currentScale);
        bg.setStroke(1, android.graphics.Color.argb(13, 255, 255, 255));
        cell.setBackground(bg);
        int p = (int)(2.5f * currentScale);
        cell.setPadding(p, p, p, p);

        TextView titleTv = createTextView(context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels ? (currentScale * 1.0f) : (currentScale * 1.5f), android.graphics.Color.argb(102, 255, 255, 255), true);
        titleTv.setText(title);
        cell.addView(titleTv);

        TextView valueTv = createTextView(context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels ? (currentScale * 1.8f) : (currentScale * 3.5f), -1, true);
        valueTv.setText(value);
        cell.addView(valueTv);

        grid.addView(cell);
        return valueTv;
    }

    /**
     * The size is in pixels. Callers pass -1 as the colour, which as an ARGB int is opaque white.
     */
    public final TextView createTextView(float sizePx, int color, boolean isBold) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(color);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizePx);
        tv.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return tv;
    }

    /**
     * Parses on the calling thread and posts only the final text to the main thread. A body that
     * is not JSON, or lacks a string joke field, is dropped and the current text stays.
     */
    public final void showJoke(String jsonBody) {
        try {
            JSONObject jokeJson = new JSONObject(jsonBody);
            String joke = jokeJson.getString("joke");
            mainHandler.post(new TextUpdater(this, joke, 0));
        } catch (Exception e) {}
    }

    /**
     * Each int cast truncates toward zero, so 12.9 becomes 12 and -0.6 becomes 0. A missing field
     * throws before anything is posted.
     */
    public final void showWeather(String json) {
        try {
            JSONObject current = new JSONObject(json).getJSONObject("current");
            int temp = (int) current.getDouble("temperature_2m");
            int feelsLike = (int) current.getDouble("apparent_temperature");
            int wind = (int) current.getDouble("wind_speed_10m");
            int humidity = current.getInt("relative_humidity_2m");
            double precipitation = current.getDouble("precipitation");
            int code = current.getInt("weather_code");

            String condition = "Clear";

            // Ranges are tested in order, and any code outside them stays Clear, including 0, 4 to
            // 44, 68 to 70 and 83 to 94. For example, code 61 falls in 51 to 67 and gives Rainy,
            // and 96 gives Stormy.
            if (code >= 1 && code <= 3) { condition = "Partly Cloudy"; }
            else if (code >= 45 && code <= 48) { condition = "Foggy"; }
            else if (code >= 51 && code <= 67) { condition = "Rainy"; }
            else if (code >= 71 && code <= 77) { condition = "Snowy"; }
            else if (code >= 80 && code <= 82) { condition = "Showers"; }
            else if (code >= 95) { condition = "Stormy"; }

            // The icon follows the condition text, so rain and showers share one.
            String icon = "\ud83c\udf27";
            // Words are checked in the order Snow, Storm, Cloud, Fog, so Partly Cloudy takes the
            // Cloud icon, and Clear, matching none of them, reaches the final else.
            if (!StringUtils.contains(condition, "Rain", false)
                && !StringUtils.contains(condition, "Shower", false)) {
                if (StringUtils.contains(condition, "Snow", false)) icon = "\u2744\ufe0f";
                else if (StringUtils.contains(condition, "Storm", false)) icon = "\u26c8";
                else if (StringUtils.contains(condition, "Cloud", false)) icon = "\u26c5";
                else if (StringUtils.contains(condition, "Fog", false)) icon = "\ud83c\udf2b";
                else icon = "\u2600\ufe0f";
            }

            // Precipitation takes priority over temperature, and the temperature tests use the
            // truncated value. So 24.9 gives 24 and stays Mint, 25.0 gives Toasty, and 1.9 gives
            // 1, which is Baltic.
            String vibeText = "Mint";
            if (precipitation > 0) vibeText = "Moist";
            else if (temp < 2) vibeText = "Baltic";
            else if (temp > 24) vibeText = "Toasty";

            final int f_temp = temp;
            final String f_condition = condition;
            final int f_feelsLike = feelsLike;
            final int f_wind = wind;
            final int f_humidity = humidity;
            final String f_vibeText = vibeText;

            // All weather views change together in one posted WeatherUpdater, so a parse failure
            // above leaves every weather field as it was.
            mainHandler.post(new WeatherUpdater(this, f_temp, f_condition, f_feelsLike, f_wind, f_humidity, f_vibeText, icon));
        } catch (Exception e) {}
    }

    /**
     * Formats in the UK locale and the device's time zone as hours and minutes, then day and short
     * month name. The CACHED text goes to TextUpdater mode 2.
     */
    public final void showUpdatedTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, d MMM", Locale.UK);
        mainHandler.post(new TextUpdater(this, "CACHED " + sdf.format(new Date(timestamp)), 2));
    }

    /**
     * Entries whose date does not parse are skipped. A malformed array, or an entry without a date
     * or name, ends the loop. The callback still runs with the events gathered so far, so it is
     * called once on every path, with an empty list at worst.
     */
    public static void parseEvents(String json, Function1 callback) {
        List<Pair> events = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String date = obj.getString("date");
                Calendar eventDate = parseDate(date);
                if (eventDate != null) {
                    String name = obj.getString("name");
                    events.add(new Pair(name, eventDate));
                }
            }
        } catch (Exception e) {}
        callback.invoke(events);
    }

    /**
     * A new formatter per call keeps calls independent, since SimpleDateFormat is not thread-safe.
     * The result is local midnight of that day. parse reads only from the start, so text after the
     * date is ignored, and any failure returns null.
     */
    public static Calendar parseDate(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
            Calendar cal = Calendar.getInstance();
            Date d = sdf.parse(date);
            if (d == null) return null;
            cal.setTime(d);
            return cal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes a full-width, fixed-height gap for vertical stacks.
     */
    public final View createSpacer(int heightPx) {
        View v = new View(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, heightPx));
        return v;
    }

@Override
    public final void onDetachedFromWindow() {
        // Removes any pending run of the clock task. cancelAll then cancels every queued and
        // running call on this view's own client before the view is torn down.
        if (clockTask != null) mainHandler.removeCallbacks(clockTask);
        httpClient.dispatcher().cancelAll();
        super.onDetachedFromWindow();
    }

    static {
        // Keys are lower-case ids, and the LinkedHashMap keeps the order Bournemouth, Poole,
        // Christchurch, London for iteration.
        LocationData bournemouth = new LocationData("Bournemouth", "South Coast", 50.72, -1.88);
        Pair bournemouthEntry = new Pair("bournemouth", bournemouth);
        LocationData poole = new LocationData("Poole", "South Coast", 50.71, -1.98);
        Pair pooleEntry = new Pair("poole", poole);
        LocationData christchurch = new LocationData("Christchurch", "South Coast", 50.73, -1.77);
        Pair christchurchEntry = new Pair("christchurch", christchurch);
        LocationData london = new LocationData("London", "Capital City", 51.51, -0.13);
        Pair[] entries = {bournemouthEntry, pooleEntry, christchurchEntry, new Pair("london", london)};
        LinkedHashMap map = new LinkedHashMap<>();
        // The bound of 4 matches the length of entries, so each pair is copied into the map
        // exactly once.
        for (int i = 0; i < 4; i++) {
            Pair entry = entries[i];
            map.put((String) entry.getFirst(), (LocationData) entry.getSecond());
        }
        cities = map;
    }
}
