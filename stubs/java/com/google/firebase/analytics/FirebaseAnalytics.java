/*
 * Stand-in for Google's Firebase Analytics service, which is not reachable here. It keeps every
 * logged event with its parameters, in order, where a run can read them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each event as its name, then its parameters when it has any: "buy_coin Bundle[{currency=120}]". */
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(params == null ? name : name + " " + params);
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String LEVEL = "level";
    }
}
