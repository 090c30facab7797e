package text;

import kotlin.text.StringsKt;

/**
 * The kotlin.text calls the Java code makes, with the argument order it uses. removeSuffix takes
 * the suffix first: removeSuffix("/", url) drops one trailing "/" from url.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static String removeSuffix(CharSequence suffix, String text) {
        return StringsKt.removeSuffix(text, suffix);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
