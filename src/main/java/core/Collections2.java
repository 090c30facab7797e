/*
 * Static forwards to kotlin.collections. listOf and asList wrap an array as a fixed-size list
 * backed by it, and throwIndexOverflow throws the ArithmeticException Kotlin raises when an index
 * counter passes Int.MAX_VALUE.
 */
package core;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * The kotlin.collections calls the Java code makes.
 */
public final class Collections2 {

    private Collections2() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> asList(T[] elements) {
        return ArraysKt.asList(elements);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
