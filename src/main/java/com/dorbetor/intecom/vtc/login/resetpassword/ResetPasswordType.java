/*
 * Lets the user pick phone or email reset for the username handed over by ResetPassword. It opens
 * ResetPasswordOTP with "username" and "otptype" set to "Phone" or "Email", using request code 5.
 * When that screen returns 2, -2 or -1, the same code becomes this screen's result and it closes,
 * carrying the outcome up the chain. Any other code keeps it open so the other method can be
 * chosen. The back button and back key report 0 (RESULT_CANCELED).
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Map;

public class ResetPasswordType extends Activity implements View.OnClickListener {
	private String username = "";
	private LinearLayout containerLayout;
	private int contentWidth, contentHeight;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.handleSwitchScreen(newConfig, contentWidth,
				contentHeight, containerLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_forget_password_detail);

		Bundle bundle = getIntent().getExtras();
		// With no extras, username stays "" and is passed on as is.
		if (bundle != null) {
			username = bundle.getString("username");
		}
		containerLayout = (LinearLayout) findViewById(R.id.lout_Container);
		Map<String, Integer> map = Common.getOrientation(this, containerLayout);
		// Stored so that onConfigurationChanged can pass the same size to
		// Common.handleSwitchScreen on each rotation.
		contentWidth = map.get("width");
		contentHeight = map.get("height");
		initViews();
		initViews();
	}

	private void initViews() {
		((Button) findViewById(R.id.btn_Back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Phone)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Email)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_Register_Footer))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_Login_Footer))
				.setOnClickListener(this);
	}

	/**
	 * ResetPasswordOTP treats only the exact string "Phone" as OTP mode; every other value,
	 * "Email" included, takes its email branch.
	 */
	private void openOtpScreen(String user, String type) {
		Intent intent = new Intent(this, ResetPasswordOTP.class);
		Bundle bundle = new Bundle();
		bundle.putString("username", user);
		bundle.putString("otptype", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, Util.REQUEST_CODE_RESET_PASSWORD_OTP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, since this screen starts only request 5. A result of 0
		// from ResetPasswordOTP's back key falls through, and nothing is closed.
		if (resultCode == Util.RESULT_REGISTER) {
			setResult(Util.RESULT_REGISTER);
			finish();
		} else if (resultCode == Util.RESULT_LOGIN) {
			setResult(Util.RESULT_LOGIN);
			finish();
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_Phone) {
			openOtpScreen(username, "Phone");
		} else if (id == R.id.btn_Email) {
			openOtpScreen(username, "Email");
		} else if (id == R.id.tv_Register_Footer) {
			setResult(Util.RESULT_REGISTER);
			finish();
		} else if (id == R.id.tv_Login_Footer) {
			setResult(Util.RESULT_LOGIN);
			finish();
		}
	}
}
