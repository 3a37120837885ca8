package com.zenrevo.welcome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.PortalPairing;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.activity.GWCCTVSDKLoginActivity;
import com.zenrevo.welcome.activity.HomeActivity;
import com.zenrevo.welcome.activity.PhotoHistoryDetailActivity;
import com.zenrevo.welcome.api.CameraSdkStandIn;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.db.DESHistoryEventsDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.AbbEvent;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;
import org.linphone.abb.PortalStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.device.CameraStandin;

/** Areas I: the history pages of the home screen (portal history, SmartAP history, CCTV alarms). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabsTest {
    private SmartApCloud cloud;
    private static ServiceController<PollService> poll;

    @After
    public void stop() {
        if (cloud != null) {
            cloud.close();
        }
        if (poll != null) {
            poll.destroy();
            poll = null;
        }
        PortalStandIn.reset();
        CameraSdkStandIn.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes());
    }

    /** The phone paired with the portal at login (as LoginModel's request leaves it) and a gateway config whose user may read and delete history. */
    private static PortalStandIn portalLogin() throws Exception {
        PortalStandIn portal = PortalPairing.pairPhone("anna", "secret");
        // a gateway whose user may read and delete history, paired at the portal, its config stored;
        // the poll service runs as MainActivity starts it
        String ini = "[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\nlocal-address=127.0.0.1\nglobal-address=127.0.0.1\n"
                + "[outdoorstation_1]\nname=Gate\naddress=sip:100000001@villa.local\ntype=1\n"
                + "[user_1]\nuser=anna\naccesshistory=yes\ndeletehistory=yes\n" + ConfigParser.createCredentialsSection("sip-pw");
        portal.addGateway("gw-villa", "gw-villa", "Villa", AbbDiscoveryPayload.ClientType_Welcome_Gateway, ini, "sip-pw");
        final CountDownLatch paired = new CountDownLatch(1);
        PortalManager.getInstance().sendRequest(AbbRequestFactory.createGatewayPairing("gw-villa"), new PortalManager.AbbResponseListener() {
            public void onResponse(AbbResponse r) { paired.countDown(); }
            public void onError(AbbRequest r) { }
            public void onTimeout(AbbRequest r) { }
        });
        assertTrue(paired.await(10, TimeUnit.SECONDS));
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent(ini);
        ConfigParser.updateStore(gateway);
        poll = Robolectric.buildService(PollService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), PollService.class)).create().startCommand(0, 1);
        return portal;
    }

    /**
     * I1: the gateway's ring with its screenshot is listed on the home history page (through
     * HistoryManager and the HistoryEventsDao cache); the screenshot opens in
     * PhotoHistoryDetailActivity; the caller goes on the blacklist from the row; a confirmed long
     * press deletes the event through HistoryPresenter.
     */
    @Test
    public void i1_gatewayHistoryListsPhotoAndBlacklist() throws Exception {
        // the phone's storage is mounted (the screenshots are written to it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PortalStandIn portal = portalLogin();
        String ring = portal.recordEvent("", AbbEvent.DOOR_RING, b64("{\"local_id\":\"100000001@villa.local\",\"local_name\":\"Gate\"}"));
        portal.recordEvent(ring, AbbEvent.SCREENSHOT, Base64.encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9}, Base64.NO_WRAP));

        ProgramDriver driver = new ProgramDriver().start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(2000);
        ExpandableListView list = driver.current.findViewById(R.id.list_view_history);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        HistoryEvents row = (HistoryEvents) list.getExpandableListAdapter().getGroup(0);
        assertEquals(ring, row.getId());
        assertEquals(1, DESHistoryEventsDAO.getInstance().getRootHistoryEventsNewest10Item().size());

        // the caller goes on the blacklist from the row
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        group.findViewById(R.id.blacklist_button).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("blacklist_uuids", null)
                .contains("100000001@villa.local"));

        // the screenshot child opens the photo screen
        list.expandGroup(0);
        assertTrue(new File(row.getLinkedEvents().get(0).getImagePath()).isFile());
        driver.run(100);
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
        driver.runUntil("PhotoHistoryDetailActivity", 2000);
        assertEquals("PhotoHistoryDetailActivity", driver.current.getClass().getSimpleName());

        // a long press on the row, confirmed (ConfirmDialog's "negative" button carries the caller's
        // listener), deletes the event at the portal, from the list and from the cache
        list.getOnItemLongClickListener().onItemLongClick(list, group, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultNegative).performClick();
        for (int i = 0; i < 50 && list.getExpandableListAdapter().getGroupCount() > 0; i++) {
            driver.run(200);
        }
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, DESHistoryEventsDAO.getInstance().getRootHistoryEventsNewest10Item().size());
    }

    /** I2: the SmartAP's door log is listed on the third home page through getMessages. */
    @Test
    public void i2_smartApHistoryListsTheDoorLog() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", true).commit();
        cloud = SmartApCloud.start();
        int now = (int) (System.currentTimeMillis() / 1000);
        cloud.smartAp.messages.add(new JSONObject().put("uid", 1).put("msgid", UUID.randomUUID().toString())
                .put("createtime", now - 60).put("subject", "unlock").put("content", "Door opened by anna")
                .put("msgtype", 1).put("sn", "lock01").put("sender", "lock01").put("attachment", new JSONArray()));

        // MainActivity's getAll to the paired SmartAP opens its session
        ProgramDriver driver = new ProgramDriver();
        cloud.getAll(driver, "lock01");
        driver.start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(1000);
        driver.current.findViewById(R.id.radio_history).performClick();
        RecyclerView recycler = null;
        for (int i = 0; i < 100; i++) {
            driver.run(100);
            recycler = findAdapterWithItems(driver.current.getWindow().getDecorView());
            if (recycler != null) {
                break;
            }
        }
        assertNotNull("no SmartAP history shown", recycler);
        com.zenrevo.welcome.adapter.DesApHistoryAdapter2 adapter = (com.zenrevo.welcome.adapter.DesApHistoryAdapter2) recycler.getAdapter();
        DesApHistoryEntity entry = (DesApHistoryEntity) adapter.getData().get(0);
        assertEquals("Door opened by anna", entry.getContent());
        assertEquals("sap0001", entry.getWipapSerialNumber());
    }

    private static RecyclerView findAdapterWithItems(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof com.zenrevo.welcome.adapter.DesApHistoryAdapter2
                && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findAdapterWithItems(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** I3: an SDK camera paired through its login screen raised an alarm: the CCTV page of home lists it. */
    @Test
    public void i3_homeCctvAlarmsListTheCameraAlarm() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", true).commit();
        // as LoginActivity leaves it: stored camera accounts are encrypted
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("is_enc", true).commit();
        CameraSdkStandIn.getInstance().addCamera("127.0.0.1", "Gate cam", "admin", "pw1", "306000000000001", 1, 1);
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3600000L));
        CameraSdkStandIn.getInstance().addAlarm("127.0.0.1", 1, when, 1);
        CCTVDevicesEntity device = new CCTVDevicesEntity("127.0.0.1", 20001, 1, "1.0.0", "306000000000001", 1, 0,
                "Gate cam", null, null);
        Intent login = new Intent(app(), GWCCTVSDKLoginActivity.class).putExtra("CCTV_DEVICE", (Parcelable) device);
        ProgramDriver driver = new ProgramDriver().start(GWCCTVSDKLoginActivity.class, login);
        ((EditText) driver.current.findViewById(R.id.tet_login_acount)).setText("admin");
        ((EditText) driver.current.findViewById(R.id.et_login_pwd)).setText("pw1");
        driver.current.findViewById(R.id.bt_login).performClick();
        driver.run(1500);

        cloud = SmartApCloud.start();
        driver.start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(1000);
        driver.current.findViewById(R.id.radio_list).performClick();
        ListView alarms = driver.current.findViewById(R.id.home_history_list);
        for (int i = 0; i < 100 && alarms.getAdapter().getCount() == 0; i++) {
            driver.run(100);
        }
        assertEquals(1, alarms.getAdapter().getCount());
        CCTVSDKAlarmBean alarm = (CCTVSDKAlarmBean) alarms.getAdapter().getItem(0);
        assertEquals("306000000000001", alarm.getDev_id());
        assertEquals(when, alarm.getIStartTime());
        assertFalse(alarm.getDisplayName() == null);
    }

    /**
     * I4: a remote NVR paired earlier has no camera on any channel (its device list names no
     * channels): the CCTV page of home stops loading and lists no alarm.
     */
    @Test
    public void i4_homeCctvAlarmsOfNvrWithoutChannelsStopLoading() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", true).commit();
        CameraStandin nvr = new CameraStandin("cam0007", "307000000000007", "Yard NVR");
        nvr.channels.clear();
        cloud = SmartApCloud.start("cam0007@localhost/sunell", nvr);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("own_portal_uuid", "portal-uuid-1").commit();
        nvr.acl.put("portal-uuid-1", new JSONObject().put("name", "phone").put("jid", "standin-user@localhost"));
        new DiscoveryDeviceDAO().addDiscoveryDevice(new DiscoveryDeviceEntity("cam0007", "Yard NVR", "307000000000007", "V2.1.0", 3,
                "cam0007@localhost/sunell", 2, null, null, true));

        ProgramDriver driver = new ProgramDriver().start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(1000);
        driver.current.findViewById(R.id.radio_list).performClick();
        ListView alarms = driver.current.findViewById(R.id.home_history_list);
        SwipeRefreshLayout loading = (SwipeRefreshLayout) alarms.getParent();
        assertTrue("the alarm page never stops loading", SmartApCloud.until(driver, () -> !loading.isRefreshing()));
        assertEquals(0, alarms.getAdapter().getCount());
    }

    /** I5: an SDK camera stored as paired but without its account: the CCTV page of home still stops loading. */
    @Test
    public void i5_homeCctvAlarmsOfCameraWithoutAccountStopLoading() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", true).commit();
        new CCTVSDKDeviceDAO().add(new CCTVDevicesEntity("127.0.0.1", 20001, 1, "1.0.0", "306000000000001", 1, 2, "Gate cam", "", ""));
        cloud = SmartApCloud.start();

        ProgramDriver driver = new ProgramDriver().start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(1000);
        driver.current.findViewById(R.id.radio_list).performClick();
        ListView alarms = driver.current.findViewById(R.id.home_history_list);
        SwipeRefreshLayout loading = (SwipeRefreshLayout) alarms.getParent();
        assertTrue("the alarm page never stops loading", SmartApCloud.until(driver, () -> !loading.isRefreshing()));
    }
}
