/*
 * Checks SDK calls made from the game after sign-in. Signout must clear the stored session, sign
 * out of Facebook and Google, and call the game's callback if one is set. The analytics and
 * activity calls are checked through their requests to /sdk/app/activity and their hits on the
 * Google Analytics Tracker, read back in order. A last test checks that game info set with
 * updateGameInfo is added to the payment page's URL.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.payment.WebviewPayment;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SessionAndEventsTest extends SdkTestBase {

    @Test
    public void signoutClearsTheSessionLeavesFacebookAndGoogleAndTellsTheGame() {
        String name = newAccount("bye1", "", "");
        signInWith(openLogin(), name, "bye1");
        // A Facebook token is set so that Signout has one to clear.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "fb-app-1", "u1", Collections.<String>emptyList(),
                null, AccessTokenSource.WEB_VIEW, null, null));
        final boolean[] told = {false};
        // The one-element array lets the lambda record the call, since a local boolean cannot be
        // assigned from inside it.
        SDKManager.setOnSignOutCallBack(() -> told[0] = true);

        SDKManager.Signout();

        assertEquals("", Common.getPreferenceUtil(app).getValueString(VTCString.ACCESS_TOKEN));
        assertEquals("", Common.getPreferenceUtil(app).getValueString(VTCString.AUTHEN_TYPE));
        assertEquals("", Common.getPreferenceUtil(app).getValueString(VTCString.ACCOUNT_ID));
        assertNull(AccessToken.getCurrentAccessToken());
        // Google sign-out is checked through its log line under Common.TAG.
        assertTrue(ShadowLog.getLogsForTag(Common.TAG).stream().anyMatch(log -> log.msg.equals("GooglesignOut:")));
        assertTrue(told[0]);

        // A game that set no sign-out callback signs out all the same.
        signInWith(openLogin(), name, "bye1");
        // With a null callback, Signout must still clear the token.
        SDKManager.setOnSignOutCallBack(null);
        SDKManager.Signout();
        assertEquals("", Common.getPreferenceUtil(app).getValueString(VTCString.ACCESS_TOKEN));
    }

    /**
     * Scans the recorded activity requests from newest to oldest and returns the latest one whose
     * activityType equals type. Numbers compare as Long, so callers pass values such as 5L.
     */
    private static Map<String, Object> activity(Object type) {
        List<Map<String, Object>> all = api.received("/sdk/app/activity");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.equals(all.get(i).get("activityType"))) {
                return all.get(i);
            }
        }
        // Fails the test when no request of that type was recorded.
        throw new AssertionError("no activity " + type);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void gameEventsReachTheServiceAndTheTracker() {
        String name = newAccount("ev1", "", "");
        signInWith(openLogin(), name, "ev1");
        Tracker tracker = SDKManager.getDefaultTracker(app, VTCString.GA_ID);
        // The hit count before the calls marks where this test's hits start in sentHits.
        int hits = tracker.sentHits.size();

        SDKManager.AnalyticsAppEvent(game, "level", "up", "boss", 5, 5);
        SDKManager.AnalyticsPaymentEvent(game, "topupVcoin", "vcoin", "20000", "utm_source=fb&utm_campaign=c1", "card");
        SDKManager.AnalyticsLoginEvent("vtc", "");
        SDKManager.AnalyticsRegisterEvent(game, "vtc", "");
        SDKManager.hitActivity(TypeActionHitActivity.ACTION_CLICK, name, 12, "banner", 300);
        SDKManager.LevelAchieved(game);
        SDKManager.CompleteTutorial(game);
        // settleRequests waits for the queued activity requests to finish before they are read.
        settleRequests();

        // Type 5 is the hitActivity call, carrying its extend text "banner" and amount 300; type 6
        // is the payment event, with its tracking model nested.
        Map<String, Object> appEvent = activity(5L);
        assertEquals("banner", appEvent.get("activityTypeExtend"));
        assertEquals(300L, appEvent.get("amount"));
        Map<String, Object> payment = activity(6L);
        assertEquals(name, payment.get("accountName"));
        Map<String, Object> model = (Map<String, Object>) payment.get("trackingModel");
        assertEquals("topupVcoin", model.get("category"));
        assertEquals("20000", model.get("value"));

        // Hits after the marker come in call order: app event, payment, login, register. The
        // payment hit's &cs is "fb", taken from utm_source in the campaign string.
        List<Map<String, String>> sent = tracker.sentHits.subList(hits, tracker.sentHits.size());
        assertEquals("5", sent.get(0).get("&ev"));
        assertEquals("payment", sent.get(1).get("&ec"));
        assertEquals("fb", sent.get(1).get("&cs"));
        assertEquals("Login", sent.get(2).get("&ea"));
        assertEquals("Register", sent.get(3).get("&ea"));
    }

    @Test
    public void gameInfoTravelsWithThePaymentPage() {
        // Game info is set before the page exists, and WebviewPayment puts it in its URL as
        // serverGame and extendData.
        SDKManager.updateGameInfo("server-7", "char-9");
        Intent intent = new Intent(app, WebviewPayment.class)
                .putExtra("data", "{\"wapUrl\":\"" + api.baseUrl() + "/wap/payment\",\"accountName\":\"a\"}")
                .putExtra("packageKey", "P1");
        WebviewPayment page = Robolectric.buildActivity(WebviewPayment.class, intent).setup().get();
        Uri url = Uri.parse(org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.webView_Payment)).getLastLoadedUrl());
        assertEquals("server-7", url.getQueryParameter("serverGame"));
        assertEquals("char-9", url.getQueryParameter("extendData"));
    }
}
