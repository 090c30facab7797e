/*
 * Static forwards to kotlin.collections for Java callers. firstOrNull returns null for an empty
 * list instead of throwing, while randomElement draws with the given Random and throws on an empty
 * collection.
 */
package collections;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

/**
 * The kotlin.collections lookups the Java code makes.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> T firstOrNull(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static <T> T randomElement(Collection<? extends T> collection, Random random) {
        return CollectionsKt.random(collection, random);
    }
}
