/*
 * Shows an account profile screen that loads the signed-in user's details and sends edits back.
 * onCreate sets the layout and records the container's size from Common.getOrientation. It then
 * calls initViews, which wires the three buttons and requests the account detail with the stored
 * user name and access token. Replies arrive in onPostExecuteSuccess, which fills the name,
 * address and birthday fields and keeps the parsed account in accountJson. sendUpdateProfile needs
 * that object, so Update does nothing until a detail reply has been parsed.
 */
package com.dorbetor.intecom.vtc.login.updateaccount;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends Activity implements View.OnClickListener,
		RequestListener {
	private Context context;
	private VtcConnection connection;
	private EditText nameInput, addressInput, birthdayInput;
	/**
	 * True until the first account-detail reply arrives; that reply is not parsed but triggers a
	 * second request, and only later replies fill the form.
	 */
	private boolean firstLoad = true;
	/**
	 * Measured once in onCreate and reused on every configuration change.
	 */
	private int width, height;
	private LinearLayout container;
	/**
	 * Parsed account-detail reply, null until the second detail response; sendUpdateProfile reads
	 * the user name, id, mobile and gender from it.
	 */
	JSONObject accountJson;
	private String formattedBirthday;

	private void initViews() {
		// The activity is both context and listener, so both request kinds report back to
		// onPostExecuteSuccess or onPostExecuteError here.
		connection = new VtcConnection(UpdateProfile.this, this);
		((Button) findViewById(R.id.btn_Back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Update)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Cancel)).setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.edit_UserName);
		addressInput = (EditText) findViewById(R.id.edit_Address);
		birthdayInput = (EditText) findViewById(R.id.edit_DateofBirth);
		requestAccountDetail();
	}

	private void requestAccountDetail() {
		// The stored token goes both into the query string and into the Bearer authorization
		// header.
		String access_token = Common.getPreferenceUtil(UpdateProfile.this)
				.getValueString(VTCString.ACCESS_TOKEN);
		Map<String, String> parammap = new HashMap<String, String>();
		parammap.put("username", Common.getPreferenceUtil(UpdateProfile.this)
				.getValueString(VTCString.USER_NAME));
		parammap.put("access_token", access_token);
		String authorization = "Bearer " + access_token;
		connection.onExcuteProcess(
				TypeActionConnection.TYPE_ACTION_GET_ACCOUNT_DETAIL,
				"/sdk/account/detail" + VtcHttpConnection.urlEncodeUTF8(parammap), false,authorization);
	}

	private void sendUpdateProfile() {
		// Nothing to update until the account detail has arrived.
		if (accountJson == null) {
			return;
		}
		Map<String, String> parammap = new HashMap<String, String>();
		parammap.put("username", Common.getPreferenceUtil(context)
				.getValueString(VTCString.USER_NAME));
		parammap.put("access_token", Common.getPreferenceUtil(context)
				.getValueString(VTCString.ACCESS_TOKEN));
		JSONObject objOrder = new JSONObject();
		try {
			objOrder.put("manufacture", Device.Manufacturer);
			objOrder.put("modelName", Device.Model);
			objOrder.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM
					+ " " + Device.AndroidVersion);
			objOrder.put("operatingSystemVersion", Device.AndroidVersion);
			objOrder.put("clientId", VTCString.CLIENT_ID);
			objOrder.put("deviceToken", VTCString.DEVICE_TOKEN);
			objOrder.put("deviceType", VTCString.DEVICE_TYPE);
			objOrder.put("clientIp", VTCString.DEVICE_IP);
			objOrder.put("accountName", accountJson.optString("userName"));
			// accountId and gender are read as strings and parsed; a missing key gives an empty
			// string, parseInt throws NumberFormatException, the catch below logs it and no update
			// request is sent.
			objOrder.put("accountId", Integer.parseInt(accountJson
					.optString("id")));
			objOrder.put("mobile", accountJson.optString("mobile"));
			// Only these three values come from the form; the rest of the profile comes from
			// accountJson or fixed values.
			objOrder.put("fullName", nameInput.getText());
			objOrder.put("address", addressInput.getText());
			objOrder.put("birthday", birthdayInput.getText());
			// District, ward and location are always sent as 1.
			objOrder.put("districtId", 1);
			objOrder.put("gender", Integer.parseInt(accountJson
					.optString("gender")));
			objOrder.put("wardId", 1);
			objOrder.put("locationId", 1);
			Common.showLog("Create Order Object" + objOrder.toString());
			String authorization = "Bearer " + Common.getPreferenceUtil(context)
					.getValueString(VTCString.ACCESS_TOKEN);
			Common.showLog("authorization Order" + authorization);
			connection.onExcuteProcess(
					TypeActionConnection.TYPE_ACTION_UPDATE_PROFILE,
					"/sdk/account/updateprofile"
							+ VtcHttpConnection.urlEncodeUTF8(parammap),
					objOrder, true, true, authorization);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back and Cancel both close the screen without sending anything.
		if (id == R.id.btn_Back || id == R.id.btn_Cancel) {
			finish();
		} else if (id == R.id.btn_Update) {
			sendUpdateProfile();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the size recorded in onCreate, not a fresh measurement.
		Common.handleSwitchScreen(newConfig, width, height, container);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_update_profile);
		context = UpdateProfile.this;
		container = ((LinearLayout) this
				.findViewById(R.id.lout_UpdateProfile_Container));
		Map<String, Integer> map = Common.getOrientation(UpdateProfile.this, container);
		width = map.get("width");
		height = map.get("height");
		initViews();
	}

	@Override
	public void onPostExecuteError(TypeActionConnection actionConnection,
			String errorCode, String message, String response,
			String result) {
		// Failures of both request kinds land here; the server's message is shown as an alert
		// Crouton whatever the action.
		Crouton.makeText(UpdateProfile.this, message, Style.ALERT).show();

		Common.showLog("Update profile:----" + errorCode + message + "---"
				+ response);
	}

	@Override
	public void onPostExecuteSuccess(final TypeActionConnection actionConnection,
			String response, String result) {
		if (actionConnection == TypeActionConnection.TYPE_ACTION_GET_ACCOUNT_DETAIL) {
			if (firstLoad == true) {
				requestAccountDetail();
				Common.showLog("flag1:" + String.valueOf(firstLoad) + "-----"
						+ response);
				firstLoad = false;
			} else {
				try {
					accountJson = new JSONObject(response);
					Common.showLog("flag2:" + String.valueOf(firstLoad) + "-----"
							+ response);
					Common.showLog("FULL NAME:"
							+ accountJson.optString("fullName"));
					nameInput.setText(accountJson.optString("fullName"));
					addressInput.setText(accountJson.optString("address"));
					// The birthday is read as epoch milliseconds and shown as yyyy/MM/dd in the
					// device's time zone, so 86400000 shows as 1970/01/02 under UTC. A missing or
					// non-numeric value throws NumberFormatException, which leaves the birthday
					// field empty while name, address and accountJson are already set.
					long longbirthday = Long.parseLong(accountJson
							.optString("birthday"));
					Date date = new Date(longbirthday);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd");
					formattedBirthday = formatter.format(date);
					birthdayInput.setText(formattedBirthday);
					Common.showLog("date:" + date);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (actionConnection == TypeActionConnection.TYPE_ACTION_UPDATE_PROFILE) {
			Common.showLog("UPDATE SUCCESS:" + response);
			// The form keeps the edited values and no detail reload follows.
			Crouton.makeText(UpdateProfile.this,
					"Cập nhật thông tin tài khoản thành công", Style.CONFIRM)
					.show();
		}
	}

}
