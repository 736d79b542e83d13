/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
 * here. It collects and sends nothing; it only keeps the collection switch.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private boolean collectionEnabled;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
