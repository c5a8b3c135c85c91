/*
 * Collects device and network details. Build and locale values are read once into static constants
 * when the class loads. Static helpers query the telephony, account, Wi-Fi and advertising-ID
 * services through a passed Context. Each helper is independent and shares no state with the
 * others.
 */
package com.dorbetor.intecom.vtc.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class Device extends Application {

    public static final String Manufacturer = Build.MANUFACTURER;
    /**
     * Joins the kernel version from the os.version system property with the build's incremental
     * version in parentheses.
     */
    public static final String OSVersion = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
    public static final String Model = Build.MODEL;
    public static final String AndroidVersion = Build.VERSION.RELEASE;
    public static final int APILevel = Build.VERSION.SDK_INT;
    public static final String DeviceName = Build.DEVICE;
    /**
     * Holds the default locale's country display name as it was when the class loaded.
     */
    public static final String locale = Locale.getDefault().getDisplayCountry();

    public static String getImei(Context context) {
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mngr.getDeviceId();
    }

    /**
     * Returns every account that AccountManager reports, not only email addresses.
     */
    public static Account[] getEmail(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        return accountManager.getAccounts();
    }

    public static String getLocalIpAddress(Context context) throws SocketException {
        final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the first non-loopback IPv4 address found on any network interface is
        // returned.
        if (!wm.isWifiEnabled()) {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } else {
            WifiInfo wInfo = wm.getConnectionInfo();
            // The Wi-Fi address arrives as an int with the first octet in the low byte, so
            // 0x0100A8C0 prints as 192.168.0.1.
            int ipInt = wInfo.getIpAddress();
            return String.format("%d.%d.%d.%d",(ipInt & 0xff),(ipInt >> 8 & 0xff),(ipInt >> 16 & 0xff),(ipInt >> 24 & 0xff));
        }
        // Reached only when Wi-Fi is off and no interface has a non-loopback IPv4 address.
        return null;
    }

    public static String getAdID(Context context){
        AdvertisingIdClient.Info adInfo = null;
        String str = "";
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        }catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        // If the lookup failed with one of the caught exceptions, adInfo stays null and the empty
        // string is returned.
        if (adInfo != null) {
            return adInfo.getId();
        }
        return str;
    }
}
