/*
 * Stand-in for Google's Firebase Crashlytics service, which is not reachable here. It keeps the
 * user ID and the custom keys that later crash reports would carry.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public String userId;
    public final Map<String, Object> customKeys = new LinkedHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
