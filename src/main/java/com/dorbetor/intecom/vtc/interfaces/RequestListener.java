package com.dorbetor.intecom.vtc.interfaces;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;

/**
 * Receives the replies of a VtcConnection on the main thread. Success gets the "info" payload and
 * the whole reply; an error gets the error code, the message, the payload and the whole reply.
 */
public interface RequestListener {
    void onPostExecuteSuccess(TypeActionConnection actionConnection, String response, String result);

    void onPostExecuteError(TypeActionConnection actionConnection, String errorCode, String message,
                            String response, String result);
}
