/*
 * Reads and writes string values in the app's private SharedPreferences file, which is named after
 * the package.
 */
package com.dorbetor.intecom.vtc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private SharedPreferences pref = null;
    public static final String URL_INSTALL = "url_install";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String CHECK_FIRST_OPEN = "check_first_open";

    public PreferenceUtil(Context context) {
        // With a null context pref stays null, and both accessors then throw NullPointerException.
        if(context!=null)
            pref = context.getSharedPreferences( context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
    }

    public String getValueString(String key) {
        // A missing key gives an empty string, and stored values come back trimmed.
        return pref.getString(key, "").trim();
    }

    public void setValueString(String key , String value) {
        // commit writes to disk synchronously.
        pref.edit().putString(key, value).commit();
    }
}
