package com.seldevan.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: hasPerm asks for the missing ones, a WatcherPermission waits for the
 * answer, and the activities pass their onRequestPermissionsResult on to this class.
 */
public final class PermissionsBbg {
    private static final int REQUEST_CODE = 101;

    /**
     * Told once the permissions it waits for are granted; when one is refused, the string
     * refused() names is shown instead.
     */
    public interface WatcherPermission {
        int refused();

        void granted();
    }

    private static final class Waiting {
        final String[] perms;
        final WatcherPermission watcher;

        Waiting(String[] perms, WatcherPermission watcher) {
            this.perms = perms;
            this.watcher = watcher;
        }
    }

    private static final List<Waiting> waitings = new ArrayList<Waiting>();

    private PermissionsBbg() {
    }

    public static boolean hasPerm(Activity act, String perm) {
        return hasPerm(act, new String[]{perm});
    }

    /**
     * Whether the app holds every permission; if not, asks the user for the missing ones. When
     * all are held, watchers waiting for them are dropped (the caller acts at once).
     */
    public static boolean hasPerm(Activity act, String[] perms) {
        List<String> missing = new ArrayList<String>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(act, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            for (Waiting w : new ArrayList<Waiting>(waitings)) {
                if (allGranted(act, w.perms)) {
                    waitings.remove(w);
                }
            }
            return true;
        }
        ActivityCompat.requestPermissions(act, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    public static void addWatcherPermission(String perm, WatcherPermission watcher) {
        addWatcherPermission(new String[]{perm}, watcher);
    }

    public static void addWatcherPermission(String[] perms, WatcherPermission watcher) {
        waitings.add(new Waiting(perms, watcher));
    }

    /**
     * Tells each watcher whose permissions are now all granted, or whose permission was refused
     * in this answer, and forgets it.
     */
    public static void onRequestPermissionsResult(Activity act, String[] permissions, int[] grantResults) {
        for (Waiting w : new ArrayList<Waiting>(waitings)) {
            if (allGranted(act, w.perms)) {
                waitings.remove(w);
                w.watcher.granted();
            } else if (refused(w.perms, permissions, grantResults)) {
                waitings.remove(w);
                Toast.makeText(act, w.watcher.refused(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static boolean allGranted(Context context, String[] perms) {
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean refused(String[] perms, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                for (String p : perms) {
                    if (p.equals(permissions[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
