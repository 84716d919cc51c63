package com.seldevan.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A time span in ms; timeEnd 0 means open-ended (up to now). Two spans with the same bounds are
 * equal, so a span can key a map.
 */
public final class BbgTimeSpan {
    private final long timeBegin;
    private final long timeEnd;

    public BbgTimeSpan(long timeBegin) {
        this(timeBegin, 0);
    }

    public BbgTimeSpan(long timeBegin, long timeEnd) {
        this.timeBegin = timeBegin;
        this.timeEnd = timeEnd;
    }

    public long getTimeBegin() {
        return timeBegin;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    /**
     * e.g. "2024-03-01~2024-03-31"; an open end shows today.
     */
    public StringBuilder getTimeSpanText() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return new StringBuilder(f.format(new Date(timeBegin))).append("~")
                .append(f.format(new Date(timeEnd == 0 ? System.currentTimeMillis() : timeEnd)));
    }

    public boolean equals(long timeBegin, long timeEnd) {
        return this.timeBegin == timeBegin && this.timeEnd == timeEnd;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BbgTimeSpan && equals(((BbgTimeSpan) o).timeBegin, ((BbgTimeSpan) o).timeEnd);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(timeBegin).hashCode() * 31 + Long.valueOf(timeEnd).hashCode();
    }
}
