/*
 * Full-screen OTP dialog in which the user picks a type from a spinner and enters a code; OK
 * passes both to onClickAccept. The type is sent as a one-based position string into the
 * otp_type_2 array, and the code is trimmed. OK closes the dialog only when the code is non-empty.
 * Exit and the back key close it without calling the listener.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorbetor.intecom.vtc.vtclogin.R;

public class DLOtpCode extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {

	private onClickAccept listener;
	private EditText otpInput;
	/**
	 * The default of "1" matches the first spinner entry and is used until a selection event
	 * arrives.
	 */
	private String otpType = "1";
	private Context context;
	public DLOtpCode(Context context) {
		super(context);
		this.context = context;
	}

	private void initViews() {

		otpInput = (EditText) findViewById(R.id.edit_OTP_Code);
		Button btnOk = (Button) findViewById(R.id.btnOK);
		Button btnExit = (Button) findViewById(R.id.btn_Exit);

		btnOk.setOnClickListener(this);
		btnExit.setOnClickListener(this);

		// Setup spinner
		Spinner dropdown = (Spinner) findViewById(R.id.sp_Otp_Type);
		// The order of otp_type_2 defines the type codes sent, since onItemSelected maps each
		// position to a number.
		String[] items = context.getResources().getStringArray(R.array.otp_type_2);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);
		dropdown.setOnItemSelectedListener(this);

	}

	private boolean submitOtp(){
		String str = otpInput.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and returns false, which keeps the dialog
		// open.
		if(str.equals("")){
			Toast.makeText(context, "H\u00e3y nh\u1eadp s\u1ed1 m\u00e3 otp", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			this.getOnClickAccept().onClick(this.otpType, str);
			return true;
		}
	}
	


	public onClickAccept getOnClickAccept() {
		return this.listener;
	}

	@Override
	public void onBackPressed() {
		// Overridden because setCancelable(false) would otherwise stop the back key from closing
		// the dialog.
		dismiss();
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btnOK) {
			if(submitOtp()){dismiss();}
		} else if (id == R.id.btn_Exit) {
			dismiss();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdk_dl_otpcode);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The transparent background and match-parent size let the inflated layout draw the whole
		// screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(false);
		initViews();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int postition,
			long arg3) {
		// Position 0 becomes "1", and position 2 becomes "3".
		otpType = String.valueOf(postition + 1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public interface onClickAccept {
		void onClick(String typeOtp, String otpCode);
	}

	public void setOnClickAccept(onClickAccept click) {
		this.listener = click;
	}



}
