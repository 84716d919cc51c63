package com.seldevan.common.util;

import android.app.Application;

/**
 * The app's Application: wires the app's config (shared preferences, account store, NetBbg,
 * MyUtils) before anything else runs.
 */
public abstract class BbgApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BbgConfigCommon.init(this, getBbgConfig());
    }

    protected abstract BbgConfigCommon getBbgConfig();
}
