/*
 * Collects the SDK's shared string constants and process-wide settings in one class with no
 * methods. It holds fixed keys for cached values, intent extras and request parameters, tracking
 * labels, and Vietnamese messages shown to players. The public static non-final fields start as
 * defaults, mostly empty strings, and any code can assign them at run time; every user of the
 * class in the process then sees the new value. A hard-coded JSON sample of purchase packages and
 * store texts sits at the end.
 */
package com.dorbetor.intecom.vtc.common;

/**
 * String and Config set for SDK
 */

public class VTCString {
    public static  final String CONFIRM_FIRST_OPEN = "isFirstOpen";
    public static final String COMING_SOON = "Chức năng đang cập nhật";
    /**
     * Login and register are told apart by the strings "1" and "0" rather than a boolean, so
     * compare them with equals.
     */
    public static final String AUTO_AUTHEN_LOGIN = "1";
    public static final String AUTO_AUTHEN_REGISTER = "0";

    public static final String EMAIL_HINT = "Nhập email gắn kết với tài khoản";

    public static final String ACTION_REGISTER = "Register";
    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_TOPUPVCOIN = "topupVcoin";
    public static final String LABEL_TOPUPVCOIN = "vcoin";
    public static final String LABEL_TOPUPIAP = "Inapp Purchase";

    //tracking
    public static final String CATEGORY_TRACKING = "Tracking";
    /**
     * CATEGORY_PAYMENT_ACTION_TOPUP holds the same text, "topupVcoin", as ACTION_TOPUPVCOIN above,
     * so events built from either constant match.
     */
    public static final String CATEGORY_PAYMENT = "payment";
    public static final String CATEGORY_AUTHEN = "authen";
    public static final String CATEGORY_PAYMENT_ACTION_TOPUP = "topupVcoin";
    public static final String CATEGORY_PAYMENT_LABEL_TOPUP = "vtcPay";
    public static final String OPEN_EVENT = "openApp";
    public static final String CLOSE_APP_EVENT = "closeApp";
    public static final String CLICK_EVENT = "Click";
    public static final String INAPP_EVENT = "inappEvent";
    public static final String FIRST_OPEN_EVENT = "firstOpen";
    public static final String ACTION_CRASH = "crash";
    public static final String ACTION_INGAME = "ingame";
    public static final String ACTION_INSTALLED = "installed";
    //end tracking

    //authen type
    public static final String AUTHEN_TYPE_VTC = "0";
    public static final String AUTHEN_TYPE_FB = "1";
    public static final String AUTHEN_TYPE_GG = "2";

    //social type
    public static final String SOCIAL_TYPE_FB = "3";
    public static final String SOCIAL_TYPE_GG = "2";

    //Error
    public static final String ERROR_USER = "Tài khoản của bạn không hợp lệ.";
    public static final String ERROR_PAYMENT = "Bạn không đủ Vcoin để thanh toán gói này";
    public static final String ERROR_EXISTED_ACCOUNT = "Tên tài khoản đã tồn tại.";
    public static final String ERROR_USER_OR_PASS = "Mật khẩu hoặc tài khoản chưa chính xác. Vui lòng thử lại.";
    public static final String ERROR_AUTO_LOGIN = "Phiên làm việc đã hết hạn";
    public static final String MESS_EMPTY = "Hệ thống đang tạm thời gián đoạn. Vui lòng đăng nhập lại";

    /**
     * Connection-failure messages that separate no network, a server timeout, a server that cannot
     * be reached and any other connection error.
     */
    public static final String confirm_no_internet_connect = "Không có kết nối! Xin vui lòng kiểm tra lại kết nối Wifi/3G";
    public static final String confirm_server_timeout = "Không có phản hồi từ Server";
    public static final String confirm_server_not_found = "Không thể kết nối tới Server";
    public static final String confirm_server_error_connect = "Lỗi kết nối";

    /**
     * Key names for cached values. Each key's text matches the name of a run-time field further
     * down, for example "AdsID" for AdsID and "GA_ID" for GA_ID, but the key itself is never
     * assigned.
     */
    public static final String CACHE_CLIENT_ID = "CLIENT_ID";
    public static final String CACHE_GA_CLIENT_ID = "GA_CLIENT_ID";
    public static final String CACHE_UTM = "UTM";
    public static final String CACHE_GA_ID = "GA_ID";

    public static final String CACHE_AdsID = "AdsID";
    public static final String CACHE_INSTALLED_FLAG = "INSTALLED_FLAG";
    public static final String CACHE_DeviceToken = "DeviceToken";

    //  SMS tracking
    public static final String PHONE_NUMBER = "19000000";
    public static final String PHONE_NUMBER_VIETTEL = "8030";
    public static final String MESSAGE = "EB OTP";
    public static final String OTP_GUIDE = "Để lấy mã OTP bạn dùng số điện thoại gắn kết \n Soạn tin: EB OTP gửi đến 19000000";

    /**
     * Query parameter names for campaign data. They are the same keys that appear in URL_FACEBOOK
     * and URL_GOOGLE below.
     */
    public static final String ACTION_UTM_SOURCE = "utm_source";
    public static final String ACTION_UTM_MEDIUM = "utm_medium";
    public static final String ACTION_UTM_CAMPAIGN = "utm_campaign";
    /**
     * Fields from here on are not final. They hold values filled in or overwritten while the app
     * runs, and the change is seen by every reader in the process.
     */
    public static String AdsID = "";
    public static String GA_ID = "";
    public static String FACEBOOK_APP_ID = "";
    public static String GOOGLE_CLIENT_ID = "";
    public static String GOOGLE_CLIENT_SECRET = "";

    public static String GCM_ID = "";
    public static String GA_CLIENT_ID = "";
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static String UTM = "";
    public static String UTM_DIRECT = "";
    public static String EXTENTIONDATA = "";
    public static String DEV_KEY = "";
    public static String DEVICE_TOKEN = "";
    public static String DEVICE_IP = "";

    public static String DEVICE_MANUFACTURE = "";
    public static String DEVICE_MODEL_NAME = "";
    /**
     * DEVICE_OPERATING_SYSTEM holds the readable name "Android", while
     * DEVICE_OPERATING_SYSTEM_ANDROID further down holds the numeric code "2" for the same
     * platform.
     */
    public static String DEVICE_OPERATING_SYSTEM = "Android";
    public static String DEVICE_OPERATING_SYSTEM_VERSION = "";
    /**
     * Sample deep link whose query string carries utm_source, utm_campaign and utm_medium.
     */
    public static String URL_FACEBOOK = "democlpt://?utm_source=facebook&utm_campaign=demo&utm_medium=1706";
    /**
     * Query string only, with no scheme or host. Pairs are joined by "&" and written as key=value,
     * and the values after the utm_ keys are opaque.
     */
    public static String URL_GOOGLE = "utm_source=google&utm_medium=datlodo&utm_term=runiin&utm_content=3006&utm_campaign=demo&network=g&creative=103110755334&campaignid=614071656&keyword=free games&matchtype=b&loc_physical_ms=1028581&ai=Cz_F2jF1oV4zSEdem9AXb65yICcqkpIdFhrHpuIAD3s_oBAgAEAEgl-C8CygCYMG1-g2gAYvpqqQDyAEBqQL8ozEcGafIPaoEKU_QFkCjRfR2VGUOsuy7o8hqbu9FTkCaY8a71yFiimGmO9883XKSZnvWoAYasAYB2AYCgAfdltVbiAcBkAcCqAemvhvYBwE&gclid=CjwKEAjwqJ67BRCzzJ7Hy-LYlFYSJABwp9PGVDS18sHZd5D41RhzKAju0rj7DOmQEPbgOQBnu_2MZxoCphzw_wcB&conv=881505419";

    /**
     * Unlike the value fields above, these hold parameter or key names such as "access_token" and
     * "accountId". They are non-final all the same.
     */
    public static String ACCESS_TOKEN = "access_token";
    public static String USER_NAME = "username";
    public static String PASSWORD = "password";
    public static String AUTHEN_TYPE = "authenType";
    public static String ACCOUNT_ID = "accountId";
    public static String SCREEN_RESOLUTION = "";
    public static String DEVICE_OPERATING_SYSTEM_ANDROID ="2";
    public static String DEVICE_TYPE = "4";
    public static String VERSION_NAME = "";
    public static String SDK_VERSION = "2.0.9";
    public static String PACKAGE_NAME = "";
    public static String ACCOUNTNAME = "accountName";
    public static String ACCESSTOKEN = "accessToken";
    public static String SECURE_CODE = "secureCode";
    public static String SECURE_TYPE = "secureType";
    public static String GAME_VERSION = "gameVersion";
    public static String SERVER_GAME = "";
    public static String FIRST_LOGIN = "firstLogin";
    public static String ATTT = "attt";

    // Lang Notification
    public static  String NOTI_RECEIVED = "RECEIVED";
    public static String NOTI_CLICKED = "CLICKED";
    public static String NOTI_INTENT_KEY_ACCOUNT_ID = "sdkNotiAccountId";
    public static String NOTI_INTENT_KEY_ACCOUNT_NAME = "sdkNotiAccountName";
    public static String NOTI_INTENT_KEY_TIME = "sdkNotiTime";
    public static String NOTI_INTENT_KEY_ID = "sdkNotiId";
    public static String NOTI_INTENT_KEY_CLIENT_ID = "sdkNotiClientId";

    /**
     * Setting names, each prefixed "sdk_", for the app id, client credentials, analytics key,
     * download, UTM and notification options.
     */
    public static String CONFIG_FB_APP_ID = "sdk_facebook_app_id";
    public static String CONFIG_GG_CLIENT_ID = "sdk_google_client_id";
    public static String CONFIG_GG_CLIENT_SECRET = "sdk_google_client_secret";
    public static String CONFIG_GCM_ID = "sdk_gcm_id";
    public static String CONFIG_APPSFLYER_DEV_KEY = "sdk_appsflyer_dev_key";
    public static String CONFIG_CLIENT_ID = "sdk_client_id";
    public static String CONFIG_CLIENT_SECRET_KEY = "sdk_client_secret_key";
    public static String CONFIG_DIRECT_DOWNLOAD = "sdk_direct_download";
    public static String CONFIG_UTM  = "sdk_utm";
    public static String CONFIG_NOTIFICATION = "sdk_notification";
    /**
     * Base addresses (scheme, host and port) of the account/payment API, the notice confirmation
     * and the Google token exchange; the address written in the code is used when one is absent.
     */
    public static String CONFIG_API_URL = "sdk_api_url";
    public static String CONFIG_NOTICE_URL = "sdk_notice_url";
    public static String CONFIG_GOOGLE_TOKEN_URL = "sdk_google_token_url";

    public static String IS_ROOT = "";
    public static String SNT = "";
    public static String VER = "";
    public static String DEX ="";
    public static String LIBARM = "";
    public static String LIBX86 = "";
    public static String DLL = "";



    /**
     * Hard-coded JSON. Java escaping adds one level, so \\/ in source becomes \/ in the JSON and
     * parses to "/", and \\\" becomes \" and then a literal quote. "list" holds three groups. In
     * "iap" and "Month", "package" is an array of two entries; in "Normal" it is an empty object
     * {}, so a reader expecting an array must handle that case. In each entry, totalGold equals
     * priceGold: 40 for priceVnd 10000 and 80 for 20000. promotionalPercent is 0. The blank lines
     * before ",\"gameName\"" are whitespace and keep the JSON valid. policyContent and
     * tutorialContent hold HTML text.
     */
    public static final String Data="{\"list\":{\n" +
            "  \"iap\":{\n" +
            "    \"package\":[\n" +
            "{\n" +
            "\"key\":\"P1\",\n" +
            "\"packageType\":1,\n" +
            "\"packagePaymentType\":2,\n" +
            "\"gameProductId\":null,\n" +
            "\"gameProductType\":null,\n" +
            "\"mappingKeyGoogle\":\"\",\n" +
            "\"mappingKeyApple\":\"\",\n" +
            "\"name\":\"Gói 40 KNB\",\n" +
            "\"content\":\"Giá: 10.000 VND\",\n" +
            "\"priceGold\":40,\n" +
            "\"priceVcoin\":0,\n" +
            "\"priceUsd\":null,\n" +
            "\"priceVnd\":10000,\n" +
            "\"moneyScale\":100,\n" +
            "\"currency\":\"KNB\",\n" +
            "\"promotionalPercent\":0,\n" +
            "\"promotionalText\":\"\",\n" +
            "\"imageUrl\":\"https://cdn.example/icongame/kimcuong.png\",\n" +
            "\"description\":\"Mua 40 Kim Nguyên Bảo bằng 10.000 VNĐ\",\n" +
            "\"totalGold\":40\n" +
            "},\n" +
            "{\n" +
            "\"key\":\"P2\",\n" +
            "\"packageType\":1,\n" +
            "\"packagePaymentType\":2,\n" +
            "\"gameProductId\":null,\n" +
            "\"gameProductType\":null,\n" +
            "\"mappingKeyGoogle\":\"\",\n" +
            "\"mappingKeyApple\":\"\",\n" +
            "\"name\":\"Gói 80 KNB\",\n" +
            "\"content\":\"Giá: 20.000 VND\",\n" +
            "\"priceGold\":80,\n" +
            "\"priceVcoin\":0,\n" +
            "\"priceUsd\":null,\n" +
            "\"priceVnd\":20000,\n" +
            "\"moneyScale\":100,\n" +
            "\"currency\":\"KNB\",\n" +
            "\"promotionalPercent\":0,\n" +
            "\"promotionalText\":\"\",\n" +
            "\"imageUrl\":\"https://cdn.example/icongame/kimcuong.png\",\n" +
            "\"description\":\"Mua 80 Kim Nguyên Bảo bằng 20.000 VNĐ\",\n" +
            "\"totalGold\":80\n" +
            "}\n" +
            "],\n" +
            "    \"name\":\"IAP\"\n" +
            "  },\n" +
            "  \"Month\":{\n" +
            "     \"package\":[\n" +
            "{\n" +
            "\"key\":\"P1\",\n" +
            "\"packageType\":1,\n" +
            "\"packagePaymentType\":2,\n" +
            "\"gameProductId\":null,\n" +
            "\"gameProductType\":null,\n" +
            "\"mappingKeyGoogle\":\"\",\n" +
            "\"mappingKeyApple\":\"\",\n" +
            "\"name\":\"Gói 40 KNB\",\n" +
            "\"content\":\"Giá: 10.000 VND\",\n" +
            "\"priceGold\":40,\n" +
            "\"priceVcoin\":0,\n" +
            "\"priceUsd\":null,\n" +
            "\"priceVnd\":10000,\n" +
            "\"moneyScale\":100,\n" +
            "\"currency\":\"KNB\",\n" +
            "\"promotionalPercent\":0,\n" +
            "\"promotionalText\":\"\",\n" +
            "\"imageUrl\":\"https://cdn.example/icongame/kimcuong.png\",\n" +
            "\"description\":\"Mua 40 Kim Nguyên Bảo bằng 10.000 VNĐ\",\n" +
            "\"totalGold\":40\n" +
            "},\n" +
            "{\n" +
            "\"key\":\"P2\",\n" +
            "\"packageType\":1,\n" +
            "\"packagePaymentType\":2,\n" +
            "\"gameProductId\":null,\n" +
            "\"gameProductType\":null,\n" +
            "\"mappingKeyGoogle\":\"\",\n" +
            "\"mappingKeyApple\":\"\",\n" +
            "\"name\":\"Gói 80 KNB\",\n" +
            "\"content\":\"Giá: 20.000 VND\",\n" +
            "\"priceGold\":80,\n" +
            "\"priceVcoin\":0,\n" +
            "\"priceUsd\":null,\n" +
            "\"priceVnd\":20000,\n" +
            "\"moneyScale\":100,\n" +
            "\"currency\":\"KNB\",\n" +
            "\"promotionalPercent\":0,\n" +
            "\"promotionalText\":\"\",\n" +
            "\"imageUrl\":\"https://cdn.example/icongame/kimcuong.png\",\n" +
            "\"description\":\"Mua 80 Kim Nguyên Bảo bằng 20.000 VNĐ\",\n" +
            "\"totalGold\":80\n" +
            "}\n" +
            "],\n" +
            "    \"name\":\"The Thang\"\n" +
            "  },\n" +
            "  \"Normal\":{\n" +
            "     \"package\":{},\n" +
            "    \"name\":\"The Thuong\"\n" +
            "  }\n" +
            "}\n" +
            "\n" +
            "\n" +
            "\n" +
            "\n" +
            ",\"gameName\":\"TEST TRACKING\",\"currencyFullName\":\"KIM CƯƠNG\",\"currencyShortName\":\"KC\",\"monthlyCardFullName\":\"THẺ THÁNG\",\"monthlyCardShortName\":\"THẺ THÁNG\",\"purchaseFullName\":\"NẠP IN-APP PURCHASE\",\"purchaseShortName\":\"NẠP IN-APP PURCHASE\",\"policyName\":\"Chính sách\",\"policyContent\":\"BQT Example Game Studio xin thông báo Chính sách nạp được áp dụng từ lúc 0h ngày 11\\/12\\/2015.\\n\\t\\t\\t<br \\/>\\n            &nbsp;<br \\/>\\n            <strong>Khi nạp thẻ vào game, người chơi phải hoàn toàn tuân thủ theo các nguyên tắc sau\\n\\t\\t\\t<\\/strong><br \\/>\\n\\t\\t\\t1. Bảo mật thông tin tài khoản nạp\\n\\t\\t\\t<br \\/>&nbsp;\\n           2. Không chia sẻ mã thẻ nạp, tài khoản ngân hàng với người chơi khác\\t\\n\\t\\t   <br \\/>&nbsp;\\n\\t\\t   3. Không lợi dụng các bug nạp để trục lợi cá nhân\\n\\t\\t   <br \\/>  &nbsp;\\nKhi gặp sự cố về thẻ nạp hoặc nạp tiền vào game, vui long liên hệ tổng đài 1900 0000 để được tư vấn hoặc liên hệ qua <a href=\\\"http:\\/\\/support.example\\\"> http:\\/\\/support.example <\\/a><br \\/>\\n            &nbsp;\\n\\t\\t\\t\\n\\t\\t\\t<div display=\\\"none\\\"> \\n\\t\\t\\t<table border=\\\"1\\\" witdh=\\\"1000\\\" cellspacing=\\\"0\\\" ><\\/table>\\n\\t\\t\\t<\\/div>\",\"tutorialName\":\"Hướng dẫn\",\"tutorialContent\":\"BQT Example Game Studio xin thông báo Chính sách nạp được áp dụng từ lúc 0h ngày 11\\/12\\/2015.\\n\\t\\t\\t<br \\/>\\n            &nbsp;<br \\/>\\n            <strong>Khi nạp thẻ vào game, người chơi phải hoàn toàn tuân thủ theo các nguyên tắc sau\\n\\t\\t\\t<\\/strong><br \\/>\\n\\t\\t\\t1. Bảo mật thông tin tài khoản nạp\\n\\t\\t\\t<br \\/>&nbsp;\\n           2. Không chia sẻ mã thẻ nạp, tài khoản ngân hàng với người chơi khác\\t\\n\\t\\t   <br \\/>&nbsp;\\n\\t\\t   3. Không lợi dụng các bug nạp để trục lợi cá nhân\\n\\t\\t   <br \\/>  &nbsp;\\nKhi gặp sự cố về thẻ nạp hoặc nạp tiền vào game, vui long liên hệ tổng đài 1900 0000 để được tư vấn hoặc liên hệ qua <a href=\\\"http:\\/\\/support.example\\\"> http:\\/\\/support.example <\\/a><br \\/>\\n            &nbsp;\\n\\t\\t\\t\\n\\t\\t\\t<div display=\\\"none\\\"> \\n\\t\\t\\t<table border=\\\"1\\\" cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" ><\\/table>\\n\\t\\t\\t<\\/div>\"}";

}
