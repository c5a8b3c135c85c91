/*
 * Completes a password reset in one of two modes chosen by the "otptype" extra: "Phone" shows
 * new-password, confirm and OTP-code fields, while any other value reuses the code field to take
 * an email. Confirm runs validateInput, then builds a JSON body and sends it through VtcConnection
 * to the OTP or email reset path. The activity is its own RequestListener, so replies come back to
 * onPostExecuteSuccess or onPostExecuteError keyed by TypeActionConnection and are shown as
 * Crouton alerts. At creation it also fetches an OTP guide whose HTML fills otpGuideView. The
 * footer links return 2 or -2, which ResetPasswordType relays upward.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOTP extends Activity implements View.OnClickListener,
		RequestListener {
	/**
	 * Both are overwritten from the intent extras in onCreate; otpType is compared with equals in
	 * several methods, so the caller must supply it.
	 */
	private String otpType = "", username = "";
	private EditText newPasswordField, confirmPasswordField, otpCodeField;
	private TextView errorMessage, otpGuideView;
	private VtcConnection connection;
	private LinearLayout containerLayout;
	private int containerWidth, containerHeight;
	/**
	 * Toggled by the two eye icons in onClick; true means the next tap removes masking from that
	 * field.
	 */
	private boolean isNewPasswordHidden = true, isConfirmPasswordHidden = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.handleSwitchScreen(newConfig, containerWidth,
				containerHeight, containerLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sdk_ui_forget_password_otp);
		Bundle bundle = getIntent().getExtras();
		// Assumes extras are present; ResetPasswordType always puts both "username" and "otptype".
		username = bundle.getString("username");
		otpType = bundle.getString("otptype");
		Common.showLog("Type-----" + otpType);
		Common.showLog(username);
		containerLayout = (LinearLayout) findViewById(R.id.lout_OTP_Container);
		Map<String, Integer> map = Common.getOrientation(this, containerLayout);
		if (map != null) {
			containerWidth = map.get("width");
			containerHeight = map.get("height");
		}
		initViews();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void initViews() {
		// The connection must exist before requestOtpGuide runs later in this method, since that
		// call uses it at once.
		connection = new VtcConnection(this, this);
		RelativeLayout layoutUserName = (RelativeLayout) findViewById(R.id.lout_Account_Name);
		RelativeLayout layoutNewPassword = (RelativeLayout) findViewById(R.id.lout_Curent_Password2);
		RelativeLayout layoutConfirmPassword = (RelativeLayout) findViewById(R.id.lout_Curent_Password);
		// Phone mode hides the account-name row and shows both password rows; email mode does the
		// reverse, so the password fields are never read there.
		if (otpType.equals("Phone")) {
			layoutUserName.setVisibility(View.GONE);
			layoutNewPassword.setVisibility(View.VISIBLE);
			layoutConfirmPassword.setVisibility(View.VISIBLE);
		} else {
			layoutUserName.setVisibility(View.VISIBLE);
			layoutNewPassword.setVisibility(View.GONE);
			layoutConfirmPassword.setVisibility(View.GONE);
		}
		TextView userNameView = (TextView) findViewById(R.id.tv_Account_Name);
		userNameView.setText(username);
		((Button) findViewById(R.id.btn_Back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Confirm)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_show_Current_Password))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_show_Confirm_Password))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_Register_Footer))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_Login_Footer))
				.setOnClickListener(this);
		RelativeLayout layoutOtpCodeEdit = (RelativeLayout) findViewById(R.id.lout_OTP);
		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);
		otpGuideView = (TextView) findViewById(R.id.tv_Otp_Guide);
		TextView otpGuideViewVT = (TextView) findViewById(R.id.tv_Otp_Guide_VT);

		// The reply arrives later in onPostExecuteSuccess and writes to otpGuideView, which is
		// assigned just above, so this call must stay after that assignment.
		requestOtpGuide();

		newPasswordField = (EditText) findViewById(R.id.edit_New_Password);
		confirmPasswordField = (EditText) findViewById(R.id.edit_New_Password_Confirm);
		otpCodeField = (EditText) findViewById(R.id.edit_OTP_Code);
		if (otpType.equals("Phone")) {
			layoutOtpCodeEdit.setVisibility(View.VISIBLE);
			otpGuideView.setVisibility(View.VISIBLE);
			otpGuideViewVT.setVisibility(View.GONE);
		} else {
			// In email mode the OTP code field holds the email; onClick sends its text to
			// initEmailRequest as the second argument.
			otpCodeField.setHint("Nh\u1eadp email g\u1eafn k\u1ebft v\u1edbi t\u00e0i kho\u1ea3n");

			otpGuideView.setVisibility(View.GONE);
			otpGuideViewVT.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, showing one alert and returning false.
	 * For example, in Phone mode with "abc" and "abd" typed, both fields are non-empty but differ,
	 * so the mismatch alert shows and no request is sent. The code field is required in both
	 * modes, with the alert text chosen by mode.
	 */
	private boolean validateInput() {
		if (otpType.equals("Phone")) {
			if (newPasswordField.getText().toString().isEmpty()) {
				Crouton.makeText(this,
						"Ch\u01b0a nh\u1eadp m\u1eadt kh\u1ea9u", Style.ALERT)
						.show();
				return false;
			}
			if (confirmPasswordField.getText().toString().isEmpty()) {
				Crouton.makeText(this,
						"Ch\u01b0a nh\u1eadp m\u1eadt kh\u1ea9u x\u00e1c nh\u1eadn",
						Style.ALERT).show();
				return false;
			}

			// String.valueOf turns each Editable into its text, so the contents are compared, not
			// the objects.
			if (!String.valueOf(confirmPasswordField.getText()).equals(
					String.valueOf(newPasswordField.getText()))) {
				Crouton.makeText(this,
						"M\u1eadt kh\u1ea9u kh\u00f4ng tr\u00f9ng nhau",
						Style.ALERT).show();
				return false;
			}
		}
		if (otpCodeField.getText().toString().isEmpty()) {
			if (otpType.equals("Phone")) {
				Crouton.makeText(this,
						"Ch\u01b0a nh\u1eadp m\u00e3 OTP", Style.ALERT)
						.show();
			} else {
				Crouton.makeText(this, "Ch\u01b0a nh\u1eadp email",
						Style.ALERT).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Uses the path-only form of onExcuteProcess with false, unlike the reset calls, which send a
	 * JSON body.
	 */
	private void requestOtpGuide() {
		connection.onExcuteProcess(
				TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE,
				"/sdk/config/getallconfig/DESCRIPTION_OTP", false);
	}

	/**
	 * The second argument is the email typed by the user and goes under "email". Unlike the phone
	 * request, "operatingSystem" here has Device.AndroidVersion appended after a space. A
	 * JSONException is only logged, and then no request is sent.
	 */
	public void initEmailRequest(String accountName, String email) {
		try {
			JSONObject object = new JSONObject();
			object.put("accountName", accountName);
			object.put("clientIp", VTCString.DEVICE_IP);
			object.put("email", email);
			object.put("manufacture", VTCString.DEVICE_MANUFACTURE);
			object.put("modelName", VTCString.DEVICE_MODEL_NAME);
			object.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM
					+ " " + Device.AndroidVersion);
			object.put("operatingSystemVersion",
					VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
			object.put("utm", Common.getPreferenceUtil(this).getValueString(
					"url_install"));
			object.put("clientId", VTCString.CLIENT_ID);

			object.put("deviceToken", VTCString.DEVICE_TOKEN);
			object.put("deviceType", Util.API_DEVIDE_TYPE);
			object.put("adsId", VTCString.AdsID);
			object.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			object.put("gameVersion", VTCString.VERSION_NAME);
			object.put("sdkVersion", VTCString.SDK_VERSION);
			object.put("bundleId", getPackageName());
			object.put("direct", Util.DOWNLOAD_TYPE);
			Common.showLog("TYPE_ACTION_RESET_PASS_EMAIL"
					+ object.toString());
			connection.onExcuteProcess(
					TypeActionConnection.TYPE_ACTION_RESET_PASS_EMAIL, object,
					"/sdk/user/resetpassbyemail");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The OTP code goes under "secureCode", the third argument (the new password from onClick)
	 * under "password", and "secureType" is always sent as 1. The email comes from
	 * SDKManager.userModel, which must already be set.
	 */
	public void initPhoneRequest(String accountName, String secureCode,
			String password) {
		try {
			JSONObject object = new JSONObject();
			object.put("manufacture", VTCString.DEVICE_MANUFACTURE);
			object.put("modelName", VTCString.DEVICE_MODEL_NAME);
			object.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM);
			object.put("operatingSystemVersion",
					VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
			object.put("utm", Common.getPreferenceUtil(this).getValueString(
					"url_install"));
			object.put("clientId", VTCString.CLIENT_ID);

			object.put("deviceToken", VTCString.DEVICE_TOKEN);
			object.put("deviceType", Util.API_DEVIDE_TYPE);
			object.put("accountName", accountName);
			object.put("clientIp", VTCString.DEVICE_IP);
			object.put("secureCode", secureCode);
			object.put("secureType", 1);
			object.put("password", password);
			object.put("adsId", VTCString.AdsID);
			object.put("email", SDKManager.userModel.getEmail());
			object.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			object.put("gameVersion", VTCString.VERSION_NAME);
			object.put("sdkVersion", VTCString.SDK_VERSION);
			object.put("bundleId", getPackageName());
			object.put("direct", Util.DOWNLOAD_TYPE);
			connection.onExcuteProcess(
					TypeActionConnection.TYPE_ACTION_RESET_PASS_PHONE, object,
					"/sdk/user/resetpassbyotp");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			finish();
		} else if (id == R.id.btn_Confirm) {
			if (validateInput()) {
				// Mode decides which builder runs. Both read the current field text at the moment
				// of the tap.
				if (otpType.equals("Phone"))
					initPhoneRequest(username, otpCodeField.getText()
							.toString(), newPasswordField.getText().toString());
				else
					initEmailRequest(username, otpCodeField.getText()
							.toString());
			}
		} else if (id == R.id.img_show_Current_Password) {
			// A null transformation shows plain text, and PasswordTransformationMethod masks it
			// again; the flag flips on every tap.
			if (isNewPasswordHidden) {
				newPasswordField.setTransformationMethod(null);
				isNewPasswordHidden = false;
			} else {
				newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isNewPasswordHidden = true;
			}
		} else if (id == R.id.img_show_Confirm_Password) {
			if (isConfirmPasswordHidden) {
				confirmPasswordField.setTransformationMethod(null);
				isConfirmPasswordHidden = false;
			} else {
				confirmPasswordField
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isConfirmPasswordHidden = true;
			}
		} else if (id == R.id.tv_Register_Footer) {
			// These codes pass through ResetPasswordType and ResetPassword to the original caller.
			// Back finishes without setting a result, so the caller gets the default
			// RESULT_CANCELED and stays open.
			setResult(Util.RESULT_REGISTER);
			finish();
		} else if (id == R.id.tv_Login_Footer) {
			setResult(Util.RESULT_LOGIN);
			finish();
		}
	}

	@Override
	public void onPostExecuteError(TypeActionConnection action, String errorCode,
			String message, String response, String result) {
		// Only the two reset actions show errors. A failed guide request is ignored, and the guide
		// keeps its layout text.
		switch (action) {
		case TYPE_ACTION_RESET_PASS_PHONE:
			Crouton.makeText(this, message, Style.ALERT).show();
			break;
		case TYPE_ACTION_RESET_PASS_EMAIL:
			Crouton.makeText(this, message, Style.ALERT).show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection action, String response,
			String result) {
		// A reply counted as success only shows the status message. The screen stays open and sets
		// no result, so the user leaves through back or a footer link.
		switch (action) {
		case TYPE_ACTION_RESET_PASS_PHONE:
			Crouton.makeText(this, ParserJson.getStatusMsg(result), Style.ALERT)
					.show();
			break;
		case TYPE_ACTION_RESET_PASS_EMAIL:

			Crouton.makeText(this, ParserJson.getStatusMsg(result), Style.ALERT)
					.show();

			break;
		case TYPE_ACTION_GET_OTP_GUIDE:
			try {
				// The reply must be a JSON array whose first element is an object. An empty array
				// makes get(0) throw JSONException, which is caught and logged. A missing
				// "configValue" gives an empty string, so the guide shows blank.
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonObject = new JSONObject(jsonArray.get(0)
						.toString());
				if (jsonObject != null) {
					String html = jsonObject.optString("configValue");
					otpGuideView.setText(Html.fromHtml(html));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

			break;
		default:
			break;
		}

	}
}
