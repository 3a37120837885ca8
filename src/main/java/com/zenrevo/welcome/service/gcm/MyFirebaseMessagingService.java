/*
 * Handles Firebase push messages and token refreshes for a Linphone-based app. Each incoming
 * message first sets Linphone's context, logging and debug options, then either starts
 * LinphoneService when it is not ready, or, if the manager exists, asks the core to re-register on
 * a background thread while no calls are active. When the message carries a notification payload,
 * it posts a system notification that opens MainActivity with the title and content as extras. The
 * NotificationManager fetched in onCreate is what showPushNotification posts through. New tokens
 * are handed to LinphoneSettings on the Linphone thread.
 */
package com.zenrevo.welcome.service.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.service.ac.AcGlobalMessageHintService;
import com.zenrevo.welcome.util2.SequenceCounter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;
import org.linphone.LinphoneThreads;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = notificationManager;
    }

    /**
     * Runs at the start of every received message, before LinphoneService's state is checked.
     */
    private void initLinphone(Context context) {
        LinphoneSettings.getInstance().setContext(context);
        //关闭日志收集
        Factory.instance().enableLogCollection(LogCollectionState.Disabled);
        //关闭debug输出
        Factory.instance().setDebugMode(false, context.getString(R.string.app_name));
    }

    private void showPushNotification(String eventId, String title, String content) {
        // Nothing is posted when both texts are empty; an empty one alone is replaced by the
        // generic server-message string.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.msg_from_server);
        } else if (TextUtils.isEmpty(content)) {
            content = title;
            title = getResources().getString(R.string.msg_from_server);
        }
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.setAction(AcGlobalMessageHintService.ACTION_SHOW_DIALOG);
        intent.putExtra(AcGlobalMessageHintService.EXTRA_CONTENT, content);
        intent.putExtra(AcGlobalMessageHintService.EXTRA_TITLE, title);

        // One number serves as both the PendingIntent request code and the notification id.
        // Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of an
        // earlier pending intent, and distinct ids keep earlier notifications on screen.
        int sequence = SequenceCounter.nextSequence();
        PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, sequence, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(MyFirebaseMessagingService.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Default Channel");
        }
        // Identical texts would show twice, so the subtext becomes generic. For example, title
        // "Hi" and content "Hi" give subtext generic and heading "Hi".
        if (title.equals(content)) {
            title = getString(R.string.msg_from_server);
        }
        // The content goes into the heading and the title into the subtext, so the message text is
        // the most visible part.
        Notification notification = builder.setSmallIcon(R.drawable.map_point_icon_home).setNumber(1).setAutoCancel(true).setContentIntent(contentIntent)
                .setSubText(title).setContentTitle(content).build();
        notificationManager.notify(sequence, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        initLinphone(this);
        Logger.info("MyFirebaseMessagingService", "Push notification received");
        if (!LinphoneService.isReady()) {
            LogUtil.logWarning("LinphoneService not ready");
            LogUtil.logInfo("linphoneservice start by GCMService");
            Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
            // From Android O on, a service started from the background must use
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
        } else if (LinphoneManager.isInstanciated()) {
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The manager may be torn down between scheduling and running, so it is
                    // checked again here.
                    if (!LinphoneManager.isInstanciated()) {
                        return;
                    }
                    int nb = LinphoneManager.getCore().getCallsNb();
                    LogUtil.logWarning("gcm LinphoneManager.getLc().getCallsNb() " + nb);
                    // Re-registration is only attempted while no call is in progress.
                    if (nb == 0) {
                        try {
                            Core core = LinphoneManager.getCoreOrNull();
                            if (core != null) {
                                core.ensureRegistered();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("MyFirebaseMessagingService", e.getMessage());
                        }
                    }
                }
            });
        }
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        Logger.info("谷歌推送", from + "\n" + data.toString());
        // Data-only messages post no notification; the Linphone handling above has already run for
        // them.
        if (data != null && message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            // Falls back to the body, then to "". An empty title is later replaced by the
            // generic one.
            if (title == null) {
                title = message.getNotification().getBody();
            }
            if (title == null) {
                Logger.info("MyFirebaseMessagingService", "title is null");
                title = "";
            }
            showPushNotification(data.get("eventid"), title, data.get("content"));
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.i("FirebaseIdService", "[Push Notification] Refreshed token: " + token);
        // The token is stored on the Linphone thread rather than the Firebase callback thread.
        LinphoneThreads.post(new Runnable() {
            @Override
            public void run() {
                LinphoneSettings.getInstance().setPushToken(token);
            }
        });
    }
}
