package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.CameraSdkStandIn;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.callback.IntListener;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.IResolution;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.CCTVSDKChannelDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.fragment.CctvLiveFragment2;
import com.zenrevo.welcome.fragment.OnvifResolutionFragment;
import com.zenrevo.welcome.k.model.TwoStringHolder;
import com.zenrevo.welcome.presenter.AlarmPresenter;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.CCTVSDKModel;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.result.DataResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.device.OnvifCameraStandin;

/** Live view, channels, recordings, alarms, licence and pairing events of CCTV devices (G4-G11). */
@RunWith(RobolectricTestRunner.class)
public class CctvViewingTest {

    private static final String NVR = "127.0.0.1";
    private static final String NVR_ID = "307000000000009";

    private OnvifCameraStandin onvif;

    @After
    public void stop() {
        if (onvif != null) {
            onvif.close();
        }
        DeviceConnectionCache.getInstance().removeConnect(NVR);
        CameraSdkStandIn.reset();
    }

    /** The device list logs in without saving (BaseDeviceListActivity.onDeviceItemClick) and opens the channel screen. */
    private static ProgramDriver openChannels() {
        CameraSdkStandIn.getInstance().addCamera(NVR, "Yard NVR", "admin", "pw1", NVR_ID, 5, 2);
        CCTVDevicesEntity nvr = new CCTVDevicesEntity(NVR, 20001, 5, "1.0.0", NVR_ID, 1, 2, "Yard NVR", null, null);
        final boolean[] connected = new boolean[1];
        new CCTVSDKModel().connect(nvr, "admin", "pw1", false, new CameraSdk.ConnectCallback() {
            @Override
            public void onConnectSuccess(CCTVDevicesEntity device) {
                connected[0] = true;
            }

            @Override
            public void onConnectError(int code) {
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GWCCTVSelectChannelActivity.class);
        intent.putExtra("device", (Parcelable) nvr);
        ProgramDriver driver = new ProgramDriver();
        long end = SystemClock.uptimeMillis() + 3000;
        while (!connected[0] && SystemClock.uptimeMillis() < end) {
            new ProgramDriver().run(100);
        }
        assertTrue("SDK login", connected[0]);
        return driver.start(GWCCTVSelectChannelActivity.class, intent).run(1000);
    }

    /** Channel 2 of the NVR opened from the channel screen, its live stream started with the play button. */
    private static ProgramDriver openLive() {
        ProgramDriver driver = openChannels();
        ListView channels = driver.current.findViewById(R.id.lv_channels);
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        driver.runUntil("GWCCTVSDKSurveillanceActivity", 3000);
        driver.current.findViewById(R.id.surface_play).performClick();
        return driver.run(2000);
    }

    private static CameraSdkStandIn.Connection liveConnection() {
        CameraSdkStandIn sdk = CameraSdkStandIn.getInstance();
        for (int handle = 1000; handle < 1010; handle++) {
            CameraSdkStandIn.Connection c = sdk.getConnection(handle);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static CctvLiveFragment2 liveFragment(ProgramDriver driver) {
        return (CctvLiveFragment2) ((FragmentActivity) driver.current).getSupportFragmentManager()
                .findFragmentById(R.id.fl_surveillance_screen);
    }

    /** G4: the NVR's channels are listed from the SDK and stored beside another camera's; tapping the second opens its live screen on channel 2. */
    @Test
    public void channelScreenListsChannelsAndOpensOne() {
        CCTVSDKChannelDAO.addAll(Collections.singletonList(new CCTVSDKChannelInfoBean(null, 1, 0, "Gate 1", "127.0.0.2")));
        ProgramDriver driver = openChannels();
        ListView channels = driver.current.findViewById(R.id.lv_channels);
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals(1, CCTVSDKChannelDAO.getChannels("127.0.0.2").size());
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("Yard NVR 2"));

        channels.performItemClick(channels.getChildAt(1), 1, 1);
        driver.runUntil("GWCCTVSDKSurveillanceActivity", 3000);
        assertEquals("GWCCTVSDKSurveillanceActivity", driver.current.getClass().getSimpleName());
        assertEquals(2, driver.current.getIntent().getIntExtra("chn", 0));
    }

    /** G5: play, resolution, focus by double tap, snapshot file, recording file and favourite. */
    @Test
    public void sdkLiveViewControlsTheCamera() throws Exception {
        ProgramDriver driver = openLive();
        CameraSdkStandIn.Connection c = liveConnection();
        assertEquals(2, c.liveChannel);
        assertEquals(2, c.liveStream); // SD by default
        assertTrue(c.ptzOpen);

        CctvLiveFragment2 live = liveFragment(driver);
        live.selectResolution(0); // the resolution popup's choice "HD"
        driver.run(500);
        assertEquals(1, c.liveStream);

        View surface = driver.current.findViewById(R.id.surface);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        driver.run(500);
        assertTrue(c.camera.ptzCommands.toString(), c.camera.ptzCommands.contains("focus 2 24"));

        live.captureImage();
        driver.run(500);
        File[] images = new File(com.zenrevo.welcome.util.FileUtils2.getExternalWelcomeDir(MyApp.appContext), "CCTV_image").listFiles();
        assertNotNull(images);
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".jpg"));

        assertEquals(0, live.startRecording());
        driver.run(1200);
        driver.current.findViewById(R.id.record_stop).performClick();
        driver.run(500);
        assertEquals(1, c.camera.recordings.size());
        assertTrue(new File(c.camera.recordings.get(0).file).exists());

        driver.current.findViewById(R.id.ib_right).performClick();
        assertTrue(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(NVR_ID, "2"));
        assertEquals(1, driver.current.findViewById(R.id.ib_right).getTag());
    }

    /** G6 + M1: after the ONVIF login the device grid opens the camera live; its profiles are the resolutions and switch the stream; the star marks and unmarks it. */
    @Test
    public void onvifLiveViewPlaysProfilesAndMarksFavourite() throws Exception {
        onvif = new OnvifCameraStandin("5f1c-onvif-6", "Pool cam", "root", "secret", "Profile_1", "Profile_2")
                .setVideo("Profile_2", 640, 360, 15);
        Parcel parcel = Parcel.obtain();
        new CameraDevice("5f1c-onvif-6", onvif.serviceUrl(), "Pool cam").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent login = new Intent(RuntimeEnvironment.getApplication(), GWCCTVOnvifLoginActivity.class);
        login.putExtra("onvif_device", (Parcelable) CameraDevice.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        ProgramDriver driver = new ProgramDriver().start(GWCCTVOnvifLoginActivity.class, login);
        ((EditText) driver.current.findViewById(R.id.tet_login_acount)).setText("root");
        ((EditText) driver.current.findViewById(R.id.et_login_pwd)).setText("secret");
        driver.current.findViewById(R.id.bt_login).performClick();
        driver.run(1500);
        assertTrue(driver.current.isFinishing());

        driver = new ProgramDriver().start(SurveillanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SurveillanceActivity.class)).run(1000);
        RecyclerView grid = driver.current.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.device_name);
            if (name != null && name.getText().toString().startsWith("Pool cam")) {
                grid.getChildAt(i).performClick();
            }
        }
        driver.runUntil("GWCCTVOnvifSurveillanceActivity", 3000);
        assertEquals("GWCCTVOnvifSurveillanceActivity", driver.current.getClass().getSimpleName());
        driver.current.findViewById(R.id.play).performClick(); // the cover starts the stream
        driver.run(1000);

        OnvifResolutionFragment live = (OnvifResolutionFragment) ((FragmentActivity) driver.current)
                .getSupportFragmentManager().findFragmentById(R.id.plContent);
        List<String> resolutions = new ArrayList<>();
        for (IResolution r : live.getResolutions()) {
            resolutions.add(r.getDisplayName());
        }
        assertEquals(List.of("1920x1080", "640x360"), resolutions);
        CameraList playing = live.getArguments().getParcelable("device");
        assertEquals("rtsp://root:secret@127.0.0.1:554/Profile_1", playing.getRtspUri());
        live.selectResolution(1); // the resolution popup's second choice
        assertEquals("rtsp://root:secret@127.0.0.1:554/Profile_2", playing.getRtspUri());
        assertEquals("640x360", live.getResolutionLabel());

        View star = driver.current.findViewById(R.id.btn_collect);
        star.performClick();
        assertTrue(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr("5f1c-onvif-6", "1"));
        assertEquals(1, star.getTag());
        star.performClick();
        assertFalse(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr("5f1c-onvif-6", "1"));
        assertEquals(0, star.getTag());
    }

    /** G8: a recording made on the camera is listed for today and plays back from the detail screen. */
    @Test
    public void recordingsAreListedAndPlayBack() {
        ProgramDriver driver = openLive();
        CctvLiveFragment2 live = liveFragment(driver);
        assertEquals(0, live.startRecording());
        driver.run(1200);
        driver.current.findViewById(R.id.record_stop).performClick();
        driver.run(500);

        ((GWCCTVSDKSurveillanceActivity) driver.current).onClosed(); // the control panel slides open
        driver.run(1000);
        GridView grid = driver.current.findViewById(R.id.GridView);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        driver.runUntil("VideoHistoryDetailActivity", 3000);
        assertEquals("VideoHistoryDetailActivity", driver.current.getClass().getSimpleName());
        ViewGroup player = driver.current.findViewById(R.id.jz_video);
        player.performClick(); // a tap on the player starts the clip
        // The system hands over the player's surface once its texture view is drawn.
        ((TextureView) player.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        driver.run(1000);
        assertEquals(2, liveConnection().playbackChannel);
    }

    /** G9: the alarms tab is marked, lists the channel's alarm from the SDK and records the read time. */
    @Test
    public void alarmTabListsAlarmsAndStoresReadTime() {
        String when = CommonUtils.formatTimestampDateTime(System.currentTimeMillis() - 3600_000L);
        ProgramDriver driver = openLive();
        CameraSdkStandIn.getInstance().addAlarm(NVR, 2, when, 1);
        CameraSdkStandIn.getInstance().addAlarm(NVR, 1, when, 1);

        driver.current.findViewById(R.id.imgSencondTab).performClick();
        driver.run(2500);
        assertEquals(R.drawable.bg_btn_file, shadowOf(((ImageView) driver.current.findViewById(R.id.ivFirstTab)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_btn_picture_pressed, shadowOf(((ImageView) driver.current.findViewById(R.id.imgSencondTab)).getDrawable()).getCreatedFromResId());
        ListView alarms = driver.current.findViewById(R.id.listView);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < alarms.getAdapter().getCount(); i++) {
            if (alarms.getAdapter().getItem(i) instanceof CCTVSDKAlarmBean) {
                rows.add(alarms.getAdapter().getItem(i));
            }
        }
        assertEquals(1, rows.size());
        assertEquals(when, ((CCTVSDKAlarmBean) rows.get(0)).getIStartTime());
        assertNotNull(new CCTVAlarmReadTimeDAO().get(NVR_ID, 2));
    }

    private static DataResult deviceList(String device) {
        String reply = "{\"method\":\"getDeviceList\",\"status\":0,\"data\":{\"devices\":[" + device + "]}}";
        CCTVBaseIQResponse<DataBean> resp = new Gson().fromJson(reply,
                new TypeToken<CCTVBaseIQResponse<DataBean>>() { }.getType());
        return new DataResult(resp, "cloud", false);
    }

    /** G10: a remote device without a licence counts as never purchased; a valid licence passes. */
    @Test
    public void remoteDeviceWithoutLicenceIsBlocked() {
        IntListener view = new IntListener() {
            @Override
            public void onIntValue(int value) {
            }

            @Override
            public boolean isValid() {
                return false;
            }
        };
        long year = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
        String licensed = "{\"serialno\":\"306000000000001\",\"name\":\"Gate\",\"license\":{"
                + "\"avss\":{\"usqge\":1,\"quota\":10,\"exp\":" + year + "},"
                + "\"storage\":{\"usqge\":1,\"quota\":10,\"exp\":" + year + "}}}";
        assertFalse(new AlarmPresenter(RuntimeEnvironment.getApplication(), view).checkLicense(deviceList(licensed)));
        String unlicensed = "{\"serialno\":\"306000000000002\",\"name\":\"Yard\"}";
        assertTrue(new AlarmPresenter(RuntimeEnvironment.getApplication(), view)
                .checkLicense(deviceList(licensed + "," + unlicensed)));
    }

    /** G11: the owner revoking a paired camera unpairs it and removes its favourite and remote rows. */
    @Test
    public void revokedCameraIsUnpaired() {
        String uuid = "cam-uuid-11";
        String serial = "306000000000011";
        new DiscoveryDeviceDAO().addDiscoveryDevice(new DiscoveryDeviceEntity(uuid, "Porch", serial, "1.0", 6,
                "cam11@cloud.example", 2, null, null, true));
        CCTVRemoteDeviceEntity remote = new CCTVRemoteDeviceEntity();
        remote.setSerialno(serial);
        remote.setDevices_uuid(uuid);
        remote.setJid("cam11@cloud.example");
        remote.setName("Porch");
        CCTVRemoteDeviceDao.getInstance().addAllDevicesBean(new ArrayList<>(List.of(remote)));
        FavoriteManager.getInstance().insertOrReplace2(new FavoriteBean(serial, FavoriteBean.TYPE_DEVICE, "1"));

        ProgramDriver driver = new ProgramDriver().start(OnvifCameraDiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnvifCameraDiscoveryActivity.class));
        // What XmppConnectionManager posts for a reply with status 0x0101 (pairing revoked by the owner).
        EventBus.getDefault().post(new TwoStringHolder("cam11@cloud.example", 0x0101, uuid, serial));
        driver.run(1500);

        assertEquals(0, new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(uuid).getIsPair());
        assertFalse(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(serial, "1"));
        assertNull(CCTVRemoteDeviceDao.getInstance().getBySerialNo(serial));
    }
}
