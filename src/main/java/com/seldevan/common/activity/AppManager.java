package com.seldevan.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that registered themselves, so that they can all be closed at once (exit,
 * log out).
 */
public final class AppManager {
    private static AppManager ins;
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (ins == null) {
            ins = new AppManager();
        }
        return ins;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops the activity from the list and finishes it unless it is already finishing.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every registered activity and empties the list.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
