package com.dorbetor.intecom.vtc.common;

/**
 * Listener of a VtcHttp request; gets the answer text on the main thread.
 */
public interface IVtcHttp {
    void onResult(String result);
}
