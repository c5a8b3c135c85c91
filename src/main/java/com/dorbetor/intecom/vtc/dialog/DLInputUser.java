/*
 * Dialog that asks for one line of text. On OK it hands that text to the registered onClickAccept
 * together with the two strings given to the constructor, then closes. The two strings are never
 * displayed; they are only passed back unchanged.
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

import com.dorbetor.intecom.vtc.vtclogin.R;

public class DLInputUser extends Dialog implements android.view.View.OnClickListener {

	private onClickAccept listener;
	private EditText inputField;
	String firstValue;
	String secondValue;
	public DLInputUser(Context context, String first, String second) {
		super(context);
		this.firstValue = first;
		this.secondValue = second;
	}

	private void initViews() {

		inputField = (EditText) findViewById(R.id.etxt_input);
		Button btnOk = (Button) findViewById(R.id.btnOK);

		btnOk.setOnClickListener(this);

	}

	public onClickAccept getOnClickAccept() {
		return this.listener;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The listener is called directly, so it must be set through setOnClickAccept before OK is
		// tapped; the dialog closes after the callback, even for empty input.
		if (id == R.id.btnOK) {
			if (inputField.getText().toString() != null) {
				this.getOnClickAccept().onClick(inputField.getText().toString(),this.firstValue,this.secondValue);
			}
			dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, as Android requires.
		// setCancelable(true) lets back or an outside tap close the dialog without calling the
		// listener.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCancelable(true);
		setContentView(R.layout.sdk_dl_input_data);
		initViews();
	}

	public interface onClickAccept {
		public void onClick(String input, String firstValue, String secondValue);
	}

	public void setOnClickAccept(onClickAccept onClic) {
		this.listener = onClic;
	}
}
