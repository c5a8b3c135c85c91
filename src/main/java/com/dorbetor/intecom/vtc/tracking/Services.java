/*
 * Records that the app's task was removed and reports the app stop the next time the service
 * starts. onTaskRemoved writes "close" to the "Application" preference; onStartCommand, once per
 * service instance, sends the stop event through the connection when that marker is non-empty and
 * then clears it. Request outcomes only reach the two listener methods, which just log.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;

/**
 * Background service that notices when the application task was removed and reports the app stop on the next start
 */
public class Services extends Service implements RequestListener {
    private Context context;
    private boolean started;
    private VtcConnection connection;

    public Services() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Common.showLog("Service: onBind");
        return null;
    }

    @Override
    public void onCreate() {

        Common.showLog("Service: onCreate");
        // Loads the app's secondary dex files so classes outside the main dex resolve in this
        // service's process.
        MultiDex.install(this);
        super.onCreate();
        context = this;
        started = false;
        connection = new VtcConnection(context, this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.showLog("Service: onDestroy");
    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeActionConnection, String errorCode, String message, String response, String result) {
        Common.showLog("onPostExecuteError");
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeActionConnection, String response, String result) {
        Common.showLog("onPostExecuteSuccess");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands to the same instance skip the check; a new instance starts with
        // the flag false.
        if (!started) {
            started = true;
            Common.showLog("Service:-----------Service Started----");
            if(!Common.getPreferenceUtil(this).getValueString("Application").isEmpty()){
                SDKManager.AnalyticsStopAppEvent(connection,context, VTCString.UTM);
                // Clearing the marker keeps the same stop from being reported twice.
                Common.getPreferenceUtil(this).setValueString("Application","");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, so a new
        // instance gets another onStartCommand.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Common.showLog("Service: END");
        Common.getPreferenceUtil(this).setValueString("Application","close");
    }

}
