/*
 * Reads the login reply passed in under "responseData", shows the account name from its info
 * object, and lets the player go on with it or pick another account.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows which account an auto-login goes on with. Going on finishes RESULT_OK with the reply handed
 * back under "responseData"; choosing another account, or back, finishes RESULT_CANCELED.
 */
public class ReLogin extends Activity implements View.OnClickListener {
    private String responseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_relogin);
        responseData = getIntent().getStringExtra("responseData");
        TextView accountName = (TextView) findViewById(R.id.tv_Account_Name);
        // When the reply cannot be parsed, the label keeps its layout text and both buttons still
        // work.
        try {
            accountName.setText(new JSONObject(responseData).optJSONObject("info").optString("accountName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_Continue).setOnClickListener(this);
        findViewById(R.id.tv_Other_Account).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click other than the continue button, which here means the other-account link,
        // cancels.
        if (view.getId() == R.id.btn_Continue) {
            // The reply goes back unchanged, so the caller goes on with the same login data it
            // passed in.
            setResult(RESULT_OK, new Intent().putExtra("responseData", responseData));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
