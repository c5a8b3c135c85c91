/*
 * Holds one static listener slot and a background handler thread; the thread starts when the class
 * is loaded, because the static focusThread is built during class initialization.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.os.HandlerThread;

public class ActivityLifecycleHandlerCus {
    private static ActivityAvailableListener activityAvailableListener;
    static FocusHandlerThread focusThread = new FocusHandlerThread();

    public static void removeActivityAvailableListener(ActivityAvailableListener listener) {
        // The slot is cleared whatever listener is passed.
        activityAvailableListener = null;
    }

    interface ActivityAvailableListener {
    }

    static class FocusHandlerThread extends HandlerThread {

        android.os.Handler mHandler = null;

        FocusHandlerThread() {
            super("FocusHandlerThread");
            start();
            mHandler = new android.os.Handler(getLooper());
        }
    }
}
