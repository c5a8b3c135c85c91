/*
 * Offers three ways out of one screen: register a VTC account with a user name and password, or
 * fetch a Facebook or Google access token and hand it back to the calling activity. The Register
 * button goes through validateAndRegister and registerVtcAccount to the connection, and
 * onPostExecuteSuccess returns the account name and the typed password with RESULT_OK. Facebook
 * sign-in registers a callback whose results arrive through onActivityResult. Google sign-in
 * starts request 100; handleGoogleSignInResult checks its result, and requestGoogleAccessToken
 * exchanges the server auth code over HTTP for a token. Both social paths end in
 * finishWithSocialLogin, which finishes with result code 1, while the back key gives
 * RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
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
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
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
 * Implements the click and request listener interfaces so it can serve as the listener for its own
 * buttons and for the VtcConnection built in initViews.
 */
public class Register extends Activity implements View.OnClickListener, RequestListener {
    private LinearLayout contentLayout;
    private EditText userNameInput, passwordInput;
    private TextView errorMessage;
    private VtcConnection connection;
    /**
     * Hold the text read on the last Register tap; password is also the value returned to the
     * caller on success.
     */
    private String userName = "", password = "";
    private boolean isPasswordHidden = true;
    private int screenWidth, screenHeight;
    /**
     * Created afresh on each Facebook tap and null until the first one; onActivityResult checks
     * for null before forwarding to it.
     */
    private CallbackManager callbackManager;
    private String socialAccessToken = "", socialType = "";

    /**
     * At most one dialog is referenced at a time, because showProgressDialog dismisses any
     * existing one before it shows a new one.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set in onCreate and returned by getContext; showProgressDialog skips the dialog while it is
     * still null.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_register);
        context = this;
        contentLayout = (LinearLayout) findViewById(R.id.lout_Container);
        Map<String, Integer> map = Common.getOrientation(this, contentLayout);
        screenWidth = map.get("width");
        screenHeight = map.get("height");
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Common.handleSwitchScreen(newConfig, screenWidth, screenHeight, contentLayout);
    }

    private void initViews() {
        connection = new VtcConnection(this, this);

        // The registration service is started only when no device token is stored yet; that token
        // is later sent as deviceToken.
        if (VTCString.DEVICE_TOKEN.isEmpty()) {
            Intent registrationIntent = new Intent(this, RegistrationService.class);
            if (!Common.checkPlayServices(this)) {
                stopService(registrationIntent);
            }
            startService(registrationIntent);
        }

        userNameInput = (EditText) findViewById(R.id.txt_Register_UserName);
        passwordInput = (EditText) findViewById(R.id.txt_Register_Password);
        (findViewById(R.id.btn_Register)).setOnClickListener(this);
        (findViewById(R.id.img_Password)).setOnClickListener(this);
        (findViewById(R.id.tv_login)).setOnClickListener(this);
        errorMessage = (TextView) findViewById(R.id.txtMessageError);
        Button btnFb = (Button)findViewById(R.id.btn_Login_Facebook);
        btnFb.setOnClickListener(this);
        // Only the value 1 shows the Facebook button, and any other value hides it with GONE,
        // which also frees its space; SHOW_GG_BTN below follows the same rule.
        if (Util.SHOW_FB_BTN == 1)
            btnFb.setVisibility(View.VISIBLE);
        else
            btnFb.setVisibility(View.GONE);
        Button btnGoogle = (Button)findViewById(R.id.btn_Login_Google);
        btnGoogle.setOnClickListener(this);
        if (Util.SHOW_GG_BTN == 1)
            btnGoogle.setVisibility(View.VISIBLE);
        else
            btnGoogle.setVisibility(View.GONE);
    }

    private void loginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // Requests the email, photos, public profile and birthday read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_photos",
                "public_profile", "user_birthday"));

        // Registering the callback after the login call still works, because the outcome reaches
        // callbackManager only later, through onActivityResult.
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(Register.this, "Login attempt canceled.", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Shows the exception text in a short toast.
                        Toast.makeText(Register.this, "TEST" + e.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }

                    private void handleLoginResult(LoginResult loginResult) {
                        String idToken = loginResult.getAccessToken().getToken();
                        // Hands the Facebook token back with socialType "3" and authenLogin "1";
                        // the Google path passes "2" instead.
                        finishWithSocialLogin(idToken, "3", "1");
                    }
                });

    }

    private void loginWithGoogle() {
        // Requests both an ID token and a server auth code for GOOGLE_CLIENT_ID, and the false
        // flag means a refresh-token code is not forced. The auth code is what
        // requestGoogleAccessToken later exchanges.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(VTCString.GOOGLE_CLIENT_ID)
                .requestServerAuthCode(VTCString.GOOGLE_CLIENT_ID, false)
                .build();
        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + VTCString.GOOGLE_CLIENT_ID);
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .build();

        // Request code 100 is the one onActivityResult checks to route the reply to
        // handleGoogleSignInResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 100);
        // The dialog stays up until sign-in fails, the token exchange fails, or the token reply is
        // parsed.
        showProgressDialog();
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void showProgressDialog() {
        if (getContext() != null) {
            // Dismisses any earlier dialog first so the field never loses track of a visible one;
            // the final true makes the new dialog indeterminate.
            dismissProgressDialog();
            progressDialog = ProgressDialog.show(getContext(), getContext().getResources().getString(R.string.sdk_title_dialog_message), getContext().getResources().getString(R.string.sdk_title_dialog_process_confirm), true);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private GoogleApiClient googleApiClient = null;

    /**
     * A successful sign-in goes on to the token exchange with the dialog still shown; any other
     * outcome, including a cancelled sign-in, closes the dialog and shows an alert.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Common.showLog("handleSignInGoogleResult Register");
        //Get status
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            requestGoogleAccessToken(result.getSignInAccount().getServerAuthCode());
        } else {
            dismissProgressDialog();
            Common.showLog("Register failed:handleSignInResult:" + result.getStatus());
            Crouton.makeText(this, "Xảy ra lỗi trong quá trình đăng ký", Style.ALERT).show();
        }
    }

    // Exchanges the Google server auth code for an access token
    private void requestGoogleAccessToken(String serverAuthCode) {
        // A new client is made for each exchange.
        final OkHttpClient client = new OkHttpClient();
        Common.showLog("Authen Code received");
        // Builds an OAuth authorization-code grant: the client id and secret plus the one-time
        // code, with an empty redirect URI.
        RequestBody formBody = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", VTCString.GOOGLE_CLIENT_ID)
                .add("client_secret", VTCString.GOOGLE_CLIENT_SECRET)
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .build();

        // The token host comes from the app config, defaulting to the Google API host, and the
        // token path is appended to it.
        Request tokenRequest = new Request.Builder()
                .url(Common.getConfigValue(this, VTCString.CONFIG_GOOGLE_TOKEN_URL, "https://www.googleapis.com") + "/oauth2/v4/token")
                .post(formBody)
                .build();

        // enqueue runs the call off the main thread, so the UI steps in the callbacks are posted
        // with runOnUiThread.
        client.newCall(tokenRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Common.showLog("LOG" + e.toString());
                Register.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Crouton.makeText(Register.this, "Xảy ra lỗi trong quá trình đăng ký", Style.ALERT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A refused code comes back as an HTTP error without a token.
                if (!response.isSuccessful()) {
                    // Non-2xx replies reuse the failure path, so the user sees the same alert as
                    // for a network error.
                    onFailure(response.request(), new IOException(response.message()));
                    return;
                }
                try {
                    dismissProgressDialog();
                    JSONObject mResponse = new JSONObject(response.body().string());
                    // optString yields an empty string when the key is absent, so an empty token
                    // can still reach the caller; the log line records only whether a token
                    // arrived.
                    final String accessToken = mResponse.optString("access_token");
                    Common.showLog("Access Token received:-----" + !accessToken.isEmpty());
                    Register.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithSocialLogin(accessToken, "2", "1");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON also goes to onFailure and ends in the same
                    // alert.
                    onFailure(response.request(), new IOException(e));
                }

            }
        });
    }

    // Returns the social login token to the caller and closes the screen
    private void finishWithSocialLogin(String accessToken, String socialType, String authenLogin) {
        // The caller must read the key spelled "accesToken", exactly as written here.
        Intent output = new Intent();
        output.putExtra("accesToken", accessToken);
        output.putExtra("socialType", socialType);
        output.putExtra("authenLogin", authenLogin);
        // Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
        // tell a social login apart from a registration.
        setResult(1, output);
        finish();
    }

    //Register userName and password input
    private boolean validateAndRegister() {
        boolean status = false;
        // The inputs are not trimmed, so a name of only spaces passes the length check and is sent
        // as typed.
        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();
        errorMessage.setText("");


        // Only emptiness is checked; for example, name "a" with password "1" goes straight to
        // registerVtcAccount.
        if (userName.length() == 0) {
            Crouton.makeText(this, "Chưa nhập tên tài khoản", Style.ALERT)
                    .show();

        } else if (password.length() == 0) {
            Crouton.makeText(this, "Chưa nhập mật khẩu", Style.ALERT)
                    .show();
        }
        else {
            registerVtcAccount(userName, password);
            // True means the request was sent, not that registration succeeded, and onClick
            // ignores the value.
            status = true;
        }

        return status;
    }

    // Sends the VTC account registration request
    private void registerVtcAccount(String accountName, String accountPassword) {
        try {
            JSONObject jsonBody = new JSONObject();
            // The tracking fields travel nested under trackingModel rather than at the top level
            // of the body.
            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gatracking_id", VTCString.GA_ID);
            trackingModel.put("gaClientId", VTCString.GA_CLIENT_ID);
            trackingModel.put("hitType", "event");
            trackingModel.put("category", "authen");
            trackingModel.put("action", "Register");
            trackingModel.put("label", "vtc");

            jsonBody.put("manufacture", Device.Manufacturer);
            jsonBody.put("modelName", Device.Model);
            jsonBody.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonBody.put("operatingSystemVersion", Device.AndroidVersion);
            // Sends the install URL saved in preferences under "url_install".
            jsonBody.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            jsonBody.put("campaign", "");
            jsonBody.put("medium", "");
            jsonBody.put("source", "");
            // org.json removes a key that is put with null, so agency, and later email, are left
            // out of the body rather than sent as null.
            jsonBody.put("agency", null);

            jsonBody.put("clientId", VTCString.CLIENT_ID);
            jsonBody.put("accountName", accountName);
            jsonBody.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonBody.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonBody.put("password", accountPassword);
            jsonBody.put("email", null);

            jsonBody.put("trackingModel", trackingModel);
            jsonBody.put("registerType", 2);
            jsonBody.put("serviceId", 100000);
            jsonBody.put("clientIp", VTCString.DEVICE_IP);
            jsonBody.put("version", VTCString.VERSION_NAME);
            jsonBody.put("adsId", VTCString.AdsID);
            jsonBody.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonBody.put("gameVersion", VTCString.VERSION_NAME);
            jsonBody.put("sdkVersion", VTCString.SDK_VERSION);
            jsonBody.put("bundleId", this.getPackageName());
            jsonBody.put("direct", Util.DOWNLOAD_TYPE);
            // the request holds the password, so only the account is logged
            Common.showLog("Register Json Request:-----" + accountName);
            String actionURL = "/sdk/user/registerVtc";
            // Replies come back through onPostExecuteSuccess or onPostExecuteError, where
            // TYPE_ACTION_REGISTER selects the success handling.
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, jsonBody, actionURL);
        } catch (JSONException e) {
            // When building the JSON fails, nothing is sent and the user sees no message.
            e.printStackTrace();
        }

    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeActionConnection, String response, String result) {
        if (typeActionConnection == TypeActionConnection.TYPE_ACTION_REGISTER) {

            try {
                Map<String, Object> eventsValues = new HashMap<String, Object>();
                eventsValues.put("af_complete_registration", 1);
                // The AppsFlyer event is sent before the reply is parsed, so it fires even when
                // the body is not valid JSON.
                SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventsValues);

                JSONObject jObject = new JSONObject(response);
                Common.showLog("Register Response:-----" + jObject.toString());
                SDKManager.AnalyticsRegisterEvent(this, "vtc", VTCString.UTM);
                // Stores the account name from the reply under FIRST_LOGIN; optString stores an
                // empty string when the name is missing.
                Common.getPreferenceUtil(this).setValueString(VTCString.FIRST_LOGIN,jObject.optString("accountName"));

                //callback & finish
                Intent output = new Intent();
                output.putExtra("description", jObject.optString("description"));
                output.putExtra("accountName", jObject.optString("accountName"));
                // The password comes from the field set in validateAndRegister, because the reply
                // is not read for it.
                output.putExtra("password", password);
                setResult(Activity.RESULT_OK, output);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeActionConnection, String errorCode, String message, String response, String result) {

        // Unlike the success handler, this shows the server message for every action type.
        Crouton.makeText(this, message, Style.ALERT).show();
    }

    @Override
    public void onBackPressed() {
        //callback & finish
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.showLog("requestCodeRegister: " + requestCode + "----resultCodeRegister: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reply to request 102 shows contentLayout and is not passed to Facebook; any
        // other successful reply goes to callbackManager once that exists.
        if (resultCode == RESULT_OK && requestCode == 102) {
            contentLayout.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_OK && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Checked apart from resultCode, so a cancelled Google sign-in also reaches
        // handleGoogleSignInResult and closes its progress dialog there.
        if (requestCode == 100) {
            Common.showLog("onActivityResult: requestCode:" + String.valueOf(100));
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login) {
            // Returns RESULT_OK with no data, unlike a completed registration, so the extras a
            // caller reads after a registration are absent here.
            setResult(Activity.RESULT_OK, null);
            finish();
        } else if (id == R.id.btn_Register) {
            validateAndRegister();
        } else if (id == R.id.img_Password) {
            if (isPasswordHidden) {
                passwordInput.setTransformationMethod(null);
                isPasswordHidden = false;
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPasswordHidden = true;
            }

        } else if (id == R.id.btn_Login_Facebook) {
            // Facebook login starts only when an app id is configured; otherwise the tap does
            // nothing.
            if (VTCString.FACEBOOK_APP_ID != null && !VTCString.FACEBOOK_APP_ID.isEmpty())
                loginWithFacebook();

        } else if (id == R.id.btn_Login_Google) {
            // The same guard applies to the Google client id.
            if (VTCString.GOOGLE_CLIENT_ID != null && !VTCString.GOOGLE_CLIENT_ID.isEmpty())
                loginWithGoogle();
        }

    }

}
