/*
 * Drives the account screens end to end, starting from Login: changing the password, resetting it
 * by phone or email, the footer links that jump between screens, and updating the profile. Each
 * test checks the messages in the order the screens validate input, then checks what reached the
 * api and how the stored account changed.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPasswordOTP;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPasswordType;
import com.dorbetor.intecom.vtc.login.updateaccount.UpdateProfile;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

public class AccountScreensTest extends SdkTestBase {

    /**
     * Opens ChangePassword from the login screen and fills every field; type is the spinner
     * position, and the fixed code is filled in so a test only overrides what it checks.
     */
    private ChangePassword changePassword(Login login, String name, String old, String fresh, String again, int type) {
        click(login, R.id.tv_Change_Password);
        ChangePassword screen = next(login, ChangePassword.class);
        type(screen, R.id.edit_UserName, name);
        type(screen, R.id.edit_Current_Password, old);
        type(screen, R.id.edit_New_Password, fresh);
        type(screen, R.id.edit_New_Password_2, again);
        type(screen, R.id.edit_Code, "111111");
        ((Spinner) screen.findViewById(R.id.sp_Otp_Type)).setSelection(type);
        // A spinner selection is delivered through the main looper, so the looper is drained
        // before any click reads the chosen type.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void changedPasswordIsSentAndLoginSaysSo() {
        String name = newAccount("old111", "", "");
        Login login = openLogin();
        ChangePassword screen = changePassword(login, name, "old111", "new222", "new222", 1);
        click(screen, R.id.btn_Confirm);
        // The screen closes only after the service answers, so the test waits instead of asserting
        // at once.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Spinner position 1 is sent as secureType 1.
        assertEquals(1L, last("/sdk/user/changepassword").get("secureType"));
        // Login shows the success message only once the result is handed back to it.
        returnResult(screen);
        assertShows(login, "Đổi mật khẩu thành công");
        // The account now stores the MD5 of the new password, under the lowercased name.
        assertEquals(HashUtil.md5("new222"), api.accounts.get(name.toLowerCase()).passwordMd5);
    }

    @Test
    public void changePasswordChecksFieldsThenMatchThenTypeThenTheService() {
        String name = newAccount("old333", "", "");
        // The request count is taken first so the test can prove that none of the three local
        // checks below sends anything.
        int sent = api.received("/sdk/user/changepassword").size();
        ChangePassword screen = changePassword(openLogin(), name, "old333", "a1", "a2", 0);
        // A single space counts as empty, so the first click stops on missing input before the
        // passwords are compared.
        type(screen, R.id.edit_Code, " ");
        click(screen, R.id.btn_Confirm);
        assertShows(screen, "Nhập thông tin chưa đầy đủ");
        type(screen, R.id.edit_Code, "111111");
        click(screen, R.id.btn_Confirm);
        assertShows(screen, "Mật khẩu không trùng nhau.");
        // Once the passwords match, spinner position 0 is still refused as no method chosen.
        type(screen, R.id.edit_New_Password_2, "a1");
        click(screen, R.id.btn_Confirm);
        assertShows(screen, "Chưa chọn phương thức xác thực");
        assertEquals(sent, api.received("/sdk/user/changepassword").size());

        ((Spinner) screen.findViewById(R.id.sp_Otp_Type)).setSelection(2);
        // Only after every local check passes does the request go out; the service refuses the
        // wrong current password, and the screen stays open with that message.
        type(screen, R.id.edit_Current_Password, "wrong");
        click(screen, R.id.btn_Confirm);
        waitUntil(() -> api.received("/sdk/user/changepassword").size() > sent);
        waitShows(screen, "Mật khẩu hiện tại không đúng");
        assertFalse(screen.isFinishing());
    }

    /**
     * Goes through ResetPassword, first checking that an empty name is refused without leaving the
     * screen, then returns the method-choice screen.
     */
    private ResetPasswordType resetFor(Login login, String name) {
        click(login, R.id.tv_ResetPassword);
        ResetPassword reset = next(login, ResetPassword.class);
        click(reset, R.id.btn_Confirm);
        assertShows(reset, "Chưa nhập tên tài khoản");
        type(reset, R.id.edit_UserName, name);
        click(reset, R.id.btn_Confirm);
        return next(reset, ResetPasswordType.class);
    }

    @Test
    public void resetByPhoneChecksInputThenSetsTheNewPassword() {
        String name = newAccount("lost1", "0900000002", "");
        ResetPasswordType type = resetFor(openLogin(), name);
        click(type, R.id.btn_Phone);
        ResetPasswordOTP otp = next(type, ResetPasswordOTP.class);
        // The test waits for the guide text to be set before it checks any input.
        waitUntil(() -> ((TextView) otp.findViewById(R.id.tv_Otp_Guide)).getText().toString().startsWith("Để lấy mã OTP"));

        // The checks run in a fixed order (new password, confirmation, match, then OTP code), and
        // each click stops at the first one that fails.
        click(otp, R.id.btn_Confirm);
        assertShows(otp, "Chưa nhập mật khẩu");
        type(otp, R.id.edit_New_Password, "again1");
        click(otp, R.id.btn_Confirm);
        assertShows(otp, "Chưa nhập mật khẩu xác nhận");
        type(otp, R.id.edit_New_Password_Confirm, "again2");
        click(otp, R.id.btn_Confirm);
        assertShows(otp, "Mật khẩu không trùng nhau");
        type(otp, R.id.edit_New_Password_Confirm, "again1");
        click(otp, R.id.btn_Confirm);
        assertShows(otp, "Chưa nhập mã OTP");

        type(otp, R.id.edit_OTP_Code, "654321");
        click(otp, R.id.btn_Confirm);
        waitShows(otp, "Đặt lại mật khẩu thành công");
        assertEquals(HashUtil.md5("again1"), api.accounts.get(name.toLowerCase()).passwordMd5);
    }

    @Test
    public void resetByEmailChecksTheEmail() {
        // The account has only an email, and the typed email must match it.
        String name = newAccount("lost2", "", "me@example.com");
        ResetPasswordType type = resetFor(openLogin(), name);
        click(type, R.id.btn_Email);
        ResetPasswordOTP otp = next(type, ResetPasswordOTP.class);
        click(otp, R.id.btn_Confirm);
        assertShows(otp, "Chưa nhập email");
        // On this path the OTP code field holds the email: another address is refused by the
        // service, and the account's own address gets the new password sent to it.
        type(otp, R.id.edit_OTP_Code, "other@example.com");
        click(otp, R.id.btn_Confirm);
        waitShows(otp, "Email không khớp với tài khoản");
        type(otp, R.id.edit_OTP_Code, "me@example.com");
        click(otp, R.id.btn_Confirm);
        waitShows(otp, "Mật khẩu mới đã được gửi tới me@example.com");
    }

    @Test
    public void footerLinksHandTwoAndMinusTwoUpTheChain() {
        Login login = openLogin();
        ResetPasswordType type = resetFor(login, "anyone");
        click(type, R.id.btn_Phone);
        ResetPasswordOTP otp = next(type, ResetPasswordOTP.class);
        // Result code 2 from the register footer is passed on by each screen in turn until Login
        // opens Register.
        click(otp, R.id.tv_Register_Footer);
        assertEquals(2, shadowOf(otp).getResultCode());
        returnResult(otp);
        assertEquals(2, shadowOf(type).getResultCode());
        returnResult(type);
        ResetPassword reset = (ResetPassword) parentOf(type);
        assertEquals(2, shadowOf(reset).getResultCode());
        returnResult(reset);
        next(login, Register.class);

        ResetPasswordType again = resetFor(login, "anyone");
        // A second chain from the same Login checks the -2 path, which goes only as far as
        // ResetPassword and finishes it.
        click(again, R.id.tv_Login_Footer);
        assertEquals(-2, shadowOf(again).getResultCode());
        returnResult(again);
        assertTrue(parentOf(again).isFinishing());
        assertEquals(-2, shadowOf(parentOf(again)).getResultCode());
    }

    @Test
    public void profileIsShownThenUpdated() {
        // The phone is blanked and the name and address are set directly on the stored account
        // before sign-in, so the screen must load them from the service.
        String name = newAccount("prof1", "0900000003", "");
        ApiStandIn.Account account = api.accounts.get(name.toLowerCase());
        account.phone = "";
        account.fullName = "Nguyễn Văn A";
        account.address = "Hà Nội";
        signInWith(openLogin(), name, "prof1");

        game.startActivity(new Intent(game, UpdateProfile.class));
        ActivityController<UpdateProfile> controller = Robolectric.buildActivity(UpdateProfile.class,
                shadowOf(game).getNextStartedActivity()).create();
        UpdateProfile profile = controller.get();
        // Update is clicked right after create, before start and resume, while the form is still
        // empty; the loaded values must still appear afterwards.
        click(profile, R.id.btn_Update);
        controller.start().resume().visible();
        waitUntil(() -> ((EditText) profile.findViewById(R.id.edit_UserName)).getText().toString().equals("Nguyễn Văn A"));
        assertEquals("Hà Nội", ((EditText) profile.findViewById(R.id.edit_Address)).getText().toString());

        type(profile, R.id.edit_DateofBirth, "not a date");
        click(profile, R.id.btn_Update);
        waitShows(profile, "Ngày sinh không hợp lệ");

        type(profile, R.id.edit_UserName, "Trần Thị B");
        // A date in year/month/day form is accepted where free text was not, and the saved full
        // name comes from the edit_UserName field.
        type(profile, R.id.edit_DateofBirth, "1990/05/20");
        click(profile, R.id.btn_Update);
        waitShows(profile, "Cập nhật thông tin tài khoản thành công");
        assertEquals("Trần Thị B", account.fullName);
    }
}
