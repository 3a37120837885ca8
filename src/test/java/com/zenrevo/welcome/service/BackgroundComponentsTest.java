package com.zenrevo.welcome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.db.ChannelRemoteBeanDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.db.PushMessageDAO;
import com.zenrevo.welcome.k.model.StringListHolder;
import com.zenrevo.welcome.receive.SystemLocaleChangeReceiver;
import com.zenrevo.welcome.request.ACParseDataIntentService;
import com.zenrevo.welcome.service.gcm.MyFirebaseMessagingService;
import com.zenrevo.welcome.service.getui.GWGetuiIntentService;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.DiscoveryResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;
import org.linphone.NetworkManager;
import org.linphone.abb.PortalManager;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Area O: the background components and system entry points. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundComponentsTest {
    private ServiceController<LinphoneService> linphone;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        if (linphone != null) {
            linphone.destroy();
        }
    }

    /** Collects what the parse service posts. */
    public static class Posted {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(DiscoveryResult e) {
            events.add(e);
        }

        @Subscribe
        public void on(StringListHolder e) {
            events.add(e);
        }

        @Subscribe
        public void on(DataResult e) {
            events.add(e);
        }
    }

    /** O1: a discovery reply is stored and posted; a device no longer in the roster is deleted and reported. */
    @Test
    public void o1_discoveryIsStoredAndRosterLeaversDeleted() {
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        ProgramDriver driver = new ProgramDriver();
        String json = "{\"method\":\"discovery\",\"status\":0,\"data\":{\"uuid\":\"cam-1\",\"serialno\":\"X0070001\","
                + "\"name\":\"NVR hall\",\"deviceTypeId\":2}}";
        CCTVBaseIQResponse<DiscoveryDeviceEntity> resp = new Gson().fromJson(json,
                new TypeToken<CCTVBaseIQResponse<DiscoveryDeviceEntity>>() { }.getType());
        ACParseDataIntentService.startParseDiscovery(app(), resp, "cam-1@localhost/nvr", "localhost");
        for (int i = 0; i < 50 && posted.events.isEmpty(); i++) {
            driver.run(100);
        }
        DiscoveryDeviceEntity stored = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid("cam-1");
        assertNotNull(stored);
        assertEquals("cam-1@localhost/nvr", stored.getJid());
        assertTrue(posted.events.get(0) instanceof DiscoveryResult);

        ACParseDataIntentService.startDeleteDiscoveryNotInRoster(app(), new ArrayList<>(Arrays.asList("other-uuid")));
        for (int i = 0; i < 50 && posted.events.size() < 2; i++) {
            driver.run(100);
        }
        EventBus.getDefault().unregister(posted);
        assertNull(new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid("cam-1"));
        assertEquals(Arrays.asList("X0070001"), ((StringListHolder) posted.events.get(1)).items);
    }

    /** A camera's device list with its channel names, as the camera's getDeviceList reply gives it. */
    private static CCTVBaseIQResponse<DataBean> cameraList(String first, String second) {
        String channels = "[{\"channelid\":\"1\",\"channelname\":\"" + first + "\",\"streams\":[{\"streamid\":\"0\",\"desc\":\"1920x1080\"}]},"
                + "{\"channelid\":\"2\",\"channelname\":\"" + second + "\",\"streams\":[{\"streamid\":\"0\",\"desc\":\"1920x1080\"}]}]";
        String json = "{\"method\":\"getDeviceList\",\"status\":0,\"data\":{\"uuid\":\"cam-1\",\"devices\":[{\"serialno\":\"X0070001\","
                + "\"name\":\"NVR hall\",\"user\":\"\",\"pass\":\"\",\"ca\":\"\",\"channels\":" + channels + "}]}}";
        return new Gson().fromJson(json, new TypeToken<CCTVBaseIQResponse<DataBean>>() { }.getType());
    }

    /** O1: a camera's device list reported again keeps one stored row a channel, under the names reported last. */
    @Test
    public void o1_cameraListReportedAgainKeepsOneRowAChannel() {
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        ProgramDriver driver = new ProgramDriver();
        ACParseDataIntentService.startParseCctvAll(app(), cameraList("Gate", "Yard"), "cam-1@localhost/nvr");
        for (int i = 0; i < 50 && posted.events.isEmpty(); i++) {
            driver.run(100);
        }
        ACParseDataIntentService.startParseCctvAll(app(), cameraList("Front gate", "Yard"), "cam-1@localhost/nvr");
        for (int i = 0; i < 50 && posted.events.size() < 2; i++) {
            driver.run(100);
        }
        EventBus.getDefault().unregister(posted);
        List<String> names = new ArrayList<>();
        for (ChannelsBean channel : ChannelRemoteBeanDAO.getChannelList("X0070001")) {
            names.add(channel.getChannelname());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Front gate", "Yard"), names);
    }

    /**
     * O2: a Getui notification is stored as a PushMessageBean; the transmit message of the same id
     * (SmartAP 306, sub type 11) shows its notification with the stored title while the app is in
     * the background, and the feedback 90001 goes back to the push service.
     */
    @Test
    public void o2_getuiMessageIsStoredAndNotified() {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(me));
        ProgramDriver driver = new ProgramDriver().run(300);

        PushManager.getInstance().deliver(app(), new GTNotificationMessage("app", "cid", app().getPackageName(), "t1", "m1", "Front door", "rings"));
        driver.run(500);
        assertEquals("Front door", new PushMessageDAO().getPushMessage("m1").getTitle());

        PushManager.getInstance().deliver(app(), new GTTransmitMessage("app", "cid", app().getPackageName(), "t1", "m1",
                "{\"devicetype\":306,\"sub_type\":11,\"xfrom\":\"sap0001\"}".getBytes()));
        driver.run(1000);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (app().getString(R.string.access_notify_incoming_message).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
        assertNotNull(shown);
        assertEquals("Front door", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(PushManager.getInstance().getFeedbacks().contains("t1/m1/90001"));
        assertTrue(LinphoneService.isReady());
    }

    /** O3: a Firebase push shows its notification (opening MainActivity); a new token is kept for the SIP push parameters. */
    @Test
    public void o3_firebasePushNotifiesAndKeepsTheToken() {
        ProgramDriver driver = new ProgramDriver();
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setClass(app(), MyFirebaseMessagingService.class)
                .putExtra("from", "sender-1").putExtra("gcm.notification.title", "Front door")
                .putExtra("eventid", "e1").putExtra("content", "Someone rang");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        driver.run(500);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Someone rang".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown = n;
            }
        }
        assertNotNull(shown);
        assertEquals("Front door", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(LinphoneService.isReady());

        Intent token = new Intent(FirebaseMessagingService.NEW_TOKEN).setClass(app(), MyFirebaseMessagingService.class)
                .putExtra("token", "fcm-token-2");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 2);
        driver.run(300);
        assertEquals("fcm-token-2", LinphoneSettings.getInstance().getPushToken());
    }

    /** The app as it runs after login: a paired gateway, the SIP service, MainActivity. */
    private ProgramDriver startMain() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).putBoolean("IsLogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sip_username", "anna").commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=mrange\n"
                + "[outdoorstation_1]\nname=Gate\naddress=sip:100000001@villa.local\ntype=1\n"
                + "[user_1]\nuser=anna\nopendoor=yes\nsurveillance=yes\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.runUntil("MainActivity", 20000).run(500);
        return driver;
    }

    /** O4: MainActivity's receivers: screen, locale and connectivity are registered; the remove-account broadcast shows its dialog. */
    @Test
    public void o4_mainActivityReceivers() {
        ProgramDriver driver = startMain();
        assertTrue(hasReceiver(new Intent(Intent.ACTION_USER_PRESENT), null));
        assertTrue(hasReceiver(new Intent(Intent.ACTION_LOCALE_CHANGED), SystemLocaleChangeReceiver.class));
        assertTrue(hasReceiver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), NetworkManager.class));

        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.zenrevo.welcome.SHOW_REMOVE_DIALOG"));
        driver.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(app().getSharedPreferences("LOGININFO", 0).getBoolean("IsShowOnce", false));

        // a network change while registered keeps the accounts registered
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.run(300);
        assertEquals(RegistrationState.Ok, proxyFor(LinphoneManager.getCore(), "villa.local").getState());
    }

    private static boolean hasReceiver(Intent intent, Class<?> type) {
        for (android.content.BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(intent)) {
            if (type == null || type.isInstance(r)) {
                return true;
            }
        }
        return false;
    }

    private static ProxyConfig proxyFor(Core core, String domain) {
        for (ProxyConfig cfg : core.getProxyConfigList()) {
            if (domain.equals(cfg.getDomain())) {
                return cfg;
            }
        }
        return null;
    }

    /** O5: the SIP service registers the gateway's accounts with the client certificate and stops the core when destroyed. */
    @Test
    public void o5_sipServiceRegistersTheGatewayAccounts() {
        startMain();
        assertTrue(LinphoneService.isReady());
        Core core = LinphoneManager.getCore();
        ProxyConfig cfg = proxyFor(core, "villa.local");
        assertNotNull(cfg);
        assertEquals(RegistrationState.Ok, cfg.getState());
        assertEquals(PortalManager.getClientCertFilename(app().getFilesDir()),
                LinphoneSettings.getInstance().getConfig().getString("sip", "client_cert_chain", null));
        linphone.destroy();
        linphone = null;
        assertFalse(LinphoneService.isReady());
        assertFalse(LinphoneManager.isInstanciated());
    }
}
