/*
 * Does the HTTP work behind VtcConnection and keeps the state it shares between calls. sendRequest
 * joins a path to a base URL read from config, adds headers and writes the body for POST. It reads
 * the body only on a 200 reply and leaves the outcome in the error field, which the caller reads
 * next through getError. addRequest, pollRequest and findConnect keep the queue and map in step: a
 * key goes into both, comes out of the queue oldest first, and its request is then removed from
 * the map. urlEncodeUTF8 and readUrl are independent helpers for query strings and plain GET
 * fetches.
 */
package com.dorbetor.intecom.vtc.connection;

import android.content.Context;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeErrorConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Base for HTTP calls. It holds the last error state, a FIFO queue of request keys and a map of
 * pending requests keyed by API path and queue number.
 */
public class VtcHttpConnection {
    /**
     * Applied only as the connect timeout, 30 seconds; no read timeout is set, so a slow reply is
     * not bounded by it.
     */
    private final int timeoutMs = 30000;
    private Context context;
    private RequestListener listener;
    /**
     * Static, so each new instance overwrites the base URL for every instance, taking the config
     * value or the default given.
     */
    private static String baseUrl = "";
    /**
     * TYPE_CONNECTION is the no-error state: sendRequest sets it on a 200 reply, and VtcConnection
     * parses the body only while it holds.
     */
    private TypeErrorConnection error = TypeErrorConnection.TYPE_CONNECTION;
    private BlockingQueue<String> requestQueue = new LinkedBlockingQueue<String>();
    private Map<String, VtcModelConnect> pendingRequests = new HashMap<String, VtcModelConnect>();

    protected VtcHttpConnection(Context context, RequestListener listener) {
        this.context = context;
        this.listener = listener;
        baseUrl = Common.getConfigValue(context, VTCString.CONFIG_API_URL, "https://api.service.example");
    }

    /**
     * Null or empty input gives "", as does an encoding failure; otherwise UTF-8 form encoding
     * applies, so "a b" becomes "a+b".
     */
    private static String encodeValue(String value) {
        String encoded = "";
        try {
            encoded = value != null && !value.isEmpty() ? URLEncoder.encode(value, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Builds a query string including its leading "?": the first entry is prefixed with "?", later
     * ones with "&", and null keys or values become empty. For {a=1, b=x y} it yields
     * "?a=1&b=x+y", in the map's iteration order; a null or empty map gives "".
     */
    public static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        try {
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry != null) {
                        if (sb.length() > 0) {
                            sb.append("&");
                        } else {
                            sb.append("?");
                        }

                        String keyValue = entry.getValue() != null ? String.valueOf(entry.getValue()) : "";
                        String keyName = entry.getKey() != null ? String.valueOf(entry.getKey()) : "";
                        String value = "";
                        String name = "";
                        if (keyValue != null || !keyValue.isEmpty()) {
                            value = encodeValue(keyValue);
                        }

                        if (keyName != null || !keyName.isEmpty()) {
                            name = encodeValue(keyName);
                        }

                        sb.append(String.format("%s=%s", name, value));
                    }
                }
            }
        } catch (NumberFormatException ex) {
        }
        return sb.toString();
    }

    public static byte[] urlParameterJson(Map<?, ?> map) {
        byte[] postData = new byte[0];
        JSONObject jsonObject = new JSONObject();
        try {
            postData = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postData;
    }

    protected String sendRequest(String sApi, String sParameter,boolean isPost,String authorization,TypeActionConnection actionConnection) {
        String result = "";
        try {
            Common.showLog("sApi:----" + sApi);
            Common.showLog("Authorization000---***");
            Common.showLog("URL---" + baseUrl + sApi);
            Common.showLog("Authorization111---***");

            // TYPE_ACTION_CONFFIRM_RECEIVED_NOTI passes a full URL in sApi; every other action
            // passes a path appended to baseUrl.
            URL url;
            if (actionConnection == TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI) {
                url = new URL(sApi);
            } else {
                url = new URL(baseUrl + sApi);
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The Authorization header is added only for these path prefixes; the check is made
            // against sApi, so a full URL never matches and gets no header.
            if (sApi.startsWith("/sdk/account/balancevcoin") || sApi.startsWith("/sdk/transaction/createorderpayment")
                    || sApi.startsWith("/sdk/transaction/gamepaymentiap") || sApi.startsWith("/sdk/account/detail")
                    || sApi.startsWith("/sdk/account/updateprofile") || sApi.startsWith("/sdk/account/wapinfo")
                    || sApi.startsWith("/sdk/account/autologin")) {
                urlConnection.setRequestProperty("Authorization", authorization);
                Common.showLog("Authorization---***");
            }

            // client_id, JSON content type, user agent and language headers go on every request,
            // whatever the path.
            urlConnection.setRequestProperty("client_id", VTCString.CLIENT_ID);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            urlConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            urlConnection.setConnectTimeout(timeoutMs);
            Common.showLog("Request:--------GET_POST");
            // Only POST writes sParameter, as the request body; a GET sends nothing but the URL
            // and headers.
            if (isPost) {
                Common.showLog("Request:--------POST");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(sParameter.getBytes().length));
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(sParameter);
                writer.flush();
                writer.close();
            } else {
                urlConnection.setRequestMethod("GET");
                Common.showLog("Request:--------GET");

            }


            // getResponseCode sends the request and waits for the status. The code then picks the
            // error state, and only 200 fills result, so every other code returns "".
            int code = urlConnection.getResponseCode();
            Common.showLog("responseCode----- : " + code + " ------ : " + urlConnection.getRequestMethod());

            switch (code) {
                case 200: {
                    String finalUrl = "Request URL " + url;
                    String finalParam = System.getProperty("line.separator") + "Request Parameters " + sParameter;
                    String finalResponseCode = System.getProperty("line.separator") + "Response Code " + code;
                    String finalType = System.getProperty("line.separator") + "Type " + urlConnection.getRequestMethod();
                    StringBuilder sb = new StringBuilder(finalUrl).append(finalParam).append(finalResponseCode).append(finalType);

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();

                    // readLine strips line breaks, so a multi-line reply arrives as one joined
                    // line.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();
                    sb.append(System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + "" + System.getProperty("line.separator") + response.toString());
                    result = response.toString();
                    // Resetting to TYPE_CONNECTION here clears any error left by an earlier
                    // request.
                    setError(TypeErrorConnection.TYPE_CONNECTION);
                    break;
                }
                case 503: {
                    setError(TypeErrorConnection.TYPE_CONNECTION_NOT_CONNECT_SERVER);
                    break;
                }
                case 504: {
                    setError(TypeErrorConnection.TYPE_CONNECTION_TIMEOUT);
                    break;
                }
                default: {
                    setError(TypeErrorConnection.TYPE_CONNECTION_ERROR);
                    break;
                }
            }
            // Whatever the code, the connection is let go once the answer is read.
            urlConnection.disconnect();
        } catch (ProtocolException e) {
            setError(TypeErrorConnection.TYPE_CONNECTION_ERROR);
        } catch (IOException e) {
            setError(TypeErrorConnection.TYPE_CONNECTION_ERROR);
        } catch (Exception e) {
            setError(TypeErrorConnection.TYPE_CONNECTION_ERROR);
        }
        return result;
    }

    protected void setError(TypeErrorConnection error) {
        this.error = error;
    }

    /**
     * Takes the request out of the map; returns null for an unknown key.
     */
    protected VtcModelConnect findConnect(String key) {
        if (pendingRequests != null) {
            return pendingRequests.remove(key);
        }
        return null;
    }

    /**
     * Returns null when the queue is empty, as poll does; "" only when the queue field is null.
     */
    protected String pollRequest() {
        if (requestQueue != null) {
            return requestQueue.poll();
        }
        return "";
    }

    /**
     * Adding the same key twice queues it twice but keeps only the later request in the map.
     */
    protected void addRequest(String key, VtcModelConnect connect) {
        if (requestQueue != null) {
            requestQueue.add(key);
        }
        if (pendingRequests != null) {
            pendingRequests.put(key, connect);
        }
    }

    /**
     * VtcConnection calls this before pollRequest, so a null from an empty queue is not reached
     * there.
     */
    protected int queueSize() {
        if (requestQueue != null) {
            return requestQueue.size();
        }
        return 0;
    }

    protected Context getContext() {
        return context;
    }

    protected RequestListener getListener() {
        return listener;
    }

    /**
     * Holds whatever the latest setError stored; all requests of one instance share this single
     * value.
     */
    protected TypeErrorConnection getError() {
        return error;
    }

    /**
     * Plain GET with no headers or timeouts set. Any failure while reading is swallowed and gives
     * "", though closing the stream in finally can still throw IOException.
     */
    public String readUrl(String mURL) throws IOException {
        String result = "";
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(mURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            br.close();

        } catch (Exception e) {

        } finally {
          if (inputStream != null) {
              inputStream.close();
          }
          if (urlConnection != null) {
              urlConnection.disconnect();
          }
        }
        return result;
    }
}
