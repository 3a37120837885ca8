/*
 * Android foreground service that owns the SIP core's lifetime. onCreate shows a
 * minimal-importance notification, gives LinphoneSettings its context, creates the core through
 * LinphoneManager and starts a self-reposting iterate loop on a main-thread handler; onDestroy
 * removes that loop before LinphoneManager.destroy drops the core. The static instance and
 * destroyed flags let other code check readiness without binding. Its public helpers rebuild or
 * re-register SIP accounts, clear notifications and schedule a delayed OTA result check on the
 * same handler.
 */
package org.linphone;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;

import org.linphone.core.Core;

import java.util.List;

/**
 * Keeps the SIP core alive: creates it through LinphoneManager, runs its iterate loop on the main
 * thread every 20 ms, and is ready for LinphoneLauncherActivity (isReady) once both are up.
 */
public class LinphoneService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "Silent Channel";
    private static final long ITERATE_INTERVAL = 20;
    /**
     * Sixty seconds, the wait otaCheckResultDelayed uses before sending its command.
     */
    private static final long OTA_CHECK_DELAY = 60000;

    private static LinphoneService instance;
    /**
     * Volatile, so a read from any thread sees the last value written by onCreate or onDestroy.
     */
    private static volatile boolean destroyed;

    /** Set while the call screen is open, so a second call state does not open it again. */
    public static boolean inSurveillance;

    private Handler handler;
    private Runnable iterateTask;

    /**
     * Needs both this service's instance, set at the end of onCreate, and the LinphoneManager
     * singleton; onDestroy clears instance first, so this is already false while the core is being
     * torn down.
     */
    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstanciated();
    }

    /** True once the service was destroyed, until it is created again. */
    public static boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Throws before onCreate finishes and after onDestroy, since instance only holds a value in
     * between.
     */
    public static LinphoneService instance() {
        if (instance == null) {
            throw new IllegalStateException("LinphoneService not instantiated yet");
        }
        return instance;
    }

    public static LinphoneService getInstance() {
        return instance();
    }

    /** Whether this app's process is the one the user sees. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Only the process named exactly like the package is checked; the first match decides, and
        // a process with a suffixed name does not match.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(packageName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo("LinphoneService onCreate");
        // Reset first, so isDestroyed reads false again for a restarted service.
        destroyed = false;
        // Puts the service in the foreground before the core is created.
        startForegroundNotification();
        // Gives LinphoneSettings a stored context, so getConfig need not fall back to
        // MyApp.appContext.
        LinphoneSettings.getInstance().setContext(this);
        // createAndStart returns an existing manager if one is still there; getCoreOrNull is
        // static, so this reads the singleton's core, which the loop below keeps as a fixed
        // reference.
        final Core core = LinphoneManager.createAndStart(this).getCoreOrNull();
        handler = new Handler(Looper.getMainLooper());
        iterateTask = new Runnable() {
            @Override
            public void run() {
                // The task posts itself again after each iterate, so the 20 ms wait counts from
                // the end of a run; removeCallbacks in onDestroy breaks this chain.
                core.iterate();
                handler.postDelayed(this, ITERATE_INTERVAL);
            }
        };
        handler.post(iterateTask);
        // Set last, so isReady and instance() succeed only once the core exists and the loop is
        // posted.
        instance = this;
    }

    private void startForegroundNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Created once; later calls, for example from dismissCallNotifications, reuse the
            // existing channel.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name));
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("LinphoneService onDestroy");
        if (handler != null) {
            // The loop is stopped before the core is destroyed, so no pending run calls iterate on
            // a terminated core.
            handler.removeCallbacks(iterateTask);
        }
        instance = null;
        // Stops both ringtones, terminates every call and runs one last iterate before dropping
        // the manager singleton.
        LinphoneManager.destroy();
        stopForeground(true);
        destroyed = true;
        super.onDestroy();
    }

    /** Creates the core's SIP accounts again from the gateway configs. */
    public void refreshAccounts() {
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null) {
            ConfigParser.createAllConfigsInCore(core);
        }
    }

    /** Registers every account that is not registered. */
    public void refreshState() {
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null) {
            core.ensureRegistered();
        }
    }

    /** Removes the push notifications of a call once the call screen shows it. */
    public void dismissCallNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        // On Android O and later the foreground notification is posted again after cancelAll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
    }

    /** Asks the device's gateway for the update result (checkresult) a while after its update started. */
    public void otaCheckResultDelayed(final OTADeviceBean bean) {
        // Uses the handler set in onCreate, so it must not be called earlier; onDestroy removes
        // only the iterate task, so this task still runs later and returns when the core is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Core and gateway config are looked up when the delay ends, not when scheduled,
                // so if either is then missing the command is skipped without a log.
                Core lc = LinphoneManager.getCoreOrNull();
                ConfigParser parser = ConfigParser.findByDomain(bean.getDomain());
                if (lc == null || parser == null) {
                    return;
                }
                GatewayCommander.getInstance().sendCheckResultCmd(lc.getNativePtr(), parser.getlocalid(),
                        parser.getSipDomain(), ConfigParser.getSipUsername());
            }
        }, OTA_CHECK_DELAY);
    }
}
