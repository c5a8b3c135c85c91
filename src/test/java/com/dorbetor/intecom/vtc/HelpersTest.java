/*
 * Checks the SDK helpers one by one: the payment and OTP dialogs, the HTTP task and the
 * connection, the JSON, hashing, query-encoding, number-grouping and preference utilities, APK
 * fingerprinting, link underlining and rotation. The last test covers how request failures reach
 * the player as toasts or reach the listener. It starts its own local server to produce bare
 * status codes.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.common.VtcHttp;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.cusContent.Function;
import com.dorbetor.intecom.vtc.dialog.DLOtpCode;
import com.dorbetor.intecom.vtc.dialog.DLPayment;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.sun.net.httpserver.HttpServer;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class HelpersTest extends SdkTestBase {

    @Test
    public void paymentDialogShowsBalanceAndNeedsAnAmount() {
        final String[] amount = {null};
        // The balance text follows a fixed label; the dialog stays open on an empty amount and
        // closes once an amount is handed over.
        DLPayment dialog = new DLPayment(game, "1.000");
        dialog.setOnClickAccept(value -> amount[0] = value);
        dialog.show();
        assertEquals("Số dư Vcoin:1.000", ((TextView) dialog.findViewById(R.id.txtVcoin)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("Hãy nhập số Vcoin nạp", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etxt_input)).setText("500");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("500", amount[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otpDialogGivesTheChosenTypeAndRefusesAnEmptyCode() {
        // Two slots catch the callback's type and code, and the code slot staying null shows that
        // an empty code never reaches the listener.
        final String[] got = {null, null};
        DLOtpCode dialog = new DLOtpCode(game);
        dialog.setOnClickAccept((type, code) -> {
            got[0] = type;
            got[1] = code;
        });
        dialog.show();
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(null, got[1]);
        ((Spinner) dialog.findViewById(R.id.sp_Otp_Type)).setSelection(1);
        // The main looper is drained so the selection takes effect; selection 1 then comes back as
        // type "2", and " 42 " is trimmed to "42".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edit_OTP_Code)).setText(" 42 ");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("2", got[0]);
        assertEquals("42", got[1]);
    }

    @Test
    public void vtcHttpGetsAndPostsOffTheMainThread() {
        final String[] answers = new String[3];
        // Each call takes method, URL and body, either as an array or as varargs; the results
        // arrive later, so the test waits for all three.
        new VtcHttp(result -> answers[0] = result).execute(new String[]{"GET",
                api.baseUrl() + "/sdk/app/firstinstall?ads_id=h1&bundle_id=b", ""});
        new VtcHttp(result -> answers[1] = result).execute(new String[]{"POST",
                api.baseUrl() + "/oauth2/v4/token", "grant_type=authorization_code&code=c1"});
        new VtcHttp(result -> answers[2] = result).execute("GET", api.baseUrl() + "/nowhere", "");
        waitUntil(() -> answers[0] != null && answers[1] != null && answers[2] != null);
        assertEquals("0", ParserJson.getResponse(answers[0]));
        assertTrue(answers[1].contains("\"access_token\":\"gtoken-" + HashUtil.md5("c1") + "\""));
        // For an HTTP error the listener gets the status reason, here "Not Found", instead of a
        // body.
        assertEquals("Not Found", answers[2]);
    }

    @Test
    public void md5IsLowercaseHex() {
        // Digests are 32 lowercase hex digits, and empty input still hashes.
        assertEquals("5d41402abc4b2a76b9719d911017c592", HashUtil.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.md5(""));
    }

    @Test
    public void parserJsonSucceedsOnlyOnError200() {
        // Success needs the error field to equal 200, as a number or as text; any other code, or
        // text that is not JSON, fails.
        assertTrue(ParserJson.getStatusSuccess("{\"error\":200,\"info\":{\"a\":1}}"));
        assertTrue(ParserJson.getStatusSuccess("{\"error\":\"200\"}"));
        assertFalse(ParserJson.getStatusSuccess("{\"error\":-1000,\"message\":\"m\"}"));
        assertFalse(ParserJson.getStatusSuccess("not json"));
        assertEquals("{\"a\":1}", ParserJson.getResponse("{\"error\":200,\"info\":{\"a\":1}}"));
        assertEquals("-1000", ParserJson.getStatusErrorCode("{\"error\":-1000,\"message\":\"m\"}"));
        assertEquals("m", ParserJson.getStatusMsg("{\"error\":-1000,\"message\":\"m\"}"));
        // getResponse returns the info object as JSON text, or an empty string when there is none.
        assertEquals("", ParserJson.getResponse("{\"error\":-1}"));
    }

    @Test
    public void urlEncodeBuildsAQueryString() {
        Map<String, String> params = new LinkedHashMap<>();
        // An empty map gives an empty string, with no question mark.
        assertEquals("", VtcHttpConnection.urlEncodeUTF8(params));
        params.put("a", "1");
        params.put("b c", "x y&z");
        params.put("n", null);
        // Otherwise the pairs follow map order after a leading "?", form encoding turns spaces
        // into "+" and "&" into "%26", and a null value is written as empty.
        assertEquals("?a=1&b+c=x+y%26z&n=", VtcHttpConnection.urlEncodeUTF8(params));
    }

    @Test
    public void splitByLengthGroupsFromTheRight() {
        assertEquals("1.234.567", Common.splitByLength("1234567", 3));
        // Trace for "1234": end 4 takes "234", and since 4 minus 3 is 1, still positive, a dot
        // goes in front; end 1 takes "1"; end -2 stops the loop, giving "1.234".
        assertEquals("1.234", Common.splitByLength("1234", 3));
        // Text no longer than one group gets no dot.
        assertEquals("123", Common.splitByLength("123", 3));
        assertEquals("0", Common.splitByLength("0", 3));
    }

    @Test
    public void preferencesTrimAndMissingKeysReadEmpty() {
        // Each call builds a new PreferenceUtil, so the value is read back from storage: it comes
        // back trimmed, and a key never set reads as empty.
        Common.getPreferenceUtil(app).setValueString("k", "  v ");
        assertEquals("v", Common.getPreferenceUtil(app).getValueString("k"));
        assertEquals("", Common.getPreferenceUtil(app).getValueString("missing"));
    }

    @Test
    public void functionHashesTheApkEntriesAndTheSignature() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        // Builds a small APK with a dex entry and an x86 native library, then makes it the app's
        // source directory.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(apk))) {
            jar.putNextEntry(new JarEntry("classes.dex"));
            jar.write("dex".getBytes());
            jar.putNextEntry(new JarEntry("lib/x86/libmono.so"));
            jar.write("mono".getBytes());
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
                apk.getAbsolutePath();
        // DEX is a static field, so it is cleared before getFile fills it.
        VTCString.DEX = "";
        Function function = new Function(app);
        function.getFile();
        // Entries are recorded as name and SHA-256 hex; the x86 library appears as its ABI, a
        // colon and a space, then the hash.
        assertEquals("classes.dex:" + function.sha256ToHex("dex".getBytes()), VTCString.DEX);
        assertEquals("x86: " + function.sha256ToHex("mono".getBytes()), VTCString.LIBX86);
        assertEquals(function.sha256ToHex("0a1b2c3d"), function.getSnt(app.getPackageName(), true));
        // getSnt gives a SHA-256 hex string of 64 characters.
        assertEquals(64, function.getSnt(app.getPackageName(), true).length());
        assertEquals("2.0.9/209", function.getVersionName(app.getPackageName()));
    }

    @Test
    public void linkTextsAreUnderlinedAfterEachChange() {
        Login login = openLogin();
        TextView link = login.findViewById(R.id.tv_Register);
        // The link starts with one underline span, and after setText a span again ends at the end
        // of the new text, so underlining is applied again on every change.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length);
        link.setText("Tạo tài khoản");
        Spanned text = (Spanned) link.getText();
        assertEquals(text.length(), text.getSpanEnd(text.getSpans(0, text.length(), UnderlineSpan.class)[0]));
    }

    @Test
    public void rotationFitsTheContainerToTheSizesReadAtCreation() {
        Login login = openLogin();
        View container = login.findViewById(R.id.lout_Container);
        DisplayMetrics metrics = login.getResources().getDisplayMetrics();
        Configuration turned = new Configuration(login.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        login.onConfigurationChanged(turned);
        // Landscape gives the container the longer screen side and portrait the shorter, both from
        // the metrics read when the screen was created.
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), container.getLayoutParams().width);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        login.onConfigurationChanged(turned);
        assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels), container.getLayoutParams().width);
    }

    /**
     * Records what a VtcConnection reports; the fields stay null until the matching callback runs,
     * which lets the tests wait on them.
     */
    private static class Replies implements RequestListener {
        String errorCode, message, response;

        @Override
        public void onPostExecuteSuccess(TypeActionConnection action, String response, String result) {
            this.response = response;
        }

        @Override
        public void onPostExecuteError(TypeActionConnection action, String errorCode, String message, String response, String result) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    @Test
    public void connectionMapsFailuresToTheirMessagesAndServiceErrorsToTheListener() throws Exception {
        // Port 0 lets the system pick a free port; every request is answered with the status code
        // named by its path, and with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        server.start();
        try {
            config("sdk_api_url", "http://127.0.0.1:" + server.getAddress().getPort());
            // Each status maps to its own toast: 503 to server not found, 504 to timeout, 500 to
            // the connect error.
            String[][] cases = {{"/503", VTCString.confirm_server_not_found}, {"/504", VTCString.confirm_server_timeout},
                    {"/500", VTCString.confirm_server_error_connect}};
            for (String[] c : cases) {
                new VtcConnection(game, new Replies()).onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, c[0], false);
                waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
                ShadowToast.reset();
            }
            Replies autoLogin = new Replies();
            // Auto-login failures are silent: the listener gets an empty error code and no toast
            // is shown.
            new VtcConnection(game, autoLogin).onExcuteProcess(TypeActionConnection.TYPE_ACTION_AUTO_LOGIN, "/503", false);
            settleRequests();
            assertEquals("", autoLogin.errorCode);
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }

        config("sdk_api_url", api.baseUrl());
        Replies refused = new Replies();
        // A refusal from the service reaches onPostExecuteError with its code and message as text.
        new VtcConnection(game, refused).onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login?username=nobody&password=x");
        waitUntil(() -> refused.errorCode != null);
        assertEquals("-1", refused.errorCode);
        assertEquals("Tên tài khoản hoặc mật khẩu không đúng", refused.message);

        // One connection sends its second request only once the first has answered.
        VtcConnection shared = new VtcConnection(game, new Replies());
        int installs = api.received("/sdk/app/firstinstall").size(), logins = api.received("/sdk/login").size();
        shared.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_IS_INSTALLED, "/sdk/app/firstinstall?ads_id=q1", false);
        shared.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login?username=nobody&password=x");
        // Waits up to five seconds for the first request to arrive, then 300 ms more during which
        // the login must still not have been sent.
        for (long end = System.currentTimeMillis() + 5000; api.received("/sdk/app/firstinstall").size() == installs
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(logins, api.received("/sdk/login").size());
        // The queued login then goes out without another call.
        waitUntil(() -> api.received("/sdk/login").size() > logins);

        String name = newAccount("conn1", "", "");
        signInWith(openLogin(), name, "conn1");
        Replies detail = new Replies();
        // This request takes a body and a bearer header built from the token saved at sign-in; on
        // success the listener gets the info payload, which carries the account name.
        new VtcConnection(game, detail).onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_ACCOUNT_DETAIL, "/sdk/account/detail",
                new JSONObject(), false, "Bearer " + Common.getPreferenceUtil(app).getValueString(VTCString.ACCESS_TOKEN));
        waitUntil(() -> detail.response != null || detail.errorCode != null);
        assertEquals(null, detail.errorCode);
        assertEquals(name, new JSONObject(detail.response).getString("userName"));

        // With no active network, the connection reports no internet by toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new VtcConnection(game, new Replies()).onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, "/x", false);
        waitUntil(() -> VTCString.confirm_no_internet_connect.equals(ShadowToast.getTextOfLatestToast()));
    }
}
