/*
 * Collects an account name as the first step of a password reset. Once the name is non-empty, it
 * passes it under "username" to ResetPasswordType, started with request code 4. Whatever code that
 * screen returns is copied into this screen's own result, so the chain of screens closes together.
 * The back button and back key report 0 (RESULT_CANCELED), and the register footer reports 2. The
 * container size read at creation is reused on every rotation.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

public class ResetPassword extends Activity implements View.OnClickListener {
	private LinearLayout contentView;
	private int contentWidth, contentHeight;
	private EditText userNameField;
	private TextView errorMessage;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.handleSwitchScreen(newConfig, contentWidth,
				contentHeight, contentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_forget_password);

		// The width and height are read once and stored, so each onConfigurationChanged passes the
		// same values to Common.handleSwitchScreen; unboxing them assumes the returned map holds
		// both keys.
		contentView = (LinearLayout) findViewById(R.id.lout_Content_View);
		Map<String, Integer> map = Common.getOrientation(this, contentView);
		contentWidth = map.get("width");
		contentHeight = map.get("height");

		initViews();
	}

	private void initViews() {
		((Button) findViewById(R.id.btn_Confirm)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_Register_Footer))
				.setOnClickListener(this);
		userNameField = (EditText) findViewById(R.id.edit_UserName);
		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Codes 2 and -2 are passed up only for request 4, the code onClick uses for
		// ResetPasswordType; -1 (RESULT_OK) is passed up for any request. Any other code, such as
		// 0 when the next screen backs out, leaves this screen open so the name can be edited.
		if (resultCode == Util.RESULT_REGISTER) {
			switch (requestCode) {
			case Util.REQUEST_CODE_RESET_PASSWORD_TYPE:
				setResult(Util.RESULT_REGISTER);
				finish();
				break;
			}
		} else if (resultCode == Util.RESULT_LOGIN) {
			switch (requestCode) {
			case Util.REQUEST_CODE_RESET_PASSWORD_TYPE:
				setResult(Util.RESULT_LOGIN);
				finish();
				break;
			}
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
		} else if (id == R.id.btn_Confirm) {
			// Only a zero-length name is rejected; a name of spaces goes forward unchanged.
			if (userNameField.getText().toString().isEmpty()) {
				Crouton.makeText(this,
						"Ch\u01b0a nh\u1eadp t\u00ean t\u00e0i kho\u1ea3n",
						Style.ALERT).show();
			} else {
				Intent intent = new Intent(ResetPassword.this,
						ResetPasswordType.class);
				Bundle bundle = new Bundle();
				// The key must match the one ResetPasswordType reads from its extras.
				bundle.putString("username", userNameField.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, Util.REQUEST_CODE_RESET_PASSWORD_TYPE);
			}
		} else if (id == R.id.tv_Register_Footer) {
			setResult(Util.RESULT_REGISTER);
			finish();
		}
	}
}
