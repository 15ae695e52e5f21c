/*
 * Keeps a static ActivityManager so code without a Context can read the lock task state. init must
 * run first, because the field starts out null.
 */
package com.jallania.mybabypiano;

import android.app.ActivityManager;
import android.content.Context;

/**
 * System state for code that holds no context; init hands it one.
 */
public abstract class SystemUtil {
    private static ActivityManager activityManager;

    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static int getLockTaskModeState() {
        return activityManager.getLockTaskModeState();
    }
}
