/*
 * Runs as the app's Application and drives an analytics and sign-in SDK: onCreate stores the
 * application context and listener in static fields, records the version name and starts loading
 * the advertising id, then the game's activity calls initStartSDK to read config values, build the
 * shared VtcConnection and the Google sign-in client, and register a device-token receiver. Each
 * token broadcast starts the tracking chain initFacebook, fetchFacebookLink or checkInstalled,
 * checkInstallUrl, checkInstalled, then a first-install request whose reply in
 * onPostExecuteSuccess or onPostExecuteError calls finishStartup. finishStartup sends the install,
 * first-open and open hits and installs the crash reporter. Nearly all state is shared through
 * static fields, the global VTCString and Util values and the preference store, so onCreate must
 * run before initStartSDK, and initStartSDK before the hit and sign-out methods that read
 * currentActivity, connection or googleApiClient.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.cusContent.Function;
import com.dorbetor.intecom.vtc.cusContent.Root;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.nofication.NotiVtc;
import com.dorbetor.intecom.vtc.payment.Payment;
import com.dorbetor.intecom.vtc.payment.WebviewPayment;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends MultiDexApplication implements RequestListener {
	/**
	 * Created once by getDefaultTracker with the GA id passed on that first call; every later
	 * caller gets this same tracker whatever id it passes.
	 */
	private static Tracker defaultTracker;

	/**
	 * Callback slot the game fills through setDidPurchaseSuccessfully; this class only stores and
	 * returns it.
	 */
	public static DidPurchaseSuccessfully didPurchaseSuccessfully;
	/**
	 * Called by Signout after the stored credentials are cleared; null means no callback.
	 */
	public static onSignOutCallBack onSignOutCallBack;
	/**
	 * Kept so a later initStartSDK can unregister the old receiver before registering a new one.
	 */
	private static BroadcastReceiver deviceTokenReceiver;
	/**
	 * Set by initStartSDK and read by sign-out, popups, the content modules and notification
	 * handling; null until initStartSDK runs.
	 */
	private static Activity currentActivity;
	/**
	 * Assigned in onCreate so that static methods without a Context parameter can still reach
	 * preferences and the tracker.
	 */
	private static Context appContext;
	/**
	 * Assigned in onCreate to this instance, so replies from connections created here arrive in
	 * onPostExecuteSuccess and onPostExecuteError.
	 */
	private static RequestListener requestListener;
	/**
	 * Shared connection for all server calls; created in initStartSDK, or lazily in hitActivity if
	 * that runs first.
	 */
	private static VtcConnection connection;
	public static UserModel userModel = new UserModel();
	/**
	 * Holds the value between the setter and the send inside one Analytics method;
	 * AnalyticsPaymentEvent sets only the category, so the action field keeps its last value.
	 */
	private static String eventCategory = "";
	private static String eventAction = "";
	/**
	 * Built and connected in initStartSDK; Signout reads it, so it must not run before
	 * initStartSDK.
	 */
	private static GoogleApiClient googleApiClient;
	private static Function contentFunction;
	private static Root rootChecker;
	private Context selfContext;

	public interface DidPurchaseSuccessfully {
		public void onDidPurchaseSuccessfully();
	}

	public interface onSignOutCallBack {
		public void onSignout();
	}

	/**
	 * Android creates the Application through this public no-argument constructor; finishStartup
	 * also builds a throwaway instance to reach the instance method checkFirstOpen.
	 */
	public SDKManager() {
	}

	@Override
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	/**
	 * Static fields are filled before anything else so that the ad-id thread, the started service
	 * and later static hits find appContext and requestListener set.
	 */
	@Override
	public void onCreate() {
		MultiDex.install(this);
		super.onCreate();

		appContext = this;
		requestListener = this;
		selfContext = this;
		FacebookSdk.sdkInitialize(this.getApplicationContext());

		// Starts the advertising-id lookup on a background thread and copies device details
		// synchronously; it does not wait for the id.
		loadAdsId(appContext);
		startService(new Intent(appContext, Services.class));

		try {
			// The version name goes into the gameVersion field of every server payload; if the
			// package lookup fails the previous VERSION_NAME stays.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			VTCString.VERSION_NAME = pInfo.versionName;
			Common.showLog("versionName: " + VTCString.VERSION_NAME);
			Common.showLog("versioncode: " + pInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the game server and character id in globals; String.valueOf turns a null char_id into
	 * the text "null".
	 */
	public static void updateGameInfo(String server, String char_id) {
		VTCString.SERVER_GAME = server;
		VTCString.EXTENTIONDATA = String.valueOf(char_id);
	}

	/**
	 * Uses the static appContext, so onCreate must have run; the utm_param URL supplies the
	 * campaign fields of the hit.
	 */
	public static void AnalyticsLoginEvent(String label, String utm_param) {
		setEventCategory("authen");
		setEventAction("Login");

		getDefaultTracker(appContext, VTCString.GA_ID).send(
				new HitBuilders.EventBuilder()
						.setCampaignParamsFromUrl(utm_param)
						.setCategory(getEventCategory())
						.setAction(getEventAction()).setLabel(label).build());

	}

	/**
	 * The appContext parameter shadows the static field of the same name; this method uses the
	 * caller's context for the tracker.
	 */
	public static void AnalyticsRegisterEvent(Context appContext, String label,
			String utm_param) {
		setEventCategory("authen");
		setEventAction("Register");

		getDefaultTracker(appContext, VTCString.GA_ID).send(
				new HitBuilders.EventBuilder()
						.setCampaignParamsFromUrl(utm_param)
						.setCategory(getEventCategory())
						.setAction(getEventAction()).setLabel(label).build());

	}

	/**
	 * Sends the event to the server first, with the value as text, then to Google Analytics with
	 * the same value as a number and the stored install UTM as campaign.
	 */
	public static void AnalyticsAppEvent(Context context, String category,
			String action, String label, int value, int actionType) {
		hitInappEvent(context, category, action, label, String.valueOf(value),
				actionType);
		getDefaultTracker(context, VTCString.GA_ID).send(
				new HitBuilders.EventBuilder()
						.setCampaignParamsFromUrl(VTCString.UTM)
						.setCategory(category).setAction(action).setLabel(label).setValue(value)
						.build());
	}

	/**
	 * money must be a decimal integer: Long.parseLong throws NumberFormatException for text such
	 * as "20.5" before either hit is sent, while "20000" gives a GA value of 20000.
	 */
	public static void AnalyticsPaymentEvent(Context context,
			String action, String label, String money,
			String utm_param, String category_payment) {
		setEventCategory("payment");

		getDefaultTracker(context, VTCString.GA_ID).send(
				new HitBuilders.EventBuilder()
						.setCampaignParamsFromUrl(utm_param)
						.setCategory(getEventCategory()).setAction(action)
						.setLabel(label).setValue(Long.parseLong(money))
						.build());
		String paymentId = "vtcPay";

		// The server copy is recorded as category "topupVcoin" and action "vtcPay" with activity
		// type 6, with the GA label passed along as its label and money as its value.
		hitAccountServer(null, context, "topupVcoin", paymentId, label, money,
				6, category_payment);

	}

	/**
	 * Forwards the event name and value map unchanged to the AppsFlyer singleton.
	 */
	public static void hitActivityAppsFlyer(Context desContext,
			String activityType, Map<String, Object> values) {
		AppsFlyerLib.getInstance()
				.trackEvent(desContext, activityType, values);
	}

	/**
	 * Reports the AppsFlyer level event with a fixed value of 1 and no level number.
	 */
	public static void LevelAchieved(Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_level_achieved", 1);
		hitActivityAppsFlyer(context,
				"af_level_achieved", eventValue);
	}

	public static void CompleteTutorial(Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_tutorial_completion", 1);
		hitActivityAppsFlyer(context,
				"af_tutorial_completion", eventValue);
	}

	/**
	 * Opens the same Login screen as SignIn; the only difference is that Util.FLAG_REGISTER is set
	 * to 1 after the activity is started.
	 */
	public static void Register(Activity context, int requestCode) {
		Intent intent = new Intent(context, Login.class);
		context.startActivityForResult(intent, requestCode);
		Util.FLAG_REGISTER = 1;
	}

	public static void SignIn(Activity context, int requestCode) {
		Intent intent = new Intent(context, Login.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Does nothing when initStartSDK has not set an activity or that activity is finishing, so no
	 * preference is cleared and no callback runs.
	 */
	public static void Signout() {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			// Empty strings, not removed keys, mark the signed-out state for access token, login
			// type and account id.
			Common.getPreferenceUtil(currentActivity).setValueString(
					VTCString.ACCESS_TOKEN, "");
			Common.getPreferenceUtil(currentActivity).setValueString(
					VTCString.AUTHEN_TYPE, "");
			Common.getPreferenceUtil(currentActivity).setValueString(
					VTCString.ACCOUNT_ID, "");
			// The Facebook SDK is initialised again before logOut so the LoginManager call works
			// even if this is the first Facebook use in the process.
			FacebookSdk.sdkInitialize(currentActivity.getApplicationContext());
			LoginManager.getInstance().logOut();
			// Google sign-out is only attempted while the API client is connected; otherwise only
			// local and Facebook state are cleared.
			if (googleApiClient.isConnected())
				signOutGoogle(googleApiClient);

			// The sign-out callback, if the game set one, runs after the stored token, type and
			// account id are cleared.
			if (getOnSignOutCallBack() != null)
				getOnSignOutCallBack().onSignout();
		}
	}

	/**
	 * The sign-in API result is cast to Status and only logged; a failed Google sign-out is not
	 * reported to the caller.
	 */
	private static void signOutGoogle(GoogleApiClient mGoogleApiClient) {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback() {

					@Override
					public void onResult(Result status) {
						onSignOutStatus((Status) status);
					}

					public void onSignOutStatus(Status status) {
						Common.showLog("GooglesignOut:");
					}

				});

	}

	/**
	 * An empty url_install preference means no campaign URL was stored yet, so the deferred
	 * Facebook link is fetched and the chain goes through checkInstallUrl; otherwise the stored,
	 * already encoded URL becomes UTM and checkInstalled runs directly without encoding or saving
	 * it again.
	 */
	private static void initFacebook() {
		FacebookSdk.setApplicationId(VTCString.FACEBOOK_APP_ID);
		AppEventsLogger.activateApp(appContext, VTCString.FACEBOOK_APP_ID);

		if (Common.getPreferenceUtil(appContext).getValueString("url_install").isEmpty()) {
			Common.showLog("initStartSDK: FACEBOOK_APP_ID"
					+ VTCString.FACEBOOK_APP_ID);
			fetchFacebookLink(appContext);
		} else {
			Common.showLog("PreferenceUtil.URL_INSTALL is not Empty");
			VTCString.UTM = Common.getPreferenceUtil(appContext).getValueString(
					"url_install");
			checkInstalled();
		}
	}

	/**
	 * The fetch is asynchronous, so checkInstallUrl runs later on the SDK's callback, except when
	 * the fetch call itself throws, in which case it runs at once.
	 */
	private static void fetchFacebookLink(Context appContext) {
		Common.showLog("FacebookUrlReceiver");

		try {
			AppLinkData.fetchDeferredAppLinkData(appContext.getApplicationContext(),
					VTCString.FACEBOOK_APP_ID, new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(
								AppLinkData appLinkData) {
							// A missing link, one without a target and a thrown fetch still go on
							// to checkInstallUrl, so startup continues with UTM left empty.
							if (appLinkData != null) {
								Uri targetUri = appLinkData.getTargetUri();
								if (targetUri != null) {
									String url = targetUri.toString();
									Common.showLog("FacebookUrlReceiver: " + url);

									VTCString.UTM = url;
								}
								checkInstallUrl();
							} else {
								checkInstallUrl();
							}
						}
					});
		} catch (Exception e) {
			checkInstallUrl();
			e.printStackTrace();
		}
	}

	/**
	 * Copies device details into globals; if the IP lookup throws SocketException, DEVICE_IP keeps
	 * its previous value.
	 */
	private static void initDeviceInfo(Context context) {
		VTCString.DEVICE_MANUFACTURE = Device.Manufacturer;
		VTCString.DEVICE_MODEL_NAME = Device.Model;
		VTCString.DEVICE_OPERATING_SYSTEM_VERSION = Device.AndroidVersion;
		try {
			VTCString.DEVICE_IP = Device.getLocalIpAddress(context);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decoding is used as a test for whether UTM is already encoded: "a=b&c" decodes to itself and
	 * is encoded to "a%3Db%26c", while "a%3Db" decodes to "a=b" and is kept as it is. Text with a
	 * broken escape such as "50%" makes URLDecoder throw IllegalArgumentException, which this
	 * catch does not handle.
	 */
	private static void checkInstallUrl() {
		Common.showLog("initCheckURL");
		try {
			if (VTCString.UTM.equals(URLDecoder.decode(VTCString.UTM, "UTF-8"))) {
				VTCString.UTM = URLEncoder.encode(VTCString.UTM, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Saving the result makes later launches take the stored-URL branch of initFacebook.
		Common.getPreferenceUtil(appContext).setValueString("url_install",
				VTCString.UTM);

		checkInstalled();
	}

	/**
	 * The INSTALLED_FLAG preference stays empty until the server answers the first-install request
	 * successfully; while it is empty each launch asks again, and once set finishStartup runs
	 * straight away.
	 */
	private static void checkInstalled() {
		if (Common.getPreferenceUtil(appContext).getValueString("INSTALLED_FLAG").equals("")) {
			// Blocks a second first-install request while one is in flight; both reply handlers
			// set the flag back to true.
			if (installCheckAllowed) {
				installCheckAllowed = false;
				Common.showLog("initCheckInstalled");

				Map<String, String> values = new HashMap<>();
				values.put("ads_id", VTCString.AdsID);
				values.put("client_id", VTCString.CLIENT_ID);
				values.put("bundle_id", VTCString.PACKAGE_NAME);
				values.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

				// The reply is handled in onPostExecuteSuccess or onPostExecuteError, and each of
				// them then calls finishStartup, so the chain continues on any reply.
				connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_IS_INSTALLED,
						"/sdk/app/firstinstall" + VtcHttpConnection.urlEncodeUTF8(values), false, "");

			}
		} else {
			Common.showLog("CACHE_INSTALLED_FLAG: "
					+ Common.getPreferenceUtil(appContext).getValueString("INSTALLED_FLAG"));
			finishStartup();
		}

	}

	/**
	 * Runs at the end of each tracking chain, after the install check or at once when
	 * INSTALLED_FLAG is set.
	 */
	private static void finishStartup() {
		// The tracker's "&cid" client id is copied to preferences because the server payloads read
		// GA_CLIENT_ID from there, not from VTCString.
		VTCString.GA_CLIENT_ID = getDefaultTracker(appContext, VTCString.GA_ID).get("&cid");
		Common.getPreferenceUtil(appContext).setValueString("GA_CLIENT_ID",
				VTCString.GA_CLIENT_ID);

		SDKManager tracking = new SDKManager();
		tracking.checkFirstOpen(appContext);

		// installEventPending starts true and is set to false only when the server reports a new
		// install, so the GA "installed" event is sent just for that case and just once, since the
		// flag is set back to true.
		if (!installEventPending) {
			hitInstalledEvent(appContext, VTCString.UTM);
			installEventPending = true;
		}

		// Uses the activity stored by initStartSDK as the context for the open-app hit.
		hitOpenApp(currentActivity, VTCString.UTM);

		// Each call wraps whatever default handler is current, so a second finishStartup in one
		// process puts a second reporter in front of the first.
		AnalyticsUncaughtExceptionsEvent();
	}

	/**
	 * Sends the open-app event to GA and to the server; the server copy carries null label and
	 * value.
	 */
	private static void hitOpenApp(Context context, String utm_Open) {
		Common.showLog("Open App");
		getDefaultTracker(context, VTCString.GA_ID).send(new HitBuilders.EventBuilder()
				.setCampaignParamsFromUrl(utm_Open).setCategory("inappEvent")
				.setAction("openApp").build());
		String label = null;
		String value = null;
		hitInappEvent(context, "inappEvent", "openApp", label, value,
				Util.ACTION_OPEN);
	}

	private static void hitInstalledEvent(Context context, String utm_param) {
		// Get tracker.
		getDefaultTracker(context, VTCString.GA_ID).send(new HitBuilders.EventBuilder()
				.setCampaignParamsFromUrl(utm_param).setCategory("inappEvent")
				.setAction("installed").build());
	}

	/**
	 * Same pair of GA and server hits as hitOpenApp, but with the first-open action and activity
	 * type.
	 */
	private static void hitFirstOpen(Context context, String utm) {
		getDefaultTracker(context, VTCString.GA_ID).send(new HitBuilders.EventBuilder()
				.setCampaignParamsFromUrl(utm).setCategory("inappEvent")
				.setAction("firstOpen").build());

		String label = null;
		String value = null;
		hitInappEvent(context, "inappEvent", "firstOpen", label, value,
				Util.ACTION_FIRST_OPEN);
	}

	/**
	 * The "check_first_open" preference acts as a one-time marker: the first time it is empty the
	 * first-open hits go out and the marker is written, and later calls only log.
	 */
	private void checkFirstOpen(Context context) {
		String isFirstOpen = Common.getPreferenceUtil(context).getValueString(
				"check_first_open");
		if (isFirstOpen.isEmpty()) {
			hitFirstOpen(context, VTCString.UTM);
			Common.getPreferenceUtil(context)
					.setValueString("check_first_open", "isFirstOpen");
			Common.showLog("Applicaton is first open");
		} else {
			Common.showLog("Applicaton is not first open");
		}

	}

	/**
	 * Passes a null connection so hitActionServer falls back to the shared static connection.
	 */
	private static void hitInappEvent(Context context, String category,
			String tracking_action, String tracking_label, String tracking_value,
			int actionType) {
		hitActionServer(null, context, category, tracking_action, tracking_label,
				tracking_value, actionType);
	}

	private static String pendingValue = "";

	private static void setEventCategory(String category) {
		eventCategory = category;
	}

	private static String getEventCategory() {
		return eventCategory;
	}

	private static void setEventAction(String action) {
		eventAction = action;
	}

	private static String getEventAction() {
		return eventAction;
	}

	/**
	 * Must run before initContent, which dereferences both objects; they are built with the
	 * activity current at that time.
	 */
	private static void initContentModules() {
		contentFunction = new Function(currentActivity);
		rootChecker = new Root();
	}

	/**
	 * Builds the activity payload from preferences and globals and posts it to /sdk/app/activity.
	 * The GA ids come from the GA_ID and GA_CLIENT_ID preferences, so before the tracking-id reply
	 * and finishStartup have stored them the payload carries whatever was saved on an earlier run.
	 */
	private static void hitActionServer(VtcConnection conn, Context context,
			String category, String action, String label, String value, int actionType) {

		try {

			JSONObject googleTrackingModel = new JSONObject();
			googleTrackingModel.put(
					"gaTrackingId",
					Common.getPreferenceUtil(context).getValueString(
							"GA_ID"));
			googleTrackingModel.put(
					"gaClientId",
					Common.getPreferenceUtil(context).getValueString(
							"GA_CLIENT_ID"));
			googleTrackingModel.put("hitType", "event");
			googleTrackingModel.put("category", category);
			googleTrackingModel.put("action", action);
			// JSONObject.put with a null value removes the key, so a null label or value, and the
			// agency field below, are left out of the JSON instead of being sent as null.
			googleTrackingModel.put("label", label);
			googleTrackingModel.put("value", value);

			JSONObject jsonData = new JSONObject();
			jsonData.put("activityType", actionType);
			jsonData.put("clientId", Common.getPreferenceUtil(context)
					.getValueString("CLIENT_ID"));
			jsonData.put("deviceType", Util.API_DEVIDE_TYPE);
			jsonData.put(
					"deviceToken",
					Common.getPreferenceUtil(context).getValueString(
							"DeviceToken"));
			jsonData.put("manufacture", Device.Manufacturer);
			jsonData.put("modelName", Device.Model);
			jsonData.put("adsId", Common.getPreferenceUtil(context)
					.getValueString("AdsID"));

			jsonData.put("operatingSystem",
					VTCString.DEVICE_OPERATING_SYSTEM + " "
							+ Device.AndroidVersion);
			jsonData.put("operatingSystemVersion",
					Device.AndroidVersion);
			jsonData.put("utm", Common.getPreferenceUtil(context)
					.getValueString("url_install"));
			jsonData.put("campaign", "");
			jsonData.put("medium", "");
			jsonData.put("source", "");
			jsonData.put("agency", null);

			jsonData.put("trackingModel", googleTrackingModel);

			jsonData.put("screenResolution",
					VTCString.SCREEN_RESOLUTION);

			jsonData.put("gameVersion", VTCString.VERSION_NAME);
			jsonData.put("sdkVersion", VTCString.SDK_VERSION);

			jsonData.put("bundleId", VTCString.PACKAGE_NAME);
			jsonData.put("direct", Util.DOWNLOAD_TYPE);

			Common.showLog("initHitActionServer:---" + jsonData);
			// A null conn uses the shared connection; AnalyticsStopAppEvent is the caller here
			// that can pass its own.
			if (conn == null) {
				connection.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			} else {
				conn.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Builds the same payload as hitActionServer plus accountName and accountId read from the
	 * preferences written at sign-in; after Signout the account id is an empty string.
	 */
	private static void hitAccountServer(VtcConnection conn, Context context,
			String category, String action, String label, String value, int actionType,
			String category_payment) {

		try {

			JSONObject googleTrackingModel = new JSONObject();
			googleTrackingModel.put(
					"gaTrackingId",
					Common.getPreferenceUtil(context).getValueString(
							"GA_ID"));
			googleTrackingModel.put(
					"gaClientId",
					Common.getPreferenceUtil(context).getValueString(
							"GA_CLIENT_ID"));
			googleTrackingModel.put("hitType", "event");
			googleTrackingModel.put("category", category);
			googleTrackingModel.put("action", action);
			googleTrackingModel.put("label", label);
			googleTrackingModel.put("value", value);

			JSONObject jsonData = new JSONObject();
			jsonData.put("activityType", actionType);
			jsonData.put("clientId", Common.getPreferenceUtil(context)
					.getValueString("CLIENT_ID"));
			jsonData.put("deviceType", Util.API_DEVIDE_TYPE);
			jsonData.put(
					"deviceToken",
					Common.getPreferenceUtil(context).getValueString(
							"DeviceToken"));
			jsonData.put("manufacture", Device.Manufacturer);
			jsonData.put("modelName", Device.Model);
			jsonData.put("adsId", Common.getPreferenceUtil(context)
					.getValueString("AdsID"));

			jsonData.put("operatingSystem",
					VTCString.DEVICE_OPERATING_SYSTEM + " "
							+ Device.AndroidVersion);
			jsonData.put("operatingSystemVersion",
					Device.AndroidVersion);
			jsonData.put("utm", Common.getPreferenceUtil(context)
					.getValueString("url_install"));
			jsonData.put("campaign", "");
			jsonData.put("medium", "");
			jsonData.put("source", "");
			jsonData.put("agency", null);

			jsonData.put("trackingModel", googleTrackingModel);

			jsonData.put(
					"accountName",
					Common.getPreferenceUtil(context).getValueString(
							VTCString.USER_NAME));
			jsonData.put(
					"accountId",
					Common.getPreferenceUtil(context).getValueString(
							VTCString.ACCOUNT_ID));
			jsonData.put("screenResolution",
					VTCString.SCREEN_RESOLUTION);
			jsonData.put("gameVersion", VTCString.VERSION_NAME);
			jsonData.put("sdkVersion", VTCString.SDK_VERSION);

			jsonData.put("bundleId", VTCString.PACKAGE_NAME);
			jsonData.put("direct", Util.DOWNLOAD_TYPE);

			Common.showLog("initHitActionServer:---" + jsonData);
			if (conn == null) {
				connection.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			} else {
				conn.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Opens a full-screen popup (-1 is MATCH_PARENT for width and height) that takes focus, shows
	 * the given reward text and closes on either button; it needs currentActivity to be set.
	 */
	public static void showPopupSuccess(String vangThuong) {
		LinearLayout viewGroup = new LinearLayout(currentActivity);

		LayoutInflater inflater = (LayoutInflater) currentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater
				.inflate(R.layout.sdk_dl_notification, null);
		final PopupWindow popup = new PopupWindow(layout, -1, -1, true);

		popup.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

		Button btn_Close = (Button) layout.findViewById(R.id.btn_Exit);
		btn_Close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});

		Button btn_home = (Button) layout.findViewById(R.id.btnOK);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});

		TextView txtVang = (TextView) layout.findViewById(R.id.tv_Vang);
		txtVang.setText(vangThuong);

	}

	/**
	 * A non-empty Android id is handed to AppsFlyer; an empty one turns off its own Android-id
	 * collection. Tracking is then started on the Application with the configured dev key.
	 */
	private static void initAppsFlyer(Activity activitySdk) {
		final String android_id = Settings.Secure.getString(
				activitySdk.getContentResolver(), Settings.Secure.ANDROID_ID);
		Common.showLog("Android ID: " + android_id);
		if (!android_id.equals("")) {
			AppsFlyerLib.getInstance().setAndroidIdData(android_id);
		} else {
			AppsFlyerLib.getInstance().setCollectAndroidID(false);
		}

		AppsFlyerLib.getInstance().startTracking(
				(Application) activitySdk.getApplicationContext(),
				VTCString.DEV_KEY);
		AppsFlyerLib.getInstance().setDebugLog(true);

	}

	/**
	 * When the Play Services check fails, any running RegistrationService is stopped and then
	 * started again; when it passes, startService runs alone.
	 */
	private static void startRegistrationService(Context appContext) {
		Intent intent = new Intent(appContext, RegistrationService.class);
		if (!Common.checkPlayServices(appContext)) {
			appContext.stopService(intent);
		}
		appContext.startService(intent);

	}

	/**
	 * Opens the same Payment activity as openShop; the two differ only in name.
	 */
	public static void openShopNonSecure(Activity context, int requestCode) {
		Intent intent = new Intent(context, Payment.class);
		context.startActivityForResult(intent, requestCode);
	}

	public static void openShop(Activity context, int requestCode) {
		Intent intent = new Intent(context, Payment.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Convenience overload that reports the activity with an amount of 0.
	 */
	public static void hitActivity(TypeActionHitActivity action,
			String accountName, int accountId, String category) {
		hitActivity(action, accountName, accountId, category, 0);

	}

	/**
	 * Builds an activity payload from the caller's account fields and the preferences, adds an
	 * activityTypeExtend field and leaves out the campaign, medium and source keys that
	 * hitActionServer sends. If no connection exists yet one is created on currentActivity, so
	 * initStartSDK should have run first.
	 */
	public static void hitActivity(TypeActionHitActivity action,
			String accountName, int accountId, String category, int amount) {
		try {

			JSONObject googleTrackingModel = new JSONObject();
			googleTrackingModel.put(
					"gaTrackingId",
					Common.getPreferenceUtil(appContext).getValueString(
							"GA_ID"));
			googleTrackingModel.put(
					"gaClientId",
					Common.getPreferenceUtil(appContext).getValueString(
							"GA_CLIENT_ID"));
			googleTrackingModel.put("hitType", "event");

			JSONObject jsonData = new JSONObject();
			jsonData.put("activityType",
					action.getValuesTypeAction());
			jsonData.put("activityTypeExtend", category);
			jsonData.put("amount", amount);
			jsonData.put("accountName", accountName);
			jsonData.put("accountId", accountId);
			jsonData.put("clientId", Common.getPreferenceUtil(appContext)
					.getValueString("CLIENT_ID"));
			jsonData.put("deviceType", Util.API_DEVIDE_TYPE);
			jsonData.put(
					"deviceToken",
					Common.getPreferenceUtil(appContext).getValueString(
							"DeviceToken"));
			jsonData.put("manufacture", Device.Manufacturer);
			jsonData.put("modelName", Device.Model);
			jsonData.put("adsId", Common.getPreferenceUtil(appContext)
					.getValueString("AdsID"));

			jsonData.put("operatingSystem",
					VTCString.DEVICE_OPERATING_SYSTEM + " "
							+ Device.AndroidVersion);
			jsonData.put("operatingSystemVersion",
					Device.AndroidVersion);
			jsonData.put("utm", Common.getPreferenceUtil(appContext)
					.getValueString("url_install"));
			jsonData.put("agency", null);

			jsonData.put("trackingModel", googleTrackingModel);
			jsonData.put("screenResolution",
					VTCString.SCREEN_RESOLUTION);
			jsonData.put("gameVersion", VTCString.VERSION_NAME);
			jsonData.put("sdkVersion", VTCString.SDK_VERSION);

			jsonData.put("bundleId", VTCString.PACKAGE_NAME);
			jsonData.put("direct", Util.DOWNLOAD_TYPE);
			Common.showLog("hitActivityServer:---" + jsonData);
			if (connection != null) {
				connection.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			} else {
				connection = new VtcConnection(currentActivity, requestListener);
				connection.onExcuteProcess(
						TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER,
						"/sdk/app/activity", jsonData, true, "");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Handles the replies of every request sent on connections built with this listener.
	 */
	@Override
	public void onPostExecuteSuccess(TypeActionConnection connectionAction,
			String response, String result) {
		switch (connectionAction) {
		case TYPE_ACTION_GET_IS_INSTALLED:
			// Lets checkInstalled send a new request; INSTALLED_FLAG is written for any successful
			// reply, so the question is asked only until the first success.
			installCheckAllowed = true;

			Common.getPreferenceUtil(this).setValueString(
					"INSTALLED_FLAG", "true");

			// A reply of "0" counts as a new install: the server install hit is sent and
			// installEventPending is cleared so finishStartup also sends the GA install event. Any
			// other reply skips both.
			if (response.equals("0")) {
				installEventPending = false;

				String label = null;
				String value = null;
				hitInappEvent(appContext, "inappEvent", "installed", label,
						value, Util.ACTION_INSTALL);

				finishStartup();
			} else {
				finishStartup();
			}

			break;

		// Marking ATTT as "available" stops initStartSDK and the token receiver from collecting
		// and pushing content on later launches; only the flag-1 login push lands here.
		case TYPE_ACTION_PUSH_CONTENT_LOGIN:
			Common.getPreferenceUtil(this).setValueString(VTCString.ATTT,
					"available");
			break;

		case TYPE_ACTION_ACTIVITY_SERVER:
			Common.showLog("TYPE_ACTION_ACTIVITY_SERVER:" + result);
			break;

		// The GA id arrives after the tracker may already exist, so a tracker created before this
		// reply keeps its earlier id. optInt returns 0 for missing button flags.
		case TYPE_ACTION_GET_GA_ID:

			try {
				JSONObject jsonR = new JSONObject(response);
				// Update ID GA
				VTCString.GA_ID = jsonR.optString("gaTrackingId");
				Util.SHOW_GG_BTN = jsonR.optInt("showGoogleButton");
				Util.SHOW_FB_BTN = jsonR.optInt("showFacebookButton");
				Common.getPreferenceUtil(this).setValueString("GA_ID",
						jsonR.optString("gaTrackingId"));
				Common.showLog("Google Analytics ID:" + VTCString.GA_ID);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * On a failed install check INSTALLED_FLAG stays empty, so the next launch asks again, and
	 * startup still finishes now without install events.
	 */
	@Override
	public void onPostExecuteError(TypeActionConnection connectionAction,
			String errorCode, String message, String response, String result) {

		switch (connectionAction) {
		case TYPE_ACTION_GET_IS_INSTALLED:
			installCheckAllowed = true;
			finishStartup();
			break;

		default:
			break;
		}

	}

	private static int retryDelay = 500;

	/**
	 * True means no GA install event is due; only a server reply of "0" makes it false.
	 */
	private static boolean installEventPending = true;
	private static boolean installCheckAllowed = true;

	/**
	 * Asynchronous; its reply updates VTCString.GA_ID and the GA_ID preference in
	 * onPostExecuteSuccess.
	 */
	private static void requestTrackingId() {

		connection.onExcuteProcess(
				TypeActionConnection.TYPE_ACTION_GET_GA_ID, null,
				"/sdk/manage/trackingid/" + VTCString.CLIENT_ID, false, false);
		Common.showLog("getGAInfo");
	}

	/**
	 * The GA ExceptionReporter sends the crash to the tracker and then passes it on to the handler
	 * that was default before, so earlier crash handling still runs.
	 */
	public static void AnalyticsUncaughtExceptionsEvent() {

		final Context contexts = appContext;

		Tracker currentTracker = getDefaultTracker(appContext,
				VTCString.GA_ID);

		ExceptionReporter myHandler = new ExceptionReporter(currentTracker,
				Thread.getDefaultUncaughtExceptionHandler(), appContext);

		myHandler
				.setExceptionParser(new StandardExceptionParser(contexts, null) {
					@Override
					public String getDescription(String threadName, Throwable t) {
						String exceptionDescription = "{" + threadName + "} "
								+ Log.getStackTraceString(t);
						Common.showLog("Crash Game");
						String tracking_category = "inappEvent";
						String tracking_action = "crash";
						String tracking_label = exceptionDescription;
						String tracking_value = null;
						hitInappEvent(contexts, tracking_category,
								tracking_action, tracking_label, tracking_value,
								Util.ACTION_CRASH_APP);

						return "{" + threadName + "} "
								+ Log.getStackTraceString(t);
					}
				});

		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}

	/**
	 * Closes the payment page, which closes the shop under it, or the shop when it is on top.
	 */
	public static void closeShop() {
		if (WebviewPayment.isOpen()) {
			WebviewPayment.initcloseShop();
		} else if (Payment.isOpen()) {
			Payment.initcloseShop();
		}
	}

	/**
	 * The GA hit uses "closeApp" as its label while the server copy sends no label; a
	 * caller-supplied conn is used when not null.
	 */
	public static void AnalyticsStopAppEvent(VtcConnection conn,
			Context context, String utm_param) {

		getDefaultTracker(context, VTCString.GA_ID).send(
				new HitBuilders.EventBuilder().setCampaignParamsFromUrl(utm_param)
						.setCategory("inappEvent").setAction("closeApp")
						.setLabel("closeApp").build());

		String tracking_category = "inappEvent";
		String tracking_action = "closeApp";
		String tracking_label = null;
		String tracking_value = null;
		hitActionServer(conn, context, tracking_category, tracking_action,
				tracking_label, tracking_value, Util.ACTION_CLOSE_APP);

	}

	/**
	 * Fills the signature, version, file and root values that pushContent sends. Any exception,
	 * including a null contentFunction when initContentModules has not run, is caught and logged,
	 * and values not yet set keep their previous content.
	 */
	public static void initContent() {

		try {
			VTCString.SNT = contentFunction.getSnt(
					currentActivity.getPackageName(), true);
			VTCString.VER = contentFunction.getVersionName(currentActivity
					.getPackageName());
			contentFunction.getFile();

			VTCString.IS_ROOT = rootChecker.isDeviceRooted() ? "Yes" : "No";

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends device and content values with the given user name. Flag 1 uses the login action,
	 * whose success sets ATTT; any other flag uses the plain action, which no reply handler acts
	 * on. Nothing is sent when no connection exists.
	 */
	public static void pushContent(String userName, int flag) {

		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("clientId", Common.getPreferenceUtil(appContext)
					.getValueString("CLIENT_ID"));

			jsonData.put("deviceToken",
					Common.getPreferenceUtil(appContext).getValueString("DeviceToken"));
			jsonData.put("manufacture", Device.Manufacturer);
			jsonData.put("modelName", Device.Model);
			jsonData.put("adsId", Common.getPreferenceUtil(appContext).getValueString("AdsID"));

			jsonData.put("operatingSystemVersion", Device.AndroidVersion);

			jsonData.put("bundle_id", VTCString.PACKAGE_NAME);
			jsonData.put("direct", Util.DOWNLOAD_TYPE);

			jsonData.put("root", VTCString.IS_ROOT);
			jsonData.put("signature", VTCString.SNT);
			jsonData.put("version", VTCString.VER);
			jsonData.put("dex", VTCString.DEX);
			jsonData.put("arm", VTCString.LIBARM);
			jsonData.put("x86", VTCString.LIBX86);
			jsonData.put("dll", VTCString.DLL);
			jsonData.put("accountName", userName);

			Common.showLog("initPushContent:---" + jsonData);
			if (connection != null) {
				if (flag == 1) {
					connection.onExcuteProcess(
							TypeActionConnection.TYPE_ACTION_PUSH_CONTENT_LOGIN,
							jsonData, "/sdk/loginfogame/createloginforgame", true, false);
				} else {
					connection.onExcuteProcess(
							TypeActionConnection.TYPE_ACTION_PUSH_CONTENT,
							jsonData, "/sdk/loginfogame/createloginforgame", true, false);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Must be called from the game's activity after onCreate has run, since it stores that
	 * activity and builds the connection with the listener onCreate saved; a second call keeps the
	 * existing connection.
	 */
	public static void initStartSDK(Activity activitySdk) {
		currentActivity = activitySdk;

		if (null == connection) {
			connection = new VtcConnection(currentActivity, requestListener);
		}

		VTCString.PACKAGE_NAME = currentActivity.getPackageName();

		// Resets the campaign URL on every start; the tracking chain fills it again from the
		// stored or fetched URL.
		VTCString.UTM = "";
		// With direct download set to "yes", the download type, SDK version and secure payment
		// flag change, and url_install is overwritten with UTM_DIRECT. A non-empty UTM_DIRECT
		// therefore makes initFacebook skip the deferred link and use this value without encoding
		// it.
		if ((Common.getConfigValue(currentActivity,
				VTCString.CONFIG_DIRECT_DOWNLOAD) != null)
				&& Common.getConfigValue(currentActivity,
						VTCString.CONFIG_DIRECT_DOWNLOAD).equals("yes")) {
			Util.DOWNLOAD_TYPE = 1;
			VTCString.SDK_VERSION = "2.0.9.1";
			Util.PAYMENT_TYPE_SECURE = 1;

			if ((Common.getConfigValue(currentActivity, VTCString.CONFIG_UTM) != null)) {
				VTCString.UTM_DIRECT = Common.getConfigValue(
						currentActivity, VTCString.CONFIG_UTM);
			}
			Common.showLog("UTM_DIRECT: " + VTCString.UTM_DIRECT);

			Common.getPreferenceUtil(appContext).setValueString(
					"url_install", VTCString.UTM_DIRECT);

		}

		VTCString.CLIENT_ID = Common.getConfigValue(currentActivity,
				VTCString.CONFIG_CLIENT_ID);

		VTCString.CLIENT_SECRET = Common
				.getConfigValue(currentActivity,
						VTCString.CONFIG_CLIENT_SECRET_KEY);

		// The client id is also saved to preferences because every server payload reads CLIENT_ID
		// from there.
		Common.getPreferenceUtil(appContext).setValueString("CLIENT_ID",
				Common.getConfigValue(currentActivity, VTCString.CONFIG_CLIENT_ID));
		NotiVtc.startInit(currentActivity);

		// AppsFlyer is set up at the end of this method only when this key is present and
		// non-empty.
		if ((Common.getConfigValue(currentActivity,
				VTCString.CONFIG_APPSFLYER_DEV_KEY) != null)
				&& !Common.getConfigValue(currentActivity,
						VTCString.CONFIG_APPSFLYER_DEV_KEY).equals("")) {
			Common.showLog("DEV KEY: set");
			VTCString.DEV_KEY = Common.getConfigValue(currentActivity,
					VTCString.CONFIG_APPSFLYER_DEV_KEY);
		} else {
			Common.showLog("DEV KEY is null or empty");
		}

		VTCString.SCREEN_RESOLUTION = Common
				.initGetScreenResolution(currentActivity);
		Common.showLog("SCREEN_RESOLUTION: "
				+ VTCString.SCREEN_RESOLUTION);

		// The client is connected with optional sign-in mode; Signout only uses it once it reports
		// connected.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		googleApiClient = new GoogleApiClient.Builder(currentActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).addApi(Plus.API).build();
		googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		
		
		initContentModules();

		// Content is collected only while ATTT is empty, which holds until a flag-1 push succeeds.
		if (Common.getPreferenceUtil(currentActivity)
				.getValueString(VTCString.ATTT).equals("")) {
			// Push content
			initContent();

		}
		// The Google, Facebook and push ids are read only when a push id is configured; without it
		// no device-token receiver is registered, so this class never starts the tracking chain.
		if ((Common.getConfigValue(currentActivity, VTCString.CONFIG_GCM_ID) != null)
				&& !Common.getConfigValue(currentActivity,
						VTCString.CONFIG_GCM_ID).equals("")) {

			VTCString.GOOGLE_CLIENT_SECRET = Common
					.getConfigValue(currentActivity,
							VTCString.CONFIG_GG_CLIENT_SECRET);
			VTCString.FACEBOOK_APP_ID = Common.getConfigValue(currentActivity,
					VTCString.CONFIG_FB_APP_ID);
			VTCString.GOOGLE_CLIENT_ID = Common
					.getConfigValue(currentActivity,
							VTCString.CONFIG_GG_CLIENT_ID);
			VTCString.GCM_ID = Common.getConfigValue(currentActivity,
					VTCString.CONFIG_GCM_ID);

			startRegistrationService(appContext);

			IntentFilter registrationComplete = new IntentFilter(
					"intecom.vtc.sdk.devicetoken");
			// A second start replaces the receiver of the first, so the chain runs once per token.
			if (deviceTokenReceiver != null) {
				appContext.unregisterReceiver(deviceTokenReceiver);
			}
			// Each device-token broadcast restarts the tracking chain through initFacebook, then
			// handles any notification that opened the activity and pushes content while ATTT is
			// empty.
			deviceTokenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Common.showLog("==============Callback Device Token==================");

					initFacebook();

					// When the activity was opened from a notification with an account name, the
					// click is confirmed to the server with the extras carried by that intent.
					if (currentActivity != null
							&& currentActivity.getIntent().getStringExtra(
									VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME) != null) {

						String mAccountName = currentActivity.getIntent()
								.getStringExtra(
										VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME);
						String mAccountId = currentActivity
								.getIntent()
								.getStringExtra(
										VTCString.NOTI_INTENT_KEY_ACCOUNT_ID);
						String mTimeSend = currentActivity.getIntent()
								.getStringExtra(VTCString.NOTI_INTENT_KEY_TIME);
						String mPushId = currentActivity.getIntent()
								.getStringExtra(VTCString.NOTI_INTENT_KEY_ID);
						String mClientId = currentActivity
								.getIntent()
								.getStringExtra(
										VTCString.NOTI_INTENT_KEY_CLIENT_ID);

						NotiVtc.initConfirmReceived(currentActivity,
								VTCString.NOTI_CLICKED, mClientId, mAccountId,
								mAccountName, mTimeSend, mPushId);
					}

					// This push uses flag 0, so a successful reply does not set ATTT and the push
					// repeats on each token broadcast.
					if (Common.getPreferenceUtil(currentActivity)
							.getValueString(VTCString.ATTT).equals("")) {
						// Push content
						pushContent("", 0);
					}
				}
			};
			// Registered on the application context, so the receiver stays active after the
			// activity that called initStartSDK finishes.
			appContext.registerReceiver(deviceTokenReceiver,
					registrationComplete);

		} else {
			Log.d("initStartSDK:", "Error: AppConfig is null.");
		}

		// FACEBOOK_APP_ID is only assigned in the push-id branch above, so without that config it
		// stays unset and this logs an error.
		if (VTCString.FACEBOOK_APP_ID == null
				|| VTCString.FACEBOOK_APP_ID.isEmpty()) {
			Log.d("initStartSDK: ", "Error: FacebookAppID is null.");

		}

		requestTrackingId();

		if (VTCString.DEV_KEY != null && !VTCString.DEV_KEY.equals(""))
			initAppsFlyer(currentActivity);

	}

	/**
	 * Synchronized so that concurrent first calls still create a single tracker; gaID is used only
	 * on that first call, and later ids are ignored.
	 */
	synchronized public static Tracker getDefaultTracker(Context appContext,
			String gaID) {
		if (defaultTracker == null) {
			defaultTracker = GoogleAnalytics.getInstance(appContext).newTracker(
					gaID);
			defaultTracker.enableExceptionReporting(true);
			defaultTracker.enableAdvertisingIdCollection(true);
			defaultTracker.enableAutoActivityTracking(true);

		}
		return defaultTracker;
	}

	/**
	 * The ad id is loaded off the calling thread and written to VTCString.AdsID and the AdsID
	 * preference when ready, so checkInstalled or a server hit that runs earlier may send the
	 * previous value.
	 */
	private void loadAdsId(final Context context) {
		new Thread(new Runnable() {
			public void run() {

				// This will be executed in a separate thread !
				VTCString.AdsID = Device.getAdID(context);

				Common.showLog("ADsID-----" + VTCString.AdsID);
				Common.getPreferenceUtil(context).setValueString(
						"AdsID", VTCString.AdsID);
			}
		}).start();
		// Runs at once on the calling thread, without waiting for the ad-id thread.
		initDeviceInfo(context);

	}

	public static DidPurchaseSuccessfully getDidPurchaseSuccessfully() {
		return didPurchaseSuccessfully;
	}

	public static void setDidPurchaseSuccessfully(
			DidPurchaseSuccessfully purchaseSuccessfully) {
		didPurchaseSuccessfully = purchaseSuccessfully;
	}

	public static onSignOutCallBack getOnSignOutCallBack() {
		return onSignOutCallBack;
	}

	public static void setOnSignOutCallBack(SDKManager.onSignOutCallBack onSignOutCallBack) {
		SDKManager.onSignOutCallBack = onSignOutCallBack;
	}

	/**
	 * Returns the activity stored by initStartSDK, or null before that call.
	 */
	public static Activity getmContext() {
		return currentActivity;
	}
}
