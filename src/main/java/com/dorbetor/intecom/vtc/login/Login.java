/*
 * Runs the SDK's sign-in screen. At launch it either tries a token-based auto-login with stored
 * credentials or shows the username/password form with optional Facebook and Google buttons. Every
 * path builds a parameter map and sends it through one VtcConnection, whose results come back to
 * onPostExecuteSuccess or onPostExecuteError keyed by TypeActionConnection. On success it stores
 * the token, user name and account id in preferences, fills SDKManager.userModel and closes with
 * RESULT_OK; server error codes lead to an OTP screen, a username dialog or the plain form. The
 * accessToken and socialType fields keep the last social login so an OTP or username retry can
 * resend it.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.dialog.DLInputUser;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the click listener for every button on the form and the RequestListener for
 * every request sent through connection, so all results land in this class.
 */
public class Login extends Activity implements View.OnClickListener, RequestListener {
    private int screenWidth;
    private int screenHeight;
    private Context appContext;
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Flipped by the eye image in onClick; true means PasswordTransformationMethod is applied to
     * passwordInput.
     */
    private boolean passwordHidden = true;
    private String[] defaultValues = new String[]{""};
    private LinearLayout containerLayout;
    private LinearLayout containerView;
    private Activity activity;

    private TextView errorMessageView;
    private ProgressDialog progressDialog;

    private CheckBox savePasswordBox;

    /**
     * Created only when a Facebook login starts. onActivityResult forwards to it only when it is
     * non-null and the result is RESULT_OK.
     */
    private CallbackManager callbackManager;
    public static String id_google = "";
    public static String email_google = "";
    public static String token_google = "";
    /**
     * Stays null until startGoogleSignIn builds a new client for each Google attempt.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * The single connection used by password, social and auto-login requests; its callbacks arrive
     * in onPostExecuteSuccess and onPostExecuteError.
     */
    private VtcConnection connection;

    /**
     * Set to 1 by sendVtcLogin when the FIRST_LOGIN preference matches the username, so a later
     * successful login clears that preference and resets this back to 0.
     */
    private int firstLoginFlag = 0;

    /**
     * Last social token sent to the server, reused when the server asks for an OTP or a username.
     */
    String accessToken;
    /**
     * Kind of the last login as the OTP branch of onActivityResult reads it: "3" resends as
     * Facebook, "2" as Google, and anything else, including the default "0", resends the form's
     * username and password.
     */
    String socialType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the branch below because initAutoLogin uses it straight away, before any
        // view exists.
        connection = new VtcConnection(this, this);

        activity = this;
        appContext = this;
        // Auto-login runs only with a stored token and no pending registration. When
        // Util.FLAG_REGISTER is 1 the form is shown instead, and initViews then opens Register.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN).isEmpty() && Util.FLAG_REGISTER != 1) {
            Common.showLog("Preference is not Empty");
            initAutoLogin(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME),
                    Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN));
        } else {
            showLoginScreen();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued Crouton messages for this activity so none are shown after it is gone.
        Crouton.cancelAllCroutons();
    }

    private void initViews() {
        containerView = (LinearLayout) findViewById(R.id.lout_container_view);

        savePasswordBox = (CheckBox) findViewById(R.id.checkBox_SavePassword);
        // Only changes the checkbox text colour; whether the password is stored is read from the
        // box once a password login succeeds in onPostExecuteSuccess.
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    savePasswordBox.setTextColor(Color.BLACK);
                } else {
                    savePasswordBox.setTextColor(Color.GRAY);
                }
            }
        });

        usernameInput = (EditText) findViewById(R.id.txt_UserName);
        // A stored user name of "" or the literal text "null" leaves the field empty; any other
        // value is prefilled.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).isEmpty()) {
            if (!Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).equals("null")) {
                usernameInput.setText(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
            } else {
                usernameInput.setText("");
            }
        } else {
            usernameInput.setText("");
        }
        passwordInput = (EditText) findViewById(R.id.txt_Password);
        // A stored password is prefilled and ticks the save box, so a remembered password keeps
        // being saved unless the user unticks it.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()) {
            if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("null")) {
                passwordInput.setText(Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD));
                savePasswordBox.setChecked(true);
            } else {
                passwordInput.setText("");
                savePasswordBox.setChecked(false);
            }
        } else {
            passwordInput.setText("");
            savePasswordBox.setChecked(false);
        }

        try {
            // Keeps the app's versionName in Util.CODE_VERSION for the version label; if the
            // package lookup fails, the previous value stays.
            Util.CODE_VERSION = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Common.showLog("Version Code: " + Util.CODE_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView sdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
        TextView gameVersion = (TextView) findViewById(R.id.tv_GameVersion);
        // Both labels are rebuilt each time the form is shown, using the current SDK and game
        // version strings.
        sdkVersion.setText("sdk: v" + VTCString.SDK_VERSION);
        gameVersion.setText("game: v" + Util.CODE_VERSION);

        TextView registerButton = (TextView) findViewById(R.id.tv_Register);
        registerButton.setOnClickListener(this);

        TextView changePasswordButton = (TextView) findViewById(R.id.tv_Change_Password);
        changePasswordButton.setOnClickListener(this);

        TextView tvResetPassword = (TextView) findViewById(R.id.tv_ResetPassword);
        tvResetPassword.setOnClickListener(this);

        ImageView showPasswordButton = (ImageView) findViewById(R.id.img_Password);
        showPasswordButton.setOnClickListener(this);

        Button loginButton = (Button) findViewById(R.id.btn_Login);
        loginButton.setOnClickListener(this);

        Button btnFacebookLogin = (Button) findViewById(R.id.btn_LoginFacebook);
        btnFacebookLogin.setOnClickListener(this);
        // A flag value of exactly 1 shows the button; any other value uses GONE, so the button
        // also gives up its layout space.
        if (Util.SHOW_FB_BTN == 1) {
            btnFacebookLogin.setVisibility(View.VISIBLE);
        } else {
            btnFacebookLogin.setVisibility(View.GONE);
        }
        Button btnGoogleLogin = (Button) findViewById(R.id.btn_LoginGoogle);
        btnGoogleLogin.setOnClickListener(this);
        if (Util.SHOW_GG_BTN == 1) {
            btnGoogleLogin.setVisibility(View.VISIBLE);
        } else {
            btnGoogleLogin.setVisibility(View.GONE);
        }
        errorMessageView = (TextView) findViewById(R.id.tv_ErrorMsg);

        // The flag is reset right after Register is launched, so a later showLoginScreen does not
        // open it again.
        if (Util.FLAG_REGISTER == 1) {
            Intent registerIntent = new Intent(this, Register.class);
            startActivityForResult(registerIntent, Util.REQUEST_CODE_REGISTER);
            Util.FLAG_REGISTER = 0;
        }
    }

    // Exchanges the Google server auth code for an access token.
    private void exchangeGoogleAuthCode(String serverAuthCode) {
        // A new client is built for each exchange. The form body is an authorization_code grant
        // carrying the Google client id and secret and an empty redirect_uri.
        OkHttpClient client = new OkHttpClient();
        Common.showLog("Authen Code received");
        RequestBody requestBody = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", VTCString.GOOGLE_CLIENT_ID)
                .add("client_secret", VTCString.GOOGLE_CLIENT_SECRET)
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .build();

        // The base URL comes from the CONFIG_GOOGLE_TOKEN_URL config value, falling back to the
        // Google API host, and "/oauth2/v4/token" is appended to it.
        Request request = new Request.Builder()
                .url(Common.getConfigValue(this, VTCString.CONFIG_GOOGLE_TOKEN_URL, "https://www.googleapis.com") + "/oauth2/v4/token")
                .post(requestBody)
                .build();

        // The call runs asynchronously and its callbacks run off the main thread, which is why
        // dialog and Crouton work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Common.showLog("LOG" + e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Crouton.makeText(Login.this, "Xảy ra lỗi trong quá trình đăng nhập", Style.ALERT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A refused code comes back as an HTTP error without a token.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException(response.message()));
                    return;
                }
                try {
                    dismissProgressDialog();
                    JSONObject jsonData = new JSONObject(response.body().string());
                    // optString returns "" when access_token is absent, so a reply without a token
                    // still goes on to loginWithSocial with an empty token.
                    final String token = jsonData.optString("access_token");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the token and type "2" before sending, so an OTP or username
                            // retry can resend the same Google login. Auto-authentication is
                            // requested with "1".
                            accessToken = token;
                            socialType = "2";
                            loginWithSocial(token, "", "2", "1");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is treated like a network failure: the dialog is
                    // dismissed and the alert is shown.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    private void showInputUserDialog(String type, String token) {
        // The dialog gets the social type and token. On accept it resends the social login with
        // the entered username and autoAuthen "0".
        DLInputUser inputUser = new DLInputUser(Login.this, type, token);
        inputUser.setOnClickAccept(new DLInputUser.onClickAccept() {

            @Override
            public void onClick(String username, String socialType, String socialToken) {
                loginWithSocial(socialToken, username, socialType, "0");
                Common.showLog("Click Ok");
            }
        });
        inputUser.show();
    }

    private void loginWithSocial(String socialToken, String username, String oauthSystemId, String autoAuthen) {
        // Used for first attempts, which send no secure type or code; the OTP retry calls
        // sendSocialLogin directly with both.
        sendSocialLogin(socialToken, username, oauthSystemId, autoAuthen, null, null);
    }

    private void sendSocialLogin(String socialToken, String username, String oauthSystemId, String autoAuthen, String secureType, String secureCode) {
        Common.showLog("username:" + username + "------oauthSystem:" + oauthSystemId
                + "----------autoAuthen:" + autoAuthen + "-------secureType:" + secureType);
        Map<String, String> params = new HashMap<>();
        String eventLabel = "";

        // Only id "3" is labelled "fb"; every other id, including "2", gets "google" as the
        // analytics event label.
        if (oauthSystemId.equals("3"))
            eventLabel = "fb";
        else
            eventLabel = "google";

        // Apart from the social-specific keys (authen_social, auto_authen, access_token,
        // oauth_system_id), the key set matches sendVtcLogin, so server-side changes usually apply
        // to both maps.
        params.put("client_id", VTCString.CLIENT_ID);
        params.put("client_secret", VTCString.CLIENT_SECRET);
        params.put("grant_type", "password");
        params.put("service_id", "100000");
        params.put("auto_authen", autoAuthen);
        params.put("authen_social", "1");
        params.put("manufacture", Device.Manufacturer);
        params.put("model_name", Device.Model);
        params.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
        params.put("operating_system_version", Device.AndroidVersion);
        params.put("campaign", "");
        params.put("medium", "");
        params.put("source", "");
        params.put("agency", null);
        params.put("device_type", VTCString.DEVICE_TYPE);
        params.put("device_token", VTCString.DEVICE_TOKEN);
        params.put("hit_type", "event");
        params.put("event_category", "authen");
        params.put("event_action", "Login");
        params.put("event_label", eventLabel);
        // This is the token from the social provider, not a token issued by this server.
        params.put("access_token", socialToken);
        params.put("username", username);
        params.put("oauth_system_id", oauthSystemId);
        params.put("client_ip", VTCString.DEVICE_IP);
        params.put("gatracking_id", VTCString.GA_ID);
        params.put("gaclient_id", VTCString.GA_CLIENT_ID);
        params.put("secure_type", secureType);
        params.put("secure_code", secureCode);
        params.put("game_version", VTCString.VERSION_NAME);
        params.put("ads_id", VTCString.AdsID);
        params.put("email", SDKManager.userModel.getEmail());
        params.put("sdk_version", VTCString.SDK_VERSION);
        // utm is the stored "url_install" preference value.
        params.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
        params.put("bundle_id", getPackageName());
        params.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        // Only ids "3" and "2" send a request. Any other id, for example "0", builds the map and
        // returns without a request or callback.
        if (oauthSystemId.equals("3")) {
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN_FB, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(params));
        } else if (oauthSystemId.equals("2")) {
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(params));
        }
    }

    private void sendVtcLogin(String username, String password, String secureType, String secureCode) {
        // An empty password or the literal "null" is sent as an empty string; anything else is
        // replaced by its HashUtil.md5 hash, so the plain password is never put in the map.
        String data = "";
        if (password.equals("") || password.equals("null")) {
            data = "";
        } else {
            data =  HashUtil.md5(password);
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", data);
        params.put("client_id", VTCString.CLIENT_ID);
        params.put("client_secret", VTCString.CLIENT_SECRET);
        params.put("grant_type", "password");
        params.put("service_id", "100000");
        params.put("authen_type", "0");
        params.put("model_name", Device.Model);
        params.put("manufacture", Device.Manufacturer);
        params.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
        params.put("operating_system_version", Device.AndroidVersion);
        params.put("campaign", "");
        params.put("medium", "");
        params.put("source", "");
        params.put("agency", null);
        params.put("device_type", VTCString.DEVICE_TYPE);
        params.put("device_token", VTCString.DEVICE_TOKEN);
        params.put("hit_type", "event");
        params.put("event_category", "authen");
        params.put("event_action", "Login");
        params.put("event_label", "vtc");
        params.put("oauth_system_id", "3");
        params.put("client_ip", VTCString.DEVICE_IP);
        params.put("gatracking_id", VTCString.GA_ID);
        params.put("gaclient_id", VTCString.GA_CLIENT_ID);
        params.put("secure_type", secureType);
        params.put("secure_code", secureCode);
        params.put("game_version", VTCString.VERSION_NAME);
        params.put("ads_id", VTCString.AdsID);
        params.put("email", SDKManager.userModel.getEmail());
        params.put("sdk_version", VTCString.SDK_VERSION);
        params.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
        params.put("bundle_id", getPackageName());
        params.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
        // The first_login marker is added only when the FIRST_LOGIN preference holds exactly this
        // username; onPostExecuteSuccess clears the preference after the login succeeds.
        if (Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN) != "") {
            if (Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals(username)) {
                params.put("first_login", "1");
                Common.showLog("first_login");
                firstLoginFlag = 1;
            }
        }
        Common.showLog("Login VTC");
        // The encoded parameters are appended to "/sdk/login"; the result comes back as
        // TYPE_ACTION_LOGIN.
        connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(params));
    }

    public void initAutoLogin(String username, String token) {
        // Auto-login sends a short query string and puts the device and tracking details in a JSON
        // body instead of in the query.
        Map<String, String> params = new HashMap<>();

        JSONObject mJSONData = new JSONObject();
        params.put("username", username);
        params.put("access_token", token);
        params.put("sdk_version", VTCString.SDK_VERSION);
        params.put("bundle_id", getPackageName());
        params.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        try {
            // The stored account id is parsed as an int, so it has to be decimal text such as
            // "12345".
            mJSONData.put("accountId", Integer.valueOf(Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID)));
            mJSONData.put("clientId", VTCString.CLIENT_ID);
            mJSONData.put("clientSecret", VTCString.CLIENT_SECRET);
            mJSONData.put("serviceId", "100000");
            mJSONData.put("authenType", "0");
            mJSONData.put("modelName", Device.Model);
            mJSONData.put("manufacture", Device.Manufacturer);
            mJSONData.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            mJSONData.put("operatingSystemVersion", Device.AndroidVersion);
            mJSONData.put("campaign", "");
            mJSONData.put("medium", "");
            mJSONData.put("source", "");
            // With org.json, putting a null value removes the key, so "agency" is not present in
            // this body.
            mJSONData.put("agency", null);
            mJSONData.put("deviceType", VTCString.DEVICE_TYPE);
            mJSONData.put("deviceToken", VTCString.DEVICE_TOKEN);
            mJSONData.put("hitType", "event");
            mJSONData.put("eventCategory", "authen");
            mJSONData.put("eventAction", "Login");
            mJSONData.put("eventLabel", "vtc");
            mJSONData.put("oauthSystemId", "3");
            mJSONData.put("clientIp", VTCString.DEVICE_IP);
            mJSONData.put("gaTrackingId", VTCString.GA_ID);
            mJSONData.put("gaClientId", VTCString.GA_CLIENT_ID);
            mJSONData.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            mJSONData.put("version", VTCString.VERSION_NAME);
            mJSONData.put("adsId", VTCString.AdsID);
            mJSONData.put("accountName", username);
            mJSONData.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            mJSONData.put("gameVersion", VTCString.VERSION_NAME);
            mJSONData.put("sdkVersion", VTCString.SDK_VERSION);
            mJSONData.put("bundleId", getPackageName());
            // Unlike the query string, the body carries direct as a number rather than as text.
            mJSONData.put("direct", Util.DOWNLOAD_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Common.showLog("Auto Login");
        // The stored token is sent as a Bearer credential together with the JSON body; the reply
        // arrives as TYPE_ACTION_AUTO_LOGIN.
        String accessToken = "Bearer " + token;
        connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_AUTO_LOGIN, "/sdk/account/autologin" + VtcHttpConnection.urlEncodeUTF8(params), mJSONData, true, true, accessToken);
    }

    protected Context getContext() {
        // Returns the activity itself, which was stored in onCreate.
        return appContext;
    }

    private void showLoginScreen() {
        Common.showLog("initShowLogin");
        // Runs again after a failed auto-login and after a cancelled relogin, each time inflating
        // the form and re-reading preferences in initViews.
        setContentView(R.layout.sdk_ui_login);
        containerLayout = (LinearLayout) findViewById(R.id.lout_Container);
        // The width and height measured here are kept for onConfigurationChanged to relayout the
        // container.
        Map<String, Integer> mapOrientation = Common.getOrientation(this, containerLayout);
        screenWidth = mapOrientation.get("width");
        screenHeight = mapOrientation.get("height");

        initViews();
    }

    private void saveLoginInfo(String userInfo) {
        Common.showLog("initCallBack:----" + userInfo);
        // The login event is sent before the JSON is parsed, so it fires even when parsing fails.
        Map<String, Object> registerAfData = new HashMap<>();
        registerAfData.put("af_login", 1);
        SDKManager.hitActivityAppsFlyer(this, "af_login", registerAfData);
        try {
            JSONObject accountData = new JSONObject(userInfo);
            // optString and optInt return "" and 0 for missing keys, so absent fields become empty
            // values on userModel rather than errors.
            SDKManager.userModel.setAccessToken(accountData.optString("accessToken"));
            SDKManager.userModel.setBillingAccessToken(accountData.optString("billingAccessToken"));
            SDKManager.userModel.setExpiration(accountData.optString("expiration"));
            SDKManager.userModel.setAccountId(accountData.optString("accountId"));
            SDKManager.userModel.setAccountName(accountData.optString("accountName"));
            SDKManager.userModel.setEmail(accountData.optString("email"));
            SDKManager.userModel.setMobile(accountData.optString("mobile"));
            SDKManager.userModel.setUserStatus(accountData.optInt("userStatus"));
            SDKManager.userModel.setAvatarUrl(accountData.optString("avatarUrl"));
            SDKManager.userModel.setGameVersion(accountData.optString("gameVersion"));
            try {
                // Errors from pushContent are logged and swallowed so that they cannot stop the
                // activity from finishing.
                SDKManager.pushContent(accountData.optString("accountName"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The activity only closes with RESULT_OK when userInfo parses as JSON; on a parse
            // error it stays open with nothing changed.
            setResult(RESULT_OK);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFacebookLogin() {
        // A new CallbackManager is created for each attempt; onActivityResult passes the Facebook
        // result to it.
        callbackManager = CallbackManager.Factory.create();

        // Starts the Facebook login UI with read permissions for email, photos, public profile and
        // birthday.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_photos", "public_profile", "user_birthday"));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    private void handleLoginResult(LoginResult loginResult) {
                        loginResult.getAccessToken().getUserId();
                        final String token = loginResult.getAccessToken().getToken();
                        // Stores the token and type "3" before sending, so an OTP or username
                        // retry resends the same Facebook login.
                        accessToken = token;
                        socialType = "3";
                        loginWithSocial(token, "", "3", "1");
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login only shows a toast; nothing is sent to the
                        // server.
                        Toast.makeText(appContext, "Login attempt canceled.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Common.showLog("Login Unsuccess:" + e.toString());
                        Toast.makeText(appContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showProgressDialog() {
        // Any open dialog is dismissed first, so at most one progress dialog is referenced at a
        // time.
        if (getContext() != null) {
            dismissProgressDialog();
            // The last argument makes the dialog indeterminate; it has no cancel listener and is
            // closed only by dismissProgressDialog.
            progressDialog = ProgressDialog.show(getContext(),
                    getContext().getResources().getString(R.string.sdk_title_dialog_message),
                    getContext().getResources().getString(R.string.sdk_title_dialog_process_confirm), true);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // On success the progress dialog stays open until exchangeGoogleAuthCode finishes or
        // fails.
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            GoogleSignInAccount acct = result.getSignInAccount();
            // This is the server auth code requested through requestServerAuthCode in
            // startGoogleSignIn; it is exchanged for a token before the server login.
            String authCode = acct.getServerAuthCode();
            exchangeGoogleAuthCode(authCode);
        } else {
            // Any failed sign-in, including the user backing out, closes the dialog and shows the
            // generic alert.
            dismissProgressDialog();
            Common.showLog("Login failed:handleSignInResult:" + result.getStatus());
            Crouton.makeText(this, "Xảy ra lỗi trong quá trình đăng nhập",
                    Style.ALERT).show();
        }
    }

    private void startGoogleSignIn() {
        // Requests email, profile, id, an ID token and a server auth code, all for the configured
        // Google client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(VTCString.GOOGLE_CLIENT_ID)
                .requestServerAuthCode(VTCString.GOOGLE_CLIENT_ID, false)
                .build();
        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + VTCString.GOOGLE_CLIENT_ID);
        mGoogleApiClient = new GoogleApiClient.Builder(Login.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();
        // Request code 0 is the value that onActivityResult checks to recognise the Google sign-in
        // result.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), 0);
        showProgressDialog();
        // Connects in SIGN_IN_MODE_OPTIONAL after the sign-in intent has been launched and the
        // progress dialog shown.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private boolean validateInput() {
        // The username is trimmed here but the password is not, so a password of only spaces
        // passes this check; getPassword then trims it to "", and sendVtcLogin sends an empty
        // password.
        String accStr = usernameInput.getText().toString().trim();
        String passwordStr = passwordInput.getText().toString();

        if (accStr.equals("") || passwordStr.equals("")) {
            Crouton.makeText(this, "Mật khẩu hoặc tài khoản chưa chính xác. Vui lòng thử lại.", Style.ALERT).show();
            return false;
        }

        return true;
    }

    private String getPassword() {
        // Returns "" when the form has not been inflated, which is the case on the auto-login
        // path, where initViews never runs.
        return passwordInput == null ? "" : passwordInput.getText().toString().trim();
    }

    private String getUsername() {
        return usernameInput == null ? "" : usernameInput.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.showLog("onActivityResult");
        String description;
        Common.showLog("requestCode: " + requestCode + "----resultCode: " + resultCode);
        // Request code 0 is handled before resultCode is checked, so a cancelled Google sign-in
        // also reaches handleGoogleSignInResult and shows its error.
        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
        if (resultCode == RESULT_OK) {
            // Facebook results are forwarded only inside the RESULT_OK branch.
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case Util.REQUEST_CODE_CHANGE_PASSWORD:
                    description = "Đổi mật khẩu thành công";
                    Crouton.makeText(this, description, Style.CONFIRM).show();
                    break;

                case Util.REQUEST_CODE_REGISTER:
                    if (data != null) {
                        if (data != null) {
                            // String.valueOf turns a missing extra into the text "null", which is
                            // then put in the field.
                            String acc = String.valueOf(data.getExtras().get("accountName"));
                            String pass = String.valueOf(data.getExtras().get("password"));
                            usernameInput.setText(acc);
                            passwordInput.setText(pass);
                            Crouton.makeText(Login.this, data.getExtras().get("description").toString(), Style.CONFIRM).show();
                        }
                    }
                    break;
                case Util.REQUEST_CODE_RESET_PASSWORD:
                    description = "Lấy lại mật khẩu thành công";
                    Crouton.makeText(this, description, Style.CONFIRM).show();
                    break;
                case Util.REQUEST_CODE_RELOGIN:
                    Common.showLog("REQUEST_CODE_RELOGIN");
                    // ReLogin hands back the server response; its "info" object is what
                    // saveLoginInfo reads and stores on userModel.
                    String responseData = data.getExtras().getString("responseData");
                    JSONObject mJSONMessageData = null;
                    try {
                        mJSONMessageData = new JSONObject(responseData);
                        String info = mJSONMessageData.optJSONObject("info").toString();
                        saveLoginInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Util.REQUEST_CODE_LOGIN_OTP:
                    // The OTP screen returns a secure code and type, and the last login is resent
                    // with them according to socialType, so the second request matches the first
                    // except for these two fields.
                    String secureCode = String.valueOf(data.getExtras().get(VTCString.SECURE_CODE));
                    String secureType = String.valueOf(data.getExtras().get(VTCString.SECURE_TYPE));
                    Common.showLog("socialType:" + socialType);
                    if (socialType.equals("3")) {
                        sendSocialLogin(accessToken, "", "3", "1", secureType, secureCode);
                    } else if (socialType.equals("2")) {
                        sendSocialLogin(accessToken, "", "2", "1", secureType, secureCode);
                    } else {
                        sendVtcLogin(getUsername(), getPassword(), secureType, secureCode);
                    }
                    break;
            }
        } else if (resultCode == Util.RESULT_REGISTER) {
            switch (requestCode) {
                case Util.REQUEST_CODE_RESET_PASSWORD:
                    Intent registerIntent = new Intent(this, Register.class);
                    startActivityForResult(registerIntent, Util.REQUEST_CODE_REGISTER);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == Util.REQUEST_CODE_RELOGIN) {
                Common.showLog("REQUEST_CODE_RELOGIN");
                // A cancelled relogin wipes the stored token, user name, password, authentication
                // type and account id, so the next launch shows the form instead of auto-login.
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, "");
                showLoginScreen();
            }
        } else if (resultCode == 1) {
            if (requestCode == Util.REQUEST_CODE_REGISTER) {
                if (data != null) {
                    accessToken = String.valueOf(data.getExtras().get("accesToken"));
                    socialType = String.valueOf(data.getExtras().get("socialType"));
                    String autoAuthen = String.valueOf(data.getExtras().get("authenLogin"));
                    loginWithSocial(accessToken, "", socialType, autoAuthen);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the result stays at whatever
        // setResult last set, or the default.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, and any view that matches none of the branches is ignored.
        int viewId = view.getId();
        if (viewId == R.id.tv_Register) {
            Intent registerIntent = new Intent(this, Register.class);
            startActivityForResult(registerIntent, Util.REQUEST_CODE_REGISTER);
        } else if (viewId == R.id.tv_Change_Password) {
            Intent changePass = new Intent(this, ChangePassword.class);
            startActivityForResult(changePass, Util.REQUEST_CODE_CHANGE_PASSWORD);
        } else if (viewId == R.id.btn_Login) {
            // Only a form that passes validateInput is sent, with no secure type or code on the
            // first attempt.
            if (validateInput()) {
                sendVtcLogin(getUsername(), getPassword(), null, null);
            }
        } else if (viewId == R.id.btn_LoginFacebook) {
            // Facebook login runs only when an app id is configured. An existing Facebook session
            // is logged out first so that the login dialog is shown again.
            if (VTCString.FACEBOOK_APP_ID != null && !VTCString.FACEBOOK_APP_ID.isEmpty()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                initFacebookLogin();
            }
        } else if (viewId == R.id.btn_LoginGoogle) {
            // Google sign-in starts only when a client id is configured; otherwise the tap does
            // nothing.
            if (VTCString.GOOGLE_CLIENT_ID != null && !VTCString.GOOGLE_CLIENT_ID.isEmpty()) {
                startGoogleSignIn();
            }
        } else if (viewId == R.id.img_Password) {
            if (passwordHidden) {
                // A null transformation shows the password as plain text; the else branch masks it
                // again.
                passwordInput.setTransformationMethod(null);
                passwordHidden = false;
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordHidden = true;
            }
        } else if (viewId == R.id.tv_ResetPassword) {
            Intent iReset = new Intent(this, ResetPassword.class);
            startActivityForResult(iReset, Util.REQUEST_CODE_RESET_PASSWORD);
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the width and height captured by showLoginScreen to relayout containerLayout for
        // the new orientation.
        Common.handleSwitchScreen(newConfig, screenWidth, screenHeight, containerLayout);
    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeConnect, String code, String msg, String responseData, String responseText) {
        // Every error is logged first; the type-specific handling comes next, then the Crouton
        // message at the end of the method.
        Common.showLog("ErrorCode-----" + code);
        Common.showLog("Msg-----" + msg);
        Common.showLog("Info-----" + responseData);
        if (typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN) {
            // For a password login, code "-1000" opens LoginOtp, whose OK result resends the login
            // with a secure code. The alert below is still shown.
            if (code.equals("-1000")) {
                Intent inputCaptchaOTP = new Intent(this, LoginOtp.class);
                startActivityForResult(inputCaptchaOTP, Util.REQUEST_CODE_LOGIN_OTP);
            }
        } else if (typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN_FB || typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE) {
            // "-500" asks the user for a username for the social login. "-501" first shows an
            // alert and then asks again.
            if (code.equals("-500")) {
                showInputUserDialog(socialType, accessToken);
            } else if (code.equals("-501")) {
                new AlertDialog.Builder(appContext)
                        .setTitle("")
                        .setMessage("Tên tài khoản đã tồn tại.")
                        .show();
                showInputUserDialog(socialType, accessToken);
            } else if (code.equals("-1000")) {
                Common.showLog("Account has a otp codetrue");
                Intent inputCaptchaOTP = new Intent(this, LoginOtp.class);
                startActivityForResult(inputCaptchaOTP, Util.REQUEST_CODE_LOGIN_OTP);
            } else {
                new AlertDialog.Builder(appContext)
                        .setTitle("")
                        .setMessage(msg)
                        .show();
            }
        } else if (typeConnect == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
            // Both branches go back to the form and return, so a failed auto-login never shows the
            // Crouton below.
            if (!msg.equals("") && !msg.equals("null")) {
                showLoginScreen();
                return;
            } else {
                showLoginScreen();
                return;
            }
        }
        // Reached by every error type except auto-login: an empty or "null" msg is replaced by a
        // generic alert text.
        if (!msg.equals("") && !msg.equals("null")) {
            Crouton.makeText(this, msg, Style.ALERT).show();
        } else {
            Crouton.makeText(this, "Hệ thống đang tạm thời gián đoạn. Vui lòng đăng nhập lại",
                    Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeConnect, String response, String result) {

        // An empty or literal "null" response is ignored: nothing is stored and the activity stays
        // open.
        if (!response.equals("") && !response.equals("null")) {

            JSONObject mJSONMessageData = null;
            try {
                mJSONMessageData = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN_FB) {
                // Each login kind stores its token, user name and account id, plus its own
                // AUTHEN_TYPE code: "1" for Facebook, "0" for password, "2" for Google.
                SDKManager.AnalyticsLoginEvent("fb", VTCString.UTM);
                Common.showLog("Login FB Response:-----" + mJSONMessageData.toString());
                String token = mJSONMessageData.optString(VTCString.ACCESSTOKEN);
                String user = mJSONMessageData.optString(VTCString.ACCOUNTNAME);
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, token);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, user);
                // Social logins clear any saved password, so a later return to the form does not
                // prefill an old one.
                Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "1");
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, mJSONMessageData.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = mJSONMessageData.optString(VTCString.GAME_VERSION);
                socialType = "3";
                saveLoginInfo(response);
            } else if (typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN) {
                SDKManager.AnalyticsLoginEvent("vtc", VTCString.UTM);
                Common.showLog("Login Response:-----" + mJSONMessageData.toString());
                String token = mJSONMessageData.optString(VTCString.ACCESSTOKEN);
                String user = mJSONMessageData.optString(VTCString.ACCOUNTNAME);
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, token);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, user);
                // The typed password is stored in plain text only when the save box is ticked;
                // otherwise the stored password is cleared.
                if (savePasswordBox != null && savePasswordBox.isChecked()) {
                    Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, getPassword());
                } else {
                    Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, "");
                }
                Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "0");
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, mJSONMessageData.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = mJSONMessageData.optString(VTCString.GAME_VERSION);
                socialType = "0";
                // saveLoginInfo finishes the activity, yet the first-login cleanup below still
                // runs in this call, before the activity actually closes.
                saveLoginInfo(response);
                if (firstLoginFlag == 1) {
                    Common.getPreferenceUtil(this).setValueString(VTCString.FIRST_LOGIN, "");
                    firstLoginFlag = 0;
                }
            } else if (typeConnect == TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE) {
                SDKManager.AnalyticsLoginEvent("google", VTCString.UTM);
                Common.showLog("Login GG Response:-----" + mJSONMessageData.toString());
                String token = mJSONMessageData.optString(VTCString.ACCESSTOKEN);
                String user = mJSONMessageData.optString(VTCString.ACCOUNTNAME);
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, token);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, user);
                Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, "");
                Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "2");
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, mJSONMessageData.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = mJSONMessageData.optString(VTCString.GAME_VERSION);
                socialType = "2";
                saveLoginInfo(response);
            } else if (typeConnect == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
                Common.showLog("Get AUTO Response:-----" + result);

                // The refreshed token, user name and account id replace the stored ones before
                // ReLogin is shown.
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, mJSONMessageData.optString(VTCString.ACCESSTOKEN));
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, mJSONMessageData.optString(VTCString.ACCOUNTNAME));
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, mJSONMessageData.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = mJSONMessageData.optString(VTCString.GAME_VERSION);
                Intent reLogin = new Intent(this, ReLogin.class);
                Bundle extras = new Bundle();
                // ReLogin gets the raw result text, which it returns as responseData when it
                // finishes with RESULT_OK.
                extras.putString("responseData", result);
                reLogin.putExtras(extras);
                startActivityForResult(reLogin, Util.REQUEST_CODE_RELOGIN);
            }
        }
    }
}
