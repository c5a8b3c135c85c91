// Stand-in for Google Play services analytics (StandardExceptionParser).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        // Omits the throw location that Play services' description gives.
        return t.getClass().getSimpleName() + " (@" + threadName + ")";
    }
}
