/*
 * Forwards each call to the Kotlin runtime and swaps the argument order, because Intrinsics takes
 * the value first and the name second. The parameter checks throw NullPointerException naming the
 * parameter, and the expression checks throw one naming the expression. The class keeps no state,
 * so calls can come in any order.
 */
package core;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The checks and string calls that compiled Kotlin makes through kotlin.jvm.internal.Intrinsics
 * and the standard library, named as the Java callers name them. Every check takes the name
 * first and the value second.
 */
public final class NullChecks {

    private NullChecks() {
    }

    public static void checkParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkParameterNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /**
     * This two-argument form runs the same parameter check as the three above it, not
     * Intrinsics.checkNotNull.
     */
    public static void checkNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /**
     * Throws NullPointerException without any name when value is null.
     */
    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkValue(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpression(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkValueNotNull(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * Null-safe: true when both are null, otherwise the result of first.equals(second).
     */
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * Drops the first and last lines when they are blank and removes the smallest indent shared by
     * the remaining lines.
     */
    public static String trimIndent(String text) {
        return StringsKt.trimIndent(text);
    }

    /**
     * Locale.ROOT gives the same result on every device; a Turkish locale would otherwise turn "I"
     * into a dotless i.
     */
    public static String toLowerInvariant(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
