/*
 * Handles callbacks from the Getui push SDK. Notification messages and transmitted data both first
 * make sure the Linphone SIP stack is running or re-registered. After that, a notification message
 * is stored through PushMessageDAO and the screen is woken, while transmitted data is acknowledged
 * with a feedback message, parsed as JSON and shown to the user. The title of a data message comes
 * from a stored PushMessageBean with the same message id, from the payload, or from the name of
 * the sending device. Its content comes from the payload or from a fixed string picked by device
 * type and sub type. In the background it becomes a system notification; in the foreground it
 * becomes a dialog, but only for device types 306 and 307.
 */
package com.zenrevo.welcome.service.getui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.LinphoneLauncherActivity;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.PushMessageBean;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.db.PushMessageDAO;
import com.zenrevo.welcome.model.StringPair;
import com.zenrevo.welcome.service.ac.AcGlobalMessageHintService;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.SequenceCounter;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;
import org.linphone.core.Core;

public class GWGetuiIntentService extends GTIntentService {
    /**
     * Only logs the feedback fields; called from onReceiveCommandResult for action 10006.
     */
    private void handleFeedbackMessage(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();
        Logger.info("GTIntentService",
                "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " +
                        cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Returns "" unless context and from are non-null and the device type is 306 or 307; then sub
     * types 1 to 12 each map to a fixed string and any other sub type gives "". Example:
     * deviceType 306 with subType 4 gives the incoming SIP call text, while deviceType 100 gives
     * "".
     */
    private String getTipText(Context context, String from, int deviceType, int manType, int subType) {
        if (context == null || from == null) {
            Logger.info("GTIntentService", "context or from is null");
            return "";
        }
        String tipText = "";
        if (deviceType != 306 && deviceType != 307) {
            return "";
        }
        switch (subType) {
            case 1:
                tipText = context.getResources().getString(R.string.access_notify_device_online);
                break;
            case 2:
                tipText = context.getResources().getString(R.string.access_notify_device_offline);
                break;
            case 3:
                tipText = context.getResources().getString(R.string.access_notify_incoming_channel_call);
                break;
            case 4:
                tipText = context.getResources().getString(R.string.access_notify_incoming_sip_call);
                break;
            case 5:
                tipText = context.getResources().getString(R.string.access_notify_playback_incoming_channel_call);
                break;
            case 6:
                tipText = context.getResources().getString(R.string.access_notify_playback_incoming_call);
                break;
            case 7:
                tipText = context.getResources().getString(R.string.access_notify_pre_warning_sip_call);
                break;
            case 8:
                tipText = context.getResources().getString(R.string.access_notify_pre_warning_channel_call);
                break;
            case 9:
                tipText = context.getResources().getString(R.string.access_notify_pre_alarm_channel_call);
                break;
            case 10:
                tipText = context.getResources().getString(R.string.access_notify_pre_alarm_sip_call);
                break;
            case 11:
                tipText = context.getResources().getString(R.string.access_notify_incoming_message);
                break;
            case 12:
                tipText = context.getResources().getString(R.string.access_notify_missed_channel_call);
                break;
        }
        return tipText;
    }

    /**
     * Looks up the sender by UUID in the discovery-device table; a missing device or name yields
     * "" rather than null, so callers can test the length.
     */
    private String getDeviceName(String from) {
        DiscoveryDeviceEntity device = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(from);
        if (device == null || device.getName() == null) {
            Logger.info("GTIntentService", "empty name or can not find device for UUID:" + from);
            return "";
        }
        return device.getName();
    }

    /**
     * Same build as AcGlobalMessageHintService.showNotification plus the default sound; tapping it
     * opens MainActivity with ACTION_SHOW_DIALOG and both texts.
     */
    private void showBackgroundNotification(Context context, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(GWGetuiIntentService.this, MainActivity.class);
        intent.setAction(AcGlobalMessageHintService.ACTION_SHOW_DIALOG);
        intent.putExtra(AcGlobalMessageHintService.EXTRA_CONTENT, content);
        intent.putExtra(AcGlobalMessageHintService.EXTRA_TITLE, title);

        // One sequence number is both the PendingIntent request code and the notification id, so
        // distinct numbers keep separate notifications and extras.
        int sequence = SequenceCounter.nextSequence();
        PendingIntent contentIntent = PendingIntent.getActivity(GWGetuiIntentService.this, sequence, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(GWGetuiIntentService.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Default Channel");
        }
        // When title and content match, the title becomes the generic server string.
        if (title.equals(content)) {
            title = getString(R.string.msg_from_server);
        }
        Notification notification = builder.setSmallIcon(R.drawable.map_point_icon_home).setNumber(1).setAutoCancel(true).setContentIntent(contentIntent)
                .setContentText(content).setContentTitle(title).setDefaults(Notification.DEFAULT_SOUND).build();
        notificationManager.notify(sequence, notification);
    }

    @SuppressLint("InvalidWakeLockTag")
    public void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager
                    .SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000); //点亮屏幕
        }
    }

    /**
     * Runs on the main executor because dialogs need the UI thread. With no current activity, or
     * one that is finishing or is the LinphoneLauncherActivity, the texts are posted as a sticky
     * StringPair on EventBus so a subscriber that registers later still gets them; otherwise a
     * confirm dialog appears at once.
     */
    public void showTipDialog(final Context context, final String title, final String content) {
        Logger.info("GTIntentService", "推送回调 title:" + title + " content:" + content);
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityUtil.getCurrentActivity();
                Logger.info("GTIntentService", "callShowTipDialog activity:" + activity);
                if (activity == null) {
                    StringPair data = new StringPair(title, content);
                    EventBus.getDefault().postSticky(data);
                } else {
                    boolean isLauncher = activity instanceof LinphoneLauncherActivity;
                    if (activity.isFinishing() || isLauncher) {
                        StringPair data = new StringPair(title, content);
                        EventBus.getDefault().postSticky(data);
                    } else {
                        DialogHelper.showConfirmWithTitle(activity, title, content, null);
                    }
                }
            }
        });
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.info("GTIntentService", "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " +
                msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " +
                msg.getContent());
        // Same SIP wake-up as onReceiveMessageData: start LinphoneService if it is not ready,
        // otherwise refresh registration on a background thread when the manager exists and no
        // call is active.
        if (!LinphoneService.isReady()) {
            LogUtil.logWarning("gcm not ready start LinphoneService");
            LogUtil.logInfo("linphoneservice start by GCMService");
            Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
        } else {
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    if (!LinphoneManager.isInstanciated()) {
                        return;
                    }
                    int nb = LinphoneManager.getCore().getCallsNb();
                    LogUtil.logWarning("gcm LinphoneManager.getLc().getCallsNb() " + nb);
                    if (nb == 0) {
                        Core core = LinphoneManager.getCoreOrNull();
                        if (core != null) {
                            core.ensureRegistered();
                        }
                    }
                }
            });
        }
        String title = msg.getTitle();
        // The message is stored under its message id, which is the key onReceiveMessageData uses
        // to look up a stored title.
        PushMessageBean message = new PushMessageBean(msg.getMessageId(), msg.getTitle(), msg.getContent());
        Logger.info("GTIntentService", "ADD PushMessage = " + message.toString());
        PushMessageDAO pushMessageDAO = new PushMessageDAO();
        pushMessageDAO.add(message);
        // Runs for every arriving notification message, after it has been stored.
        wakeUpScreen(context);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.info("GTIntentService",
                "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() +
                        "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onReceiveClientId(Context context, final String clientid) {
        Logger.error("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // The client id is stored in LinphoneSettings on a background thread, away from the SDK
        // callback.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                LinphoneSettings.getInstance().setGetuiToken(clientid);
            }
        });
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Logger.info("GTIntentService", "onReceiveCommandResult -> " + msg);
        int action = msg.getAction();
        // Only action 10006 does anything, by casting to FeedbackCmdMessage; 10009, 10010, 10011
        // and every other code are ignored.
        switch (action) {
            case 10009:
                break;
            case 10010:
                break;
            case 10011:
                break;
            case 10006:
                handleFeedbackMessage((FeedbackCmdMessage) msg);
                break;
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkgName = message.getPkgName();
        String clientId = message.getClientId();
        // Acknowledges receipt with the fixed action id 90001 before anything else is done, so the
        // feedback is sent even if the payload is later dropped or fails to parse; the result is
        // only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Logger.info("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Logger.info("GTIntentService",
                "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkgName + "\ncid = " +
                        clientId);

        // Same SIP wake-up as onNotificationMessageArrived, done before the payload is read.
        if (!LinphoneService.isReady()) {
            LogUtil.logWarning("gcm not ready start LinphoneService");
            LogUtil.logInfo("linphoneservice start by GCMService");
            Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
        } else {
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    if (!LinphoneManager.isInstanciated()) {
                        return;
                    }
                    int nb = LinphoneManager.getCore().getCallsNb();
                    LogUtil.logWarning("gcm LinphoneManager.getLc().getCallsNb() " + nb);
                    if (nb == 0) {
                        Core core = LinphoneManager.getCoreOrNull();
                        if (core != null) {
                            core.ensureRegistered();
                        }
                    }
                }
            });
        }

        PushMessageDAO pmDAO = new PushMessageDAO();
        PushMessageBean pushMessageBean = pmDAO.getPushMessage(messageid);
        Logger.info("GTIntentService", "pushMessageBean = " + (pushMessageBean == null ? "null" : pushMessageBean.toString()));

        // Title priority: stored push title, then payload "title", then payload "message", then
        // the name of the device in "xfrom"; each later source is used only while the title is
        // still empty.
        String title = "";
        if (pushMessageBean != null) {
            title = pushMessageBean.getTitle();
            if (title == null) {
                title = "";
            }
        }
        String content = "";
        // A null or empty payload ends processing with nothing shown.
        if (payload != null) {
            String data = new String(payload);
            Logger.info("GTIntentService", "receiver payload = " + data);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject infoObj = new JSONObject(data);
                    if (infoObj.has("title") && title.length() == 0) {
                        title = infoObj.getString("title");
                    }
                    if (infoObj.has("message") && title.length() == 0) {
                        title = infoObj.getString("message");
                    }
                    if (infoObj.has("content")) {
                        content = infoObj.getString("content");
                    }
                    // Numeric fields default to -1 when absent, a value that matches no device
                    // type or sub type known to getTipText.
                    Integer manType = -1;
                    if (infoObj.has("man_type")) {
                        manType = infoObj.getInt("man_type");
                    }
                    Integer subType = -1;
                    if (infoObj.has("sub_type")) {
                        subType = infoObj.getInt("sub_type");
                    }
                    Integer deviceType = -1;
                    if (infoObj.has("devicetype")) {
                        //设备类型
                        deviceType = infoObj.getInt("devicetype");
                    }
                    // Without "xfrom", from stays null and getTipText returns "".
                    String from = null;
                    if (infoObj.has("xfrom")) {
                        from = infoObj.getString("xfrom");
                    }

                    // Example: payload {"devicetype":306,"sub_type":2,"xfrom":"U1"} with no stored
                    // title gives U1's device name as the title and the device-offline text as the
                    // content.
                    if (title.length() == 0) {
                        title = getDeviceName(from);
                    }
                    if (content.length() == 0) {
                        content = getTipText(context, from, deviceType, manType, subType);
                    }
                    // Nothing is shown when both texts end up empty.
                    if (content.length() == 0 && title.length() == 0) {
                        return;
                    }
                    //判断运行状态
                    if (!LinphoneService.isForeground(context)) {
                        // In the background every message that reaches this point becomes a
                        // notification, whatever its device type.
                        Logger.info("GTIntentService", "app is in background");
                        //后台运行，直接只显示通知栏
                        showBackgroundNotification(context, title, content);
                    } else {
                        // In the foreground only device types 306 and 307 get a dialog; other
                        // types are dropped without a notification.
                        if (deviceType == 306 || deviceType == 307) {
                            showTipDialog(context, title, content);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // Online state changes are only logged.
        Logger.info("GTIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
