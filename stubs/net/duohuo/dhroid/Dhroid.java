// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid;

import android.app.Application;

/**
 * Entry point of the library: keeps the Application for the parts that need a Context.
 */
public final class Dhroid {
    private static Application app;

    private Dhroid() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
