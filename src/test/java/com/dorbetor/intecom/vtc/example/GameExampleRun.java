package com.dorbetor.intecom.vtc.example;

import static com.dorbetor.intecom.vtc.SdkTestBase.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;

import standin.ApiStandIn;

/**
 * Starts the SDK as a game does, under Robolectric as the host, against the API stand-in on
 * 127.0.0.1, prints the screen the SDK opens, then signs in with the stand-in's demo account and
 * prints what the service answered. Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExampleRun {

    @Test
    public void run() throws Exception {
        ApiStandIn api = new ApiStandIn(Paths.get("stubs", "api"));
        api.addStartAccounts(new ArrayList<>());
        api.start(0);
        try {
            PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
            Bundle config = new Bundle();
            config.putString(VTCString.CONFIG_CLIENT_ID, "example-game");
            config.putString(VTCString.CONFIG_CLIENT_SECRET_KEY, "example-secret");
            config.putString(VTCString.CONFIG_API_URL, api.baseUrl());
            config.putString(VTCString.CONFIG_NOTICE_URL, api.baseUrl());
            config.putString(VTCString.CONFIG_GOOGLE_TOKEN_URL, api.baseUrl());
            info.applicationInfo.metaData = config;
            // An installed game is signed; Robolectric's package is not.
            info.signatures = new Signature[]{new Signature("0a1b2c3d")};

            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent started = shadowOf(game).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            waitUntil(() -> !api.received("/sdk/manage/trackingid/example-game").isEmpty() && !VTCString.GA_ID.isEmpty());
            System.out.println("The service answered the tracking id: " + VTCString.GA_ID + ", Facebook button "
                    + Util.SHOW_FB_BTN + ", Google button " + Util.SHOW_GG_BTN);
            System.out.println("The SDK opened " + screen.getClass().getName() + ":");
            print(screen.getWindow().getDecorView(), "  ");

            ((TextView) screen.findViewById(R.id.txt_UserName)).setText("demo");
            ((TextView) screen.findViewById(R.id.txt_Password)).setText("demo123");
            screen.findViewById(R.id.btn_Login).performClick();
            waitUntil(screen::isFinishing);
            System.out.println("Signed in as " + Common.getPreferenceUtil(screen).getValueString(VTCString.USER_NAME)
                    + " (account " + Common.getPreferenceUtil(screen).getValueString(VTCString.ACCOUNT_ID)
                    + "), the service's token kept: "
                    + !Common.getPreferenceUtil(screen).getValueString(VTCString.ACCESS_TOKEN).isEmpty()
                    + ", result to the game: " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "other"));
        } finally {
            api.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() + String.valueOf(((TextView) view).getHint()).length() > 4) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
