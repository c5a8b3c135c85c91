package com.dorbetor.intecom.vtc.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executor for image loads, kept apart from AsyncTask's pool so images never hold up requests.
 */
public class MediaAsync {
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(3);
}
