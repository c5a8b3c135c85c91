/*
 * Holds one request's settings between onExcuteProcess, which fills them, and ConnectTask, which
 * reads them while the request is running or waiting in the queue.
 */
package com.dorbetor.intecom.vtc.connection;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;

import org.json.JSONObject;

public class VtcModelConnect {
    /**
     * A path joined to the base URL, or a full URL for the notification-confirm action.
     */
    private String api;
    private JSONObject parameter;
    private boolean post;
    /**
     * Decides both whether a dialog is shown before the request and whether it is hidden after.
     */
    private boolean isShowProcess;
    private TypeActionConnection actionConnection;
    private String authorization;

    public String getAPI() {
        return api;
    }

    public TypeActionConnection getActionConnection() {
        return actionConnection;
    }

    public String getAuthorization () {
        return authorization;
    }

    public JSONObject getParameter() {
        return parameter;
    }

    public boolean isPost() {
        return post;
    }

    public boolean isShowProcess() {
        return isShowProcess;
    }

    public void setAPI(String api) {
        this.api = api;
    }

    public void setActionConnection(TypeActionConnection actionConnection) {
        this.actionConnection = actionConnection;
    }

    public void setAuthorization (String authorization) {
        this.authorization = authorization;
    }

    public void setParameter(JSONObject params) {
        this.parameter = params;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setShowProcess(boolean isShowProcess) {
        this.isShowProcess = isShowProcess;
    }
}
