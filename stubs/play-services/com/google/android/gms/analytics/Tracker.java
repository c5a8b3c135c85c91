// Stand-in for Google Play services analytics (Tracker): a sent hit is kept here and logged;
// nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(Context context, String trackingId) {
        SharedPreferences prefs = context.getSharedPreferences("gms-analytics", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("cid", clientId).commit();
        }
        fields.put("&cid", clientId);
        fields.put("&tid", String.valueOf(trackingId));
    }

    public String get(String key) {
        return fields.get(key);
    }

    /**
     * Keeps and logs the hit rather than sending it, unlike Play services.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        sentHits.add(sent);
        Log.d("GAv4", "hit " + sent);
    }

    /**
     * Only records a flag; Play services also installs an exception-reporting handler.
     */
    public void enableExceptionReporting(boolean enable) {
        fields.put("exceptionReporting", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        fields.put("&aip", String.valueOf(!enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("autoActivityTracking", String.valueOf(enable));
    }
}
