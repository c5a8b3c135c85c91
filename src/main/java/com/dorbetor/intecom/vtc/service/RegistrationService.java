/*
 * Runs on the IntentService worker thread and publishes a device token. With a GCM sender id
 * configured it fetches a fresh token from InstanceID and stores it; otherwise it falls back to
 * the token saved earlier under "DeviceToken", when one exists. Both paths end with the
 * "intecom.vtc.sdk.devicetoken" broadcast.
 */
package com.dorbetor.intecom.vtc.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;

import java.io.IOException;

/**
 * Obtains the device GCM token, stores it and broadcasts that it is available
 */
public class RegistrationService extends IntentService {

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            if(VTCString.GCM_ID != null && !VTCString.GCM_ID.isEmpty()){
                String token = instanceID.getToken(VTCString.GCM_ID,
                        "GCM", null);
                // String.valueOf turns a null token into the text "null", which is then stored and
                // broadcast like any other token.
                VTCString.DEVICE_TOKEN = String.valueOf(token);
                Common.showLog("DEVICE_TOKEN--------- : " + token);
                Common.getPreferenceUtil(RegistrationService.this).setValueString("DeviceToken", String.valueOf(token));
                sendBroadcast(new Intent("intecom.vtc.sdk.devicetoken"));
            } else {
                if(Common.getPreferenceUtil(this).getValueString("DeviceToken") != null){
                    VTCString.DEVICE_TOKEN = Common.getPreferenceUtil(this).getValueString("DeviceToken");
                }
                sendBroadcast(new Intent("intecom.vtc.sdk.devicetoken"));
            }
        } catch (IOException e) {
            // An IOException from getToken skips the broadcast.
            e.printStackTrace();
        }
    }
}
