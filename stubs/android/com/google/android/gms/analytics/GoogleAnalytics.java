// Stand-in for Google Play services' GoogleAnalytics (com.google.android.gms.analytics): hands out Tracker stand-ins that only keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId) {
        // configResId is ignored, unlike the real one, which reads tracker settings from that XML.
        return new Tracker();
    }
}
