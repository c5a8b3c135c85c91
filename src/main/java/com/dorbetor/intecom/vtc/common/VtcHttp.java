/*
 * Runs one HTTP request on AsyncTask's background thread and passes the response text to an
 * IVtcHttp listener on the UI thread. A caller runs it with three strings: the method, where
 * "POST" selects a form POST and anything else a GET; the URL; and the body text. doInBackground
 * goes through runRequest to postForm or fetchUrl, and onPostExecute hands the result to
 * deliverResult. The result is the body for status 200, the status message for any other status,
 * and "" when an I/O error occurs.
 */
package com.dorbetor.intecom.vtc.common;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class VtcHttp extends AsyncTask {
    public static final String TAG = VtcHttp.class.getSimpleName();
    /**
     * May be null, and deliverResult then drops the result without notice.
     */
    private IVtcHttp listener = null;

    public VtcHttp(IVtcHttp listener) {
        this.listener = listener;
    }

    /**
     * Lines are joined with no separator because readLine strips line endings, so a body of "a\nb"
     * comes back as "ab". Only the connect timeout, 30 seconds, is set.
     */
    private String fetchUrl(String urlString, String param) {
        String result = "";
        HttpURLConnection http = null;
        try {
            URL url = new URL(urlString);
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(30000);
            http.setRequestMethod("GET");
            http.setDoOutput(false);
            StringBuilder sb = new StringBuilder();
            // This call sends the request and waits for the status line.
            int responseCode = http.getResponseCode();
            if (responseCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result = sb.toString();
            } else {
                // Returns the reason text from the status line, for example "Not Found" for 404.
                // Callers receive it as a String just like a body.
                result = http.getResponseMessage();
            }
        } catch (MalformedURLException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        return result;
    }

    /**
     * The body is param as bytes in the platform default charset, UTF-8 on Android. Content-Length
     * counts bytes, not chars: "a=é" is 3 chars but 4 bytes. A null param throws
     * NullPointerException, which is not caught here.
     */
    private String postForm(String url, String param) {
        String result = "";
        HttpURLConnection http = null;
        try {
            URL obj = new URL(url);
            byte[] postData = param.getBytes();
            int postDataLength = postData.length;
            http = (HttpURLConnection) obj.openConnection();
            http.setDoOutput(true);
            // Redirects are not followed, so a 3xx answer returns its status message rather than
            // the target's body.
            http.setInstanceFollowRedirects(false);
            http.setConnectTimeout(30000);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestProperty("charset", "utf-8");
            http.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            http.setUseCaches(false);
            // The body must be written before getResponseCode, because that call completes the
            // request.
            http.getOutputStream().write(postData);
            int responseCode = http.getResponseCode();
            if (responseCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result = sb.toString();
            } else {
                result = http.getResponseMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        return result;
    }

    /**
     * params needs at least three entries. The method check is case-sensitive, so "post" falls
     * through to a GET.
     */
    protected String runRequest(String... params) {
        String isPostRequest = params[0];
        String serviceName = params[1];
        String param = params[2];
        if (isPostRequest.equals("POST")) {
            return postForm(serviceName, param);
        }
        return fetchUrl(serviceName, param);
    }

    /**
     * Runs off the UI thread. Arrays.copyOf throws ArrayStoreException if any argument is not a
     * String.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Separate string arguments arrive in an Object[], so they are copied into a String[].
        return runRequest(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Runs on the UI thread after doInBackground. The cast holds because runRequest returns a
     * String.
     */
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
