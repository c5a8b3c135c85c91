/*
 * Non-cancelable dialog that shows the given Vcoin balance and asks for an amount. OK sends the
 * typed text to onClickAccept as is, then closes. The amount is not trimmed or parsed here, so
 * only an exactly empty field is refused.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.vtclogin.R;

public class DLPayment extends Dialog implements android.view.View.OnClickListener {

	private onClickAccept listener;
	private EditText vcoinInput;
	private TextView vcoinBalance;
	private String vcoin;
	private Context context;
	public DLPayment(Context context, String vcoin) {
		super(context);
		this.vcoin = vcoin;
		this.context = context;
	}

	private void initViews() {

		vcoinInput = (EditText) findViewById(R.id.etxt_input);
		Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(this);

		vcoinBalance = (TextView)findViewById(R.id.txtVcoin);
		// The balance passed to the constructor is only displayed; it is never compared with the
		// entered amount.
		Common.showLog("Vcoin:---"+vcoin);
		vcoinBalance.setText("Số dư Vcoin:"+ vcoin);
	}

	private boolean submitAmount(){
		String str = vcoinInput.getText().toString();
        Common.showLog("input Vcoin--"+str);
		// Whitespace passes this check because the text is not trimmed. An empty field shows a
		// toast and keeps the dialog open.
		if(str.equals("")){
			Toast.makeText(context, "Hãy nhập số Vcoin nạp", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			this.getOnClickAccept().onClick(str);
			Toast.makeText(context, "Đã Ping GA thành công", Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	public onClickAccept getOnClickAccept() {
		return this.listener;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btnOK) {
			if(submitAmount()){
				dismiss();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With no onBackPressed override, the back key does not close the dialog; within the
		// dialog, only a successful OK does.
		setCancelable(false);
		setContentView(R.layout.sdk_dl_payment);
		initViews();
	}

	public interface onClickAccept
	{
		public void onClick(String amount);
	}

	public void setOnClickAccept(onClickAccept onClic)
	{
		this.listener = onClic;
	}
}
