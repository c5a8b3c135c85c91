// Stand-in for Google Play services analytics (HitBuilders): builds an event hit as a map.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** Takes utm_source, utm_medium and utm_campaign from the URL's query, encoded or not. */
        public EventBuilder setCampaignParamsFromUrl(String url) {
            if (url == null || url.isEmpty()) {
                return this;
            }
            String text = Uri.decode(url);
            String query = text.contains("?") ? text.substring(text.indexOf('?') + 1) : text;
            // Only source, medium and campaign are read here; Play services also takes utm_term,
            // utm_content and click ids such as gclid.
            Uri uri = Uri.parse("campaign://x/?" + query);
            put("&cs", uri.getQueryParameter("utm_source"));
            put("&cm", uri.getQueryParameter("utm_medium"));
            put("&cn", uri.getQueryParameter("utm_campaign"));
            return this;
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", String.valueOf(value));
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }

        private EventBuilder put(String key, String value) {
            if (value != null) {
                hit.put(key, value);
            }
            return this;
        }
    }
}
