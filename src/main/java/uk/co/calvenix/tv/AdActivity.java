/*
 * Builds a full-screen advertisement view from the launching intent and tears it down after a set
 * time. onCreate reads the ad type, duration, location, orientation and an optional JSON asset map
 * from the intent. It then builds one of three screens: the inline "signage" layout, a
 * LiveScreenView for "live", or PromoLayouts.buildScreen for anything else. The view is sized in
 * the ad's own orientation, rotated about its centre to match the requested orientation, and
 * wrapped in a ScreenSizedFrame. A TaskRunnable is posted on the main handler for the duration,
 * and onDestroy cancels it. Back and several system keys are swallowed, and immersive mode is
 * reapplied whenever the window regains focus.
 */
package uk.co.calvenix.tv;

import app.view.walk.InsetsHelper;

import app.calendar.GlowView;
import app.calendar.LiveScreenView;
import app.calendar.LocationData;
import app.calendar.PromoLayouts;
import app.calendar.Step;

import core.Collections2;
import core.NullChecks;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.tasks.TaskRunnable;

import text.StringUtils;

import media.ImageLoader;

import app.setup.ScreenSizedFrame;

public final class AdActivity extends Activity {
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread no matter where the
     * Handler is used from.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onDestroy can remove the same runnable instance that onCreate posted; null until
     * onCreate reaches its last step.
     */
    public TaskRunnable pendingTimeout;

    /**
     * Hides the system bars: API 30 and later use the WindowInsetsController, while older releases
     * use the legacy system-UI visibility flag mask. Any exception is logged as a warning and not
     * rethrown, so a failure leaves the bars visible but the ad still shows.
     */
    public final void enterImmersiveMode() {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController ic = getWindow().getInsetsController();
                if (ic != null) {
                    ic.hide(WindowInsets.Type.systemBars());
                    // Bar behaviour is delegated to InsetsHelper and runs only when the controller
                    // was non-null.
                    InsetsHelper.applyBarsBehavior(ic);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        } catch (Exception e) {
            Log.w("AdActivity", "Immersive mode failed: " + e.getMessage());
        }
    }

    /**
     * Every intent extra has a default except LOCATION, which stays null when absent: AD_TYPE
     * defaults to "advertisement", DURATION_MS to 60000 and ORIENTATION to "landscape". Steps run
     * in this order: read the extras, size the view, parse assets, build the screen, rotate it,
     * attach it, go immersive, schedule the timeout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adType = getIntent().getStringExtra("AD_TYPE");
        if (adType == null) {
            adType = "advertisement";
        }
        long duration = getIntent().getLongExtra("DURATION_MS", 60000);
        String location = getIntent().getStringExtra("LOCATION");
        String orientation = getIntent().getStringExtra("ORIENTATION");
        if (orientation == null) {
            orientation = "landscape";
        }
        String adType2 = adType;
        Log.i("AdActivity", "AdActivity: type=" + adType2 + " orientation=" + orientation + " location=" + location + " duration=" + duration + "ms");
        // The activity itself is forced to landscape (0 is the landscape orientation constant), so
        // dm reports landscape pixels and any portrait ad is built at swapped size and rotated
        // instead.
        setRequestedOrientation(0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String str = orientation;
        String lowerOrientation = str.toLowerCase(Locale.ROOT);
        NullChecks.checkValueNotNull("toLowerCase(...)", lowerOrientation);
        // Any value containing "portrait", or exactly "90" or "270", counts as portrait, including
        // the flipped variants.
        boolean isPortraitAd = StringUtils.contains(lowerOrientation, "portrait", false) || NullChecks.areEqual(lowerOrientation, "90") || NullChecks.areEqual(lowerOrientation, "270");
        // A portrait ad swaps the display dimensions. On a 1920x1080 display, "portrait" gives
        // desiredW=1080 and desiredH=1920, while "landscape" keeps 1920x1080.
        int desiredW = isPortraitAd ? dm.heightPixels : dm.widthPixels;
        int desiredH = isPortraitAd ? dm.widthPixels : dm.heightPixels;
        Map<String, String> promoAssets = null;
        try {
            // A missing or empty ASSETS_JSON leaves promoAssets null. The map is only assigned
            // after every key has been read, so a parse error or a non-string value part-way
            // through also leaves it null rather than partial, because the catch swallows the
            // exception.
            String assetsJson = getIntent().getStringExtra("ASSETS_JSON");
            if (assetsJson != null) {
                if (assetsJson.length() != 0) {
                    JSONObject json = new JSONObject(assetsJson);
                    Map<String, String> promoAssets2 = new HashMap<>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        NullChecks.checkNotNull(key);
                        String value = json.getString(key);
                        NullChecks.checkValueNotNull("getString(...)", value);
                        promoAssets2.put(key, value);
                    }
                    promoAssets = promoAssets2;
                }
            }
        } catch (Exception e) {
        }
        Map<String, String> promoAssets3 = promoAssets;
        View screen = null;
        // Signage branch: builds the whole layout here. Every size is a multiple of scale, so the
        // design keeps its proportions on any screen.
        if (NullChecks.areEqual(adType2, "signage")) {
            DisplayMetrics dm2 = getResources().getDisplayMetrics();
            int sw = desiredW > 0 ? desiredW : dm2.widthPixels;
            int sh = desiredH > 0 ? desiredH : dm2.heightPixels;
            // One scale unit is one hundredth of the shorter side. For 1920x1080, scale=10.8, so
            // cardPad=(int)32.4=32 and each glow is (int)(1080*0.6)=648 px square.
            float scale = ((float) Math.min(sw, sh)) / 100.0f;
            // Orientation of the layout is decided from the computed size, not from the
            // orientation string; for a portrait ad sw and sh are already swapped, so sh > sw.
            boolean isPortraitD = sh > sw;
            FrameLayout view = new FrameLayout(this);
            view.setBackgroundColor(Color.parseColor("#020205"));
            view.setLayoutParams(new ViewGroup.LayoutParams(sw, sh));
            // Glow 1
            int gSize1 = (int) (Math.min(sw, sh) * 0.6f);
            GlowView glow1 = new GlowView(this, gSize1, Color.parseColor("#1ABC13FE"));
            FrameLayout.LayoutParams glp1 = new FrameLayout.LayoutParams(gSize1, gSize1);
            // Gravity constant for top|end, so the first glow sits in the top-right corner.
            glp1.gravity = 8388661;
            glow1.setLayoutParams(glp1);
            view.addView(glow1);
            // Glow 2
            int gSize2 = (int) (Math.min(sw, sh) * 0.6f);
            GlowView glow2 = new GlowView(this, gSize2, Color.parseColor("#1A00F2FF"));
            FrameLayout.LayoutParams glp2 = new FrameLayout.LayoutParams(gSize2, gSize2);
            // Gravity constant for bottom|start, placing the second glow in the opposite corner
            // from the first.
            glp2.gravity = 8388691;
            glow2.setLayoutParams(glp2);
            view.addView(glow2);
            // Card container
            int cardMarginX = (int) (sw * 0.01f);
            // The card keeps these margins on the left and top only and shrinks its size by twice
            // each. For 1920x1080: margins 19 and 21 give a 1882x1038 card, leaving equal space on
            // the right and bottom.
            int cardMarginY = (int) (sh * 0.02f);
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(1);
            int cardPad = (int) (3 * scale);
            card.setPadding(cardPad, cardPad, cardPad, cardPad);
            FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(sw - (cardMarginX * 2), sh - (cardMarginY * 2));
            clp.leftMargin = cardMarginX;
            clp.topMargin = cardMarginY;
            card.setLayoutParams(clp);
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(Color.argb(20, 255, 255, 255));
            cardBg.setCornerRadius(3.0f * scale);
            cardBg.setStroke(2, Color.argb(64, 255, 255, 255));
            card.setBackground(cardBg);
            view.addView(card);
            // Top row: logo + QR
            LinearLayout topRow = new LinearLayout(this);
            // Landscape puts the logo block and the QR box side by side, centred vertically;
            // portrait stacks them, centred horizontally.
            topRow.setOrientation(isPortraitD ? 1 : 0);
            topRow.setGravity(isPortraitD ? 1 : 16);
            topRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            LinearLayout logoLayout = new LinearLayout(this);
            logoLayout.setOrientation(isPortraitD ? 1 : 0);
            logoLayout.setGravity(isPortraitD ? 1 : 16);
            // In landscape the logo block has width 0 and weight 1, so it takes all width not used
            // by the QR box and pushes the QR to the far edge.
            logoLayout.setLayoutParams(new LinearLayout.LayoutParams(isPortraitD ? -1 : 0, -2, isPortraitD ? 0.0f : 1.0f));
            // Failure here drops only the logo image: the exception is swallowed and the timer
            // text below is still added to logoLayout.
            try {
                ImageView logoImg = new ImageView(this);
                String logoUrl = promoAssets3 != null ? promoAssets3.get("logo_url") : null;
                // logo_url comes from the asset map when present. A null map or missing key passes
                // null, with a bundled file name as the third argument.
                ImageLoader.load(logoImg, logoUrl, "infynate-logo.png");
                logoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // At scale 10.8 the landscape logo is (int)205.2=205 by 108 px; portrait uses
                // 30x12 units, with a bottom margin instead of a right margin because the blocks
                // stack.
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int) ((isPortraitD ? 30 : 19) * scale), (int) ((isPortraitD ? 12 : 10) * scale));
                if (isPortraitD) {
                    ilp.bottomMargin = (int) (2 * scale);
                } else {
                    ilp.rightMargin = (int) (4 * scale);
                }
                logoImg.setLayoutParams(ilp);
                logoLayout.addView(logoImg);
            } catch (Exception e2) {
            }
            LinearLayout timerLayout = new LinearLayout(this);
            timerLayout.setOrientation(1);
            timerLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            if (isPortraitD) {
                timerLayout.setGravity(1);
            }
            // Timer text is larger in landscape: at scale 10.8 that is 118.8 against 86.4 in
            // portrait.
            float timerSize = scale * (isPortraitD ? 8.0f : 11.0f);
            TextView t1 = PromoLayouts.createBoldText(this, "GO LIVE IN", timerSize, -1);
            TextView t2 = PromoLayouts.createLabel(this, "MINUTES", timerSize, false);
            if (isPortraitD) {
                t1.setGravity(1);
                t2.setGravity(1);
            }
            timerLayout.addView(t1);
            timerLayout.addView(t2);
            logoLayout.addView(timerLayout);
            topRow.addView(logoLayout);
            // QR code
            try {
                FrameLayout qrBox = new FrameLayout(this);
                GradientDrawable qrBg = new GradientDrawable();
                qrBg.setColor(-1);
                qrBg.setCornerRadius(2.5f * scale);
                qrBox.setBackground(qrBg);
                int qrPad = (int) (1.2f * scale);
                qrBox.setPadding(qrPad, qrPad, qrPad, qrPad);
                // The QR box is square: 26 units in landscape ((int)280.8=280 px at scale 10.8)
                // and 20 units in portrait, where it is also centred and spaced below the logo by
                // one cardPad.
                LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams((int) ((isPortraitD ? 20 : 26) * scale), (int) ((isPortraitD ? 20 : 26) * scale));
                if (isPortraitD) {
                    qlp.topMargin = cardPad;
                    qlp.gravity = 1;
                }
                qrBox.setLayoutParams(qlp);
                ImageView qrImg = new ImageView(this);
                String qrUrl = promoAssets3 != null ? promoAssets3.get("qr_url") : null;
                ImageLoader.load(qrImg, qrUrl, "CalveNix-no-logo.png");
                qrImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                qrImg.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                qrBox.addView(qrImg);
                topRow.addView(qrBox);
            } catch (Exception e3) {
            }
            card.addView(topRow);
            float gapUnits = isPortraitD ? 3.0f : 2.0f;
            // Vertical spacer between the top row and the steps, 3 units in portrait and 2 in
            // landscape.
            card.addView(PromoLayouts.createGap((int) (gapUnits * scale), this, false));
            // Steps
            List<Step> steps = Collections2.listOf(new Step[]{
                    new Step("\uD83D\uDCE6", "Setup", "Plug our player into HDMI & Connect to Internet.", "2 mins"),
                    new Step("\uD83C\uDFA8", "Design", "Choose from 1,000+ templates.", "5 mins"),
                    new Step("\uD83D\uDCE1", "Schedule", "Create a schedule for your content.", "1 min"),
                    new Step("\uD83D\uDE80", "Go Live", "Push content to your screens.", "Instant")
            });
            LinearLayout stepsRow = new LinearLayout(this);
            stepsRow.setOrientation(isPortraitD ? 1 : 0);
            // Weight 1 lets the steps row fill the card height left after the fixed rows. In
            // portrait its height is 0 so the weight alone sets it; bottomMargin separates it from
            // the divider below.
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, isPortraitD ? 0 : -1, 1.0f);
            int stepSpacing = (int) (2 * scale);
            slp.bottomMargin = stepSpacing;
            stepsRow.setLayoutParams(slp);
            int idx = 0;
            for (Object obj : steps) {
                int idx2 = idx + 1;
                // idx can only be negative after the counter wraps past Integer.MAX_VALUE, which
                // four steps never reach.
                if (idx < 0) {
                    Collections2.throwIndexOverflow();
                    throw null;
                }
                Step step = (Step) obj;
                // A gap goes before every step except the first, so there are three gaps between
                // four cards and none at the ends; its third argument is true only in landscape.
                if (idx > 0) {
                    stepsRow.addView(PromoLayouts.createGap(stepSpacing, this, !isPortraitD));
                }
                LinearLayout sc = new LinearLayout(this);
                sc.setOrientation(1);
                sc.setGravity(17);
                // Equal weights make the four step cards equal width in landscape (width 0) or
                // equal height in portrait (height 0).
                sc.setLayoutParams(new LinearLayout.LayoutParams(isPortraitD ? -1 : 0, isPortraitD ? 0 : -1, 1.0f));
                sc.setPadding(cardPad, stepSpacing, cardPad, stepSpacing);
                GradientDrawable scBg = new GradientDrawable();
                scBg.setColor(Color.argb(25, 255, 255, 255));
                scBg.setCornerRadius(3.5f * scale);
                scBg.setStroke(1, Color.argb(51, 255, 255, 255));
                sc.setBackground(scBg);
                // Emoji icon
                FrameLayout eb = new FrameLayout(this);
                int iconSz = isPortraitD ? 6 : 9;
                LinearLayout.LayoutParams elp2 = new LinearLayout.LayoutParams((int) (iconSz * scale), (int) (iconSz * scale));
                elp2.bottomMargin = (int) ((isPortraitD ? 1.5f : 2.5f) * scale);
                elp2.gravity = 1;
                eb.setLayoutParams(elp2);
                GradientDrawable ebBg = new GradientDrawable();
                ebBg.setColor(Color.argb(25, 0, 242, 255));
                ebBg.setCornerRadius(2.5f * scale);
                eb.setBackground(ebBg);
                TextView ev = new TextView(this);
                ev.setText(step.emoji);
                ev.setGravity(17);
                // Unit 0 is the pixel unit, so the emoji size follows scale directly rather than
                // the user's font scaling.
                ev.setTextSize(0, scale * (isPortraitD ? 7.0f : 5.0f));
                ev.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                eb.addView(ev);
                sc.addView(eb);
                // Text column
                LinearLayout tc = new LinearLayout(this);
                tc.setOrientation(1);
                // The text column takes the step card's leftover height, keeping the time row at
                // the bottom of each card.
                LinearLayout.LayoutParams txlp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                txlp.gravity = 1;
                tc.setLayoutParams(txlp);
                TextView stcv = PromoLayouts.createBoldText(this, step.title.toUpperCase(Locale.ROOT), scale * (isPortraitD ? 5.5f : 4.0f), -1);
                stcv.setGravity(17);
                if (isPortraitD) {
                    // In portrait the title, description and time rows share the column by weights
                    // 1, 1.5 and 0.4 instead of wrapping their content.
                    stcv.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                }
                tc.addView(stcv);
                View div = new View(this);
                div.setBackgroundColor(Color.argb(102, 0, 242, 255));
                LinearLayout.LayoutParams dvlp = new LinearLayout.LayoutParams(-1, 1);
                dvlp.topMargin = (int) (1 * scale);
                dvlp.bottomMargin = (int) (1.5f * scale);
                div.setLayoutParams(dvlp);
                tc.addView(div);
                float desSz = isPortraitD ? 3.5f * scale : 2.8f * scale;
                int descColor = Color.parseColor("#F1F5F9");
                TextView desc = PromoLayouts.createBoldText(this, step.description, desSz, descColor);
                desc.setGravity(17);
                if (isPortraitD) {
                    desc.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.5f));
                }
                tc.addView(desc);
                sc.addView(tc);
                sc.addView(PromoLayouts.createGap(1, this, false));
                View div2 = new View(this);
                div2.setBackgroundColor(Color.argb(38, 255, 255, 255));
                LinearLayout.LayoutParams d2lp = new LinearLayout.LayoutParams(-1, 1);
                d2lp.bottomMargin = (int) (1.5f * scale);
                div2.setLayoutParams(d2lp);
                sc.addView(div2);
                // Time
                LinearLayout tr = new LinearLayout(this);
                tr.setOrientation(0);
                tr.setGravity(17);
                if (isPortraitD) {
                    tr.setLayoutParams(new LinearLayout.LayoutParams(-2, 0, 0.4f));
                }
                View dot = new View(this);
                dot.setBackgroundColor(Color.parseColor("#00F2FF"));
                LinearLayout.LayoutParams dotlp = new LinearLayout.LayoutParams((int) (1.5f * scale), (int) (1.5f * scale));
                dotlp.rightMargin = (int) (1 * scale);
                dotlp.gravity = 16;
                dot.setLayoutParams(dotlp);
                tr.addView(dot);
                float timeSz = isPortraitD ? 3.0f * scale : 2.8f * scale;
                // Time labels are upper-cased with Locale.ROOT, so the result does not vary with
                // the device language.
                TextView timeTv = PromoLayouts.createBoldText(this, step.time.toUpperCase(Locale.ROOT), timeSz, -1);
                if (isPortraitD) {
                    timeTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                    timeTv.setGravity(16);
                }
                tr.addView(timeTv);
                sc.addView(tr);
                stepsRow.addView(sc);
                idx = idx2;
            }
            card.addView(stepsRow);
            // Divider
            View div3 = new View(this);
            div3.setBackgroundColor(Color.argb(64, 255, 255, 255));
            div3.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
            card.addView(div3);
            card.addView(PromoLayouts.createGap((int) (2.5f * scale), this, false));
            // City row
            LinearLayout cityRow = new LinearLayout(this);
            cityRow.setOrientation(isPortraitD ? 1 : 0);
            cityRow.setGravity(isPortraitD ? 1 : 16);
            cityRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            List<String> cities = Collections2.listOf(new String[]{"Bournemouth", "Poole", "Christchurch", "London"});
            // Portrait lays the four cities out in a two-column grid, giving two rows of two;
            // landscape uses one horizontal row that takes the leftover width by weight.
            if (isPortraitD) {
                LinearLayout.LayoutParams glrlp = new LinearLayout.LayoutParams(-2, -2);
                int cityGap = (int) (1.5f * scale);
                glrlp.bottomMargin = cityGap;
                GridLayout citiesGrid = new GridLayout(this);
                // Two columns split the four cities into rows of two.
                citiesGrid.setColumnCount(2);
                citiesGrid.setLayoutParams(glrlp);
                int idx3 = 0;
                for (Object obj2 : cities) {
                    int idx4 = idx3 + 1;
                    if (idx3 < 0) {
                        Collections2.throwIndexOverflow();
                        throw null;
                    }
                    String city = (String) obj2;
                    LinearLayout ciRow = new LinearLayout(this);
                    ciRow.setOrientation(0);
                    ciRow.setGravity(16);
                    GridLayout.LayoutParams ciglp = new GridLayout.LayoutParams();
                    ciglp.rightMargin = cardPad;
                    ciglp.bottomMargin = cityGap;
                    ciRow.setLayoutParams(ciglp);
                    View ciDot = new View(this);
                    ciDot.setBackgroundColor(Color.parseColor("#00F2FF"));
                    // Portrait city dots are 1.2 units square, (int)12.96=12 px at scale 10.8; the
                    // landscape dots below use 1.8 units.
                    int dotSz = (int) (1.2f * scale);
                    LinearLayout.LayoutParams cidlp = new LinearLayout.LayoutParams(dotSz, dotSz);
                    cidlp.rightMargin = (int) (1.2f * scale);
                    cidlp.gravity = 16;
                    ciDot.setLayoutParams(cidlp);
                    ciRow.addView(ciDot);
                    ciRow.addView(PromoLayouts.createBoldText(this, city.toUpperCase(Locale.ROOT), 2.0f * scale, -1));
                    citiesGrid.addView(ciRow);
                    idx3 = idx4;
                }
                cityRow.addView(citiesGrid);
            } else {
                LinearLayout citiesRow = new LinearLayout(this);
                citiesRow.setOrientation(0);
                citiesRow.setGravity(16);
                citiesRow.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                int idx5 = 0;
                for (Object obj3 : cities) {
                    int idx6 = idx5 + 1;
                    if (idx5 < 0) {
                        Collections2.throwIndexOverflow();
                        throw null;
                    }
                    String city2 = (String) obj3;
                    // As with the steps, a gap goes only between cities and never before the
                    // first.
                    if (idx5 > 0) {
                        citiesRow.addView(PromoLayouts.createGap(cardPad, this, true));
                    }
                    View ciDot2 = new View(this);
                    ciDot2.setBackgroundColor(Color.parseColor("#00F2FF"));
                    int dotSz2 = (int) (1.8f * scale);
                    LinearLayout.LayoutParams cidlp2 = new LinearLayout.LayoutParams(dotSz2, dotSz2);
                    cidlp2.rightMargin = (int) (1.2f * scale);
                    cidlp2.gravity = 16;
                    ciDot2.setLayoutParams(cidlp2);
                    citiesRow.addView(ciDot2);
                    citiesRow.addView(PromoLayouts.createBoldText(this, city2.toUpperCase(Locale.ROOT), 2.8f * scale, -1));
                    idx5 = idx6;
                }
                cityRow.addView(citiesRow);
            }
            float infSz = (isPortraitD ? 6.0f : 6.5f) * scale;
            // The label is appended after the cities in both layouts, so it sits to the right in
            // landscape and below in portrait.
            cityRow.addView(PromoLayouts.createLabel(this, "Lumoravia", infSz, true));
            card.addView(cityRow);
            screen = view;
        } else if (NullChecks.areEqual(adType2, "live")) {
            // The cached city map is preferred when set; otherwise the static cities map is used.
            Map<String, LocationData> cc = LiveScreenView.cityCache;
            if (cc == null) {
                cc = LiveScreenView.cities;
            }
            // Location is matched in lower case, so "Poole" and "poole" find the same entry.
            String cityKey = location != null ? location.toLowerCase(Locale.ROOT) : null;
            LocationData resolved = cc.get(cityKey);
            // Fallback order: the requested city, then "bournemouth" in the chosen map, then
            // "bournemouth" in LiveScreenView.cities, which is passed to NullChecks.checkNotNull
            // before use.
            if (resolved == null) {
                resolved = cc.get("bournemouth");
                if (resolved == null) {
                    LocationData locationData = LiveScreenView.cities.get("bournemouth");
                    NullChecks.checkNotNull(locationData);
                    resolved = locationData;
                }
            }
            screen = new LiveScreenView(this, resolved, desiredW, desiredH);
        } else {
            // Every other AD_TYPE, including the "advertisement" default, goes to PromoLayouts
            // with the possibly null asset map.
            screen = PromoLayouts.INSTANCE.buildScreen(this, desiredW, desiredH, promoAssets3);
        }
        View promoView = screen;
        // Rotation pivots about the centre of the unrotated ad. For a 1080x1920 portrait ad that
        // is (540, 960), so a 90 degree turn swaps its footprint to 1920x1080 around the same
        // point.
        promoView.setPivotX(desiredW / 2.0f);
        promoView.setPivotY(desiredH / 2.0f);
        // Flipped portrait must be checked before plain portrait, since it contains "portrait"
        boolean isFlippedPortrait = StringUtils.contains(lowerOrientation, "portrait-flipped", false) || StringUtils.contains(lowerOrientation, "portrait_flipped", false) || NullChecks.areEqual(lowerOrientation, "270");
        float flippedPortraitAngle = 270.0f;
        if (isFlippedPortrait) {
            promoView.setRotation(flippedPortraitAngle);
        } else {
            boolean isFlippedLandscape = false;
            // Plain portrait or "90" turns 90 degrees, the opposite way to the flipped case.
            if (StringUtils.contains(lowerOrientation, "portrait", false) || NullChecks.areEqual(lowerOrientation, "90")) {
                promoView.setRotation(90.0f);
            } else {
                if (StringUtils.contains(lowerOrientation, "landscape-flipped", false)) {
                    isFlippedLandscape = true;
                } else if (StringUtils.contains(lowerOrientation, "landscape_flipped", false)) {
                    isFlippedLandscape = true;
                }
                // Landscape-flipped in either spelling, or "180", turns the view upside down; any
                // other value, including the "landscape" default, leaves it unrotated.
                if (isFlippedLandscape || NullChecks.areEqual(lowerOrientation, "180")) {
                    promoView.setRotation(180.0f);
                }
            }
        }
        // The root gets both the ad's own size and the display metrics.
        ScreenSizedFrame root = new ScreenSizedFrame(this, desiredW, desiredH, dm);
        // Clipping is off so the rotated child is still drawn where it extends past its unrotated
        // bounds.
        root.setClipChildren(false);
        root.addView(promoView);
        setContentView(root);
        enterImmersiveMode();
        // The runnable is built with the ad type and this activity.
        TaskRunnable taskRunnable = new TaskRunnable(adType2, 21, this);
        this.pendingTimeout = taskRunnable;
        // It runs once after duration milliseconds, 60000 by default.
        this.mainHandler.postDelayed(taskRunnable, duration);
    }

    /**
     * Back presses are ignored, so the ad cannot be dismissed with the back key.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onDestroy() {
        // Removing the pending runnable stops it from running against this activity after it has
        // been destroyed. It is null if onCreate did not reach the scheduling step.
        TaskRunnable taskRunnable = this.pendingTimeout;
        if (taskRunnable != null) {
            this.mainHandler.removeCallbacks(taskRunnable);
        }
        super.onDestroy();
    }

    // Swallows the home, back, menu and app-switch keys
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for these codes consumes the event before default handling; all other
        // keys go to the superclass.
        return (keyCode == 3 || keyCode == 4 || keyCode == 82 || keyCode == 187) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // enterImmersiveMode runs only once in onCreate, so it is repeated here each time focus
        // returns, in case the system bars reappeared while the window lacked focus.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }
}
