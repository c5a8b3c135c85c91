package com.dorbetor.intecom.vtc.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorbetor.intecom.vtc.tracking.SDKManager;

/**
 * The game's part, and no more: start the SDK, then ask the player to sign in.
 */
public class GameActivity extends Activity {
    public static final int REQUEST_SIGN_IN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKManager.initStartSDK(this);
        SDKManager.SignIn(this, REQUEST_SIGN_IN);
    }
}
