/*
 * Sets up process-wide services when the application starts, and switches background work on and
 * off as the whole app enters or leaves the foreground. A static block installs global header and
 * footer builders for SmartRefreshLayout. onCreate then sets the shared context, activity
 * tracking, image loading, storage, logging, SDK and push setup in a fixed order. The process
 * lifecycle observer toggles isForeground, polling, the portal timer and the multicast listener,
 * and posts an EventBus event on each change.
 */
package com.zenrevo.welcome.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.zenrevo.utils.ABBUtils;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.MulticastReceiver;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.SharedPrefs;
import com.zenrevo.welcome.config.HistoryManager;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.model.ConnectionStub;
import com.zenrevo.welcome.model.NetworkPlaceholder;
import com.zenrevo.welcome.service.getui.GWGetuiIntentService;
import com.zenrevo.welcome.service.getui.GWGetuiService;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.SslImageDownloader;
import com.igexin.sdk.PushManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.b_2;
import com.scwang.smartrefresh.layout.api.f_2;
import com.scwang.smartrefresh.layout.api.g_2;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.linphone.abb.PortalManager;
import org.linphone.core.Factory;

public class MyApp extends Application implements LifecycleObserver {

    /**
     * Assigned in onCreate before any other setup, so static readers see null until then.
     */
    public static Context appContext;
    private static final String TAG = MyApp.class.getSimpleName();
    /**
     * Changed only by the process lifecycle callbacks below; it stays false until the first
     * ON_START.
     */
    public static boolean isForeground = false;
    static {
        //设置全局的Header构建器  
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new b_2() {
            @Override
            public g_2 a(Context context, j layout) {
                // Runs for each new header: it refills static fields of ClassicsHeader from string
                // resources before constructing it, so every header shares the strings of the last
                // context used.
                ClassicsHeader.J = context.getString(R.string.srl_header_pulling);
                ClassicsHeader.K = context.getString(R.string.srl_header_refreshing);
                ClassicsHeader.L = context.getString(R.string.srl_header_loading);
                ClassicsHeader.M = context.getString(R.string.srl_header_release);
                ClassicsHeader.N = context.getString(R.string.srl_header_finish);
                ClassicsHeader.O = context.getString(R.string.srl_header_failed);
                ClassicsHeader.P = context.getString(R.string.srl_header_update);
                return new ClassicsHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.a.a() {
            @Override
            public f_2 a(Context context, j layout) {
                // Same pattern for the footer: its static fields are refilled from resources each
                // time a footer is built.
                ClassicsFooter.D= context.getString(R.string.srl_footer_pulling);
                ClassicsFooter.E = context.getString(R.string.srl_footer_release);
                ClassicsFooter.F = context.getString(R.string.srl_footer_loading);
                ClassicsFooter.G = context.getString(R.string.srl_footer_refreshing);
                ClassicsFooter.H = context.getString(R.string.srl_footer_finish);
                ClassicsFooter.I = context.getString(R.string.srl_footer_failed);
                ClassicsFooter.J = context.getString(R.string.srl_footer_nothing);
                
                ClassicsFooter classicsFooter = new ClassicsFooter(context).t(20);
                return classicsFooter;
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because the calls below hand appContext to helpers, which would otherwise
        // receive null.
        initAppContext();
        registerActivityCallbacks();
        initImageLoader();

        GatewayCommander.getInstance().setContext(appContext);

        ResourceUtil.getInstance().init(appContext);
        Logger.init();

        new SharedPrefs().init(appContext);
        LogUtil.logDebug("dev", "Recovery: init");

        DBManager.getInstance().init(appContext);
        Factory.instance();

        HistoryManager.init(appContext);//记录历史用

        org.xutils.x.Ext.init(this);
        org.xutils.x.Ext.setDebug(false); // 是否输出debug日志

        initExtras();

        ABBUtils.setCrashListener(new ABBUtils.onCrashListener() {
        });
        CCTVSDKJni.getInstance().sdkInit();
        //监听前后台
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The privacy strategy is set before initPushService calls initialize.
        PushManager.getInstance().setPrivacyPolicyStrategy(this, true);
        initPushService();
    }
    private void initExtras() {
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes outside the primary dex file can
        // be loaded by the time onCreate runs.
        androidx.multidex.MultiDex.install(this);
    }
    /**
     * Registered on ProcessLifecycleOwner in onCreate, so ON_STOP fires once the app's last
     * activity stops, not for each activity. Each step here is reversed in onAppForeground, which
     * posts ConnectionStub in place of NetworkPlaceholder.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        Logger.log(TAG, "onAppBackground");
        isForeground = false;
        Logger.log(TAG,"onAppBackground");
        EventBus.getDefault().post(new NetworkPlaceholder());
        PollService.setStopPollACL(true);
        // The poll service instance can be absent, so its wake lock is released only when one
        // exists.
        if (PollService.instance()!=null) {
            PollService.instance().releaseWakeLock();
        }
        PortalManager.getInstance().stopTimer();
        MulticastReceiver.getInstance().stopListening();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        Logger.log(TAG, "onAppForeground");
        isForeground = true;
        EventBus.getDefault().post(new ConnectionStub());
        PollService.setStopPollACL(false);
        PortalManager.getInstance().startTimer();
        // A failure in startListening is only printed, so the app still enters the foreground with
        // polling and the timer running but no multicast listener.
        try {
            MulticastReceiver.getInstance().startListening();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void initAppContext() {
        appContext = this.getApplicationContext();
    }
    // 主要注册感应activity 回调
    private void registerActivityCallbacks() {
        // Keeps ActivityUtil in step with the live activities: created ones are added, destroyed
        // ones removed, and the most recently resumed one becomes current.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityUtil.addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityUtil.removeActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityUtil.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

        });
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Image loading runs threads at priority 3 and keeps one cached size per image in memory.
        // Disk cache file names are MD5-hashed, and downloads go through SslImageDownloader. LIFO
        // order makes the most recently requested images load first.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.imageDownloader(new SslImageDownloader(this));
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        ImageLoaderConfiguration cc = config.build();
        ImageLoader.getInstance().init(cc);
    }

    private void initPushService() {
        PushManager.getInstance().initialize(this.getApplicationContext(), GWGetuiService.class);
        //集成第三方的推送服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GWGetuiIntentService.class);
    }
}
