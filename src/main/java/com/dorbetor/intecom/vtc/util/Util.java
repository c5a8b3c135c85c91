/*
 * App-wide constants: input length limits, request and result codes for screen flows, payment and
 * action numbers, plus non-final static fields that act as shared global state.
 */
package com.dorbetor.intecom.vtc.util;

import java.util.Map;

public class Util {
    public final static int MAX_LENGTH_USERNAME = 16;
    public final static int MAX_LENGTH_PASSWORD = 18;
    public final static int MAX_LENGTH_OTP = 6;

    public final static int REQUEST_CODE_REGISTER = 1;
    public final static int REQUEST_CODE_CHANGE_PASSWORD = 2;
    public final static int REQUEST_CODE_RESET_PASSWORD = 3;
    public final static int REQUEST_CODE_RESET_PASSWORD_TYPE = 4;
    public final static int REQUEST_CODE_RESET_PASSWORD_OTP = 5;
    public final static int REQUEST_CODE_RELOGIN = 6;

    /**
     * Non-final and initially empty, so they hold whatever any code last assigned, and all readers
     * share that value.
     */
    public static String CODE_VERSION = "";
    public static String GAME_VERSION = "";

    public final static int REQUEST_CODE_WEBVIEW_PAYMENT = 8;
    public final static int REQUEST_CODE_LOGIN_OTP = 9;
    /**
     * Login success is 200, the same number getStatusSuccess treats as success.
     */
    public final static int RESULT_LOGIN_SUCCESS = 200;

    /**
     * Shares the value 2 with REQUEST_CODE_CHANGE_PASSWORD and RESULT_REGISTER.
     */
    public final static int RERULT_CODE_WEB_PAYMENT_IAP = 2;

    public static int PAYMENT_TYPE_SECURE = 0;
    public final static int PAYMENT_VCOIN = 9;
    public final static int PAYMENT_TELCO = 10;

    /**
     * Stays null until some code assigns a map.
     */
    public static Map<String, String> url;

    public final static int API_TYPE_IAP = 2;

    public static final int API_DEVIDE_TYPE = 4;

    /**
     * Action codes run 1 to 5, then 7; they and DOWNLOAD_TYPE are non-final, so they can be
     * reassigned.
     */
    public static int DOWNLOAD_TYPE = -1;
    public static int ACTION_FIRST_OPEN = 1;
    public static int ACTION_OPEN = 2;
    public static int ACTION_CLOSE_APP = 3;
    public static int ACTION_CRASH_APP = 4;
    public static int ACTION_CLICK = 5;
    public static int ACTION_INSTALL = 7;

    public final static int RESULT_LOGIN = -2;
    public final static int RESULT_REGISTER = 2;
    public static int FLAG_REGISTER = 0;

    /**
     * Both default to 1 and, being non-final, can change at run time.
     */
    public static int SHOW_GG_BTN = 1;
    public static int SHOW_FB_BTN = 1;
}
