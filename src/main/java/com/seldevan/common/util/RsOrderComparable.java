package com.seldevan.common.util;

import java.util.List;

/**
 * Keeps a list sorted while items are added one by one.
 */
public final class RsOrderComparable {

    private RsOrderComparable() {
    }

    /**
     * Inserts item so that the list stays in descending compareTo order; an item equal to others
     * goes after them.
     */
    public static <T extends Comparable<? super T>> void addByDesc(List<T> list, T item) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).compareTo(item) < 0) {
            i--;
        }
        list.add(i, item);
    }
}
