/*
 * Shows DLOtpCode as soon as the screen is created and turns what the player does with it into an
 * activity result for the caller.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.dialog.DLOtpCode;
import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Collects the second factor of a login through DLOtpCode. A code finishes RESULT_OK with
 * VTCString.SECURE_CODE and VTCString.SECURE_TYPE; closing the dialog finishes RESULT_CANCELED.
 */
public class LoginOtp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_login_otp);
        DLOtpCode otpCode = new DLOtpCode(this);
        // The chosen type and the entered code are passed back exactly as the dialog hands them
        // over.
        otpCode.setOnClickAccept(new DLOtpCode.onClickAccept() {
            @Override
            public void onClick(String typeOtp, String code) {
                Intent result = new Intent();
                result.putExtra(VTCString.SECURE_CODE, code);
                result.putExtra(VTCString.SECURE_TYPE, typeOtp);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        otpCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the dialog is dismissed after a code was accepted, finish has already run, so
                // this check keeps that RESULT_OK from being overwritten with RESULT_CANCELED.
                if (!isFinishing()) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        otpCode.show();
    }
}
