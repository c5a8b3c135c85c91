/*
 * Drives the social sign-in paths of the Login and Register screens from end to end. A test clicks
 * the Facebook or Google button, answers the screen the SDK started for a result with what that
 * provider's screen would return, then checks the requests the test API server took and what the
 * SDK stored or showed. A new social account first gets a dialog asking for a name:
 * waitForNameDialog waits for it and chooseName fills it in and confirms it. Each test begins with
 * signIn, which starts the SDK with its device token before opening Login.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SocialLoginTest extends SdkTestBase {

    /**
     * Unlike openLogin in the base class, this runs the device token service the start asked for
     * before the game asks to sign in; 100 is the request code handed to SignIn.
     */
    private Login signIn() {
        startSdkWithToken();
        SDKManager.SignIn(game, 100);
        return next(game, Login.class);
    }

    /** What the Facebook login screen hands back for a token. */
    private static Intent facebookAnswer(String token) throws Exception {
        // Builds the extra the Facebook login screen hands back: a LoginClient request for the
        // email permission and app id fb-app-1, and a token result made from it by
        // createTokenResult, both reached through reflection with access checks turned off.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestType.getDeclaredConstructor(LoginBehavior.class, Set.class,
                DefaultAudience.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(Collections.singletonList("email")), DefaultAudience.FRIENDS, "fb-app-1", "auth-1");
        // The user id is derived from the token, so each token gives a distinct Facebook user,
        // e.g. token fb-token-42 gives fb-user-fb-token-42.
        AccessToken accessToken = new AccessToken(token, "fb-app-1", "fb-user-" + token,
                Collections.singletonList("email"), null, AccessTokenSource.WEB_VIEW, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
    }

    /** Waits for the dialog that asks a name for a new social account. */
    private static void waitForNameDialog() {
        // The input field is checked too, because the latest dialog may be a different one, such
        // as an error alert, that has no etxt_input.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etxt_input) != null);
    }

    /**
     * Works on whatever dialog is latest, so it must run once the name dialog is showing; pressing
     * OK sends a new /sdk/login request with that name.
     */
    private static void chooseName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxt_input)).setText(name);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void facebookTokenAsksANameThenSignsIn() throws Exception {
        Login login = signIn();
        click(login, R.id.btn_LoginFacebook);
        answer(login, Activity.RESULT_OK, facebookAnswer("fb-token-" + System.nanoTime()));
        waitForNameDialog();
        // Before any name is chosen, the first /sdk/login already carries the Facebook token, with
        // oauth_system_id 3.
        Map<String, Object> first = last("/sdk/login");
        assertEquals("3", first.get("oauth_system_id"));
        assertTrue(String.valueOf(first.get("access_token")).startsWith("fb-token-"));

        // A name already held by an account on the server must be refused with the
        // existing-account alert.
        String taken = newAccount("p", "", "");
        // The count is taken first so that the wait can tell the retry apart from the first login.
        int sent = api.received("/sdk/login").size();
        chooseName(taken);
        waitUntil(() -> api.received("/sdk/login").size() > sent && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(VTCString.ERROR_EXISTED_ACCOUNT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The name is built from the last digits of nanoTime, so reruns against the same server
        // are unlikely to collide.
        String name = "fb" + System.nanoTime() % 100000;
        chooseName(name);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, Common.getPreferenceUtil(app).getValueString(VTCString.USER_NAME));
        // Facebook is stored as AUTHEN_TYPE 1, although the request sent oauth_system_id 3.
        assertEquals("1", Common.getPreferenceUtil(app).getValueString(VTCString.AUTHEN_TYPE));
    }

    @Test
    public void googleAuthCodeIsExchangedThenSignsIn() {
        Login login = signIn();
        click(login, R.id.btn_LoginGoogle);
        String code = "auth-code-" + System.nanoTime();
        // The auth code goes first to the token URL with the client id; the token the server
        // returns, here gtoken- plus the code's MD5, is then sent to /sdk/login with
        // oauth_system_id 2.
        answer(login, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, code));
        waitForNameDialog();
        assertEquals(code, last("/oauth2/v4/token").get("code"));
        assertEquals("google-client-1", last("/oauth2/v4/token").get("client_id"));
        Map<String, Object> sent = last("/sdk/login");
        assertEquals("2", sent.get("oauth_system_id"));
        assertEquals("gtoken-" + HashUtil.md5(code), sent.get("access_token"));

        chooseName("gg" + System.nanoTime() % 100000);
        waitUntil(login::isFinishing);
        // Google sign-in is stored as AUTHEN_TYPE 2, the same number as its oauth_system_id.
        assertEquals("2", Common.getPreferenceUtil(app).getValueString(VTCString.AUTHEN_TYPE));
    }

    @Test
    public void googleSignInWithoutAResultShowsTheFailure() {
        Login login = signIn();
        click(login, R.id.btn_LoginGoogle);
        // A cancelled Google screen with no data must show the login failure text; the last check
        // passes when no code was exchanged or the screen stayed open.
        answer(login, Activity.RESULT_CANCELED, null);
        assertShows(login, "Xảy ra lỗi trong quá trình đăng nhập");
        assertTrue(api.received("/oauth2/v4/token").isEmpty() || !login.isFinishing());
    }

    @Test
    public void googleTokenExchangeFailuresShowTheFailure() {
        Login login = signIn();
        // The token URL points at port 1, where nothing is expected to listen, so the exchange
        // fails to connect and no name dialog may be left showing.
        config("sdk_google_token_url", "http://127.0.0.1:1");
        click(login, R.id.btn_LoginGoogle);
        answer(login, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "offline-code"));
        waitShows(login, "Xảy ra lỗi trong quá trình đăng nhập");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The token service refuses an empty code with an HTTP error.
        config("sdk_google_token_url", api.baseUrl());
        // From Register, the same kind of failure shows the registration failure text instead, and
        // Register stays open.
        click(login, R.id.tv_Register);
        Register register = next(login, Register.class);
        click(register, R.id.btn_Login_Google);
        answer(register, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, ""));
        waitShows(register, "Xảy ra lỗi trong quá trình đăng ký");
        assertFalse(register.isFinishing());
    }

    @Test
    public void googleFromRegisterHandsTheTokenBackToLogin() {
        Login login = signIn();
        click(login, R.id.tv_Register);
        Register register = next(login, Register.class);
        click(register, R.id.btn_Login_Google);
        // A Google sign-in started from Register finishes Register with result code 1; handing
        // that result back to Login makes Login send /sdk/login with oauth_system_id 2.
        answer(register, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE,
                "register-code-" + System.nanoTime()));
        waitUntil(register::isFinishing);
        assertEquals(1, shadowOf(register).getResultCode());
        int sent = api.received("/sdk/login").size();
        returnResult(register);
        waitUntil(() -> api.received("/sdk/login").size() > sent);
        assertEquals("2", last("/sdk/login").get("oauth_system_id"));
    }
}
