package com.dorbetor.intecom.vtc.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.intecom.vtc.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the SDK's screens and services.
 */
public class Common {
    public static final String TAG = "VtcSDK";

    public static void showLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static PreferenceUtil getPreferenceUtil(Context context) {
        return new PreferenceUtil(context);
    }

    /**
     * The game's config entry of that name, read from the application's meta-data; null when the
     * entry or the context is missing. A number comes back as its text.
     */
    public static String getConfigValue(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The game's config entry of that name, or defaultValue when the entry is missing.
     */
    public static String getConfigValue(Context context, String name, String defaultValue) {
        String value = getConfigValue(context, name);
        return value != null ? value : defaultValue;
    }

    /**
     * True when the Google Play services app is installed on the device.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showLog("Google Play services is not available");
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The screen size in pixels as "widthxheight", e.g. "1080x1920".
     */
    public static String initGetScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The screen size at the time of the call under "width" and "height".
     */
    public static Map<String, Integer> getOrientation(Activity activity, View container) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Map<String, Integer> size = new HashMap<String, Integer>();
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        return size;
    }

    /**
     * Fits the container to the new orientation: the longer of the sizes read at creation across
     * in landscape, the shorter in portrait.
     */
    public static void handleSwitchScreen(Configuration newConfig, int width, int height, View container) {
        if (container == null || container.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = Math.max(width, height);
        } else {
            params.width = Math.min(width, height);
        }
        container.setLayoutParams(params);
    }

    /**
     * Groups the text in pieces of that length from the right, joined with dots: "1234567" with 3
     * gives "1.234.567".
     */
    public static String splitByLength(String text, int length) {
        StringBuilder grouped = new StringBuilder();
        for (int end = text.length(); end > 0; end -= length) {
            grouped.insert(0, text.substring(Math.max(0, end - length), end));
            if (end - length > 0) {
                grouped.insert(0, ".");
            }
        }
        return grouped.toString();
    }

    /**
     * -1 tells from the build whether this runs on an emulator; 0 or 1 give the answer directly.
     */
    public static boolean isEmulator(int forced) {
        if (forced >= 0) {
            return forced == 1;
        }
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }
}
