/*
 * Runs a payment screen that lists purchasable packages, sends the player either to a web payment
 * page or to Google Play in-app billing, and reports confirmed purchases to the server. On
 * creation it loads the package list and the account's wallet info through one VtcConnection, and
 * every server reply comes back to onPostExecuteSuccess or onPostExecuteError, which branch on the
 * request type. An in-app purchase goes create order, then billing purchase, then
 * onProductPurchased, then confirm order. The confirm payload is saved to preferences before it is
 * sent, so a later launch can re-send it if no reply arrived. Selected package, order reply and
 * wallet info are kept in fields between these callbacks.
 */
package com.dorbetor.intecom.vtc.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbetor.intecom.vtc.adapter.AdtPayment;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, billing handler and network listener, so every button tap,
 * billing event and server reply for this screen is handled by the methods below.
 */
public class Payment extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BillingProcessor.IBillingHandler, RequestListener {

    /**
     * Set in onCreate and read by the static isOpen and initcloseShop, so code outside the
     * activity can check or close the last shop screen that was created.
     */
    private static Activity currentActivity;
    /**
     * Passed as the license key to every BillingProcessor built in populatePackageList.
     */
    private static final String licenseKey = null;
    /**
     * Stays null until the first Buy tap; onActivityResult, onDestroy and the create-order reply
     * all check for null before using it.
     */
    private BillingProcessor billingProcessor = null;
    private Context context;
    private Activity activity;
    private Button knbButton, monthCardButton, iapButton, helpButton, infoButton;
    private TextView accountTextView, vcoinTextView, vcoinTitleView;
    private ListView listView;
    private AdtPayment adapter;
    private RelativeLayout containerView, aboveLayout;
    /**
     * The package from the latest Buy tap; the create-order reply reads its Google mapping key to
     * start the billing purchase.
     */
    private PaymentItem selectedItem;
    private WebView extendWebView;
    private int screenWidth, screenHeight;
    /**
     * wapInfo holds the raw wallet-info reply and is passed to WebviewPayment; orderResponse holds
     * the raw create-order reply and is later sent as relatedTransactionId when the purchase is
     * confirmed.
     */
    private String selectedPackageKey = "", termContent = "", guideContent = "", accountId = "",
            orderResponse = "", wapInfo;
    /**
     * Package arrays for the three tabs; each stays null when the server sends no packages for
     * that tab, and onClick then hides the list.
     */
    private JSONArray normalPackages, monthlyPackages, iapPackages;
    private VtcConnection connection;
    /**
     * The last confirm request's query map and body; confirmOrder replaces both on each call
     * before saving them to preferences.
     */
    private Map<String, String> confirmHashMap = new HashMap<String, String>();
    private JSONObject confirmObject = new JSONObject();

    /**
     * Attaches a client that shows a loading dialog while the page loads and keeps every link
     * inside this WebView, then starts loading the URL.
     */
    private void loadWebPage(final Context context, WebView webView, String url) {
        webView.setWebViewClient(new WebViewClient() {
            private ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView view, String url) {
                // The dialog is created only once per client, on the first resource load, so later
                // resources on the same page don't stack more dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages that finish before any resource loads have no dialog to close, so the null
                // check comes first.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Asks the server to create an order for the given package key before a Google Play purchase
     * starts. The reply arrives in onPostExecuteSuccess as TYPE_ACTION_CREATE_ORDER, which saves
     * it and then launches the billing flow.
     */
    private void createOrder(String packageKey) {
        Map<String, String> map = new HashMap<>();
        map.put("username", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));
        map.put("access_token", Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN));
        map.put("bundle_id", getPackageName());
        // The download type goes both into the query string here and into the JSON body as
        // "direct" further down.
        map.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(context).getValueString("url_install"));
            jsonObject.put("clientId", VTCString.CLIENT_ID);
            jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonObject.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonObject.put("packageId", packageKey);
            jsonObject.put("clientIp", VTCString.DEVICE_IP);
            jsonObject.put("accountId", Common.getPreferenceUtil(context).getValueString(VTCString.ACCOUNT_ID));
            jsonObject.put("authenType", Common.getPreferenceUtil(context).getValueString(VTCString.AUTHEN_TYPE));
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("accountName", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));

            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", getPackageName());
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("Create Order Object" + jsonObject.toString());

            // Every request in this class sends the saved access token as a Bearer authorization
            // header.
            String authorization = "Bearer " + Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN);

            Common.showLog("authorization Order set");

            // The query map is URL-encoded and appended to the path, and the JSON object goes as
            // the body.
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CREATE_ORDER, "/sdk/transaction/createorderpayment"
                    + VtcHttpConnection.urlEncodeUTF8(map), jsonObject, true, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after any confirmed payment, from a web or card result or a server confirmation. It
     * sends a purchase tracking event with the amount in VND, tells the game through the success
     * callback, closes this screen, and then shows the success popup with the server's message.
     */
    private void handlePurchaseSuccess(String paymentMessage, int amount) {
        // track activity conversion appsflyer
        Map<String, Object> afMap = new HashMap<>();
        afMap.put("af_purchase", 1);
        // The amount is sent unchanged as revenue; for example, a reply with Amount 20000 logs
        // revenue 20000 in VND.
        afMap.put("af_revenue", amount);
        afMap.put("af_currency", "VND");
        SDKManager.hitActivityAppsFlyer(Payment.this, "af_purchase", afMap);

        SDKManager.getDidPurchaseSuccessfully().onDidPurchaseSuccessfully();
        finish();
        SDKManager.showPopupSuccess(paymentMessage);
    }

    /**
     * Reports a completed Google Play purchase to the server. The purchase token is sent as
     * receiptData, and the saved create-order reply as relatedTransactionId. The payload is saved
     * to preferences before the request is sent, so it is still there if the app stops before a
     * reply.
     */
    private void confirmOrder(String receiptData, String relatedTransactionId, String purchaseDate,
                              String productId, String packgeName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));
        map.put("access_token", Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN));

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(context).getValueString("url_install"));
            jsonObject.put("clientId", VTCString.CLIENT_ID);
            jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonObject.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonObject.put("fromIp", VTCString.DEVICE_IP);
            jsonObject.put("accountId", Common.getPreferenceUtil(context).getValueString(VTCString.ACCOUNT_ID));
            jsonObject.put("toAccountName", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));
            jsonObject.put("authenType", Common.getPreferenceUtil(context).getValueString(VTCString.AUTHEN_TYPE));
            jsonObject.put("typeIAP", Util.API_TYPE_IAP);
            jsonObject.put("receiptData", receiptData);
            // Whatever onPostExecuteSuccess stored from the create-order reply; it is still the
            // empty string if no order reply was saved.
            jsonObject.put("relatedTransactionId", relatedTransactionId);
            jsonObject.put("purchaseDate", purchaseDate);

            jsonObject.put("productId", productId);
            jsonObject.put("packageName", packgeName);
            jsonObject.put("serverGame", VTCString.SERVER_GAME);
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("email", SDKManager.userModel.getEmail());

            jsonObject.put("accountName", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));
            jsonObject.put("accountId", Common.getPreferenceUtil(context).getValueString(VTCString.ACCOUNT_ID));
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("extendData", VTCString.EXTENTIONDATA);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);

            Common.showLog("Confirm Order Object" + jsonObject.toString());

            String authorization = "Bearer " + Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN);

            Common.showLog("authorization Confirm set");

            // Kept in fields so the same map and body are the ones serialized and sent.
            confirmHashMap = map;
            confirmObject = jsonObject;

            // Saved so an unconfirmed purchase can be re-sent on the next launch
            Gson gsonOb = new Gson();
            // Gson serializes the JSONObject by its fields, so initViews reads the pairs back from
            // the nameValuePairs entry of this text.
            String reConfirmObject = gsonOb.toJson(confirmObject);
            String reHashmap = gsonOb.toJson(confirmHashMap);

            Common.showLog("jsonObj" + reConfirmObject);
            Common.showLog("jsonHash saved");

            // Saves the body, the query map and the token used for this request; initViews
            // re-sends with them when they are found on a later launch.
            Common.getPreferenceUtil(Payment.this).setValueString("objIap", reConfirmObject);
            Common.getPreferenceUtil(Payment.this).setValueString("hashmapIap", reHashmap);
            // The token is saved separately because the re-send on a later launch must use the
            // token from the time of purchase, not whatever token is current then.
            Common.getPreferenceUtil(Payment.this).setValueString("accessTokenIap", Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN));

            // Success and error both clear the two saved entries in the network callbacks; only a
            // request that never gets a reply leaves them for the re-send.
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFIRM_ORDER, "/sdk/transaction/gamepaymentiap"
                    + VtcHttpConnection.urlEncodeUTF8(map), jsonObject, true, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one tab's JSON package array into PaymentItem rows and puts a new adapter on the list,
     * replacing what was shown. The Buy callback set here decides between web payment and in-app
     * billing for the tapped item.
     */
    private void populatePackageList(JSONArray packages) {
        List<PaymentItem> paymentItems = new ArrayList<PaymentItem>();
        for (int i = 0; i < packages.length(); i++) {
            PaymentItem item = new PaymentItem();
            // The opt getters fill missing keys with an empty string or 0, so an incomplete
            // package still makes a row.
            item.setName(packages.optJSONObject(i).optString("name"));
            item.setDescription(packages.optJSONObject(i).optString("description"));
            item.setPromotion(packages.optJSONObject(i).optInt("promotionalPercent"));
            item.setImageUrl(packages.optJSONObject(i).optString("imageUrl"));
            item.setKey(packages.optJSONObject(i).optString("key"));
            item.setPriceGold(packages.optJSONObject(i).optInt("priceGold"));
            item.setPriceVcoin(packages.optJSONObject(i).optInt("priceVcoin"));
            item.setPriceUsd(packages.optJSONObject(i).optInt("priceUsd"));
            item.setPriceVnd(packages.optJSONObject(i).optInt("priceVnd"));
            item.setCurrency(packages.optJSONObject(i).optString("currency"));
            item.setTotalGold(packages.optJSONObject(i).optInt("totalGold"));
            item.setMoneyScale(packages.optJSONObject(i).optInt("moneyScale"));
            item.setMappingKeyGoogle(packages.optJSONObject(i).optString("mappingKeyGoogle"));
            item.setPackageType(packages.optJSONObject(i).optInt("packageType"));
            item.setPackagePaymentType(packages.optJSONObject(i).optInt("packagePaymentType"));
            item.setContent(packages.optJSONObject(i).optString("content"));
            item.setPromotionalText(packages.optJSONObject(i).optString("promotionalText"));
            paymentItems.add(item);
        }

        adapter = new AdtPayment(this, R.layout.sdk_row_payment_type, paymentItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.setOnClickItemBuy(new AdtPayment.onClickItemBuy() {

            @Override
            public void onClickBuy(PaymentItem selectItem) {
                // A new BillingProcessor is built on every Buy tap; onActivityResult and the
                // create-order reply use whichever one was built last.
                billingProcessor = new BillingProcessor(context, licenseKey, Payment.this);
                selectedItem = selectItem;
                selectedPackageKey = selectItem.getKey();
                // Payment type 3 skips the web page and goes straight to create order and billing;
                // any other type opens WebviewPayment with the wallet info and package key.
                if (!(selectedItem.getPackagePaymentType() == 3)) {
                    Intent intent = new Intent(context, WebviewPayment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", wapInfo);
                    bundle.putString("packageKey", selectItem.getKey());
                    Common.showLog("packageKey:" + selectItem.getKey());
                    intent.putExtras(bundle);
                    // The result comes back to onActivityResult under
                    // REQUEST_CODE_WEBVIEW_PAYMENT; it can close this screen, force a new login,
                    // or ask for the in-app billing flow.
                    startActivityForResult(intent, Util.REQUEST_CODE_WEBVIEW_PAYMENT);
                } else {
                    Common.showLog("only IAP");
                    createOrder(selectedPackageKey);
                    // Stays clickable while the order is pending; every network reply and error
                    // sets it back to not clickable, and onProductPurchased sets it clickable
                    // again during confirmation.
                    aboveLayout.setClickable(true);
                }
            }
        });
    }

    /**
     * Reads the game-packages reply: shows a tab button for each of normal, monthly and in-app
     * packages that has at least one package, and saves that array. It then highlights the first
     * visible tab in that order and lists its packages. It also sets up the term and guide buttons
     * and the vcoin row.
     */
    private void handlePackageData(JSONObject object) {
        Common.showLog("handleData: " + object.toString());
        if (object != null) {
            if (object.optJSONObject("normal") != null) {
                JSONObject normalObject = object.optJSONObject("normal");
                JSONArray normalPackages = normalObject.optJSONArray("packages");
                if (normalPackages != null && normalPackages.length() > 0) {
                    knbButton.setVisibility(View.VISIBLE);
                    knbButton.setText(normalObject.optString("title"));
                    // Saved to the field so a later tab tap in onClick can list these packages
                    // without another request.
                    this.normalPackages = normalPackages;
                }
            }

            if (object.optJSONObject("monthly") != null) {
                JSONObject monthlyObject = object.optJSONObject("monthly");
                JSONArray monthlyPackages = monthlyObject.optJSONArray("packages");
                if (monthlyPackages != null && monthlyPackages.length() > 0) {
                    monthCardButton.setVisibility(View.VISIBLE);
                    monthCardButton.setText(monthlyObject.optString("title"));
                    this.monthlyPackages = monthlyPackages;
                }
            }

            if (object.optJSONObject("inAppPurchase") != null) {
                JSONObject iapObject = object.optJSONObject("inAppPurchase");
                JSONArray iapPackages = iapObject.optJSONArray("packages");
                if (iapPackages != null && iapPackages.length() > 0) {
                    iapButton.setVisibility(View.VISIBLE);
                    iapButton.setText(iapObject.optString("title"));
                    this.iapPackages = iapPackages;
                }
            }

            // Portrait when width is below height, as in 1080 by 1920; landscape buttons also get
            // a white right arrow and white text.
            if (screenWidth < screenHeight) {
                if (knbButton.getVisibility() == View.VISIBLE) {
                    knbButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
                    populatePackageList(normalPackages);
                } else if (monthCardButton.getVisibility() == View.VISIBLE) {
                    monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
                    populatePackageList(monthlyPackages);
                } else if (iapButton.getVisibility() == View.VISIBLE) {
                    iapButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
                    populatePackageList(iapPackages);
                }
            } else {
                // If no tab has packages, neither branch lists anything and the list keeps
                // whatever it showed before.
                if (knbButton.getVisibility() == View.VISIBLE) {
                    knbButton.setBackgroundResource(R.drawable.sdk_btn_knb_blue_land);
                    knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    knbButton.setTextColor(Color.WHITE);
                    populatePackageList(normalPackages);
                } else if (monthCardButton.getVisibility() == View.VISIBLE) {
                    monthCardButton.setBackgroundResource(R.drawable.sdk_btn_knb_blue_land);
                    monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    monthCardButton.setTextColor(Color.WHITE);
                    populatePackageList(monthlyPackages);
                } else if (iapButton.getVisibility() == View.VISIBLE) {
                    iapButton.setBackgroundResource(R.drawable.sdk_btn_knb_blue_land);
                    iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    iapButton.setTextColor(Color.WHITE);
                    populatePackageList(iapPackages);
                }
            }
        }

        // A missing key gives an empty string from optString, and a JSON null gives the text
        // "null"; the button shows only for a real title, and in portrait it shows without text.
        if (object.optString("termTitle") != "null" && !object.optString("termTitle").equals("")) {
            if (screenWidth < screenHeight) {
                helpButton.setText("");
            } else {
                helpButton.setText(object.optString("termTitle"));
            }
            // Stored as the URL that the Help button later opens in the extend WebView.
            termContent = object.optString("termContent");
            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.GONE);
        }

        if (object.optString("guideTitle") != "null" && !object.optString("guideTitle").equals("")) {
            if (screenWidth < screenHeight) {
                infoButton.setText("");
            } else {
                infoButton.setText(object.optString("guideTitle"));
            }

            guideContent = object.optString("guideContent");
            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoButton.setVisibility(View.GONE);
        }

        // The vcoin row is shown only when the reply's "vcoin" value reads as the integer 1; any
        // other value or a missing key hides it.
        if (object.optString("vcoin") != null && object.optInt("vcoin") == 1) {
            vcoinTextView.setVisibility(View.VISIBLE);
            vcoinTitleView.setVisibility(View.VISIBLE);
        } else {
            vcoinTextView.setVisibility(View.GONE);
            vcoinTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, records the app version name in Util.CODE_VERSION, re-sends any saved
     * confirmation, and then requests the package list and wallet info. It measures the screen
     * last, and logs a checkout-started tracking event.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lst_service);

        Common.showLog("Game Version: " + Util.GAME_VERSION);
        try {
            // The version name comes from the package manager; if the package lookup fails, the
            // stack trace is printed and setup continues.
            Util.CODE_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Common.showLog("Version Code: " + Util.CODE_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button btnBack = (Button) this.findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        accountTextView = (TextView) findViewById(R.id.tv_Content_Account);
        vcoinTextView = (TextView) findViewById(R.id.tv_Content_Vcoin);
        vcoinTitleView = (TextView) findViewById(R.id.tv_Titile_Vcoin);
        vcoinTextView.setVisibility(View.GONE);
        vcoinTitleView.setVisibility(View.GONE);
        knbButton = (Button) findViewById(R.id.btn_KNB);
        knbButton.setOnClickListener(this);
        monthCardButton = (Button) findViewById(R.id.btn_MonthCard);
        monthCardButton.setOnClickListener(this);
        iapButton = (Button) findViewById(R.id.btn_IAP);
        iapButton.setOnClickListener(this);
        Button exitButton = (Button) findViewById(R.id.btn_Close);
        exitButton.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.btn_Help);
        helpButton.setOnClickListener(this);
        infoButton = (Button) findViewById(R.id.btn_Info);
        infoButton.setOnClickListener(this);

        extendWebView = (WebView) findViewById(R.id.webView_Extend);
        // JavaScript and wide viewport are turned on for the term and guide pages opened in this
        // view.
        extendWebView.getSettings().setJavaScriptEnabled(true);
        extendWebView.getSettings().setLoadWithOverviewMode(true);
        extendWebView.getSettings().setUseWideViewPort(true);

        // The one connection used by every request here; replies go to this activity's
        // RequestListener methods.
        connection = new VtcConnection(this, this);
        // Re-send a confirmation that was stored but never acknowledged
        if (!(Common.getPreferenceUtil(Payment.this).getValueString("hashmapIap") == "")
                && !(Common.getPreferenceUtil(Payment.this).getValueString("objIap") == "")) {
            // Rebuilds the body that confirmOrder saved by taking its nameValuePairs entry,
            // rebuilds the query map with Gson, and sends it as a reconfirm request.
            JSONObject objReconfirm = null;
            String accessAgain = null;
            try {
                JSONObject jsonOb = new JSONObject(Common.getPreferenceUtil(Payment.this).getValueString("objIap"));
                objReconfirm = new JSONObject(jsonOb.optString("nameValuePairs"));
                Common.showLog("jsonObject" + objReconfirm.toString());

                // Uses the token saved with the purchase, not the current one, in the Bearer
                // header.
                accessAgain = "Bearer " + Common.getPreferenceUtil(context).getValueString("accessTokenIap");
                Common.showLog("authorization reConfirm set");

                HashMap<String, String> hashAgain;
                Gson gsonOb = new Gson();
                hashAgain = gsonOb.fromJson(Common.getPreferenceUtil(Payment.this).getValueString("hashmapIap"),
                        new TypeToken<HashMap<String, String>>() {
                        }.getType());

                // Its reply is TYPE_ACTION_RECONFIRM_ORDER; success and error both clear the saved
                // entries, so each saved confirmation is re-sent only until a reply arrives.
                connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_RECONFIRM_ORDER,
                        "/sdk/transaction/gamepaymentiap" + VtcHttpConnection.urlEncodeUTF8(hashAgain), objReconfirm, true, true,
                        accessAgain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both requests run on every creation of the screen; their replies fill the tabs and the
        // account row.
        requestGamePackages();
        requestWapInfo();

        // Width and height decide portrait or landscape styling in handlePackageData and onClick.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // track activity conversion appsflyer
        Map<String, Object> afMap = new HashMap<>();
        afMap.put("af_initiated_checkout", 1);
        // A checkout-started tracking event is sent each time the payment screen is set up.
        SDKManager.hitActivityAppsFlyer(Payment.this, "af_initiated_checkout", afMap);
    }

    /**
     * Fetches the package catalogue for this game build and device; the reply is handled by
     * handlePackageData through onPostExecuteSuccess.
     */
    private void requestGamePackages() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", VTCString.CLIENT_ID);
        map.put("game_version", VTCString.VERSION_NAME);
        // Putting the same key twice keeps one entry with the same value, so the query string
        // carries each of these parameters once.
        map.put("game_version", VTCString.VERSION_NAME);
        map.put("device_type", String.valueOf(Util.API_DEVIDE_TYPE));

        map.put("bundle_id", getPackageName());
        map.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
        map.put("bundle_id", getPackageName());
        map.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        JSONObject objGetGameProfile = new JSONObject();

        try {
            objGetGameProfile.put("manufacture", Device.Manufacturer);
            objGetGameProfile.put("modelName", Device.Model);
            objGetGameProfile.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            objGetGameProfile.put("operatingSystemVersion", Device.AndroidVersion);
            objGetGameProfile.put("clientId", VTCString.CLIENT_ID);
            objGetGameProfile.put("deviceToken", VTCString.DEVICE_TOKEN);
            objGetGameProfile.put("deviceType", Util.API_DEVIDE_TYPE);
            objGetGameProfile.put("accountId", Common.getPreferenceUtil(Payment.this).getValueString(VTCString.ACCOUNT_ID));
            objGetGameProfile.put("accountName", Common.getPreferenceUtil(Payment.this).getValueString(VTCString.USER_NAME));
            objGetGameProfile.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            objGetGameProfile.put("gameVersion", VTCString.VERSION_NAME);
            objGetGameProfile.put("sdkVersion", VTCString.SDK_VERSION);
            objGetGameProfile.put("bundle_id", getPackageName());
            objGetGameProfile.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("objGetGameProfile" + objGetGameProfile.toString());

            String authorization = "Bearer " + Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN);
            // Unlike the other requests here, this one passes false as the first flag to
            // onExcuteProcess.
            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_PACKAGE_GAME, "/sdk/manage/game-packages"
                    + VtcHttpConnection.urlEncodeUTF8(map), objGetGameProfile, false, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account's wallet info; onPostExecuteSuccess shows the account name and vcoin
     * balance from it and keeps the raw reply for WebviewPayment.
     */
    private void requestWapInfo() {
        Map<String, String> map = new HashMap<>();
        // The query keys are the VTCString constants themselves, not literal names as in the other
        // requests.
        map.put(VTCString.USER_NAME, Common.getPreferenceUtil(Payment.this).getValueString(VTCString.USER_NAME));
        map.put(VTCString.ACCESS_TOKEN, Common.getPreferenceUtil(Payment.this).getValueString(VTCString.ACCESS_TOKEN));

        JSONObject objGetWapInfo = new JSONObject();

        try {
            objGetWapInfo.put("manufacture", Device.Manufacturer);
            objGetWapInfo.put("modelName", Device.Model);
            objGetWapInfo.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            objGetWapInfo.put("operatingSystemVersion", Device.AndroidVersion);
            objGetWapInfo.put("clientId", VTCString.CLIENT_ID);
            objGetWapInfo.put("deviceToken", VTCString.DEVICE_TOKEN);
            objGetWapInfo.put("deviceType", Util.API_DEVIDE_TYPE);
            objGetWapInfo.put("accountId", Common.getPreferenceUtil(Payment.this).getValueString(VTCString.ACCOUNT_ID));
            objGetWapInfo.put("accountName", Common.getPreferenceUtil(Payment.this).getValueString(VTCString.USER_NAME));
            objGetWapInfo.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            objGetWapInfo.put("gameVersion", VTCString.VERSION_NAME);
            objGetWapInfo.put("sdkVersion", VTCString.SDK_VERSION);
            objGetWapInfo.put("bundleId", getPackageName());
            objGetWapInfo.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("objGetWapInfo" + objGetWapInfo.toString());

            String authorization = "Bearer " + Common.getPreferenceUtil(context).getValueString(VTCString.ACCESS_TOKEN);

            Common.showLog("authorization Order set");

            connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_WAP_INFO,
                    "/sdk/account/wapinfo" + VtcHttpConnection.urlEncodeUTF8(map), objGetWapInfo, true, true,
                    authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * False before any payment screen was created or once the last one is finishing.
     */
    public static boolean isOpen() {
        return currentActivity != null && !currentActivity.isFinishing();
    }

    /**
     * Needs onCreate to have run at least once so currentActivity is set.
     */
    public static void initcloseShop() {
        currentActivity.finish();
    }

    /**
     * Lets the latest billing processor take its own result first; super is called only when a
     * processor exists and does not claim the result. The switch on the result code still runs in
     * every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null
                && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Result codes come from the payment screens this activity starts; 1 carries a text
        // instruction, and the named codes report the web IAP choice or a finished vcoin or telco
        // payment.
        switch (resultCode) {
            case 1:
                if (requestCode == Util.REQUEST_CODE_WEBVIEW_PAYMENT) {
                    Common.showLog("closeview00");
                    String titleReturn = data.getExtras().getString("titileReturn");
                    Common.showLog("titileReturn: " + titleReturn);
                    // "closeview" only closes this screen; "forcelogin" also returns result 1 to
                    // whatever started this activity.
                    if (titleReturn.equals("closeview")) {
                        Common.showLog("closeview");
                        finish();
                    } else if (titleReturn.equals("forcelogin")) {
                        setResult(1);
                        finish();
                    }
                }
                break;
            // The web payment page chose in-app billing, so the flow continues as for payment type
            // 3, using the key saved on the Buy tap.
            case Util.RERULT_CODE_WEB_PAYMENT_IAP:
                if (requestCode == Util.REQUEST_CODE_WEBVIEW_PAYMENT) {
                    createOrder(selectedPackageKey);
                    Common.showLog("initCreateOrder:" + selectedPackageKey);

                }
                break;

            // The tracking event, the success callback and the popup all run before the balance
            // label is updated.
            case Util.PAYMENT_VCOIN:
                if (data != null) {
                    String paymentMessage = String.valueOf(data.getExtras().get("message"));
                    int amount = data.getExtras().getInt("amount");
                    handlePurchaseSuccess(paymentMessage, amount);

                    if (String.valueOf(SDKManager.userModel.getVcoinBalance()) != null) {

                        // The new balance comes from the result extras; a negative value leaves
                        // the label unchanged.
                        if (data.getExtras().getInt("vcoin") >= 0) {
                            String stringWithDots = Common.splitByLength(String.valueOf(data.getExtras().getInt("vcoin")), 3);
                            vcoinTextView.setText(stringWithDots + " Vcoin");
                        }
                    }
                }
                break;

            // Same success path as vcoin, without a balance update.
            case Util.PAYMENT_TELCO:
                if (data != null) {
                    String paymentMessage = String.valueOf(data.getExtras().get("message"));
                    int amount = data.getExtras().getInt("amount");
                    handlePurchaseSuccess(paymentMessage, amount);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The explicit finish after super makes sure back always closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Any billing error shows a short failure toast; the error code and throwable are not shown.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Common.showLog("onBillingError");
        Toast.makeText(Payment.this, "Thanh toán thất bại", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        Common.showLog("onBillingInitialized");
    }

    /**
     * The three tab buttons list their saved packages, or hide the list when that tab has none,
     * and highlight the tapped tab in the style for the current orientation. Back and Close first
     * close an open term or guide page and only finish the screen when none is open. Help and Info
     * load their stored URL into the extend WebView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_KNB) {
            // A tab with no packages hides the list but is still highlighted as the selected tab.
            if (normalPackages == null) {
                listView.setVisibility(View.GONE);
            } else {
                populatePackageList(normalPackages);
                listView.setVisibility(View.VISIBLE);
            }
            if (screenWidth < screenHeight) {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
            } else {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_knb_blue_land);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_white_land);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_card_white_land);

                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
            }
            knbButton.setTextColor(Color.WHITE);
            monthCardButton.setTextColor(Color.BLACK);
            iapButton.setTextColor(Color.BLACK);
        } else if (id == R.id.btn_MonthCard) {
            if (monthlyPackages == null) {
                listView.setVisibility(View.GONE);
            } else {
                populatePackageList(monthlyPackages);
                listView.setVisibility(View.VISIBLE);
            }
            if (screenWidth < screenHeight) {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
            } else {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_knb_white_land);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_knb_white_land);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_blue_land);

                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
            }
            knbButton.setTextColor(Color.BLACK);
            iapButton.setTextColor(Color.BLACK);
            monthCardButton.setTextColor(Color.WHITE);
        } else if (id == R.id.btn_IAP) {
            if (iapPackages == null) {
                listView.setVisibility(View.GONE);
            } else {
                populatePackageList(iapPackages);
                listView.setVisibility(View.VISIBLE);
            }
            if (screenWidth < screenHeight) {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_card_white);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_card_blue);
            } else {
                knbButton.setBackgroundResource(R.drawable.sdk_btn_knb_white_land);
                monthCardButton.setBackgroundResource(R.drawable.sdk_btn_knb_white_land);
                iapButton.setBackgroundResource(R.drawable.sdk_btn_card_blue_land);

                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
            }
            knbButton.setTextColor(Color.BLACK);
            monthCardButton.setTextColor(Color.BLACK);
            iapButton.setTextColor(Color.WHITE);
        } else if (id == R.id.btn_Back || id == R.id.btn_Close) {
            if (extendWebView.getVisibility() == View.GONE) {
                finish();
            } else {
                extendWebView.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_Help) {
            // The URL comes from handlePackageData; when it is empty or the text "null", an info
            // crouton is shown instead.
            if (termContent != null && !termContent.equals("") && !termContent.equals("null")) {
                extendWebView.setVisibility(View.VISIBLE);
                loadWebPage(context, extendWebView, termContent);
            } else {
                Crouton.makeText(this, "Chức năng đang cập nhật", Style.INFO).show();
            }
        } else if (id == R.id.btn_Info) {
            if (guideContent != null && !guideContent.equals("") && !guideContent.equals("null")) {
                extendWebView.setVisibility(View.VISIBLE);
                loadWebPage(context, extendWebView, guideContent);
            } else {
                Crouton.makeText(this, "Chức năng đang cập nhật", Style.INFO).show();
            }
        }
    }

    /**
     * Sets the layout and the activity, context and static references before initViews, because
     * initViews and the request builders read context and activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_payment_type);
        activity = this;
        context = this;
        currentActivity = this;

        Common.showLog("--------------------" + Common.getPreferenceUtil(context).getValueString(VTCString.ACCOUNT_ID));
        containerView = (RelativeLayout) this.findViewById(R.id.lout_Container_View);
        aboveLayout = (RelativeLayout) findViewById(R.id.lout_Above);
        initViews();
    }

    /**
     * Releases the billing processor from the last Buy tap; none exists if nothing was bought.
     */
    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * A failed reconfirm clears the saved confirmation, so it is not retried on the next launch;
     * any other failed request shows a failure toast. Every error makes the overlay not clickable
     * again.
     */
    @Override
    public void onPostExecuteError(TypeActionConnection type, String errorCode, String message, String response,
                                   String result) {
        Common.showLog("error-----" + response);
        aboveLayout.setClickable(false);
        if (type == TypeActionConnection.TYPE_ACTION_RECONFIRM_ORDER) {
            Common.getPreferenceUtil(Payment.this).setValueString("hashmapIap", "");
            Common.getPreferenceUtil(Payment.this).setValueString("objIap", "");
        } else {
            // show toast fail cho cai nay
            Toast.makeText(Payment.this, "Thanh toán thất bại", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends each reply to its handler by request type. An empty or "null" reply of any type hides
     * the list and returns before the switch, so no handler or stored state is touched.
     */
    @Override
    public void onPostExecuteSuccess(TypeActionConnection type, String response, String result) {
        aboveLayout.setClickable(false);
        Common.showLog("onPostExecuteSuccess-----" + response);
        if (response.equals("") || response.equals("null")) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            return;
        }

        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }

        switch (type) {
            case TYPE_ACTION_GET_PACKAGE_GAME:
                // Parses the reply as one object; a JSON parse failure prints the stack trace and
                // leaves the tabs unchanged.
                if (!response.equals("null") && !response.equals("")) {
                    try {
                        Common.showLog("TYPE_ACTION_GET_PACKAGE_GAME:" + response);
                        JSONObject cardType = new JSONObject(response);
                        handlePackageData(cardType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TYPE_ACTION_GET_WAP_INFO:
                try {
                    if (response.equals("") || response.equals("null")) {
                        return;
                    }

                    JSONObject data = new JSONObject(response);
                    Common.showLog("wapUrl: " + data.optString("wapUrl"));
                    accountTextView.setText(data.optString("accountName"));
                    accountId = data.optString("accountId");

                    if (data.optString("vcoin") != null) {
                        String stringWithDots = Common.splitByLength(data.optString("vcoin"), 3);
                        vcoinTextView.setText(stringWithDots + " Vcoin");
                    }

                    // Kept raw and passed as "data" to WebviewPayment on each Buy tap that goes
                    // through the web.
                    wapInfo = response;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ACTION_CREATE_ORDER:
                Common.showLog("CREATE ORDER-----" + response);
                if (!response.equals("") && !response.equals("null")) {
                    // An empty reply never reaches here because of the early return, so this saves
                    // every create-order reply for confirmOrder.
                    orderResponse = response;
                }
                Common.showLog("bp.purchase-----" + selectedItem.getMappingKeyGoogle());
                if (billingProcessor != null) {
                    // Uses the package chosen on the last Buy tap; its Google mapping key is the
                    // product id bought.
                    billingProcessor.purchase(activity, selectedItem.getMappingKeyGoogle());
                }
                break;
            // The saved entries are cleared before the reply is parsed, so even a reply that can't
            // be parsed stops the re-send on the next launch.
            case TYPE_ACTION_CONFIRM_ORDER:

                Common.showLog("TYPE_ACTION_CONFIRM_ORDER1: hashmapIap cleared");
                Common.showLog("TYPE_ACTION_CONFIRM_ORDER2: " + Common.getPreferenceUtil(Payment.this).getValueString("objIap"));

                Common.getPreferenceUtil(Payment.this).setValueString("hashmapIap", "");
                Common.getPreferenceUtil(Payment.this).setValueString("objIap", "");

                if (!response.equals("") && !response.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String paymentMessage = jsonObject.optString("Description");
                        // Amount defaults to 0 when missing, so the tracking event then reports
                        // zero revenue.
                        int amount = jsonObject.optInt("Amount", 0);

                        // Success handling runs only when the reply has a real Description;
                        // otherwise the screen stays open with no message.
                        if (!paymentMessage.equals("") && !paymentMessage.equals("null")) {
                            handlePurchaseSuccess(paymentMessage, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Same handling as a normal confirmation, for the re-send started in initViews.
            case TYPE_ACTION_RECONFIRM_ORDER:
                Common.showLog("TYPE_ACTION_RECONFIRM_ORDER_HASHMAP: cleared");
                Common.showLog("TYPE_ACTION_RECONFIRM_ORDER_OBJ: " + Common.getPreferenceUtil(Payment.this).getValueString("objIap"));

                Common.getPreferenceUtil(Payment.this).setValueString("hashmapIap", "");
                Common.getPreferenceUtil(Payment.this).setValueString("objIap", "");

                if (!response.equals("") && !response.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String paymentMessage = jsonObject.optString("Description");
                        int amount = jsonObject.optInt("Amount", 0);
                        if (!paymentMessage.equals("") && !paymentMessage.equals("null")) {
                            handlePurchaseSuccess(paymentMessage, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called by the billing library after a successful purchase. It consumes the product so it can
     * be bought again, reads the package name and purchase time from the raw purchase data, and
     * sends them to confirmOrder with the purchase token and the saved order reply.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Common.showLog("onProductPurchased");
        aboveLayout.setClickable(true);

        // Consumption happens before the server confirms; the confirmation payload saved by
        // confirmOrder lets it be re-sent if the request gets no reply.
        billingProcessor.consumePurchase(productId);

        String productdetail = details.purchaseInfo.responseData;

        try {
            JSONObject jsonobject = new JSONObject(productdetail);

            String packgeName = jsonobject.optString("packageName");
            String purchaseDate = jsonobject.optString("purchaseTime");

            Common.showLog("orderID" + details.orderId);
            Common.showLog("orderID2" + jsonobject.optString("purchaseTime"));
            Common.showLog("responseData" + productdetail);

            // The purchase token is sent as receiptData, the create-order reply as
            // relatedTransactionId, and purchaseTime as purchaseDate.
            confirmOrder(details.purchaseToken, orderResponse, purchaseDate,
                    productId,
                    packgeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restored history is only logged; restored purchases are not confirmed again.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Common.showLog("onPurchaseHistoryRestored");
    }
}
