/*
 * Drives the SDK's sign-in screens through Robolectric against the API server that SdkTestBase
 * starts. Each test opens Login from the game with openLogin, types into its fields and clicks. It
 * then checks the requests the server recorded, the saved preferences and the result codes. Child
 * screens (ReLogin, LoginOtp, Register) are opened with next() and their results are fed back with
 * returnResult(), so the parent receives them as Android would deliver them. Accounts come from
 * newAccount with unique names, so tests sharing one server do not collide.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.LoginOtp;
import com.dorbetor.intecom.vtc.login.ReLogin;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.PreferenceUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class LoginTest extends SdkTestBase {

    /**
     * Reads the SDK's preference store for the test Application, where the session values checked
     * below are kept.
     */
    private PreferenceUtil prefs() {
        return Common.getPreferenceUtil(app);
    }

    @Test
    public void accountSignsInWithMd5PasswordAndKeepsSession() {
        String name = newAccount("secret1", "", "a@example.com");
        Login login = signInWith(openLogin(), name, "secret1");

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Map<String, Object> sent = last("/sdk/login");
        // The login request carries HashUtil.md5 of the typed password rather than the typed text.
        assertEquals(HashUtil.md5("secret1"), sent.get("password"));
        // The server's token begins with "token-", so this shows the SDK stored the answer it
        // received.
        assertTrue(prefs().getValueString(VTCString.ACCESS_TOKEN).startsWith("token-"));
        assertEquals(name, prefs().getValueString(VTCString.USER_NAME));
        assertEquals(name, SDKManager.userModel.getAccountName());
        // With the save-password box left unchecked, the stored password stays empty; the next
        // test covers the checked case.
        assertEquals("", prefs().getValueString(VTCString.PASSWORD));
    }

    @Test
    public void savePasswordKeepsTheTypedPassword() {
        String name = newAccount("secret2", "", "");
        Login login = openLogin();
        ((CheckBox) login.findViewById(R.id.checkBox_SavePassword)).setChecked(true);
        signInWith(login, name, "secret2");
        assertEquals("secret2", prefs().getValueString(VTCString.PASSWORD));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        Login login = openLogin();
        // The request count is taken first, so the test can prove that the empty password field
        // stopped the screen before any call went out.
        int before = api.received("/sdk/login").size();
        type(login, R.id.txt_UserName, "someone");
        click(login, R.id.btn_Login);
        assertShows(login, VTCString.ERROR_USER_OR_PASS);
        assertEquals(before, api.received("/sdk/login").size());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        String name = newAccount("right", "", "");
        Login login = openLogin();
        type(login, R.id.txt_UserName, name);
        type(login, R.id.txt_Password, "wrong");
        click(login, R.id.btn_Login);
        // The server's refusal text is shown as sent. waitShows polls because the answer comes
        // back asynchronously, and the screen must stay open for another try.
        waitShows(login, "Tên tài khoản hoặc mật khẩu không đúng");
        assertTrue(!login.isFinishing());
    }

    /**
     * Token from the first sign-in, compared after ReLogin to show that the kept session is
     * reused, not replaced.
     */
    private String firstToken;

    /** Signs in, then asks to sign in again: Login auto-logs in and opens ReLogin. */
    private ReLogin signInAgain(String name, String password) {
        signInWith(openLogin(), name, password);
        firstToken = prefs().getValueString(VTCString.ACCESS_TOKEN);
        // A second SignIn with a token already stored makes Login start ReLogin by itself, so the
        // wait below lasts until that start is recorded.
        SDKManager.SignIn(game, 100);
        Login login = next(game, Login.class);
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        return next(login, ReLogin.class);
    }

    @Test
    public void keptSessionGoesOnThroughReLogin() {
        String name = newAccount("again1", "", "");
        ReLogin reLogin = signInAgain(name, "again1");
        // parentOf returns the Login that next() recorded as ReLogin's starter.
        Login login = (Login) parentOf(reLogin);
        assertShows(reLogin, name);
        click(reLogin, R.id.btn_Continue);
        // returnResult feeds ReLogin's result code and intent into Login's onActivityResult, which
        // is what lets Login finish.
        returnResult(reLogin);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(firstToken, prefs().getValueString(VTCString.ACCESS_TOKEN));
    }

    @Test
    public void anotherAccountClearsTheSessionAndShowsTheForm() {
        ReLogin reLogin = signInAgain(newAccount("again2", "", ""), "again2");
        Login login = (Login) parentOf(reLogin);
        // Choosing another account makes ReLogin return a result that leads Login to wipe the
        // access token and keep its form on screen.
        click(reLogin, R.id.tv_Other_Account);
        returnResult(reLogin);

        assertEquals("", prefs().getValueString(VTCString.ACCESS_TOKEN));
        assertTrue(login.findViewById(R.id.btn_Login) != null);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void secondFactorGoesThroughLoginOtpAndIsSentAgain() {
        // The account is given a phone number; in this test, that sends Login to LoginOtp instead
        // of finishing.
        String name = newAccount("otp123", "0900000001", "");
        Login login = openLogin();
        type(login, R.id.txt_UserName, name);
        type(login, R.id.txt_Password, "otp123");
        click(login, R.id.btn_Login);
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        LoginOtp otp = next(login, LoginOtp.class);
        // LoginOtp asks for the code in a dialog, so the dialog's views are reached through
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_OTP_Code)).setText("123456");
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(otp.isFinishing());
        returnResult(otp);
        // After LoginOtp returns, Login sends the login again with the code and then closes.
        waitUntil(login::isFinishing);

        Map<String, Object> sent = last("/sdk/login");
        // The repeated request carries the typed code as secure_code, with secure_type "1".
        assertEquals("123456", sent.get("secure_code"));
        assertEquals("1", sent.get("secure_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void closingTheCodeDialogCancelsLoginOtp() {
        Login login = openLogin();
        // Calling onPostExecuteError directly with code "-1000" reproduces the second-factor reply
        // without any account or request, and that alone makes Login open LoginOtp.
        login.onPostExecuteError(com.dorbetor.intecom.vtc.enums.TypeActionConnection.TYPE_ACTION_LOGIN,
                "-1000", "", "", "");
        LoginOtp otp = next(login, LoginOtp.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Exit).performClick();
        // Idling the main looper lets the work queued by the Exit click run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).getResultCode());
    }

    @Test
    public void registeredAccountComesBackFilledAndFirstLoginIsMarked() {
        Login login = openLogin();
        click(login, R.id.tv_Register);
        Register register = next(login, Register.class);
        // nanoTime modulo 100000 gives a name such as new12345 that is unlikely to repeat against
        // the same server.
        String name = "new" + System.nanoTime() % 100000;
        type(register, R.id.txt_Register_UserName, name);
        type(register, R.id.txt_Register_Password, "fresh1");
        click(register, R.id.btn_Register);
        waitUntil(register::isFinishing);
        // Register's result carries the new name and password back into Login's fields.
        returnResult(register);

        assertEquals(name, ((EditText) login.findViewById(R.id.txt_UserName)).getText().toString());
        assertEquals("fresh1", ((EditText) login.findViewById(R.id.txt_Password)).getText().toString());
        assertShows(login, "Đăng ký tài khoản thành công");
        click(login, R.id.btn_Login);
        waitUntil(login::isFinishing);
        // The first login after registering sends first_login "1", and the stored FIRST_LOGIN flag
        // is cleared afterwards.
        assertEquals("1", last("/sdk/login").get("first_login"));
        assertEquals("", prefs().getValueString(VTCString.FIRST_LOGIN));
    }

    @Test
    public void registerFromTheGameOpensTheRegisterScreen() {
        startSdk();
        SDKManager.Register(game, 101);
        Login login = next(game, Login.class);
        // Register from the game goes through Login, which starts Register at once; this next()
        // fails if it does not.
        next(login, Register.class);
    }

    @Test
    public void registerChecksNameThenPasswordAndShowsServiceRefusal() {
        startSdk();
        SDKManager.Register(game, 101);
        Register register = next(next(game, Login.class), Register.class);
        // Validation runs in order: an empty name is refused first, then, once a name is typed, an
        // empty password is refused, and the screen stays open in both cases.
        click(register, R.id.btn_Register);
        assertShows(register, "Chưa nhập tên tài khoản");
        type(register, R.id.txt_Register_UserName, "taken" + System.nanoTime() % 100000);
        click(register, R.id.btn_Register);
        assertShows(register, "Chưa nhập mật khẩu");

        // newAccount has already created this name on the server, so the register call comes back
        // refused with the service's message.
        String name = newAccount("x", "", "");
        type(register, R.id.txt_Register_UserName, name);
        type(register, R.id.txt_Register_Password, "y");
        click(register, R.id.btn_Register);
        // The request is awaited first, because the refusal can only show after the server
        // answers.
        waitUntil(() -> !api.received("/sdk/user/registerVtc").isEmpty());
        waitShows(register, "Tên tài khoản đã tồn tại.");
        assertTrue(!register.isFinishing());
    }
}
