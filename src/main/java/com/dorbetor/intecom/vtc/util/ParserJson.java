/*
 * Holds the string keys used to build and read JSON payloads, notification data, stored preference
 * entries and payment fields, plus static helpers that pull status fields out of a raw JSON
 * response body. Each helper parses the text into a fresh JSONObject and reads one top-level key
 * named by a constant here. On unparseable input it swallows the JSONException and returns its
 * default, an empty string or false, so callers never see a parse error and cannot tell a bad body
 * from a missing field.
 */
package com.dorbetor.intecom.vtc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

    /* API PARAMETER */
    // Status
    public static final String API_PARAMETER_ERROR_CODE = "error";
    /**
     * Holds the same key as API_PARAMETER_ERROR_CODE, so getStatusSuccess and getStatusErrorCode
     * read one field: for {"error":200} the code is "200" and success is true.
     */
    public static final String API_PARAMETER_SUCCESS = "error";
    public static final String API_PARAMETER_MESSAGE = "message";
    public static final String API_PARAMETER_INFO = "info";
    
    /**
     * Constants ending in _J mostly hold the camelCase spelling of a key whose plain constant uses
     * snake_case, such as device_token and deviceToken. These five carry exactly the same text as
     * their plain twins further down, so either name produces the same JSON key.
     */
    public static final String API_PARAMETER_AGENCY_J = "agency";
    public static final String API_PARAMETER_CAMPAIGN_J = "campaign";
    public static final String API_PARAMETER_MEDIUM_J = "medium";
    public static final String API_PARAMETER_SOURCE_J = "source";
    public static final String API_PARAMETER_DIRECT_J = "direct";

    public static final String API_PARAMETER_AUTO_AUTHEN = "auto_authen";
    public static final String API_PARAMETER_SNT = "signature";
    public static final String API_PARAMETER_PACKAGE_KEY = "package_key";
    public static final String API_PARAMETER_BUNDLE_ID = "bundle_id";
    public static final String API_PARAMETER_ADS_ID = "ads_id";
    /**
     * The key written is device_token, and its camelCase partners API_PARAMETER_DEVICE_ID_J and
     * API_DEVICE_TOKEN_J both hold deviceToken.
     */
    public static final String API_PARAMETER_DEVICE_ID = "device_token";
    /**
     * getAuthToken reads this key from a response body.
     */
    public static final String API_PARAMETER_AUTH_TOKEN = "auth_token";
    public static final String API_PARAMETER_MODEL_NAME = "model_name";
    public static final String API_PARAMETER_OPERATING_SYSTEM = "operating_system";
    public static final String API_PARAMETER_OPERATING_SYSTEM_VERSION = "operating_system_version";
    public static final String API_PARAMETER_SDK_VERSION = "sdk_version";
    public static final String API_PARAMETER_GAME_VERSION = "game_version";
    /**
     * Shares the text version with API_PARAMETER_VER below, so both constants name one JSON key.
     */
    public static final String API_PARAMETER_VERSION_NAME = "version";
    public static final String API_PARAMETER_FIRST_LOGIN = "first_login";
    public static final String API_PARAMETER_AUTHEN_SOCIAL = "authen_social";
    public static final String API_PARAMETER_CLIENT_IP = "client_ip";
    public static final String API_PARAMETER_AUTHEN_TYPE = "authen_type";
    public static final String API_PARAMETER_SECURE_TYPE = "secure_type";
    /**
     * Each secure, GA and event key in this run has a camelCase _J partner, for example
     * gaclient_id and gaClientId.
     */
    public static final String API_PARAMETER_SECURE_TYPE_J = "secureType";
    public static final String API_PARAMETER_SECURE_CODE = "secure_code";
    public static final String API_PARAMETER_SECURE_CODE_J = "secureCode";
    public static final String API_PARAMETER_UTM_SOURCE = "utm_source";
    public static final String API_PARAMETER_UTM_CAMPAIGN = "utm_campaign";
    public static final String API_PARAMETER_UTM_MEDIUM = "utm_medium";
    public static final String API_PARAMETER_HIT_TYPE = "hit_type";
    public static final String API_PARAMETER_EVENT_CATEGORY = "event_category";
    public static final String API_PARAMETER_EVENT_LABEL = "event_label";
    public static final String API_PARAMETER_EVENT_ACTION = "event_action";
    public static final String API_PARAMETER_GA_CLIENT_ID = "gaclient_id";
    public static final String API_PARAMETER_GA_CLIENT_ID_J = "gaClientId";
    public static final String API_PARAMETER_GA_TRACKING_ID = "gatracking_id";
    public static final String API_PARAMETER_GA_TRACKING_ID_J = "gaTrackingId";
    public static final String API_PARAMETER_HIT_TYPE_J = "hitType";
    public static final String API_PARAMETER_EVENT_CATEGORY_J = "eventCategory";
    public static final String API_PARAMETER_EVENT_LABEL_J = "eventLabel";
    public static final String API_PARAMETER_EVENT_ACTION_J = "eventAction";
    public static final String API_PARAMETER_OS_TYPE = "os_type";
    public static final String API_PARAMETER_OS_TYPE_J = "osType";
    public static final String API_PARAMETER_OPERATING_SYSTEM_J = "operatingSystem";
    public static final String API_PARAMETER_OPERATING_SYSTEM_VERSION_J = "operatingSystemVersion";
    public static final String API_PARAMETER_MODEL_NAME_J = "modelName";
    public static final String API_PARAMETER_DEVICE_TYPE_J = "deviceType";
    public static final String API_PARAMETER_DEVICE_ID_J = "deviceToken";
    public static final String API_PARAMETER_SDK_VERSION_J = "sdkVersion";
    public static final String API_PARAMETER_GAME_VERSION_J = "gameVersion";
    public static final String API_PARAMETER_UTM_J = "utm";
	public static final String API_PARAMETER_CATEGORY_J = "category";
	public static final String API_PARAMETER_LABEL_J = "label";
	


    // InAppPuschase
    public static final String API_RECEIPT_TRANSACTION_ID_J = "relatedTransactionId";
    /**
     * Keys for in-app purchase, account and address payloads; every value in this group is
     * camelCase.
     */
    public static final String API_PRODUCT_ID_J = "productId";
    public static final String API_PURCHASE_DATE_J = "purchaseDate";
    public static final String API_RECEIPT_DATA_J = "receiptData";
    public static final String API_TYPE_IAP_J = "typeIAP";
    public static final String API_TO_ACCOUNT_NAME_J = "toAccountName";
    public static final String API_USER_NAME_J = "userName";
    public static final String API_PACKAGE_ID_J = "packageId";
    public static final String API_PACKAGE_NAME_J = "packageName";
    public static final String API_WARD_ID_J = "wardId";
    public static final String API_DISTRIC_ID_J = "districtId";
    public static final String API_ADDRESS_J = "address";
    /**
     * Same text as API_PARAMETER_AUTHEN_TYPE_J just below, and the camelCase form of
     * API_PARAMETER_AUTHEN_TYPE.
     */
    public static final String API_AUTHEN_TYPE_J = "authenType";
    public static final String API_BILLING_ACCESS_TOKEN_J = "billingAccessToken";

    // Change Infomation
    public static final String API_PARAMETER_AUTHEN_TYPE_J = "authenType";

    public static final String API_SIGN_J = "sign";
    
    //requestData
    public static final String API_PARAMETER_GRANT_TYPE = "grant_type";
    /**
     * Snake_case request keys such as grant_type, username, password, client_id and client_secret,
     * with camelCase _J partners where both spellings appear.
     */
    public static final String API_PARAMETER_USERNAME = "username";
    public static final String API_PARAMETER_PASSWORD = "password";
    public static final String API_PARAMETER_NAME = "name";
    public static final String API_PARAMETER_CLIENT_ID = "client_id";
    public static final String API_PARAMETER_CLIENT_ID_J = "clientId";
    public static final String API_PARAMETER_CLIENT_SECRET = "client_secret";
    public static final String API_PARAMETER_CLIENT_SECRET_J = "clientSecret";
    public static final String API_PARAMETER_VER = "version";
    public static final String API_PARAMETER_DLL = "dll";
    public static final String API_PARAMETER_DEX = "dex";
    public static final String API_SERVER_GAME = "serverGame";
    public static final String API_PARAMETER_SERVICE_ID = "service_id";
    public static final String API_PARAMETER_SERVICE_ID_J = "serviceId";
    public static final String API_PARAMETER_ARM = "arm";
    public static final String API_PARAMETER_X86 = "x86";
    public static final String API_PARAMETER_SOURCE = "source";
    public static final String API_PARAMETER_AGENCY = "agency";
    public static final String API_PARAMETER_MEDIUM = "medium";
    public static final String API_PARAMETER_CAMPAIGN = "campaign";
    /**
     * Amount uses the same key text in both spellings, since it has no underscore.
     */
    public static final String API_PARAMETER_AMOUNT_J = "amount";
    
    public static final String API_PARAMETER_DIRECT = "direct";
    public static final String API_PARAMETER_ACTIVITY_TYPE_J = "activityType";
    public static final String API_PARAMETER_ACTIVITY_TYPE_EXTEND_J = "activityTypeExtend";
    public static final String API_PARAMETER_ACCOUNT_ID_J = "accountId";
    public static final String API_PARAMETER_ACCOUNT_NAME_J = "accountName";
    public static final String API_PARAMETER_IS_ROOT = "root";
    public static final String API_PARAMETER_REQUEST_DATA_J = "requestData";
    /**
     * Holds the camelCase key responseData even though the constant has no _J suffix; registerType
     * and screenResolution below are the same case.
     */
    public static final String API_PARAMETER_RESSPONSE_DATA = "responseData";
    public static final String API_PARAMETER_EXTEND_DATA_J = "extendData";
    public static final String API_PARAMETER_TRACKING_MODEL_J = "trackingModel";
    public static final String API_PARAMETER_VALUE_J = "value";
    public static final String API_PARAMETER_UTM = "utm";
    public static final String API_PARAMETER_CLIENT_IP_J = "clientIp";
    public static final String API_PARAMETER_REGISTER_TYPE = "registerType";
    public static final String API_PARAMETER_DEVICE_TYPE = "device_type";
    public static final String API_PARAMETER_ACCESS_TOKEN = "access_token";
    public static final String API_PARAMETER_ADS_ID_J = "adsId";
    public static final String API_PARAMETER_BUNDLE_ID_J = "bundleId";
    public static final String API_PARAMETER_OAUTH_SYSTEM_ID_J = "oauthSystemId";
    public static final String API_PARAMETER_MANUFACTURE = "manufacture";
    /**
     * Identical to API_PARAMETER_MANUFACTURE, and the email pair below is likewise identical, so
     * swapping them changes nothing on the wire.
     */
    public static final String API_PARAMETER_MANUFACTURE_J = "manufacture";
    public static final String API_PARAMETER_SCREEN_RESOLUTION = "screenResolution";
    public static final String API_DEVICE_TOKEN_J = "deviceToken";
    public static final String API_FROM_IP_J = "fromIp";

    public static final String API_PARAMETER_PHONE = "phone";
    public static final String API_FULL_NAME_J = "fullName";
    public static final String API_PARAMETER_EMAIL = "email";
    public static final String API_PARAMETER_EMAIL_J = "email";
    public static final String API_BIRTHDAY_J = "birthday";
    public static final String API_GENDER_J = "gender";
    public static final String API_PARAMETER_NEW_PASS_J = "newPassword";
    public static final String API_PARAMETER_OLD_PASS_J = "oldPassword";
    public static final String API_MOBILE_J = "mobile";
    public static final String API_PARAMETER_OAUTH_SYSTEM_ID = "oauth_system_id";
    public static final String API_LOCATION_ID_J = "locationId";
    public static final String API_PARAMETER_ACTION_J = "action";

    /* NOTIFICATION PARAMETER */
    public static final String KEY_NOTI_ACCOUNT_ID = "accountId";
    /**
     * Notification keys reuse texts of request keys: accountId, clientId and accountName match the
     * _J account and client constants, and message matches API_PARAMETER_MESSAGE.
     */
    public static final String KEY_NOTI_CLIENT_ID = "clientId";
    public static final String KEY_NOTI_MESSAGE = "message";
    public static final String KEY_NOTI_TITLE = "title";
    public static final String KEY_NOTI_NOTICE_ID = "noticeId";
    public static final String KEY_NOTI_ACCOUNT_NAME = "accountName";
    public static final String KEY_NOTI_TIME = "time";
    /**
     * The big-picture image address is read under the plain key url.
     */
    public static final String KEY_NOTI_URL_BIG_PICTURE = "url";
    public static final String KEY_NOTI_TITLE_BIG_PICTURE = "titleBigPicture";

    /* STORE PREFERERNCE */
    public static final String KEY_PREFERER_CONFIRM_IAP_OBJ = "objIap";
    /**
     * Preference entry names for stored IAP confirmation data; each value differs from every other
     * key in this class.
     */
    public static final String KEY_PREFERER_CONFIRM_IAP_HASHMAP = "hashmapIap";
    public static final String KEY_PREFERER_CONFIRM_IAP_ACCESS_TOKEN = "accessTokenIap";

    /* PAYMENT */
    public static final String PAYMENT_PARAMETER_NORMAL = "normal";
    /**
     * Payment type texts come first (normal, inAppPurchase, packages, monthly, vcoin), then keys
     * for guide, terms, policy and wap page fields.
     */
    public static final String PAYMENT_PARAMETER_IAP = "inAppPurchase";
    public static final String PAYMENT_PARAMETER_PACKAGE = "packages";
    public static final String PAYMENT_PARAMETER_MONTHCARD = "monthly";
    public static final String PAYMENT_PARAMETER_VCOIN = "vcoin";
    public static final String PAYMENT_PARAMETER_GUIDE_CONTENT = "guideContent";
    public static final String PAYMENT_PARAMETER_GUIDE_TITLE = "guideTitle";
    public static final String PAYMENT_PARAMETER_GUIDE_URL = "guideUrl";
    public static final String PAYMENT_PARAMETER_TERM_TITLE = "termTitle";
    public static final String PAYMENT_PARAMETER_TERM_CONTENT = "termContent";
    public static final String PAYMENT_PARAMETER_POLICY_URL = "policyUrl";
    public static final String PAYMENT_PARAMETER_WAP_URL = "wapUrl";
    /**
     * The payment name field uses the key title, the same text as KEY_NOTI_TITLE.
     */
    public static final String PAYMENT_PARAMETER_NAME = "title";

    /**
     * Returns the auth_token field as a string; optString gives an empty string when the key is
     * absent, and a body that is not a JSON object, such as "" or "ok", hits the empty catch and
     * also yields an empty string.
     */
    public static String getAuthToken(String res) {
        String auth_token = "";
        try {
            JSONObject json = new JSONObject(res);
            auth_token = json.optString(API_PARAMETER_AUTH_TOKEN);
        } catch (JSONException e) {
        }
        return auth_token;
    }

    /**
     * Returns the error field as text, so a numeric code 401 comes back as "401"; a missing key or
     * unparseable body gives an empty string.
     */
    public static String getStatusErrorCode(String res) {
        String code = "";
        try {
            JSONObject json = new JSONObject(res);
            code = json.optString(API_PARAMETER_ERROR_CODE);
        } catch (JSONException e) {
        }
        return code;
    }

    /**
     * Returns the message field, or an empty string when it is missing or the body does not parse.
     */
    public static String getStatusMsg(String res) {
        String msg = "";
        try {
            JSONObject json = new JSONObject(res);
            msg = json.optString(API_PARAMETER_MESSAGE);
        } catch (JSONException e) {
        }
        return msg;
    }

    /**
     * Reports success only when the error field equals 200: {"error":200} gives true,
     * {"error":500} gives false, and a missing key or unparseable body also gives false.
     */
    public static boolean getStatusSuccess(String res) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(res);
            // optInt falls back to 0 when the key is missing or not a number, and 0 never matches
            // 200.
            int error = json.optInt(API_PARAMETER_SUCCESS);
            if (error == 200) {
                result = true;
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns the info field as a string; when info holds a nested object or array, optString
     * gives its JSON text, so {"info":{"a":1}} yields {"a":1}.
     */
    public static String getResponse(String res) {
        String content = "";
        try {
            JSONObject json = new JSONObject(res);
            if (json.optString(API_PARAMETER_INFO) != null) {
                content = json.optString(API_PARAMETER_INFO);
            } else {
                content = "";
            }

        } catch (JSONException e) {
        }
        return content;
    }
}
