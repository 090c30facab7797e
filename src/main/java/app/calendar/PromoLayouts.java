/*
 * Builds a fixed promotional screen as an Android view tree sized to a given width and height,
 * with nearly every dimension scaled from one percent of the shorter side. buildScreen stacks a
 * dark background, two GlowView orbs and a rounded, clipped panel. The panel holds a faded hero
 * image, a header of logo, titles and a code image, four stat cards, and a footer of city names
 * with the brand text. The static helpers create the text views, gaps, cards and orbs it places,
 * each with LinearLayout or FrameLayout params to suit its parent. Portrait and landscape differ
 * in orientation, sizes and whether grids are used.
 */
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

public final class PromoLayouts {
    /**
     * Holds no state; buildScreen is the only instance method and reads no fields, so callers can
     * share this one instance.
     */
    public static final PromoLayouts INSTANCE = new PromoLayouts();

    /**
     * Size f is in raw pixels (unit 0). boldItalic switches the given typeface to bold italic. The layout
     * params expect a LinearLayout parent.
     */
    public static TextView createText(Context context, String str, float f, int i, Typeface typeface, boolean boldItalic) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(i);
        textView.setTextSize(0, f);
        Typeface styledTypeface = typeface;
        if (boldItalic) {
            styledTypeface = Typeface.create(typeface, 3);
        }
        textView.setTypeface(styledTypeface);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    /**
     * Like createText, but it leaves the text color unset and uses plain bold when boldItalic is
     * false. It posts a GradientTextTask with kind 3, so that task runs later on the UI thread
     * rather than during this call, after the text and size set here.
     */
    public static TextView createLabel(Context context, String str, float f, boolean boldItalic) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize(0, f);
        Typeface typeface = Typeface.DEFAULT;
        textView.setTypeface(boldItalic ? Typeface.create(typeface, 3) : Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.post(new GradientTextTask(textView, str, 3));
        return textView;
    }

    /**
     * Bold counterpart of createText with no italic option; the size is in raw pixels and the
     * params expect a LinearLayout parent.
     */
    public static TextView createBoldText(Context context, String str, float f, int i) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(i);
        textView.setTextSize(0, f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    /**
     * Sizes are raw pixels and -1 is MATCH_PARENT, so a vertical gap spans the parent's width; a
     * horizontal gap is only 1 px tall, so it adds almost nothing to a row's height.
     */
    public static View createSpacer(int i, Context context, boolean horizontalGap) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams;
        if (horizontalGap) {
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
     * Gives the same result as createSpacer. horizontalGap true gives a horizontal gap i pixels wide and 1
     * pixel tall; false gives a full-width gap i pixels tall.
     */
    public static View createGap(int i, Context context, boolean horizontalGap) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams;
        if (horizontalGap) {
            layoutParams = new LinearLayout.LayoutParams(i, 1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(-1, i);
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * f is the one-percent unit. With fillCell true the card fills its grid cell; with fillCell false it takes
     * width 0 and weight 1, so cards in a row share the width equally. Example: f = 10.8 gives 32
     * px padding.
     */
    public static LinearLayout createStatCard(Context context, float f, String str, String captionText, boolean fillCell) {
        LinearLayout.LayoutParams layoutParams;
        LinearLayout linearLayout = new LinearLayout(context);
        // A vertical stack centred both ways (17 is CENTER), so title, rule and caption sit in the
        // middle of the card.
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        if (fillCell) {
            layoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        }
        linearLayout.setLayoutParams(layoutParams);
        int i = (int) (3 * f);
        linearLayout.setPadding(i, i, i, i);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The fill is white at alpha 25 of 255 (about 10%) with a 1 px white stroke at alpha 51
        // (20%), so the card shows as a faint tile over whatever lies behind it.
        gradientDrawable.setColor(Color.argb(25, 255, 255, 255));
        // Both branches give 3.5 units, for example 37.8 px at f = 10.8.
        gradientDrawable.setCornerRadius(fillCell ? 3.5f * f : 3.5f * f);
        gradientDrawable.setStroke(1, Color.argb(51, 255, 255, 255));
        linearLayout.setBackground(gradientDrawable);
        // Locale.ROOT keeps the upper-casing independent of the device language, so letters such
        // as i map the same everywhere.
        String upperCase = str.toUpperCase(Locale.ROOT);
        // The title is 3.5 units in the portrait grid and 3.8 in the landscape row, 37.8 or 41.04
        // px at f = 10.8; -1 is opaque white.
        TextView titleView = createText(context, upperCase, fillCell ? 3.5f * f : 3.8f * f, -1, Typeface.DEFAULT_BOLD, false);
        titleView.setGravity(17);
        linearLayout.addView(titleView);
        // A 1 px full-width rule at alpha 102 (40%) separates title from caption; its margins are
        // 1 and 1.5 units, which truncate to 10 and 16 px at f = 10.8.
        View view = new View(context);
        view.setBackgroundColor(Color.argb(102, 0, 242, 255));
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(-1, 1);
        ruleParams.topMargin = (int) (1 * f);
        ruleParams.bottomMargin = (int) (1.5f * f);
        view.setLayoutParams(ruleParams);
        linearLayout.addView(view);
        // The caption is 2.5 units, 27 px at f = 10.8, bold, in a fixed pale color.
        TextView captionView = createText(context, captionText, 2.5f * f, Color.parseColor("#F1F5F9"), Typeface.DEFAULT_BOLD, false);
        captionView.setGravity(17);
        linearLayout.addView(captionView);
        return linearLayout;
    }

    /**
     * The diameter is 70% of the shorter side. The orb is pushed a quarter of its size off the
     * top-left corner (topLeft true) or the bottom-end corner. Example: 1080 px shorter side gives 756
     * px and a 189 px offset.
     */
    public static GlowView createGlowOrb(Context context, int i, int i2, boolean topLeft) {
        // Uses the two sides passed in, not any measured size, so the orb only fits if these match
        // the frame it is added to, as they do in buildScreen.
        int min = (int) (Math.min(i, i2) * 0.7f);
        // topLeft doubles as the tint switch, so the top-left orb always gets the cyanTint color
        // and the bottom-end orb the other one.
        GlowView glowView = new GlowView(min, context, topLeft);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(min, min);
        if (topLeft) {
            // Negative margins hang a quarter of the orb outside the frame; the parent clips
            // children by default, so that quarter is cut off and only the rest shows.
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
     * i and i2 are the target width and height in pixels; zero or negative values fall back to the
     * display size. A null map passes null for hero_url, logo_url and qr_url, each paired with a
     * fallback file name for ImageLoader. Returns the root frame, sized exactly i by i2.
     */
    public FrameLayout buildScreen(Context context, int i, int i2, Map<String, String> hashMap) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (i <= 0) {
            i = displayMetrics.widthPixels;
        }
        if (i2 <= 0) {
            i2 = displayMetrics.heightPixels;
        }
        // One percent of the shorter side. Example: 1920 x 1080 gives 10.8 px, and portraitScreen is false
        // there. A square screen counts as landscape.
        float min = Math.min(i, i2) / 100.0f;
        boolean portraitScreen = i2 > i;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.parseColor("#020205"));
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(i, i2));
        // The background color is set first and the orbs are added before the panel, so
        // FrameLayout draws the orbs over the plain background and the panel over both.
        frameLayout.addView(createGlowOrb(context, i, i2, true));
        frameLayout.addView(createGlowOrb(context, i, i2, false));
        // The panel inset is 1% of the width at each side and 2% of the height at top and bottom,
        // truncated; 1920 x 1080 gives 19 and 21 px and a 1882 x 1038 panel. Only the left and top
        // margins are set, but the size already excludes both insets, so the right and bottom gaps
        // come out equal.
        int i3 = (int) (i * 0.01f);
        int i4 = (int) (i2 * 0.02f);
        FrameLayout panelFrame = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i - (i3 * 2), i2 - (i4 * 2));
        layoutParams.leftMargin = i3;
        layoutParams.topMargin = i4;
        panelFrame.setLayoutParams(layoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.argb(20, 255, 255, 255));
        // The corner radius is a fixed 40 px, not scaled by min like the rest of the layout.
        gradientDrawable.setCornerRadius(40.0f);
        gradientDrawable.setStroke(2, Color.argb(64, 255, 255, 255));
        panelFrame.setBackground(gradientDrawable);
        // Clips the children to the background's rounded outline, so the hero image and its
        // overlay follow the 40 px corners instead of showing square.
        panelFrame.setClipToOutline(true);
        frameLayout.addView(panelFrame);
        // Any exception in this block is swallowed, so the screen still builds without the hero
        // image or its overlay; if the failure comes after the image is added, the image stays
        // without the overlay.
        try {
            ImageView imageView = new ImageView(context);
            ImageLoader.load(imageView, hashMap != null ? hashMap.get("hero_url") : null, "godfather-pizza.png");
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image shows at 40% opacity and is then covered by the overlay view, which is
            // added after it and so drawn on top.
            imageView.setAlpha(0.4f);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            panelFrame.addView(imageView);
            View view = new View(context);
            // Three evenly spaced stops run from the opaque background color, through the same
            // color at 80% alpha (CC), to transparent. They go top-down in portrait and
            // left-to-right in landscape, so the side where the text begins stays darkest.
            GradientDrawable heroGradient = new GradientDrawable(
                    portraitScreen ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor("#020205"), Color.parseColor("#CC020205"), 0});
            view.setBackground(heroGradient);
            view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            panelFrame.addView(view);
        } catch (Exception e) {
        }
        // The content padding is 3 units, 32 px at min = 10.8. It is also reused as the logo row's
        // bottom margin, the landscape logo's right margin, the portrait code box's top margin and
        // the spacing between cities.
        int contentPad = (int) (3 * min);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(contentPad, contentPad, contentPad, contentPad);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        panelFrame.addView(linearLayout);
        LinearLayout headerLayout = new LinearLayout(context);
        // Portrait stacks the text column above the code box; landscape places the two side by
        // side.
        headerLayout.setOrientation(portraitScreen ? 1 : 0);
        headerLayout.setGravity(portraitScreen ? 1 : 48); // CENTER_HORIZONTAL : TOP
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout.addView(headerLayout);
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(1);
        textColumn.setGravity(portraitScreen ? 1 : 8388611); // CENTER_HORIZONTAL : START
        // In landscape, width 0 with weight 1 lets the text column take all the header width left
        // beside the fixed-size code box; in portrait it is full width with no weight.
        textColumn.setLayoutParams(new LinearLayout.LayoutParams(portraitScreen ? -1 : 0, -2, portraitScreen ? 0.0f : 1.0f));
        LinearLayout logoRow = new LinearLayout(context);
        logoRow.setOrientation(0);
        logoRow.setGravity(portraitScreen ? 17 : 16); // CENTER : CENTER_VERTICAL
        LinearLayout.LayoutParams logoRowParams = new LinearLayout.LayoutParams(portraitScreen ? -2 : -1, -2);
        logoRowParams.bottomMargin = contentPad;
        logoRow.setLayoutParams(logoRowParams);
        try {
            ImageView logoImage = new ImageView(context);
            ImageLoader.load(logoImage, hashMap != null ? hashMap.get("logo_url") : null, "infynate-logo.png");
            logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The logo box is 30 x 12 units in portrait and 20 x 10 in landscape, 216 x 108 px in
            // landscape at min = 10.8; FIT_CENTER keeps the image's aspect ratio inside that box.
            LinearLayout.LayoutParams logoImageParams = new LinearLayout.LayoutParams((int) ((portraitScreen ? 30 : 20) * min), (int) ((portraitScreen ? 12 : 10) * min));
            if (!portraitScreen) {
                logoImageParams.rightMargin = contentPad;
            }
            logoImage.setLayoutParams(logoImageParams);
            logoRow.addView(logoImage);
        } catch (Exception e2) {
        }
        if (!portraitScreen) {
            // Platform badge for landscape
            LinearLayout platformBadge = new LinearLayout(context);
            platformBadge.setOrientation(0);
            platformBadge.setGravity(16); // CENTER_VERTICAL
            // The pill padding is 3.5 units sideways and 1.5 vertically, 37 and 16 px at min =
            // 10.8.
            int badgePadH = (int) (min * 3.5f);
            int badgePadV = (int) (min * 1.5f);
            platformBadge.setPadding(badgePadH, badgePadV, badgePadH, badgePadV);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setColor(Color.argb(153, 0, 0, 0));
            badgeBackground.setCornerRadius(min * 10.0f);
            badgeBackground.setStroke(1, Color.argb(77, 255, 255, 255));
            platformBadge.setBackground(badgeBackground);
            View badgeText = createText(context, "One Platform  Brightcast  Possibilities", min * 3.0f, -1, Typeface.DEFAULT_BOLD, true);
            platformBadge.addView(badgeText);
            logoRow.addView(platformBadge);
        }
        textColumn.addView(logoRow);
        LinearLayout titleColumn = new LinearLayout(context);
        titleColumn.setOrientation(1);
        if (portraitScreen) titleColumn.setGravity(1); // CENTER_HORIZONTAL
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        // sectionGap, 2 units, is reused as the title's bottom margin, the card area's bottom
        // margin and the gap between landscape cards.
        int sectionGap = (int) (2 * min);
        titleParams.bottomMargin = sectionGap;
        titleColumn.setLayoutParams(titleParams);
        // Both title lines share one size: 8 units in portrait and 13 in landscape, for example
        // 140.4 px in landscape at min = 10.8.
        float titleSize = (portraitScreen ? 8.0f : 13.0f) * min;
        TextView premiumText = createText(context, "PREMIUM", titleSize, -1, Typeface.DEFAULT_BOLD, false);
        // This view is built by hand instead of through createText, so no text color is set. The
        // posted GradientTextTask with kind 1 runs later on the UI thread, not during this method.
        TextView adsText = new TextView(context);
        adsText.setText("DIGITAL ADS");
        adsText.setTextSize(0, titleSize);
        adsText.setTypeface(Typeface.DEFAULT_BOLD);
        adsText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        adsText.post(new GradientTextTask(adsText, "DIGITAL ADS", 1));
        if (portraitScreen) {
            premiumText.setGravity(1);
            adsText.setGravity(1);
        }
        titleColumn.addView(premiumText);
        titleColumn.addView(adsText);
        textColumn.addView(titleColumn);
        // The description is 2.5 units in portrait and 3.2 in landscape; the newline in the string
        // splits it onto two lines.
        TextView descriptionText = createText(context, "Transform your business today. Control what you display.\nSchedule and Manage Remotely.", portraitScreen ? 2.5f * min : 3.2f * min, Color.parseColor("#CBD5E1"), Typeface.DEFAULT_BOLD, false);
        if (portraitScreen) descriptionText.setGravity(1);
        textColumn.addView(descriptionText);
        headerLayout.addView(textColumn);

        // Failures here are swallowed like those in the hero block, which leaves the header
        // without the code box.
        try {
            LinearLayout codeBox = new LinearLayout(context);
            GradientDrawable codeBackground = new GradientDrawable();
            codeBackground.setColor(-1);
            // The radius is truncated to whole pixels before use, for example 27 px at min = 10.8.
            codeBackground.setCornerRadius((int) (2.5f * min));
            codeBox.setBackground(codeBackground);
            int codePad = (int) (1.2f * min);
            codeBox.setPadding(codePad, codePad, codePad, codePad);
            // The box is a square 20 units wide in portrait and 26 in landscape, 280 px in
            // landscape at min = 10.8. Its 1.2-unit padding (12 px there) leaves a white frame
            // around the FIT_CENTER image.
            LinearLayout.LayoutParams codeBoxParams = new LinearLayout.LayoutParams((int) ((portraitScreen ? 20 : 26) * min), (int) ((portraitScreen ? 20 : 26) * min));
            if (portraitScreen) {
                codeBoxParams.topMargin = contentPad;
                codeBoxParams.gravity = 1; // CENTER_HORIZONTAL
            }
            codeBox.setLayoutParams(codeBoxParams);
            ImageView codeImage = new ImageView(context);
            ImageLoader.load(codeImage, hashMap != null ? hashMap.get("qr_url") : null, "CalveNix-no-logo.png");
            codeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            codeImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            codeBox.addView(codeImage);
            headerLayout.addView(codeBox);
        } catch (Exception e3) {
        }
        // A vertical gap between header and cards: 3 units in portrait, 2 in landscape.
        linearLayout.addView(createGap((int) (portraitScreen ? 3.0f * min : 2.0f * min), context, false));
        // Each pair is a card title and its caption; cards are laid out in the order this list
        // yields them.
        Iterable cards = Collections2.listOf(new Pair[]{
                new Pair("Plug & Play", "Connect in seconds."),
                new Pair("Scheduling", "Audience-ready content."),
                new Pair("Control", "Single dashboard."),
                new Pair("Market Smart", "Promote specials.")
        });
        LinearLayout cardArea = new LinearLayout(context);
        cardArea.setOrientation(portraitScreen ? 1 : 0);
        // Weight 1 makes the card area take the height left after the header, divider and footer;
        // in portrait its height starts at 0, so the weight alone sets it.
        LinearLayout.LayoutParams cardAreaParams = new LinearLayout.LayoutParams(-1, portraitScreen ? 0 : -1, 1.0f);
        cardAreaParams.bottomMargin = sectionGap;
        cardArea.setLayoutParams(cardAreaParams);
        if (portraitScreen) {
            // Two columns turn the four cards into a 2 x 2 grid.
            GridLayout gridLayout = new GridLayout(context);
            gridLayout.setColumnCount(2);
            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            for (Object obj : cards) {
                Pair card = (Pair) obj;
                String str = (String) card.getFirst();
                String cardCaption = (String) card.getSecond();
                int cellPad = (int) (1.0f * min);
                LinearLayout cardCell = new LinearLayout(context);
                cardCell.setPadding(cellPad, cellPad, cellPad, cellPad);
                // Integer.MIN_VALUE is GridLayout.UNDEFINED, so each cell goes into the next free
                // slot. Weight 1 on both the row and column specs shares space evenly, and width 0
                // lets the column weight alone decide the cell width.
                GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams(
                        GridLayout.spec(Integer.MIN_VALUE, 1.0f),
                        GridLayout.spec(Integer.MIN_VALUE, 1.0f)
                );
                cellParams.width = 0;
                cardCell.setLayoutParams(cellParams);
                // Each cell wraps a card built with fillCell true, and the cell's 1-unit padding
                // keeps neighbouring cards apart.
                cardCell.addView(createStatCard(context, min, str, cardCaption, true));
                gridLayout.addView(cardCell);
            }
            cardArea.addView(gridLayout);
        } else {
            int cardIndex = 0;
            for (Object obj : cards) {
                int nextCardIndex = cardIndex + 1;
                Pair rowCard = (Pair) obj;
                String cardTitle = (String) rowCard.getFirst();
                String cardCaption = (String) rowCard.getSecond();
                // Gaps go only between cards, never before the first, so four cards give three
                // gaps.
                if (cardIndex > 0) {
                    cardArea.addView(createGap(sectionGap, context, true));
                }
                // fillCell false gives each card width 0 and weight 1, so the four cards share the
                // row width left after the gaps equally.
                cardArea.addView(createStatCard(context, min, cardTitle, cardCaption, false));
                cardIndex = nextCardIndex;
            }
        }
        linearLayout.addView(cardArea);
        // A 1 px white line at 25% alpha (0x40) marks the top of the footer and is followed by a
        // 2.5-unit gap.
        View dividerLine = new View(context);
        dividerLine.setBackgroundColor(Color.parseColor("#40FFFFFF"));
        dividerLine.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        linearLayout.addView(dividerLine);
        linearLayout.addView(createGap((int) (2.5f * min), context, false));
        LinearLayout footerRow = new LinearLayout(context);
        // Portrait stacks the city grid above the brand text, centred; landscape puts the city
        // list first in the row and the brand text at the end.
        footerRow.setOrientation(portraitScreen ? 1 : 0);
        footerRow.setGravity(portraitScreen ? 1 : 16); // CENTER_HORIZONTAL : CENTER_VERTICAL
        footerRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        Iterable cities = Collections2.listOf(new String[]{"Bournemouth", "Poole", "Christchurch", "London"});
        if (portraitScreen) {
            LinearLayout.LayoutParams cityGridParams = new LinearLayout.LayoutParams(-2, -2);
            int cityMargin = (int) (1.5f * min);
            cityGridParams.bottomMargin = cityMargin;
            GridLayout cityGrid = new GridLayout(context);
            // Two columns give a 2 x 2 grid of the four cities; each entry's right margin of
            // contentPad and bottom margin of 1.5 units space the grid.
            cityGrid.setColumnCount(2);
            cityGrid.setLayoutParams(cityGridParams);
            for (Object obj : cities) {
                String cityName = (String) obj;
                LinearLayout cityEntry = new LinearLayout(context);
                cityEntry.setOrientation(0);
                cityEntry.setGravity(16);
                GridLayout.LayoutParams cityEntryParams = new GridLayout.LayoutParams();
                cityEntryParams.rightMargin = contentPad;
                cityEntryParams.bottomMargin = cityMargin;
                cityEntry.setLayoutParams(cityEntryParams);
                View cityMarker = new View(context);
                cityMarker.setBackgroundColor(Color.parseColor("#00F2FF"));
                // The portrait marker is a square 1.2 units a side with a 1.2-unit gap before the
                // name; the landscape marker is 1.8 units a side.
                LinearLayout.LayoutParams cityMarkerParams = new LinearLayout.LayoutParams((int) (1.2f * min), (int) (1.2f * min));
                cityMarkerParams.rightMargin = (int) (1.2f * min);
                cityMarkerParams.gravity = 16; // CENTER_VERTICAL
                cityMarker.setLayoutParams(cityMarkerParams);
                cityEntry.addView(cityMarker);
                String upperCityName = cityName.toUpperCase(Locale.ROOT);
                // City names are 2 units in portrait and 2.8 in landscape.
                View cityText = createText(context, upperCityName, min * 2.0f, -1, Typeface.DEFAULT_BOLD, false);
                cityEntry.addView(cityText);
                cityGrid.addView(cityEntry);
            }
            footerRow.addView(cityGrid);
        } else {
            LinearLayout cityList = new LinearLayout(context);
            cityList.setOrientation(0);
            cityList.setGravity(16);
            // Width 0 with weight 1 lets the city list take all the row space the brand text does
            // not use, which pushes the brand to the far end.
            cityList.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            int cityIndex = 0;
            for (Object obj : cities) {
                int nextCityIndex = cityIndex + 1;
                String cityName = (String) obj;
                // Gaps of contentPad go between cities only, so four cities give three gaps.
                if (cityIndex > 0) {
                    cityList.addView(createGap(contentPad, context, true));
                }
                View cityMarker = new View(context);
                cityMarker.setBackgroundColor(Color.parseColor("#00F2FF"));
                LinearLayout.LayoutParams cityMarkerParams = new LinearLayout.LayoutParams((int) (1.8f * min), (int) (1.8f * min));
                cityMarkerParams.rightMargin = (int) (1.2f * min);
                cityMarkerParams.gravity = 16;
                cityMarker.setLayoutParams(cityMarkerParams);
                cityList.addView(cityMarker);
                String upperCityName = cityName.toUpperCase(Locale.ROOT);
                View cityText2 = createText(context, upperCityName, min * 2.8f, -1, Typeface.DEFAULT_BOLD, false);
                cityList.addView(cityText2);
                cityIndex = nextCityIndex;
            }
            footerRow.addView(cityList);
        }
        // The brand text is bold italic at 6 units in portrait and 7 in landscape; it is added
        // after the cities, so it comes last in the row or stack.
        View brandText = createText(context, "Brightcast", min * (portraitScreen ? 6.0f : 7.0f), -1, Typeface.DEFAULT_BOLD, true);
        footerRow.addView(brandText);
        linearLayout.addView(footerRow);

        return frameLayout;
    }
}
