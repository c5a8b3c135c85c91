// Stand-in for Google Play services (iid.InstanceID): one token per install, kept on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        return installId(context, "token:" + authorizedEntity + ":" + scope);
    }

    /** A random id made the first time it is asked for under that key, the same after. */
    public static synchronized String installId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("gms-iid", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
