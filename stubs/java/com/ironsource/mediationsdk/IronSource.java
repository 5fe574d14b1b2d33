/*
 * Stand-in for the rewarded-video ad network's SDK (ironSource), which is not served here. It keeps
 * the user ID and whether the app is in the foreground.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static String userId;
    public static boolean resumed;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }
}
