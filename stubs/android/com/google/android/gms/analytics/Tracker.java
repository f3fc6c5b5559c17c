// Stand-in for Google Play services' analytics Tracker (com.google.android.gms.analytics): keeps the hits it is sent, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        if (screenName != null) {
            kept.put("&cd", screenName);
        }
        hits.add(kept);
    }

    /**
     * getHits, absent from the real Tracker, returns a copy of the kept hits.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
