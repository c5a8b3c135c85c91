// Stand-in for Google Play services analytics (GoogleAnalytics): the services app is not here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /**
     * These trackers only keep and log hits; Play services sends them out.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(context, trackingId);
    }
}
