package com.seldevan.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * long keys to int values; get gives 0 for a key never put.
 */
public final class MapLongToInt {
    private final Map<Long, Integer> map = new HashMap<Long, Integer>();

    public void put(long key, int value) {
        map.put(key, value);
    }

    public int get(long key) {
        Integer v = map.get(key);
        return v == null ? 0 : v;
    }

    public void clear() {
        map.clear();
    }
}
