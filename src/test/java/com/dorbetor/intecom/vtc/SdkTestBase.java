package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Runs the SDK as a game hosts it: Robolectric creates SDKManager as the Application, a plain
 * Activity plays the game, and every request goes to the API stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static ApiStandIn api;
    private static int accountCount;
    protected Application app;
    protected Activity game;
    private final Map<Activity, Object[]> parents = new HashMap<>();

    @Before
    public void setUpSdk() throws Exception {
        synchronized (SdkTestBase.class) {
            if (api == null) {
                api = new ApiStandIn(Paths.get("stubs", "api"));
                api.start(0);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // No Google Play services app and no store app on this host: their services do not bind.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // The SDK keeps its state in statics, which outlive one test's Application.
        for (String name : new String[]{"connection", "currentActivity", "defaultTracker", "googleApiClient",
                "deviceTokenReceiver"}) {
            setStatic(SDKManager.class, name, null);
        }
        setStatic(SDKManager.class, "installCheckAllowed", true);
        setStatic(SDKManager.class, "installEventPending", true);
        for (String name : new String[]{"UTM", "DEVICE_TOKEN", "GA_ID", "GCM_ID", "FACEBOOK_APP_ID", "GOOGLE_CLIENT_ID"}) {
            setStatic(VTCString.class, name, "");
        }
        // Croutons wait in one queue for the whole process; a test starts with it empty.
        Crouton.cancelAllCroutons();
        Util.FLAG_REGISTER = 0;
        Util.SHOW_FB_BTN = 1;
        Util.SHOW_GG_BTN = 1;
        config("sdk_client_id", "client-1", "sdk_client_secret_key", "secret-1", "sdk_gcm_id", "gcm-1",
                "sdk_facebook_app_id", "fb-app-1", "sdk_google_client_id", "google-client-1",
                "sdk_google_client_secret", "google-secret-1", "sdk_api_url", api.baseUrl(),
                "sdk_notice_url", api.baseUrl(), "sdk_google_token_url", api.baseUrl());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets the requests a test left running, and those queued behind them, finish inside it, not
     * in the next test.
     */
    @After
    public void settleRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            pause();
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the game's config entries (the application's meta-data), name then value. */
    protected void config(String... entries) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = info.applicationInfo.metaData != null ? info.applicationInfo.metaData : new Bundle();
        for (int i = 0; i < entries.length; i += 2) {
            metaData.putString(entries[i], entries[i + 1]);
        }
        info.applicationInfo.metaData = metaData;
        info.signatures = new Signature[]{new Signature("0a1b2c3d")};
    }

    /** Starts the SDK as the game does and waits for the tracking id answer. */
    protected void startSdk() {
        SDKManager.initStartSDK(game);
        waitUntil(() -> !api.received("/sdk/manage/trackingid/client-1").isEmpty() && VTCString.GA_ID.length() > 0);
    }

    /** Starts the SDK and runs the device token service it starts, as Android would. */
    protected void startSdkWithToken() {
        startSdk();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RegistrationService.class.getName()));
        Robolectric.buildIntentService(RegistrationService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the next screen the parent started for a result, as that screen would. */
    protected Intent answer(Activity parent, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    /** The game asks to sign in: the Login screen the SDK opens. */
    protected Login openLogin() {
        startSdk();
        SDKManager.SignIn(game, 100);
        return next(game, Login.class);
    }

    /** Signs in on the Login screen and waits for it to close. */
    protected Login signInWith(Login login, String name, String password) {
        type(login, R.id.txt_UserName, name);
        type(login, R.id.txt_Password, password);
        click(login, R.id.btn_Login);
        waitUntil(login::isFinishing);
        return login;
    }

    /** The parameters of the last request the stand-in took on that path. */
    protected static Map<String, Object> last(String path) {
        List<Map<String, Object>> all = api.received(path);
        return all.get(all.size() - 1);
    }

    /** A new account on the stand-in, named uniquely. */
    protected String newAccount(String password, String phone, String email) {
        String name = "user" + (++accountCount) + System.nanoTime() % 10000;
        api.addAccount(name, password, phone, email);
        return name;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            pause();
        }
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the parent started for a result, as Android would. */
    protected <T extends Activity> T next(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        parents.put(child, new Object[]{parent, started.intent});
        return child;
    }

    /** The screen that started this one. */
    protected Activity parentOf(Activity child) {
        return (Activity) parents.get(child)[0];
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnResult(Activity child) {
        Object[] parent = parents.get(child);
        shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1], shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the screen shows that text somewhere in its window, a Crouton included; then
     * clears the Croutons, so the next one shows at once.
     */
    protected static void assertShows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!shows(activity.getWindow().getDecorView(), text)) {
            fail("not shown: " + text);
        }
        Crouton.cancelAllCroutons();
    }

    /** Waits until the screen shows that text, then clears the Croutons. */
    protected static void waitShows(Activity activity, String text) {
        waitUntil(() -> shows(activity, text));
        Crouton.cancelAllCroutons();
    }

    /** Whether the screen shows that text now. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
