/*
 * Holds one mutable, untyped list of items, created empty.
 */
package app.collections;

import java.util.ArrayList;

public final class ItemHolder {
    public final ArrayList items = new ArrayList();

    public ItemHolder() {
    }
}
