/*
 * Click handler that restyles a row of sync-interval chips so that only the chip whose value
 * equals selectedValue looks selected. For each option pair, the pair's second element is the
 * value. The chip tagged "sync_chip_" plus that value gets its text colour, bold or normal weight
 * and background fill set.
 */
package app.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;
import core.NullChecks;
import uk.co.calvenix.tv.SetupActivity;

public final class SyncChipHighlighter implements View.OnClickListener {
    public final List syncOptions;
    public final LinearLayout syncRow;
    /**
     * The value this listener marks as selected; it is fixed at construction.
     */
    public final int selectedValue;

    public SyncChipHighlighter(List list, LinearLayout linearLayout, int i) {
        this.syncOptions = list;
        this.syncRow = linearLayout;
        this.selectedValue = i;
    }

    @Override
    public final void onClick(View view) {
        int i = SetupActivity.DEFAULT_INDEX;
        NullChecks.checkNotNullParameter("$syncOptions", this.syncOptions);
        View chipRow = this.syncRow;
        NullChecks.checkNotNullParameter("$syncRow", chipRow);
        for (Pair syncOption : (Iterable<Pair>) this.syncOptions) {
            int intValue = ((Number) syncOption.getSecond()).intValue();
            View viewWithTag = chipRow.findViewWithTag("sync_chip_" + intValue);
            // A tagged view must be a TextView or the cast throws; an option with no matching tag
            // is skipped.
            if (viewWithTag != null) {
                ((TextView) viewWithTag).setTextColor(intValue == this.selectedValue ? -1 : -2130706433);
            }
            if (viewWithTag != null) {
                ((TextView) viewWithTag).setTypeface(null, intValue == this.selectedValue ? 1 : 0);
            }
            Drawable background = viewWithTag != null ? viewWithTag.getBackground() : null;
            // Only a GradientDrawable background is recoloured; any other background keeps its
            // fill.
            GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
            if (gradientDrawable != null) {
                gradientDrawable.setColor(intValue == this.selectedValue ? -4451330 : 553648127);
            }
        }
    }
}
