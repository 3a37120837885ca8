/*
 * Runs as a started service that turns intent actions into user-facing hints: a confirm dialog
 * over the current activity, a system notification, or a toast or event for a pending lock
 * request. Callers use the static helpers, which each build an intent carrying one action and its
 * extras and call startService; onStartCommand then switches on that action. The lock flow shares
 * state through the static AcConfig.lockByMyself flag and the countDownTimer field.
 * ACTION_LOCK_COUNTDOWN starts a 15-second timer, either the timer's expiry or
 * ACTION_SHOW_MESSAGE_LOCK clears the flag, and ACTION_LOCK_CANCEL_COUNTDOWN only stops the timer.
 */
package com.zenrevo.welcome.service.ac;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.AcConfig;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.SequenceCounter;
import com.zenrevo.welcome.xmpp.result.EmptyAck;

import org.greenrobot.eventbus.EventBus;

public class AcGlobalMessageHintService extends Service {
    private static final String TAG                            = AcGlobalMessageHintService.class.getSimpleName();
    /**
     * Action strings read by onStartCommand; each static helper below sets exactly one of them,
     * and ACTION_SHOW_DIALOG is also put on the MainActivity intent that a notification tap opens.
     */
    public static final String  ACTION_LOCK_COUNTDOWN          = "com.zenrevo.welcome.ac.action.LOCK_COUNTDOWN";
    public static final String  ACTION_LOCK_CANCEL_COUNTDOWN   = "com.zenrevo.welcome.ac.action.LOCK_CANCEL_COUNTDOWN";
    public static final String  ACTION_SHOW_DIALOG             = "com.zenrevo.welcome.ac.action.XMPP_SHOW_DIALOG";
    public static final String  ACTION_SHOW_MESSAGE_LOCK       = "com.zenrevo.welcome.ac.action.XMPP_SHOW_MESSAGE_LOCK";
    public static final String  ACTION_SHOW_NOTIFICATION       = "com.zenrevo.welcome.ac.action.XMPP_SHOW_NOTIFICATION";
    /**
     * 用于ACTION_SHOW_DIALOG & ACTION_SHOW_NOTIFICATION
     **/
    public static final String  EXTRA_TITLE                    = "com.zenrevo.welcome.ac.extra.TITLE";
    public static final String  EXTRA_CONTENT                  = "com.zenrevo.welcome.ac.extra.CONTENT";
    /**
     * 用于ACTION_SHOW_MESSAGE_LOCK
     **/
    public static final String  EXTRA_RESP                     = "com.zenrevo.welcome.ac.extra.RESP";
    /**
     * Fetched once in onCreate; showNotification dereferences it, so it is only usable after the
     * service has been created.
     */
    private NotificationManager notificationManager;
    /**
     * At most one pending unlock timer, null when none is pending; cancelCountDownTimer is the
     * only code that nulls it.
     */
    private CountDownTimer      countDownTimer;

    /**
     * 加锁倒计时
     * 15秒以后自动解锁
     */
    private void startUnlockTimer() {
        // Cancels any timer already pending, so a repeated LOCK_COUNTDOWN restarts the 15 seconds
        // instead of leaving two timers that would each run onFinish.
        cancelCountDownTimer();
        // 15 * 1000 ms in total with 1000 ms ticks gives roughly fifteen onTick calls, which only
        // log the remaining milliseconds.
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.info(TAG, "startUnlockTimer onTick:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.info(TAG, "startUnlockTimer onFinish");
                // Expiry clears the lock flag, so a response arriving later through
                // ACTION_SHOW_MESSAGE_LOCK is ignored, and the failure is reported as a timeout.
                AcConfig.lockByMyself = false;
                ToastUtils.showToast(getString(R.string.error_msg_bind_fail_timeout));
            }
        }.start();
    }

    /**
     * Does nothing when no timer is pending; otherwise cancels it, so its onFinish will not run,
     * and drops the reference.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 确认弹框
     */
    private void showGlobalDialog(String title, String message) {
        // The dialog needs a live activity; with none, the message is logged and dropped, not
        // queued for later.
        Activity activity = ActivityUtil.getCurrentActivity();
        if (activity == null) {
            Logger.error(TAG, "全局弹窗 activity == null");
            return;
        }
        Logger.error(TAG, "全局弹窗 title:" + title + " --- content:" + message);
        // No listener is passed, so nothing in this service reacts to how the dialog is closed.
        DialogHelper.showConfirmWithTitle(activity, title, message, null);
    }

    private void showNotification(String title, String content) {
        Intent intent = new Intent(AcGlobalMessageHintService.this, MainActivity.class);
        intent.setAction(ACTION_SHOW_DIALOG);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TITLE, title);

        // One sequence number serves as both the PendingIntent request code and the notification
        // id; as long as it changes per call, each message gets its own notification and
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        int sequence = SequenceCounter.nextSequence();
        PendingIntent contentIntent = PendingIntent.getActivity(AcGlobalMessageHintService.this, sequence, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(AcGlobalMessageHintService.this);
        // Notification channels exist from Android O on, and there a notification needs a channel
        // id; here it is the fixed "Default Channel".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Default Channel");
        }
        // When title and content match, the title becomes the generic server-message string so the
        // same text is not shown twice.
        if (title.equals(content)) {
            title = getString(R.string.msg_from_server);
        }
        Notification notification = builder.setSmallIcon(R.drawable.map_point_icon_home).setNumber(1).setAutoCancel(true).setContentIntent(contentIntent)
                .setContentText(content).setContentTitle(title).build();
        notificationManager.notify(sequence, notification);
    }

    /**
     * Each helper only builds an intent and starts the service; onBind returns null, so the
     * service is used purely as a started service.
     */
    public static void showLockCountdown(Context context) {
        Intent intent = new Intent(context, AcGlobalMessageHintService.class);
        intent.setAction(ACTION_LOCK_COUNTDOWN);
        context.startService(intent);
    }

    public static void showDialog(Context context, String title, String content) {
        Intent intent = new Intent(context, AcGlobalMessageHintService.class);
        intent.setAction(ACTION_SHOW_DIALOG);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startService(intent);
    }

    /**
     * The result travels as the boolean EXTRA_RESP, which is read with a default of false, so a
     * missing extra counts as a failure.
     */
    public static void showLockMessage(Context context, boolean success) {
        Intent intent = new Intent(context, AcGlobalMessageHintService.class);
        intent.setAction(ACTION_SHOW_MESSAGE_LOCK);
        intent.putExtra(EXTRA_RESP, success);
        context.startService(intent);
    }

    public static void showNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, AcGlobalMessageHintService.class);
        intent.setAction(ACTION_SHOW_NOTIFICATION);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startService(intent);
    }

    /**
     * Sends ACTION_LOCK_CANCEL_COUNTDOWN, which stops the unlock timer but leaves
     * AcConfig.lockByMyself as it is.
     */
    public static void showLockModeMessage(Context context) {
        Intent intent = new Intent(context, AcGlobalMessageHintService.class);
        intent.setAction(ACTION_LOCK_CANCEL_COUNTDOWN);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager = systemService;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so that its onFinish cannot toast or clear the lock flag after the
        // service is gone.
        cancelCountDownTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent, such as on a restart that delivers none, or with no action, only the
        // default handling runs.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (action) {
            case ACTION_SHOW_NOTIFICATION: {
                String title = intent.getStringExtra(EXTRA_TITLE);
                String content = intent.getStringExtra(EXTRA_CONTENT);
                showNotification(title, content);
                break;
            }
            case ACTION_LOCK_COUNTDOWN:
                startUnlockTimer();
                break;
            case ACTION_SHOW_MESSAGE_LOCK:
                try {
                    // Acts only while a lock request is outstanding; once the timer has expired or
                    // an earlier response was handled, the flag is false and this response is
                    // ignored.
                    if (!AcConfig.lockByMyself) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                    boolean success = intent.getBooleanExtra(EXTRA_RESP, false);
                    // Success is announced by posting an EmptyAck on the default EventBus; failure
                    // shows the same timeout toast that the timer uses.
                    if (success) {
                        EventBus.getDefault().post(new EmptyAck());
                    } else {
                        ToastUtils.showToast(getString(R.string.error_msg_bind_fail_timeout));
                    }
                    // In both cases the request is finished: the flag is cleared and the timer
                    // stopped, so onFinish cannot report a second failure.
                    AcConfig.lockByMyself = false;
                    cancelCountDownTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_LOCK_CANCEL_COUNTDOWN:
                cancelCountDownTimer();
                break;
            case ACTION_SHOW_DIALOG: {
                String title = intent.getStringExtra(EXTRA_TITLE);
                String content = intent.getStringExtra(EXTRA_CONTENT);
                showGlobalDialog(title, content);
                break;
            }
        }

        // This class never calls stopSelf, so the service stays started between hints.
        return super.onStartCommand(intent, flags, startId);
    }
}
