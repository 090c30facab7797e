package app.common;

/**
 * The string and hash steps of compiled Kotlin code: string templates and data-class hashCode.
 */
public final class KotlinHelpers {

    private KotlinHelpers() {
    }

    /**
     * Adds the hash of value (0 for null) to hash, then multiplies by factor.
     */
    public static int appendHash(Object value, int hash, int factor) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String withSuffix(int value, String suffix) {
        return value + suffix;
    }
}
