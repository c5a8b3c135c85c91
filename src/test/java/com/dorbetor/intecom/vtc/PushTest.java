/*
 * Checks how the SDK's push listener handles one fixed notice. deliver() runs GcmListenerServices
 * on a receive intent. The notice then shows either as an in-app dialog or as a system
 * notification, depending on whether inFront marks the game's process as foreground and on the
 * sdk_notification config entry. Receipt and tap are each reported to the confirm endpoint with a
 * type, which lastType() reads back. The last test covers a tap on an earlier notice, which
 * reaches the SDK as extras on the game's launch intent and is confirmed after startSdkWithToken.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.nofication.GcmListenerServices;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class PushTest extends SdkTestBase {
    /**
     * JSON payload of the notice; its noticeId n1, its message and its clientId client-1, which
     * matches the sdk_client_id config, are what the assertions rely on.
     */
    private static final String NOTICE = "{\"title\":\"Sự kiện\",\"message\":\"Nhận quà ngay\",\"accountName\":\"a\","
            + "\"accountId\":\"7\",\"time\":\"t1\",\"noticeId\":\"n1\",\"clientId\":\"client-1\",\"url\":\"\"}";

    /** The game's process in front or behind another app; its own task tops the task list either way. */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Only the importance differs between the two calls; the task list, launcher activity and
        // icon are set the same way either time.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ComponentName launcher = new ComponentName(app.getPackageName(), "Game");
        // A launcher activity with a MAIN/LAUNCHER filter is registered so that a launch intent
        // for the package resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Android draws the manifest's icon for the app; Robolectric is told which one.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(R.drawable.sdk_ic_launcher, null));
    }

    private int deliver() {
        // Returns the confirm count from before delivery, so callers can wait until the count
        // grows past it.
        int confirms = api.received("/pushnoti/push-notice/comfirm-notice-reveive").size();
        // Creates the service and runs one startCommand on a receive intent whose sender gcm-1
        // matches sdk_gcm_id and whose message extra is the notice.
        Robolectric.buildService(GcmListenerServices.class,
                new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "gcm-1").putExtra("message", NOTICE))
                .create().startCommand(0, 1);
        return confirms;
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static String lastType() {
        // String.valueOf turns the recorded type into text, whatever JSON type it was parsed as,
        // so it compares with the VTCString constants.
        return String.valueOf(last("/pushnoti/push-notice/comfirm-notice-reveive").get("type"));
    }

    @Test
    public void inFrontAnInAppDialogShowsAndReceiptThenTapAreConfirmed() {
        startSdk();
        inFront(true);
        int confirms = deliver();
        // The receipt confirmation goes out on a background request, hence the wait.
        waitUntil(() -> api.received("/pushnoti/push-notice/comfirm-notice-reveive").size() > confirms);
        assertEquals(VTCString.NOTI_RECEIVED, lastType());
        assertEquals("n1", last("/pushnoti/push-notice/comfirm-notice-reveive").get("noticeId"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nhận quà ngay", ((TextView) dialog.findViewById(R.id.tv_Msg)).getText().toString());
        // In front, the notice appears only as the dialog, and no system notification is posted.
        assertEquals(0, notifications());

        dialog.findViewById(R.id.btnOK).performClick();
        // Tapping OK sends a second confirmation, so the count must pass confirms + 1.
        waitUntil(() -> api.received("/pushnoti/push-notice/comfirm-notice-reveive").size() > confirms + 1);
        assertEquals(VTCString.NOTI_CLICKED, lastType());
    }

    @Test
    public void behindASystemNotificationShowsAndIsConfirmed() {
        startSdk();
        inFront(false);
        // An icon that is no bitmap, as adaptive icons are.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.sdk_btn_help, null));
        int confirms = deliver();
        // The notification is counted right after deliver(), before the confirmation is awaited,
        // so posting it does not depend on that request.
        assertEquals(1, notifications());
        waitUntil(() -> api.received("/pushnoti/push-notice/comfirm-notice-reveive").size() > confirms);
        assertEquals(VTCString.NOTI_RECEIVED, lastType());
    }

    @Test
    public void configRoutesNoticesOneToTheSystemNoneNowhere() {
        startSdk();
        inFront(true);
        // "one" sends the notice to the system tray even though the game is in front.
        config("sdk_notification", "one");
        deliver();
        assertEquals(1, notifications());
        // Settling lets this delivery's confirmation finish before the count is taken for the next
        // one.
        settleRequests();

        config("sdk_notification", "none");
        int confirms = deliver();
        settleRequests();
        assertEquals(1, notifications());
        // With "none", the notice is dropped: no new notification and no confirmation request.
        assertEquals(confirms, api.received("/pushnoti/push-notice/comfirm-notice-reveive").size());
    }

    @Test
    public void tappedNotificationIsConfirmedClickedAtTheNextStart() {
        // The game starts with the notice keys as intent extras; noticeId n2 tells this
        // confirmation apart from the deliver() notice.
        game = Robolectric.buildActivity(android.app.Activity.class, new Intent()
                .putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME, "a").putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID, "7")
                .putExtra(VTCString.NOTI_INTENT_KEY_TIME, "t1").putExtra(VTCString.NOTI_INTENT_KEY_ID, "n2")
                .putExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID, "client-1")).setup().get();
        int confirms = api.received("/pushnoti/push-notice/comfirm-notice-reveive").size();
        // startSdkWithToken also runs the device token service before the wait begins.
        startSdkWithToken();
        waitUntil(() -> api.received("/pushnoti/push-notice/comfirm-notice-reveive").size() > confirms);
        assertEquals(VTCString.NOTI_CLICKED, lastType());
        assertEquals("n2", last("/pushnoti/push-notice/comfirm-notice-reveive").get("noticeId"));
    }
}
