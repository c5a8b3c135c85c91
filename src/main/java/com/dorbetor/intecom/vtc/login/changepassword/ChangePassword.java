/*
 * Lets a user change an account password: the screen collects an account name, the current
 * password, the new password twice, a security code and a verification method from a spinner, then
 * posts them to the server. A Confirm tap runs validateInputs, which copies the trimmed inputs
 * into the String fields. Only when it passes does submitChangePassword build the JSON body from
 * those same fields, so the two must run in that order. The spinner listener keeps otpType in step
 * with the selection, and three eye icons toggle password masking. The server reply returns
 * through onPostExecuteSuccess or onPostExecuteError, which either finish the screen with
 * RESULT_OK or show the error message.
 */
package com.dorbetor.intecom.vtc.login.changepassword;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, item and request listener interfaces itself, so it can hand itself to the
 * views, the spinner and the connection as their listener.
 */
public class ChangePassword extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RequestListener {
    private Spinner otpTypeSpinner;
    private VtcConnection connection;
    private EditText userNameInput, currentPasswordInput, newPasswordInput, confirmPasswordInput, codeInput;
    private TextView errorMessage;

    //otpType=0: chưa chọn Otp type
    private Integer otpType = 0;
    private boolean isCurrentPasswordHidden = true, isNewPasswordHidden = true, isConfirmPasswordHidden = true;
    /**
     * Filled by validateInputs and read by submitChangePassword; they hold the values from the
     * last Confirm tap, not the live text of the fields.
     */
    String accountName = "", oldPassword = "", newPassword = "", confirmPassword = "", secureCode = "";
    /**
     * Width and height are captured once in onCreate and reused on every configuration change.
     */
    private int screenWidth, screenHeight;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is created so the keyboard stays closed when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_change_password);
        contentLayout = (LinearLayout) findViewById(R.id.lout_ChangePass_Content);
        // The map must hold "width" and "height" entries; a missing one would throw a
        // NullPointerException when it is unboxed into the int fields.
        Map<String, Integer> map = Common.getOrientation(this, contentLayout);
        screenWidth = map.get("width");
        screenHeight = map.get("height");
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the sizes from onCreate, not freshly measured ones, so the layout is rebuilt from
        // the dimensions taken at creation.
        Common.handleSwitchScreen(newConfig, screenWidth, screenHeight, contentLayout);
    }

    private void initViews() {
        connection = new VtcConnection(this, this);
        otpTypeSpinner = (Spinner) findViewById(R.id.sp_Otp_Type);
        String otpTypeArr[] = getResources().getStringArray(R.array.otp_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item, otpTypeArr);
        // set the view for the Drop down list
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        otpTypeSpinner.setAdapter(adapter);
        // Each selection change updates otpType, and item 0 stands for no method chosen.
        otpTypeSpinner.setOnItemSelectedListener(this);

        userNameInput = (EditText) findViewById(R.id.edit_UserName);
        currentPasswordInput = (EditText) findViewById(R.id.edit_Current_Password);
        newPasswordInput = (EditText) findViewById(R.id.edit_New_Password);
        confirmPasswordInput = (EditText) findViewById(R.id.edit_New_Password_2);
        codeInput = (EditText) findViewById(R.id.edit_Code);

        ((ImageView) findViewById(R.id.img_show_Current_Password)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_show_Now_Password_1)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_show_Now_Password_2)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_Confirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_Back)).setOnClickListener(this);

        errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_icon) {
            // the icon has no action
        } else if (id == R.id.btn_Confirm) {
            // Submission happens only when validation passes; on failure validateInputs has
            // already shown its own alert.
            if (validateInputs())
                submitChangePassword();

        } else if (id == R.id.img_show_Current_Password) {
            if (isCurrentPasswordHidden) {
                // A null transformation shows the text in plain form, and the else branch restores
                // masking; the flag records which state is current, and the two branches below
                // work the same way.
                currentPasswordInput.setTransformationMethod(null);
                isCurrentPasswordHidden = false;
            } else {
                currentPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isCurrentPasswordHidden = true;
            }

        } else if (id == R.id.img_show_Now_Password_1) {
            if (isNewPasswordHidden) {
                newPasswordInput.setTransformationMethod(null);
                isNewPasswordHidden = false;
            } else {
                newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isNewPasswordHidden = true;
            }

        } else if (id == R.id.img_show_Now_Password_2) {
            if (isConfirmPasswordHidden) {
                confirmPasswordInput.setTransformationMethod(null);
                isConfirmPasswordHidden = false;
            } else {
                confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isConfirmPasswordHidden = true;
            }

        } else if (id == R.id.btn_Back) {
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
        // The raw position is stored and later sent as secureType, so the order of the
        // R.array.otp_type entries decides the value the server gets; position 0 fails validation.
        otpType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeActionConnection, String response, String result) {
        // Replies for any other action type are ignored.
        if (typeActionConnection == TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD) {

            try {
                // The parsed object is never read; parsing only decides the outcome, because a
                // body that is not JSON throws, the stack trace is printed and the screen stays
                // open.
                JSONObject jObject = new JSONObject(response);
                setResult(Activity.RESULT_OK);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeActionConnection, String errorCode, String message, String response, String result) {
        // Only change-password errors show the server's message as an alert; errors for other
        // action types are dropped.
        if (typeActionConnection == TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD) {
            //response data error
            Crouton.makeText(this, message, Style.ALERT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Leaves without setting a result, so the caller gets Activity's default RESULT_CANCELED.
        finish();
    }

    private boolean validateInputs() {
        boolean status = false;

        // Every field is trimmed, so " abc " and "abc" compare as equal, and a field of only
        // spaces counts as empty.
        accountName = String.valueOf(userNameInput.getText()).trim();
        oldPassword = String.valueOf(currentPasswordInput.getText()).trim();
        newPassword = String.valueOf(newPasswordInput.getText()).trim();
        confirmPassword = String.valueOf(confirmPasswordInput.getText()).trim();
        secureCode = String.valueOf(codeInput.getText()).trim();


        // The checks run in order and stop at the first failure: missing input, then a mismatch
        // between new and confirm, then no method chosen. For example, new "abc1" with confirm
        // "abc2" fails the second check even when otpType is still 0.
        if (accountName.equals("") || oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("") || secureCode.equals("")) {
            Crouton.makeText(this, "Nhập thông tin chưa đầy đủ", Style.ALERT).show();

        } else if (!newPassword.equals(confirmPassword)) {
            Crouton.makeText(this, "Mật khẩu không trùng nhau.", Style.ALERT).show();

        } else if (otpType == 0) {
            Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();

        } else {
            status = true;
        }

        // False whenever an alert was shown; true only when all three checks pass.
        return status;
    }

    /**
     * Reads the fields set by validateInputs, so it must only be called after that method returns
     * true.
     */
    private void submitChangePassword() {
        try {
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("clientIp", VTCString.DEVICE_IP);
            jsonBody.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonBody.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonBody.put("clientId", VTCString.CLIENT_ID);

            jsonBody.put("manufacture", Device.Manufacturer);
            jsonBody.put("model_name", Device.Model);
            // Joins the OS name constant with the version, while the next key carries the version
            // alone.
            jsonBody.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonBody.put("operating_system_version", Device.AndroidVersion);

            jsonBody.put("newPassword", newPassword);
            jsonBody.put("oldPassword", oldPassword);
            jsonBody.put("secureCode", secureCode);
            // Sent as the Integer spinner position, not as the item's text.
            jsonBody.put("secureType", otpType);
            jsonBody.put("accountName", accountName);
            jsonBody.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonBody.put("gameVersion", VTCString.VERSION_NAME);
            jsonBody.put("sdkVersion", VTCString.SDK_VERSION);
            jsonBody.put("bundleId", this.getPackageName());

            jsonBody.put("direct", Util.DOWNLOAD_TYPE);

            // the request holds passwords, so only the account is logged
            Common.showLog("changePass:" + accountName);
            String actionURL = "/sdk/user/changepassword";
            // The action type given here is what onPostExecuteSuccess and onPostExecuteError
            // compare against before they act.
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD, jsonBody, actionURL);
        } catch (JSONException e) {
            // When building the JSON fails, no request is sent and nothing is shown to the user.
            e.printStackTrace();
        }

    }

}
