/*
 * Parses a subtitle "Format:" line into the column positions of the start, end, style and text
 * fields and the column count. matchesFlags tests those positions against comparisonMask, which is
 * 0 after every constructor shown.
 */
package app.subtitle;

import app.checks.Preconditions;
import app.util.NullChecks;

import android.text.TextUtils;

public final class EventFormat {
    public int startIndex;
    public int comparisonMask;
    public int endIndex;
    public int styleIndex;
    public int textIndex;
    public int fieldCount;

    public EventFormat() {
        this.comparisonMask = 0;
    }

    public static EventFormat parse(String formatString) {
        Preconditions.checkArgument(formatString.startsWith("Format:"));

        // substring(7) drops the seven characters of "Format:"; for example, "Format: Layer,
        // Start, End, Style, Text" gives start 1, end 2, style 3, text 4 and fieldCount 5.
        String[] split = TextUtils.split(formatString.substring(7), ",");

        int startIndex = -1;
        int endIndex = -1;
        int styleIndex = -1;
        int textIndex = -1;

        for (int i = 0; i < split.length; i++) {
            String field = NullChecks.toLowerInvariant(split[i].trim());
            // getClass() throws NullPointerException if the lowered field is null.
            field.getClass();

            // Unknown names are skipped, and a repeated name keeps its last column.
            switch (field) {
                case "start":
                    startIndex = i;
                    break;

                case "end":
                    endIndex = i;
                    break;

                case "style":
                    styleIndex = i;
                    break;

                case "text":
                    textIndex = i;
                    break;
            }
        }

        // Style may be absent and stays -1, while a missing start, end or text gives null.
        if (startIndex == -1 || endIndex == -1 || textIndex == -1) {
            return null;
        }

        return new EventFormat(startIndex, endIndex, styleIndex, textIndex, split.length);
    }

    public boolean matchesFlags() {
        int flag = this.comparisonMask;
        int resultComparisonFlag;

        // The mask holds four 3-bit groups at bits 0, 4, 8 and 12, for text vs end, text vs style,
        // fieldCount vs end and fieldCount vs style, where 1 means greater, 2 equal and 4 less. A
        // group with no bits set is skipped, so mask 0 always passes. For example, mask 2 with
        // text 4 and end 2 gives 1, and 2 & 1 is 0, so the result is false.
        if ((flag & 7) != 0) {
            resultComparisonFlag = this.textIndex > this.endIndex ? 1 : this.textIndex == this.endIndex ? 2 : 4;
            if ((flag & resultComparisonFlag) == 0) {
                return false;
            }
        }

        if ((flag & 112) != 0) {
            resultComparisonFlag = this.textIndex > this.styleIndex ? 1 : this.textIndex == this.styleIndex ? 2 : 4;
            if ((flag & resultComparisonFlag << 4) == 0) {
                return false;
            }
        }

        if ((flag & 1792) != 0) {
            resultComparisonFlag = this.fieldCount > this.endIndex ? 1 : this.fieldCount == this.endIndex ? 2 : 4;
            if ((flag & resultComparisonFlag << 8) == 0) {
                return false;
            }
        }

        if ((flag & 28672) != 0) {
            resultComparisonFlag = this.fieldCount > this.styleIndex ? 1 : this.fieldCount == this.styleIndex ? 2 : 4;
            if ((flag & resultComparisonFlag << 12) == 0) {
                return false;
            }
        }

        return true;
    }

    public EventFormat(int startIndex, int endIndex, int styleIndex, int textIndex, int fieldCount) {
        // For a parsed format the first field holds the start column
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.styleIndex = styleIndex;
        this.textIndex = textIndex;
        this.fieldCount = fieldCount;
    }

    public EventFormat(int ignored) {
    }
}
