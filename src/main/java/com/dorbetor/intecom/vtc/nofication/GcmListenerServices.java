/*
 * Receives push messages and passes their JSON payload on to NotiVtc.notiHandle, which decides how
 * the notice is shown. getBitmapFromURL is a blocking helper that downloads and decodes an image.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorbetor.intecom.vtc.common.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerServices extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Common.showLog("GCM onMessageReceived -------- : " + from + " --------- : " + message);
        // A missing, empty or literal "null" message is dropped, and a message that is not a JSON
        // object is only logged, so no notice is shown for either.
        if (message != null && !message.equals("") && !message.equals("null")) {
            try {
                JSONObject jobj = new JSONObject(message);
                NotiVtc.notiHandle(getApplicationContext(), jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onSendError(String msgID, String error) {

    }
    @Override
    public void onDeletedMessages() {

    }
    @Override
    public void onMessageSent(String msgID) {
        Common.showLog("GCM: onMessageSent -------- : " + msgID);
    }

    /**
     * Returns null when the URL is malformed or any I/O step fails, since the IOException is
     * swallowed, and also when BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return myBitmap;
    }
}
