package com.vellerix.manage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
