// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid;

import android.app.Application;

/**
 * Entry point of the library: takes the Application once at start.
 */
public final class Dhroid {
    private static Application app;

    private Dhroid() {
    }

    public static void init(Application application) {
        app = application;
    }
}
