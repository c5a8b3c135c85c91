/*
 * Checks what starting the SDK sends to the test API server and what it stores on the device. The
 * server's record of requests outlives one test, so each test counts earlier requests by path and
 * activityType before acting, then compares once the requests it expects have arrived. The
 * activityType numbers follow TypeActionHitActivity: 1 first open, 2 open, 3 close, 4 crash, 7
 * install. Other tests cover the crash handler, the encoding of the install link, a removed task
 * and a device token refresh.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.service.VtcInstanceIDListenerService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.tracking.Services;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.iid.InstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Map;

public class StartSdkTest extends SdkTestBase {

    /**
     * Counts the requests on that path: all of them when activityType is null, else those whose
     * activityType equals it. Since a Long never equals an Integer, callers pass Long values such
     * as 2L.
     */
    private int count(String path, Object activityType) {
        int n = 0;
        for (Map<String, Object> sent : api.received(path)) {
            if (activityType == null || activityType.equals(sent.get("activityType"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startAsksTrackingIdThenTokenLeadsToInstallOpenAndContent() {
        // Each count is taken before the start, because the server keeps requests from earlier
        // tests; every check below then expects exactly one more.
        int installs = count("/sdk/app/firstinstall", null), opens = count("/sdk/app/activity", 2L),
                firstOpens = count("/sdk/app/activity", 1L), installed = count("/sdk/app/activity", 7L),
                contents = count("/sdk/loginfogame/createloginforgame", null);
        startSdkWithToken();
        // Only the open event is awaited; the checks below expect the other requests to have
        // arrived by then.
        waitUntil(() -> count("/sdk/app/activity", 2L) > opens);

        assertEquals("UA-standin-client-1", VTCString.GA_ID);
        assertEquals(installs + 1, count("/sdk/app/firstinstall", null));
        assertEquals(firstOpens + 1, count("/sdk/app/activity", 1L));
        assertEquals(installed + 1, count("/sdk/app/activity", 7L));
        assertEquals(contents + 1, count("/sdk/loginfogame/createloginforgame", null));
        assertEquals("true", Common.getPreferenceUtil(app).getValueString("INSTALLED_FLAG"));
        // The start also installs the analytics ExceptionReporter as the default handler for
        // uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
    }

    @Test
    public void aSecondStartLeavesOneChainForTheToken() {
        int contents = count("/sdk/loginfogame/createloginforgame", null), opens = count("/sdk/app/activity", 2L);
        // A second initStartSDK before the token arrives must still lead to just one game content
        // request; settleRequests lets any duplicate finish, so that it would be counted.
        SDKManager.initStartSDK(game);
        startSdkWithToken();
        waitUntil(() -> count("/sdk/app/activity", 2L) > opens);
        settleRequests();
        assertEquals(contents + 1, count("/sdk/loginfogame/createloginforgame", null));
    }

    @Test
    public void onlyAFirstInstallAnswerOfZeroSendsTheInstallEvent() throws Exception {
        waitUntil(() -> !Common.getPreferenceUtil(app).getValueString("AdsID").isEmpty());
        int installed = count("/sdk/app/activity", 7L);
        startSdkWithToken();
        waitUntil(() -> count("/sdk/app/activity", 7L) > installed);

        // The same device asks again: the answer is "1" and no install event goes out.
        Common.getPreferenceUtil(app).setValueString("INSTALLED_FLAG", "");
        int opens = count("/sdk/app/activity", 2L);
        startSdkWithToken();
        waitUntil(() -> count("/sdk/app/activity", 2L) > opens);
        settleRequests();
        // Exactly one install event, from the first start; the second start is settled first, so
        // that a late install event would show up here.
        assertEquals(installed + 1, count("/sdk/app/activity", 7L));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void crashIsReportedThenHandedToTheHandlerBefore() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handed = {null};
        // The recorder is set before the start so that the SDK's reporter wraps it; the finally
        // block puts the earlier handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        try {
            int crashes = count("/sdk/app/activity", 4L);
            startSdkWithToken();
            waitUntil(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

            IllegalStateException crash = new IllegalStateException("boom");
            // The reporter is called directly with a thread named game that is never started, so
            // nothing is actually thrown on the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("game"), crash);
            waitUntil(() -> count("/sdk/app/activity", 4L) > crashes);
            assertSame(crash, handed[0]);
            // The crash event's label is expected to begin with the thread name in braces,
            // followed by the exception's toString.
            String label = String.valueOf(((Map<String, Object>) last("/sdk/app/activity").get("trackingModel")).get("label"));
            assertTrue(label, label.startsWith("{game} java.lang.IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void installLinkIsEncodedOnce() throws Exception {
        // Through reflection, checkInstallUrl is expected to URL-encode UTM into url_install only
        // once: a=b&c=d becomes a%3Db%26c%3Dd, while the already encoded a%3Db stays as it is.
        SDKManager.initStartSDK(game);
        Method checkInstallUrl = SDKManager.class.getDeclaredMethod("checkInstallUrl");
        checkInstallUrl.setAccessible(true);

        VTCString.UTM = "a=b&c=d";
        checkInstallUrl.invoke(null);
        assertEquals("a%3Db%26c%3Dd", Common.getPreferenceUtil(app).getValueString("url_install"));

        VTCString.UTM = "a%3Db";
        checkInstallUrl.invoke(null);
        assertEquals("a%3Db", Common.getPreferenceUtil(app).getValueString("url_install"));
    }

    @Test
    public void removedTaskIsReportedAsCloseAppAtTheNextStart() {
        startSdk();
        // onTaskRemoved marks Application as close; the next start command of Services must report
        // that as a close event (3) and then clear the mark.
        Robolectric.buildService(Services.class).create().get().onTaskRemoved(new Intent());
        assertEquals("close", Common.getPreferenceUtil(app).getValueString("Application"));

        int closes = count("/sdk/app/activity", 3L);
        Robolectric.buildService(Services.class).create().startCommand(0, 1);
        waitUntil(() -> count("/sdk/app/activity", 3L) > closes);
        assertEquals("", Common.getPreferenceUtil(app).getValueString("Application"));
    }

    @Test
    public void tokenRefreshGetsAndBroadcastsANewDeviceToken() {
        startSdk();
        // Empties the queue of started services, so that the next one taken is the one the refresh
        // asks for.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop what the start asked for
        }
        // The refresh service, started with the InstanceID action, must start RegistrationService,
        // which stores a new DeviceToken, copies it to VTCString.DEVICE_TOKEN and broadcasts
        // intecom.vtc.sdk.devicetoken.
        Robolectric.buildService(VtcInstanceIDListenerService.class, new Intent(InstanceIDListenerService.ACTION))
                .create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationService.class, started).create().handleIntent();

        String token = Common.getPreferenceUtil(app).getValueString("DeviceToken");
        assertFalse(token.isEmpty());
        assertEquals(token, VTCString.DEVICE_TOKEN);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "intecom.vtc.sdk.devicetoken".equals(intent.getAction())));
    }
}
