package app.calendar;

import app.setup.GradientTextTask;

import core.Collections2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import kotlin.Pair;
import media.ImageLoader;

/**
 * Builds the promo screen in code. Almost every size comes from the screen, mostly as multiples of
 * one percent of its shorter side.
 */
public final class PromoLayouts {
    public static final PromoLayouts INSTANCE = new PromoLayouts();

    /**
     * Size f is in raw pixels (unit 0). z switches the given typeface to bold italic. The layout
     * params expect a LinearLayout parent.
     */
    public static TextView createText(Context context, String str, float f, int i, Typeface typeface, boolean z) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(i);
        textView.setTextSize(0, f);
        Typeface typeface2 = typeface;
        if (z) {
            typeface2 = Typeface.create(typeface, 3);
        }
        textView.setTypeface(typeface2);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    /**
     * No text color is set here. The posted task runs later on the UI thread, not during
     * construction.
     */
    public static TextView createLabel(Context context, String str, float f, boolean z) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize(0, f);
        Typeface typeface = Typeface.DEFAULT;
        textView.setTypeface(z ? Typeface.create(typeface, 3) : Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.post(new GradientTextTask(textView, str, 3));
        return textView;
    }

    public static TextView createBoldText(Context context, String str, float f, int i) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(i);
        textView.setTextSize(0, f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    public static View createSpacer(int i, Context context, boolean z) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams;
        if (z) {
            // in horizontal layout, width is dynamic, height is fixed
            layoutParams = new LinearLayout.LayoutParams(i, 1);
        } else {
            // in vertical layout, width is match_parent, height is dynamic
            layoutParams = new LinearLayout.LayoutParams(-1, i);
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Gives the same result as createSpacer. z true gives a horizontal gap i pixels wide and 1
     * pixel tall; false gives a full-width gap i pixels tall.
     */
    public static View createGap(int i, Context context, boolean z) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams;
        if (z) {
            layoutParams = new LinearLayout.LayoutParams(i, 1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(-1, i);
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * f is the one-percent unit. With z true the card fills its grid cell; with z false it takes
     * width 0 and weight 1, so cards in a row share the width equally. Example: f = 10.8 gives 32
     * px padding.
     */
    public static LinearLayout createStatCard(Context context, float f, String str, String str2, boolean z) {
        LinearLayout.LayoutParams layoutParams;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        if (z) {
            layoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        }
        linearLayout.setLayoutParams(layoutParams);
        int i = (int) (3 * f);
        linearLayout.setPadding(i, i, i, i);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.argb(25, 255, 255, 255));
        // Both branches give the same radius.
        gradientDrawable.setCornerRadius(z ? 3.5f * f : 3.5f * f);
        gradientDrawable.setStroke(1, Color.argb(51, 255, 255, 255));
        linearLayout.setBackground(gradientDrawable);
        // Locale.ROOT keeps the uppercase result the same on every device locale, for example with
        // the Turkish dotted i.
        String upperCase = str.toUpperCase(Locale.ROOT);
        TextView titleView = createText(context, upperCase, z ? 3.5f * f : 3.8f * f, -1, Typeface.DEFAULT_BOLD, false);
        titleView.setGravity(17);
        linearLayout.addView(titleView);
        // One-pixel cyan rule between title and caption.
        View view = new View(context);
        view.setBackgroundColor(Color.argb(102, 0, 242, 255));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, 1);
        layoutParams2.topMargin = (int) (1 * f);
        layoutParams2.bottomMargin = (int) (1.5f * f);
        view.setLayoutParams(layoutParams2);
        linearLayout.addView(view);
        TextView captionView = createText(context, str2, 2.5f * f, Color.parseColor("#F1F5F9"), Typeface.DEFAULT_BOLD, false);
        captionView.setGravity(17);
        linearLayout.addView(captionView);
        return linearLayout;
    }

    /**
     * The diameter is 70% of the shorter side. The orb is pushed a quarter of its size off the
     * top-left corner (z true) or the bottom-end corner. Example: 1080 px shorter side gives 756
     * px and a 189 px offset.
     */
    public static GlowView createGlowOrb(Context context, int i, int i2, boolean z) {
        int min = (int) (Math.min(i, i2) * 0.7f);
        GlowView glowView = new GlowView(min, context, z);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(min, min);
        if (z) {
            int i3 = -(min / 4);
            layoutParams.leftMargin = i3;
            layoutParams.topMargin = i3;
        } else {
            layoutParams.gravity = 8388693; // BOTTOM | END
            int i4 = -(min / 4);
            layoutParams.rightMargin = i4;
            layoutParams.bottomMargin = i4;
        }
        glowView.setLayoutParams(layoutParams);
        return glowView;
    }

    /**
     * Non-positive sizes fall back to the display size. A null hashMap gives every image a null
     * URL along with its fallback name.
     */
    public FrameLayout buildScreen(Context context, int i, int i2, Map<String, String> hashMap) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (i <= 0) {
            i = displayMetrics.widthPixels;
        }
        if (i2 <= 0) {
            i2 = displayMetrics.heightPixels;
        }
        // One percent of the shorter side. Example: 1920 x 1080 gives 10.8 px, and z is false
        // there. A square screen counts as landscape.
        float min = Math.min(i, i2) / 100.0f;
        boolean z = i2 > i;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.parseColor("#020205"));
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(i, i2));
        // Added before the panel so the orbs are drawn beneath it.
        frameLayout.addView(createGlowOrb(context, i, i2, true));
        frameLayout.addView(createGlowOrb(context, i, i2, false));
        // Panel inset is 1% of width on the left and right and 2% of height on the top and bottom,
        // and its size subtracts both sides. Example: 1920 x 1080 gives 19 and 21, so the panel is
        // 1882 x 1038.
        int i3 = (int) (i * 0.01f);
        int i4 = (int) (i2 * 0.02f);
        FrameLayout frameLayout2 = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i - (i3 * 2), i2 - (i4 * 2));
        layoutParams.leftMargin = i3;
        layoutParams.topMargin = i4;
        frameLayout2.setLayoutParams(layoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.argb(20, 255, 255, 255));
        // Raw pixels, not scaled with min.
        gradientDrawable.setCornerRadius(40.0f);
        gradientDrawable.setStroke(2, Color.argb(64, 255, 255, 255));
        frameLayout2.setBackground(gradientDrawable);
        // Clips children, including the hero image, to the rounded outline of the background.
        frameLayout2.setClipToOutline(true);
        frameLayout.addView(frameLayout2);
        // Any exception here leaves the panel without hero image and overlay, and the rest of the
        // screen is still built.
        try {
            ImageView imageView = new ImageView(context);
            ImageLoader.load(imageView, hashMap != null ? hashMap.get("hero_url") : null, "godfather-pizza.png");
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAlpha(0.4f);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            frameLayout2.addView(imageView);
            View view = new View(context);
            // Fades from the opaque background color to transparent, top to bottom in portrait and
            // left to right in landscape. This keeps the text side dark over the dimmed image.
            GradientDrawable gradientDrawable2 = new GradientDrawable(
                    z ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor("#020205"), Color.parseColor("#CC020205"), 0});
            view.setBackground(gradientDrawable2);
            view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            frameLayout2.addView(view);
        } catch (Exception e) {
        }
        int i5 = (int) (3 * min);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(i5, i5, i5, i5);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameLayout2.addView(linearLayout);
        // Header is stacked in portrait. In landscape it is a row where the text column takes
        // width 0 with weight 1 and the code box keeps its fixed size at the end.
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(z ? 1 : 0);
        linearLayout2.setGravity(z ? 1 : 48); // CENTER_HORIZONTAL : TOP
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout.addView(linearLayout2);
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setOrientation(1);
        linearLayout3.setGravity(z ? 1 : 8388611); // CENTER_HORIZONTAL : START
        linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(z ? -1 : 0, -2, z ? 0.0f : 1.0f));
        LinearLayout linearLayout4 = new LinearLayout(context);
        linearLayout4.setOrientation(0);
        linearLayout4.setGravity(z ? 17 : 16); // CENTER : CENTER_VERTICAL
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(z ? -2 : -1, -2);
        layoutParams2.bottomMargin = i5;
        linearLayout4.setLayoutParams(layoutParams2);
        try {
            ImageView imageView2 = new ImageView(context);
            ImageLoader.load(imageView2, hashMap != null ? hashMap.get("logo_url") : null, "infynate-logo.png");
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Logo box is 30 x 12 units in portrait and 20 x 10 in landscape.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) ((z ? 30 : 20) * min), (int) ((z ? 12 : 10) * min));
            if (!z) {
                layoutParams3.rightMargin = i5;
            }
            imageView2.setLayoutParams(layoutParams3);
            linearLayout4.addView(imageView2);
        } catch (Exception e2) {
        }
        if (!z) {
            // Platform badge for landscape
            LinearLayout linearLayout5 = new LinearLayout(context);
            linearLayout5.setOrientation(0);
            linearLayout5.setGravity(16); // CENTER_VERTICAL
            // Badge padding is 3.5 units sideways and 1.5 vertically, with a corner radius of 10
            // units.
            int i6 = (int) (min * 3.5f);
            int i7 = (int) (min * 1.5f);
            linearLayout5.setPadding(i6, i7, i6, i7);
            GradientDrawable gradientDrawable3 = new GradientDrawable();
            gradientDrawable3.setColor(Color.argb(153, 0, 0, 0));
            gradientDrawable3.setCornerRadius(min * 10.0f);
            gradientDrawable3.setStroke(1, Color.argb(77, 255, 255, 255));
            linearLayout5.setBackground(gradientDrawable3);
            View badgeText = createText(context, "One Platform  Brightcast  Possibilities", min * 3.0f, -1, Typeface.DEFAULT_BOLD, true);
            linearLayout5.addView(badgeText);
            linearLayout4.addView(linearLayout5);
        }
        linearLayout3.addView(linearLayout4);
        LinearLayout linearLayout6 = new LinearLayout(context);
        linearLayout6.setOrientation(1);
        if (z) linearLayout6.setGravity(1); // CENTER_HORIZONTAL
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        int sectionGap = (int) (2 * min);
        layoutParams4.bottomMargin = sectionGap;
        linearLayout6.setLayoutParams(layoutParams4);
        // Shared by both title lines: 8 units in portrait, 13 in landscape. Only the second line
        // gets the gradient task and no explicit color.
        float titleSize = (z ? 8.0f : 13.0f) * min;
        TextView premiumText = createText(context, "PREMIUM", titleSize, -1, Typeface.DEFAULT_BOLD, false);
        TextView adsText = new TextView(context);
        adsText.setText("DIGITAL ADS");
        adsText.setTextSize(0, titleSize);
        adsText.setTypeface(Typeface.DEFAULT_BOLD);
        adsText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        adsText.post(new GradientTextTask(adsText, "DIGITAL ADS", 1));
        if (z) {
            premiumText.setGravity(1);
            adsText.setGravity(1);
        }
        linearLayout6.addView(premiumText);
        linearLayout6.addView(adsText);
        linearLayout3.addView(linearLayout6);
        TextView descriptionText = createText(context, "Transform your business today. Control what you display.\nSchedule and Manage Remotely.", z ? 2.5f * min : 3.2f * min, Color.parseColor("#CBD5E1"), Typeface.DEFAULT_BOLD, false);
        if (z) descriptionText.setGravity(1);
        linearLayout3.addView(descriptionText);
        linearLayout2.addView(linearLayout3);

        // A failure here drops only the code box; the header keeps its text column.
        try {
            LinearLayout linearLayout7 = new LinearLayout(context);
            GradientDrawable gradientDrawable4 = new GradientDrawable();
            // White backing plus padding leaves a light margin around the image.
            gradientDrawable4.setColor(-1);
            gradientDrawable4.setCornerRadius((int) (2.5f * min));
            linearLayout7.setBackground(gradientDrawable4);
            int i8 = (int) (1.2f * min);
            linearLayout7.setPadding(i8, i8, i8, i8);
            // Square box, 20 units in portrait and 26 in landscape. In portrait it is centered
            // below the text.
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) ((z ? 20 : 26) * min), (int) ((z ? 20 : 26) * min));
            if (z) {
                layoutParams5.topMargin = i5;
                layoutParams5.gravity = 1; // CENTER_HORIZONTAL
            }
            linearLayout7.setLayoutParams(layoutParams5);
            ImageView imageView3 = new ImageView(context);
            ImageLoader.load(imageView3, hashMap != null ? hashMap.get("qr_url") : null, "CalveNix-no-logo.png");
            imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView3.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            linearLayout7.addView(imageView3);
            linearLayout2.addView(linearLayout7);
        } catch (Exception e3) {
        }
        linearLayout.addView(createGap((int) (z ? 3.0f * min : 2.0f * min), context, false));
        Iterable cards = Collections2.listOf(new Pair[]{
                new Pair("Plug & Play", "Connect in seconds."),
                new Pair("Scheduling", "Audience-ready content."),
                new Pair("Control", "Single dashboard."),
                new Pair("Market Smart", "Promote specials.")
        });
        LinearLayout linearLayout8 = new LinearLayout(context);
        linearLayout8.setOrientation(z ? 1 : 0);
        // Weight 1 makes the card area take the height left after the header and city row.
        // Portrait uses height 0 so the weight alone decides it.
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, z ? 0 : -1, 1.0f);
        layoutParams6.bottomMargin = sectionGap;
        linearLayout8.setLayoutParams(layoutParams6);
        if (z) {
            GridLayout gridLayout = new GridLayout(context);
            gridLayout.setColumnCount(2);
            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            for (Object obj : cards) {
                Pair card = (Pair) obj;
                // first and second are read as title and caption and cast to String.
                String str = (String) card.getFirst();
                String str2 = (String) card.getSecond();
                int i12 = (int) (1.0f * min);
                LinearLayout linearLayout9 = new LinearLayout(context);
                linearLayout9.setPadding(i12, i12, i12, i12);
                // Integer.MIN_VALUE is GridLayout.UNDEFINED, so cells are placed automatically.
                // Weight 1 with width 0 makes both columns share the width equally, and four cards
                // give a 2 x 2 grid.
                GridLayout.LayoutParams layoutParams7 = new GridLayout.LayoutParams(
                        GridLayout.spec(Integer.MIN_VALUE, 1.0f),
                        GridLayout.spec(Integer.MIN_VALUE, 1.0f)
                );
                layoutParams7.width = 0;
                linearLayout9.setLayoutParams(layoutParams7);
                linearLayout9.addView(createStatCard(context, min, str, str2, true));
                gridLayout.addView(linearLayout9);
            }
            linearLayout8.addView(gridLayout);
        } else {
            int i13 = 0;
            for (Object obj : cards) {
                int i14 = i13 + 1;
                Pair card2 = (Pair) obj;
                String str3 = (String) card2.getFirst();
                String str4 = (String) card2.getSecond();
                // Gaps go only between cards: four cards get three gaps.
                if (i13 > 0) {
                    linearLayout8.addView(createGap(sectionGap, context, true));
                }
                linearLayout8.addView(createStatCard(context, min, str3, str4, false));
                i13 = i14;
            }
        }
        linearLayout.addView(linearLayout8);
        View view2 = new View(context);
        view2.setBackgroundColor(Color.parseColor("#40FFFFFF"));
        view2.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        linearLayout.addView(view2);
        linearLayout.addView(createGap((int) (2.5f * min), context, false));
        LinearLayout linearLayout10 = new LinearLayout(context);
        linearLayout10.setOrientation(z ? 1 : 0);
        linearLayout10.setGravity(z ? 1 : 16); // CENTER_HORIZONTAL : CENTER_VERTICAL
        linearLayout10.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Portrait lays these out in a 2-column grid. Landscape uses one row whose weight pushes
        // the brand text to the far end.
        Iterable cities = Collections2.listOf(new String[]{"Bournemouth", "Poole", "Christchurch", "London"});
        if (z) {
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-2, -2);
            int i15 = (int) (1.5f * min);
            layoutParams8.bottomMargin = i15;
            GridLayout gridLayout2 = new GridLayout(context);
            gridLayout2.setColumnCount(2);
            gridLayout2.setLayoutParams(layoutParams8);
            for (Object obj : cities) {
                String str5 = (String) obj;
                LinearLayout linearLayout11 = new LinearLayout(context);
                linearLayout11.setOrientation(0);
                linearLayout11.setGravity(16);
                GridLayout.LayoutParams layoutParams9 = new GridLayout.LayoutParams();
                layoutParams9.rightMargin = i5;
                layoutParams9.bottomMargin = i15;
                linearLayout11.setLayoutParams(layoutParams9);
                View view3 = new View(context);
                view3.setBackgroundColor(Color.parseColor("#00F2FF"));
                // Square marker 1.2 units wide in portrait; landscape uses 1.8.
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams((int) (1.2f * min), (int) (1.2f * min));
                layoutParams10.rightMargin = (int) (1.2f * min);
                layoutParams10.gravity = 16; // CENTER_VERTICAL
                view3.setLayoutParams(layoutParams10);
                linearLayout11.addView(view3);
                String upperCase2 = str5.toUpperCase(Locale.ROOT);
                View cityText = createText(context, upperCase2, min * 2.0f, -1, Typeface.DEFAULT_BOLD, false);
                linearLayout11.addView(cityText);
                gridLayout2.addView(linearLayout11);
            }
            linearLayout10.addView(gridLayout2);
        } else {
            LinearLayout linearLayout12 = new LinearLayout(context);
            linearLayout12.setOrientation(0);
            linearLayout12.setGravity(16);
            linearLayout12.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            int i18 = 0;
            for (Object obj : cities) {
                int i19 = i18 + 1;
                String str7 = (String) obj;
                // Gap only between entries, not before the first.
                if (i18 > 0) {
                    linearLayout12.addView(createGap(i5, context, true));
                }
                View view4 = new View(context);
                view4.setBackgroundColor(Color.parseColor("#00F2FF"));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams((int) (1.8f * min), (int) (1.8f * min));
                layoutParams11.rightMargin = (int) (1.2f * min);
                layoutParams11.gravity = 16;
                view4.setLayoutParams(layoutParams11);
                linearLayout12.addView(view4);
                String upperCase3 = str7.toUpperCase(Locale.ROOT);
                View cityText2 = createText(context, upperCase3, min * 2.8f, -1, Typeface.DEFAULT_BOLD, false);
                linearLayout12.addView(cityText2);
                i18 = i19;
            }
            linearLayout10.addView(linearLayout12);
        }
        // Bold italic. It sits below the cities in portrait and at the end of their row in
        // landscape.
        View brandText = createText(context, "Brightcast", min * (z ? 6.0f : 7.0f), -1, Typeface.DEFAULT_BOLD, true);
        linearLayout10.addView(brandText);
        linearLayout.addView(linearLayout10);

        return frameLayout;
    }
}
