/*
 * Application subclass that hands the application context to Dhroid.init at process start, before
 * any activity is created.
 */
package com.vellerix.store;

import android.app.Application;

import net.duohuo.dhroid.Dhroid;

public final class BbgApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Dhroid.init(this);
    }
}
