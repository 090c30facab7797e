/*
 * On-screen keyboard built from nested LinearLayouts. buildKeys discards all children and lays out
 * five rows of focusable key cells, each with a rounded background, a focus listener and a click
 * listener given the keyboard and the key's label. Single-character keys show lowercase unless
 * shifted is set, and the word keys always show their own text. The constructor adds no keys, so
 * buildKeys must be called before any keys appear.
 */
package app.setup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import core.NullChecks;

public final class VirtualKeyboard extends LinearLayout {
    public static final int defaultMode = 0;
    public EditText targetField;
    /**
     * Read only while building labels, so toggling it shows no change until buildKeys runs again.
     */
    public boolean shifted;

    public final void buildKeys() {
        removeAllViews();
        String[][] keyRows = {new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "DEL"}, new String[]{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, new String[]{"A", "S", "D", "F", "G", "H", "J", "K", "L", "-"}, new String[]{"SHIFT", "Z", "X", "C", "V", "B", "N", "M", ".", "_"}, new String[]{"DONE", "SPACE", "CLEAR"}};
        for (int i = defaultMode; i < 5; i++) {
            String[] rowKeys = keyRows[i];
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(defaultMode);
            linearLayout.setGravity(17);
            // Every row gets weight 1 on a zero base height, so the rows split the keyboard's
            // height evenly.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, defaultMode, 1.0f));
            int length = rowKeys.length;
            for (int i2 = defaultMode; i2 < length; i2++) {
                String str = rowKeys[i2];
                final FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setFocusable(true);
                frameLayout.setFocusableInTouchMode(true);
                // The margin is 4 density-independent pixels converted to pixels; at density 2.0
                // each side gets 8 px.
                int i3 = (int) (4 * frameLayout.getResources().getDisplayMetrics().density);
                // Keys whose labels are longer than two characters get double weight. The top row
                // is ten digits at 1 plus DEL at 2, so DEL takes 2/12 of the width, while DONE,
                // SPACE and CLEAR split their row in thirds.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(defaultMode, -1, str.length() > 2 ? 2.0f : 1.0f);
                layoutParams.setMargins(i3, i3, i3, i3);
                frameLayout.setLayoutParams(layoutParams);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(184549375);
                gradientDrawable.setCornerRadius(8.0f);
                gradientDrawable.setStroke(1, -12566448);
                frameLayout.setBackground(gradientDrawable);
                frameLayout.setOnFocusChangeListener(new FocusHighlightListener());
                frameLayout.setOnClickListener(new ClickActionListener(this, str, 1));
                TextView textView = new TextView(getContext());
                Locale locale = Locale.ROOT;
                String label;
                if (this.shifted && str.length() == 1) {
                    label = str;
                } else {
                    label = str.toLowerCase(locale);
                    NullChecks.checkNotNullExpressionValue("toLowerCase(...)", label);
                }
                textView.setText(label);
                // Multi-character keys overwrite the case-adjusted label with their original text,
                // so DEL, SHIFT, DONE, SPACE and CLEAR stay uppercase.
                if (str.length() > 1) {
                    textView.setText(str);
                }
                textView.setTextColor(-1);
                textView.setTextSize(14.0f);
                textView.setTypeface(null, 1);
                textView.setGravity(17);
                frameLayout.addView(textView);
                linearLayout.addView(frameLayout);
            }
            addView(linearLayout);
        }
    }

    public VirtualKeyboard(Context context) {
        super(context);
    }
}
