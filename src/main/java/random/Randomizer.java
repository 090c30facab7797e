package random;

import kotlin.random.Random;

/**
 * The default Kotlin random source, under the name the Java code uses.
 */
public final class Randomizer {
    public static final Random DEFAULT = Random.Default;

    private Randomizer() {
    }
}
