/*
 * An unmodifiable set of a few items kept in an array; lookups are linear scans.
 */
package com.vmware.loginsight.commons.collections;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Keeps distinct items in first-seen order in a fixed array; contains scans them with equals,
 * iterator walks a list view of them, and size is the array length.
 */
public class TinySet<T> extends AbstractSet<T> {
    private final Object[] items;

    public TinySet(T[] items) {
        // Duplicates collapse through a LinkedHashSet that keeps first occurrences in order, so
        // {a, b, a} stores {a, b} with size 2.
        this.items = new LinkedHashSet<>(Arrays.asList(items)).toArray();
    }

    @Override
    public boolean contains(Object o) {
        for (Object item : items) {
            if (item == null ? o == null : item.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        return (Iterator<T>) Arrays.asList(items).iterator();
    }

    @Override
    public int size() {
        return items.length;
    }
}
