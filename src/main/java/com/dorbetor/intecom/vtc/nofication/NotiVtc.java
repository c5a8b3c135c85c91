/*
 * Turns an incoming push notice, given as a JSON object, into either an in-app dialog or a system
 * notification, and reports its receipt to a notice server. notiHandle reads the notice fields,
 * checks whether this app's process is in the foreground and reads the notification config, then
 * picks the display path. A shown notice is followed by a "received" confirmation from
 * initConfirmReceived, and the dialog's OK sends a "clicked" one. Two static fields are shared:
 * appContext, set only through startInit, and pendingNotice, set by notiHandle and read by
 * showInAppDialog. The dialog path needs startInit to have run first.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiVtc {
    /**
     * Context for dialogs and foreground confirmations, held statically once startInit stores it;
     * null until then.
     */
    private static Context appContext;
    /**
     * Latest notice given to notiHandle; showInAppDialog copies it when called, so each dialog
     * keeps the notice it was opened for.
     */
    private static JSONObject pendingNotice;
    private static void showNotification(Context mContext, String title,
                                         String notiCotent, String bigPicture, String titleBigPicture,
                                         String clientId,
                                         String accountId,
                                         String accountName,
                                         String time,
                                         String idNoti) {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the lock is released at
        // once, so it does not hold the screen on afterwards.
        WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        wakeLock.release();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext())
                .setAutoCancel(true).setContentTitle(title).setSmallIcon(mContext.getApplicationInfo().icon).setDefaults(
                        NotificationCompat.DEFAULT_ALL).setContentText(notiCotent);
        try {
            // The icon is drawn into a bitmap, since an adaptive icon is no BitmapDrawable.
            Drawable appIcon = mContext.getPackageManager().getApplicationIcon(mContext.getPackageName());
            Bitmap largeIcon = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            appIcon.setBounds(0, 0, largeIcon.getWidth(), largeIcon.getHeight());
            appIcon.draw(new Canvas(largeIcon));
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            int icon = ai.icon;
            builder.setSmallIcon(icon).setLargeIcon(largeIcon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // bigPicture comes from optString, which yields an empty string for a missing "url", so a
        // notice without a picture gets the text style with the full message as big text.
        if (bigPicture.equals("")) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notiCotent);
            bigTextStyle.setBigContentTitle(title);
            builder.setStyle(bigTextStyle);
        } else {
            // The picture is downloaded synchronously before the notification is posted; a failed
            // download leaves the big picture null while the style and its title remain.
            Bitmap bitmapTmp = getBitmapFromURL(bigPicture);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(titleBigPicture);
            bigPictureStyle.bigPicture(bitmapTmp);
            builder.setStyle(bigPictureStyle);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Tapping the notification starts the app's launch activity, which carries the notice
        // fields as string extras.
        Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());

        intent.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID, accountId);
        intent.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(VTCString.NOTI_INTENT_KEY_TIME, time);
        intent.putExtra(VTCString.NOTI_INTENT_KEY_ID, idNoti);
        intent.putExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID, clientId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext.getApplicationContext());

        // A random number from 0 to 999 serves as both notification id and PendingIntent request
        // code, so two notices normally get separate entries and extras; if two draws match, the
        // later notice replaces the earlier one and FLAG_UPDATE_CURRENT overwrites its extras.
        int notificationId = new Random().nextInt(1000);

        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Posts to the main looper and returns at once, so UI work can be started from the receiving
     * thread; the runnable runs later.
     */
    static void runOnMainThread(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    private static void showInAppDialog(final String title, final String msg, final String bigPicture, final String titleBigPicture) {
        // The dialog's OK confirms this notice, even if a later one has arrived meanwhile.
        final JSONObject notice = pendingNotice;
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Without startInit there is no context for the dialog and nothing is shown.
                    if (appContext != null) {
                        final Dialog dialog = new Dialog(appContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.sdk_dl_notification02);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
                        dialogButton.setTransformationMethod(null);
                        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_Title);
                        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_Msg);
                        final ImageView imgBigPicture = (ImageView) dialog.findViewById(R.id.img_BigPicture);
                        tvTitle.setText(title);
                        tvMessage.setText(msg);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                                public void onClick(View v) {
                                if (notice != null) {
                                    String accountName = notice.optString("accountName");
                                    String accountId = notice.optString("accountId");
                                    String time = notice.optString("time");
                                    String idNoti = notice.optString("noticeId");
                                    String clientId = notice.optString("clientId");
                                    // Reports the click with the notice captured above, then
                                    // closes the dialog; the dialog is not cancelable, so back or
                                    // an outside touch never closes it and OK is the only path to
                                    // this confirmation.
                                    initConfirmReceived(appContext, VTCString.NOTI_CLICKED, clientId, accountId, accountName, time, idNoti);
                                }
                                dialog.dismiss();
                            }
                        });
                        if (bigPicture != null && !bigPicture.equals("")) {
                            // Glide loads the picture asynchronously into the image view;
                            // error(null) sets no error image, and the bitmap is wrapped in a
                            // RoundedBitmapDrawable before display.
                            Glide.with(appContext)
                                    .load(bigPicture)
                                    .asBitmap()
                                    .error(null)
                                    .into(new BitmapImageViewTarget(imgBigPicture) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                            imgBigPicture.setImageDrawable(circularBitmapDrawable);

                                        }
                                    });
                        }
                        // A system window type lets the dialog appear without an activity window
                        // of its own.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                        dialog.setCancelable(false);
                        // Without the overlay permission the window is refused, and the try around
                        // runOnMainThread does not reach this runnable.
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the network and returns null on a malformed URL, any I/O failure or an undecodable
     * stream; showNotification calls it before posting.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return myBitmap;
    }

    public static void initConfirmReceived(Context mContext,
                                           String type,
                                           String clientId,
                                           String accountId,
                                           String accountName,
                                           String time,
                                           String idNoti) {
        // type tells the server what happened: notiHandle sends VTCString.NOTI_RECEIVED and the
        // dialog's OK sends VTCString.NOTI_CLICKED; the other fields identify the device and the
        // notice.
        JSONObject objContent = new JSONObject();
        try {
            objContent.put("clientId", clientId);
            objContent.put("modelName", Device.Model);
            objContent.put("manufacture", Device.Manufacturer);
            objContent.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " "
                    + Device.AndroidVersion);
            objContent.put("operatingSystemVersion", Device.AndroidVersion);
            objContent.put("deviceType", VTCString.DEVICE_TYPE);
            // The device token is read from preferences under the key DeviceToken.
            objContent.put("deviceToken", Common.getPreferenceUtil(mContext)
                    .getValueString("DeviceToken"));
            objContent.put("adsId", VTCString.AdsID);
            objContent.put("gameVersion", VTCString.VERSION_NAME);
            objContent.put("sdkVersion", VTCString.SDK_VERSION);
            objContent.put("accountId", accountId);
            objContent.put("accountName", accountName);
            objContent.put("time", time);
            objContent.put("noticeId", idNoti);
            objContent.put("type", type);
            Common.showLog("initConfirmReceived: " + objContent.toString());
        } catch (JSONException e) {
            // On a JSONException the object built so far is still sent below.
            e.printStackTrace();
        }
        // Both callbacks are empty, so the outcome of a confirmation is neither shown nor retried.
        VtcConnection vtcConnection = new VtcConnection(mContext, new RequestListener() {
            @Override
            public void onPostExecuteError(TypeActionConnection actionConnection, String errorCode, String message, String response, String result) {

            }

            @Override
            public void onPostExecuteSuccess(TypeActionConnection actionConnection, String response, String result) {

            }
        });
        if (vtcConnection != null) {
            // The target is the configured notice URL, or a default base when CONFIG_NOTICE_URL is
            // unset, with the confirm path appended.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI,
                    objContent,
                    Common.getConfigValue(mContext, VTCString.CONFIG_NOTICE_URL, "https://203.0.113.10:8182") + "/pushnoti/push-notice/comfirm-notice-reveive",
                    true, false);
        }
    }

    public static void notiHandle(Context context, JSONObject jobj) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running tasks hold only this app's own, even behind another app, so the process's
        // importance tells whether a screen of this app is in front.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Stays false when the process list is null or this package's process is not at
        // IMPORTANCE_FOREGROUND.
        boolean isActivityForeground = false;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equalsIgnoreCase(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActivityForeground = true;
                }
            }
        }
        if (jobj != null) {
            // Stored before any display so showInAppDialog reads this notice; it stays set after
            // the "one" and "none" paths too.
            pendingNotice = jobj;
            String notiCotent = jobj.optString("message");
            String title = jobj.optString("title");
            String bigPicture = jobj.optString("url");
            String titleBigPicture = jobj.optString("titleBigPicture");
            String accountName = jobj.optString("accountName");
            String accountId = jobj.optString("accountId");
            String time = jobj.optString("time");
            String idNoti = jobj.optString("noticeId");
            String clientId = jobj.optString("clientId");

            // With no config value or "all", the display depends on foreground state: a dialog in
            // front, a system notification otherwise.
            if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION) == null
                    || Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("all")) {
                if (isActivityForeground) {
                    showInAppDialog(title, notiCotent, bigPicture, titleBigPicture);
                    // The foreground receipt needs appContext as well, so without startInit a
                    // foreground notice gets neither dialog nor confirmation.
                    if (appContext != null) {
                        initConfirmReceived(appContext, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time,idNoti);
                    }
                } else {
                    showNotification(context, title, notiCotent,
                            bigPicture, titleBigPicture,
                            clientId, accountId, accountName, time, idNoti);
                    initConfirmReceived(context, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time,idNoti);
                }
            } else {

                // "one" always posts a system notification, even while the app is in front; "none"
                // and any other value show nothing and send no confirmation.
                if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("one")) {
                    showNotification(context, title, notiCotent,
                            bigPicture, titleBigPicture,
                            clientId, accountId, accountName, time,idNoti);
                    initConfirmReceived(context, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time,idNoti);
                } else if (Common.getConfigValue(context, VTCString.CONFIG_NOTIFICATION).equals("none")) {

                }
            }
        }
    }

    /**
     * Exists so startInit can store the context: its private constructor sets appContext, and it
     * has no other members.
     */
    public static class Builder {
        private Builder(Context context) {
            appContext = context;
        }
    }

    /**
     * Must run before foreground notices can show dialogs; a later call replaces the stored
     * context.
     */
    public static Builder startInit(Context context) {
        return new Builder(context);
    }
}
