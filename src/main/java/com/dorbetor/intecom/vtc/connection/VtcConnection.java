/*
 * Sends requests one at a time on background AsyncTasks and reports each result to a
 * RequestListener. Every onExcuteProcess overload packs its arguments into a VtcModelConnect and
 * passes it to startTask. startTask either starts a ConnectTask or, while one is running, parks
 * the request in the base class queue. A ConnectTask may show a progress dialog and calls
 * sendRequest off the main thread. Back on the main thread it parses the JSON reply, sends success
 * or failure to the listener or to a toast, then clears runningTask and starts the next queued
 * request, so the queue drains oldest first. The single base-class error field decides the
 * outcome: sendRequest writes it and onPostExecute reads it afterward.
 */
package com.dorbetor.intecom.vtc.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeErrorConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;

public class VtcConnection extends VtcHttpConnection {

    private ProgressDialog progressDialog;
    private ConnectTask runningTask;
    private int requestCount;

    public VtcConnection(Context context, RequestListener listener) {
        super(context, listener);
    }

    /**
     * Defaults: no body, POST, progress dialog shown, empty authorization.
     */
    public void onExcuteProcess(TypeActionConnection actionConnection, String api) {
        onExcuteProcess(actionConnection, api, null, true, true, "");
    }

    public void onExcuteProcess(TypeActionConnection actionConnection, String api, boolean post) {
        onExcuteProcess(actionConnection, api, null, post, true, "");
    }

    /**
     * Overloads that take an authorization never show the progress dialog.
     */
    public void onExcuteProcess(TypeActionConnection actionConnection, String api, boolean post, String authorization) {
        onExcuteProcess(actionConnection, api, null, post, false, authorization);
    }

    public void onExcuteProcess(TypeActionConnection actionConnection, String api, JSONObject parameter, boolean isPost, String authorization) {
        onExcuteProcess(actionConnection, api, parameter, isPost, false, authorization);
    }

    public void onExcuteProcess(TypeActionConnection actionConnection, String api, JSONObject parameter, boolean isPost, boolean isShowProgress, String authorization) {
        VtcModelConnect connect = new VtcModelConnect();
        connect.setActionConnection(actionConnection);
        connect.setAPI(api);
        connect.setParameter(parameter);
        connect.setPost(isPost);
        connect.setShowProcess(isShowProgress);
        connect.setAuthorization(authorization);
        startTask(connect);
    }


    /**
     * Parameter-first overloads keep the empty authorization and, unless told otherwise, POST with
     * a progress dialog.
     */
    public void onExcuteProcess(TypeActionConnection actionConnection, JSONObject parameter, String api) {
        onExcuteProcess(actionConnection, api, parameter, true, true, "");
    }

    public void onExcuteProcess(TypeActionConnection actionConnection, JSONObject parameter, String api, boolean isPost) {
        onExcuteProcess(actionConnection, api, parameter, isPost, true, "");
    }

    public void onExcuteProcess(TypeActionConnection actionConnection, JSONObject parameter, String api, boolean isPost, boolean isShowProgress) {
        onExcuteProcess(actionConnection, api, parameter, isPost, isShowProgress, "");
    }

    private void startTask(VtcModelConnect connect) {
        ConnectTask connectTask = new ConnectTask(connect);
        // While an earlier request runs, this one waits in the queue under its own key.
        if (runningTask != null && runningTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The counter keeps keys unique, so two waiting calls to "/a" become "/a#1" and "/a#2"
            // and both survive in the pending map.
            addRequest(connect.getAPI() + "#" + (++requestCount), connect);
        } else {
            runningTask = connectTask;
            // From Honeycomb on, the thread pool executor is named so the request does not wait
            // behind the app's other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                connectTask.execute();
            }
        }
    }

    /**
     * Auto-login failures always go to the listener. For other actions the four network errors
     * only show a toast, a server-side error does nothing, and any other error type reaches the
     * listener. For example, a 200 reply whose JSON status is not success arrives with
     * TYPE_CONNECTION and falls to the default branch.
     */
    private void handleError(TypeActionConnection actionConnection, TypeErrorConnection error, String sError, String sStatusMsg, String sResponse, String result) {
        if (actionConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
            getListener().onPostExecuteError(actionConnection, sError, sStatusMsg, sResponse, result);
        } else {
            switch (error) {
                case TYPE_CONNECTION_NOT_CONNECT_SERVER: {
                    Toast.makeText(getContext(), "Không thể kết nối tới Server", Toast.LENGTH_SHORT).show();
                    break;
                }
                case TYPE_CONNECTION_TIMEOUT: {
                    Toast.makeText(getContext(), "Không có phản hồi từ Server", Toast.LENGTH_SHORT).show();
                    break;
                }
                case TYPE_CONNECTION_ERROR: {
                    Toast.makeText(getContext(), "Lỗi kết nối", Toast.LENGTH_SHORT).show();
                    break;
                }
                case TYPE_CONNECTION_NO_INTERNET: {
                    Toast.makeText(getContext(), "Không có kết nối! Xin vui lòng kiểm tra lại kết nối Wifi/3G", Toast.LENGTH_SHORT).show();
                    break;
                }
                case TYPE_CONNECTION_ERROR_FROM_SERVER: {
                    //empty
                    break;
                }
                default: {
                    getListener().onPostExecuteError(actionConnection, sError, sStatusMsg, sResponse, result);
                    break;
                }
            }
        }
    }

    private void showProgress() {
        if (getContext() != null) {
            // Dismisses any earlier dialog first, so the field never loses track of a dialog that
            // is still showing.
            hideProgress();
            progressDialog = ProgressDialog.show(getContext(), getContext().getResources().getString(R.string.sdk_title_dialog_message),
                    getContext().getResources().getString(R.string.sdk_title_dialog_process_confirm), true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The varargs of doInBackground are unused; everything comes from the VtcModelConnect given to
     * the constructor.
     */
    private class ConnectTask extends AsyncTask<String, Integer, String> {
        private VtcModelConnect connect;

        public ConnectTask(VtcModelConnect connect) {
            this.connect = connect;
        }

        private boolean hasConnect() {
            return connect != null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (hasConnect() && connect.isShowProcess()) {
                showProgress();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = "";
            // When offline nothing is sent and the empty string is returned, which onPostExecute
            // routes to handleError with TYPE_CONNECTION_NO_INTERNET.
            if (Common.isNetworkConnected(getContext())) {
                if (hasConnect()) {
                    // String concatenation turns a null parameter into the text "null", which is
                    // what a POST then writes as its body.
                    response = sendRequest(connect.getAPI(), "" + connect.getParameter(), connect.isPost(), connect.getAuthorization(), connect.getActionConnection());

                }
            } else {
                setError(TypeErrorConnection.TYPE_CONNECTION_NO_INTERNET);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Common.showLog("Log : -------------------2------------------------------");
            Common.showLog("String Response:-----: " + result);

            if (getListener() != null) {
                // Only a clean transport (TYPE_CONNECTION) with a non-empty body is parsed; an
                // empty body or any transport error goes straight to handleError with blank
                // fields.
                if (getError() == TypeErrorConnection.TYPE_CONNECTION && !result.equals("")) {
                    String sStatusMsg = ParserJson.getStatusMsg(result);
                    String sError = ParserJson.getStatusErrorCode(result);
                    String sResponse = ParserJson.getResponse(result);
                    boolean isStatusSuccess = ParserJson.getStatusSuccess(result);
                    if (isStatusSuccess) {
                        Common.showLog("Info-----" + sResponse);
                        getListener().onPostExecuteSuccess(connect.getActionConnection(), sResponse, result);
                    } else {
                        // The server's own failure is reported with the transport-level
                        // TYPE_CONNECTION, which handleError passes on to the listener.
                        setError(TypeErrorConnection.TYPE_CONNECTION);
                        handleError(connect.getActionConnection(), getError(), sError, sStatusMsg, sResponse, result);
                    }
                } else {
                    handleError(connect.getActionConnection(), getError(), "", "", "", result);
                }
            }

            if (connect.isShowProcess()) {
                hideProgress();
            }

            // Cleared before startTask so the next request is started rather than queued again
            // behind this finished task.
            runningTask = null;
            if (queueSize() > 0) {
                // pollRequest yields the oldest key and findConnect removes its request from the
                // map, keeping queue and map in step.
                String key = pollRequest();
                VtcModelConnect connect = findConnect(key);
                startTask(connect);
            }
        }

    }
}
