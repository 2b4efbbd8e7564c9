// Stand-in for Google's Firebase Analytics (com.google.firebase:firebase-analytics), the analytics
// host that the app's ad events are handed to. It keeps the events it is given, in order, and
// writes each one to the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any event name is kept here; Firebase itself drops invalid event names.
     */
    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params));
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
