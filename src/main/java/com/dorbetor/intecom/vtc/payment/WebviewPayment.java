/*
 * Shows a payment web page for one package and turns the page's reported result into an Activity
 * result. onCreate reads the "data" JSON and "packageKey" extras, then setupWebView builds a
 * signed query from them, stored preferences and device details and loads it. After each page load
 * on the payment URL's host, the page title goes to handleResult, which sets the result code and
 * extras and finishes. The static activity field exposes the current page to isOpen and
 * initcloseShop.
 */
package com.dorbetor.intecom.vtc.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewPayment extends Activity implements View.OnClickListener {

  private WebView webView;
  private String data;
  private String packageKey;
  private String paymentUrl;
  private String accountName;
  private static Activity activity;

  private void setupWebView(){
    Button btn_Back = (Button) findViewById(R.id.btn_Back);
    btn_Back.setOnClickListener(this);

    // optString gives "" for a missing key, while a parse failure leaves both fields null; either
    // way isPaymentPage finds no host and no title is ever handled.
    try {
      JSONObject jsonObject = new JSONObject(data);
      paymentUrl = jsonObject.optString("wapUrl");
      accountName = jsonObject.optString("accountName");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    // On a device, rotation 0 or 180 gives dimension 1 and 90 or 270 gives 2; on an emulator the
    // two values are swapped. For example a device at ROTATION_90 sends dimension=2.
    int nBaseScreenMode = 2;
    int nCurrMode = wm.getDefaultDisplay().getRotation();
    if(Common.isEmulator(-1)) {
      if(nCurrMode == Surface.ROTATION_0 || Surface.ROTATION_180 == nCurrMode)    nBaseScreenMode = 2;
      else if(Surface.ROTATION_90 == nCurrMode || Surface.ROTATION_270 == nCurrMode)       nBaseScreenMode = 1;
    } else {
      if(nCurrMode == Surface.ROTATION_0 ||  Surface.ROTATION_180 == nCurrMode)    nBaseScreenMode = 1;
      else if(Surface.ROTATION_90 == nCurrMode  ||  Surface.ROTATION_270 == nCurrMode)       nBaseScreenMode = 2;
    }
    // The sign is the MD5 of account name, access token, client id, package key and authentication
    // type joined with "|" in that order, e.g. "acc|tok|cid|pkg|type"; changing the order or
    // separator changes the hash.
    String Sign = accountName + "|" + Common.getPreferenceUtil(activity).getValueString(VTCString.ACCESS_TOKEN)
            + "|" + VTCString.CLIENT_ID + "|"
            + packageKey + "|"
            + Common.getPreferenceUtil(activity).getValueString(VTCString.AUTHEN_TYPE);
    Sign = HashUtil.md5(Sign);
    // A HashMap has no fixed order, so query parameter order can differ between runs; the encoded
    // result is appended straight onto paymentUrl with no separator added here.
    Map<String, String> params = new HashMap<>();
    params.put("manufacture", Device.Manufacturer);
    params.put("modelName", Device.Model);
    params.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
    params.put("operatingSystemVersion", Device.AndroidVersion);
    params.put("utm", Common.getPreferenceUtil(activity).getValueString("url_install"));
    params.put("clientId", VTCString.CLIENT_ID);
    params.put("deviceToken", VTCString.DEVICE_TOKEN);
    params.put("deviceType", VTCString.DEVICE_TYPE);
    params.put("userName", accountName);
    params.put("accessToken", Common.getPreferenceUtil(activity).getValueString(VTCString.ACCESS_TOKEN));
    params.put("serverGame", VTCString.SERVER_GAME);
    params.put("packageKey", packageKey);
    params.put("authenType", Common.getPreferenceUtil(activity).getValueString(VTCString.AUTHEN_TYPE));
    params.put("sign", Sign);
    params.put("extendData", VTCString.EXTENTIONDATA);
    params.put("gameVersion", String.valueOf(Util.GAME_VERSION));
    params.put("sdkVersion", VTCString.SDK_VERSION);
    params.put("dimension", String.valueOf(nBaseScreenMode));
    String paymentLink = paymentUrl + VtcHttpConnection.urlEncodeUTF8(params);
    Common.showLog("Link: " + paymentLink);

    webView = (WebView)findViewById(R.id.webView_Payment);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    loadUrlInWebView(activity, webView, paymentLink);
  }

  @Override
  public void onBackPressed(){
    // Back first steps through the WebView's own history; only on the first page does it close the
    // screen with RESULT_CANCELED.
    if(webView.canGoBack()){
      webView.goBack();
    } else {
      super.onBackPressed();
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();

    // The on-screen button finishes without setting a result, so the caller gets whatever was last
    // set, RESULT_CANCELED if nothing was.
    if(viewId == R.id.btn_Back){
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sdk_ui_payment_webview);
    // Must be set before setupWebView, which reads preferences through this static field; a later
    // instance overwrites it.
    activity = this;

    // The starting intent must carry extras: "data" with wapUrl and accountName, and "packageKey".
    Bundle extras = getIntent().getExtras();
    data = extras.getString("data");
    packageKey =  extras.getString("packageKey");
    setupWebView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // closeShop reaches the open page through the static field; a closed page is let go.
    if(activity == this){
      activity = null;
    }
  }

  private void loadUrlInWebView(final Context context, final WebView view, String URL) {
    view.setWebViewClient(
            new WebViewClient() {
              // Created on the first resource load and only dismissed, never cleared, so the
              // loading dialog appears once for this client, not on later navigations.
              private ProgressDialog progressDialog;

              // is called as soon as a request to load a resource is issued by the WebView
              @Override
              public void onLoadResource(WebView view, String url){
                if(progressDialog == null){
                  progressDialog = new ProgressDialog(context);
                  progressDialog.setMessage("Loading...");
                  progressDialog.show();
                }
              }

              // keeps every navigation inside this WebView
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Every link loads in this view, so navigation never leaves for a browser and each
                // page still reaches onPageFinished.
                view.loadUrl(url);
                return true;
              }

              // when the page load finished, it call back
              @Override
              public void onPageFinished(WebView view, String url){
                if(progressDialog != null && progressDialog.isShowing()){
                  progressDialog.dismiss();
                }
                Common.showLog("URL: " + url);
                Common.showLog("Titile: " + view.getTitle());
                String title = view.getTitle();
                if(title != null && !title.isEmpty() && isPaymentPage(url)){
                  handleResult(title);
                }
              }

              @Override
              public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
              }
            }
    );

    view.loadUrl(URL);
  }

  private boolean isPaymentPage(String url){
    if(url == null || paymentUrl == null){
      return false;
    }
    String expectedHost = Uri.parse(paymentUrl).getHost();
    String actualHost = Uri.parse(url).getHost();
    return expectedHost != null && !expectedHost.isEmpty() && expectedHost.equalsIgnoreCase(actualHost);
  }

  // the payment page reports its result through the page title
  private void handleResult(String title){
    Intent result = new Intent();
    Bundle bundle = new Bundle();

    if(title.startsWith("in-app-purchase:")){
      setResult(Util.RERULT_CODE_WEB_PAYMENT_IAP);
      finish();
    }

    // Result code 1 with the title under the key "titileReturn"; initcloseShop produces the same
    // result as "closeview".
    if(title.equals("closeview") || title.equals("forcelogin")){
      bundle.putString("titileReturn", title);
      result.putExtras(bundle);
      setResult(1, result);
      finish();
    } else if(title.equals("backview")){
      setResult(RESULT_CANCELED);
      finish();
    } else if(title.startsWith("vcoin_result")){
      title.indexOf("_", title.indexOf("_") + 1);
      String titileReturn = title.substring(title.indexOf(":") + 1);
      String[] aResult = titileReturn.split("_");
      if(aResult.length > 2){
        if(aResult[1].equals("1") && aResult[1].equals("1")){
          SDKManager.userModel.setVcoinBalance(Integer.parseInt(aResult[0]));
          bundle.putInt("vcoin", Integer.parseInt(aResult[0]));
          bundle.putInt("result", Integer.parseInt(aResult[1]));
          if(aResult.length > 3 && aResult[3] != null){
            bundle.putInt("amount", Integer.parseInt(aResult[3]));
          } else {
            bundle.putInt("amount", 0);
          }
          bundle.putString("message", aResult[2]);
          result.putExtras(bundle);
          setResult(Util.PAYMENT_VCOIN, result);
          finish();
        }
      }
    } else if(title.startsWith("telco_result")){
      title.indexOf("_", title.indexOf("_") + 1);
      String titileReturn = title.substring(title.indexOf(":") + 1);

      String[] aResult = titileReturn.split("_");
      for(int i = 0; i < aResult.length; i++){
        Common.showLog("TEST: " + i + ":" + aResult[i]);
      }
      if(aResult.length > 2){
        if(aResult[1].equals("1") && aResult[1].equals("1")){
          bundle.putInt("result", Integer.parseInt(aResult[1]));
          if(aResult.length > 3 && aResult[3] != null){
            bundle.putInt("amount", Integer.parseInt(aResult[3]));
          } else {
            bundle.putInt("amount", 0);
          }
          bundle.putString("message", aResult[2]);
          result.putExtras(bundle);
          setResult(Util.PAYMENT_TELCO, result);

          finish();
        }
      }
    }
  }

  /**
   * True from onCreate until onDestroy clears the field, and false once finish has been called.
   */
  public static boolean isOpen(){
    return activity != null && !activity.isFinishing();
  }

  /**
   * Needs an open page, as when isOpen() is true, because it dereferences the static field
   * directly.
   */
  public static void initcloseShop(){
    Common.showLog("=================1=================");
    Intent _result = new Intent();
    Bundle bundle  = new Bundle();
    bundle.putString("titileReturn", "closeview");
    _result.putExtras(bundle);
    activity.setResult(1, _result);
    activity.finish();
  }
}
