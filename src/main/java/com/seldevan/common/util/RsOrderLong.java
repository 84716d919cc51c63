package com.seldevan.common.util;

import java.util.List;

/**
 * Keeps a list sorted by id while items are added one by one.
 */
public final class RsOrderLong {

    public interface IdRs {
        long id();
    }

    private RsOrderLong() {
    }

    /**
     * Inserts item so that the list stays in descending id order; an equal id goes after the
     * items that have it.
     */
    public static <T extends IdRs> void addByDesc(List<T> list, T item) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).id() < item.id()) {
            i--;
        }
        list.add(i, item);
    }
}
