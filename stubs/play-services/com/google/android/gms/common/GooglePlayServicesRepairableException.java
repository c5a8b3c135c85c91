// Stand-in for Google Play services (common.GooglePlayServicesRepairableException).
package com.google.android.gms.common;

/**
 * Keeps the code only in the message, unlike the library class, which also returns it from
 * getConnectionStatusCode().
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
