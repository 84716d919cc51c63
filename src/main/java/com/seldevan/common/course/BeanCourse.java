package com.seldevan.common.course;

/**
 * One course of the course tab: its title, the video file (a path under the config's video
 * address) and an optional description.
 */
public final class BeanCourse {
    private final int type;
    private final String title;
    private final String file;
    private final String descr;

    private BeanCourse(int type, String title, String file, String descr) {
        this.type = type;
        this.title = title;
        this.file = file;
        this.descr = descr;
    }

    public static BeanCourse getInsPath(int type, String title, String file, String descr) {
        return new BeanCourse(type, title, file, descr);
    }

    /**
     * A course without a description (getDescr gives null).
     */
    public static BeanCourse getInsPath(int type, String title, String file) {
        return new BeanCourse(type, title, file, null);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public String getDescr() {
        return descr;
    }
}
