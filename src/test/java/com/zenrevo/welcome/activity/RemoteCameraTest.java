package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.fragment.GWCCTVRemoteSurveillanceDetailPlayerFragment;
import com.zenrevo.welcome.ijkplayer.IjkVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import standin.device.CameraStandin;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Live view of a remote NVR over the cloud XMPP server (G7) and its favourite star (M1). */
@RunWith(RobolectricTestRunner.class)
public class RemoteCameraTest {

    private static final String SERIAL = "307000000000007";
    private static final String CAM_JID = "cam0007@localhost/sunell";

    private SmartApCloud cloud;
    private CameraStandin camera;
    private ProgramDriver driver;

    @After
    public void stop() {
        if (cloud != null) {
            cloud.close();
        }
    }

    /**
     * A paired NVR behind the cloud: the device grid lists it from its getDeviceList reply, the NVR
     * opens its channel list, and the first channel opens the remote live screen.
     */
    private ActivityController<GWCCTVOnvifSurveillanceActivity> openChannel() throws Exception {
        // attached before the app logs in, so the NVR is in the roster (the app drops paired devices that are not)
        camera = new CameraStandin("cam0007", SERIAL, "Yard NVR");
        cloud = SmartApCloud.start(CAM_JID, camera);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("own_portal_uuid", "portal-uuid-1").commit();
        camera.acl.put("portal-uuid-1", new JSONObject().put("name", "phone").put("jid", "standin-user@localhost"));
        new DiscoveryDeviceDAO().addDiscoveryDevice(new DiscoveryDeviceEntity("cam0007", "Yard NVR", SERIAL, "V2.1.0", 3,
                CAM_JID, 2, null, null, true));

        driver = new ProgramDriver().start(SurveillanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SurveillanceActivity.class));
        RecyclerView grid = driver.current.findViewById(R.id.recyclerView);
        assertTrue(driver.texts().toString(), SmartApCloud.until(driver, () -> cell(grid, "Yard NVR") != null));
        cell(grid, "Yard NVR").performClick();
        driver.runUntil("GWCCTVSelectChannelActivity", 3000);
        ListView channels = driver.current.findViewById(R.id.lv_channels);
        assertTrue(SmartApCloud.until(driver, () -> channels.getAdapter().getCount() > 0));
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        Intent live = shadowOf(driver.current).getNextStartedActivity();
        return Robolectric.buildActivity(GWCCTVOnvifSurveillanceActivity.class, live).setup();
    }

    private static View cell(RecyclerView grid, String device) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.device_name);
            if (name != null && name.getText().toString().startsWith(device)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The player the video view opens once the system hands it its drawing surface. */
    private static IjkMediaPlayer player(IjkVideoView video) {
        ((TextureView) video.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return ReflectionHelpers.getField(video, "mediaPlayer");
    }

    /** Whether the video view was handed the rtmps URL of a stream the NVR has open with this stream id. */
    private boolean playsStream(IjkVideoView video, String streamid) {
        Object uri = ReflectionHelpers.getField(video, "uri");
        for (String token : new ArrayList<>(camera.liveStreams.keySet())) {
            if (String.valueOf(uri).equals("rtmps://127.0.0.1:1935/live?" + token + "/" + SERIAL + "_1_" + streamid)) {
                return true;
            }
        }
        return false;
    }

    /** G7: play asks the NVR for a stream over XMPP and plays the rtmps URL of its reply; a resolution switch and leaving the screen stop it on the NVR. */
    @Test
    public void g7_remoteChannelPlaysTheStreamTheNvrOpens() throws Exception {
        ActivityController<GWCCTVOnvifSurveillanceActivity> screen = openChannel();
        GWCCTVRemoteSurveillanceDetailPlayerFragment live = (GWCCTVRemoteSurveillanceDetailPlayerFragment)
                screen.get().getSupportFragmentManager().findFragmentById(R.id.plContent);
        IjkVideoView video = live.getView().findViewById(R.id.playerview);
        live.getView().findViewById(R.id.play).performClick();
        // the channel's sub stream ("1") is asked for; the NVR opens it on its media relay
        assertTrue(SmartApCloud.until(driver, () -> playsStream(video, "1")));
        assertEquals(1, camera.liveStreams.size());
        IjkMediaPlayer player = player(video);
        driver.run(500);
        assertEquals(ReflectionHelpers.getField(video, "uri").toString(), ReflectionHelpers.getField(player, "dataSource"));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, live.getView().findViewById(R.id.play).getVisibility());

        live.selectResolution(0); // "1920x1080" in the resolution popup: the old stream stops, the main one opens
        assertTrue(SmartApCloud.until(driver, () -> camera.liveStreams.size() == 1 && playsStream(video, "0")));
        assertEquals("1920x1080", live.getResolutionLabel());

        screen.pause(); // leaving the screen stops the stream on the NVR
        assertTrue(SmartApCloud.until(driver, () -> camera.liveStreams.isEmpty()));
        assertFalse(video.isPlaying());
    }

    /** M1: the star of the remote live screen marks the NVR channel as favourite and unmarks it. */
    @Test
    public void m1_starOfRemoteLiveScreenMarksAndUnmarks() throws Exception {
        ActivityController<GWCCTVOnvifSurveillanceActivity> screen = openChannel();
        View star = screen.get().findViewById(R.id.btn_collect);
        assertEquals(0, star.getTag());
        star.performClick();
        assertTrue(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(SERIAL, "1"));
        assertEquals(1, star.getTag());
        star.performClick();
        assertFalse(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(SERIAL, "1"));
        assertEquals(0, star.getTag());
    }

    /**
     * C4: an IPC behind the SmartAP that the cloud discovery knows but the app has no rights to: a tap asks
     * the camera for access; while its owner refuses, "rejected" is shown; once granted, the remote
     * camera opens a second later.
     */
    @Test
    public void c4_unpairedCameraAsksForAccessAndOpensWhenGranted() throws Exception {
        String ipc = "306000000000011";
        RecyclerView grid = gridWithUnpairedCamera(ipc, false);
        cell(grid, "Gate IPC").performClick();
        String rejected = RuntimeEnvironment.getApplication().getString(R.string.acl_request_rejected);
        assertTrue("rejected shown", SmartApCloud.until(driver, () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && rejected.equals(ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "message"))));
        assertTrue(camera.acl.isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        camera.acceptRequests = true;
        cell(grid, "Gate IPC").performClick();
        driver.runUntil("GWCCTVOnvifSurveillanceActivity", 20000);
        assertEquals("GWCCTVOnvifSurveillanceActivity", driver.current.getClass().getSimpleName());
        assertEquals(ipc, ((CCTVRemoteDeviceEntity) driver.current.getIntent().getParcelableExtra("device")).getSerialno());
        assertTrue(camera.acl.containsKey("portal-uuid-1"));
    }

    /**
     * C4, the phone's friendly name (typed at login) with an ampersand: the access request carries it
     * as typed and the camera opens.
     */
    @Test
    public void c5_accessIsAskedUnderAFriendlyNameWithAnAmpersand() throws Exception {
        // stored as LoginActivity stores it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("friendly_name", PortalManager.getInstance().encryptString("Tom & Ann")).putBoolean("is_enc", true).commit();
        RecyclerView grid = gridWithUnpairedCamera("306000000000011", true);
        cell(grid, "Gate IPC").performClick();
        driver.runUntil("GWCCTVOnvifSurveillanceActivity", 20000);
        assertEquals("GWCCTVOnvifSurveillanceActivity", driver.current.getClass().getSimpleName());
        assertEquals("Tom & Ann", camera.acl.get("portal-uuid-1").getString("name"));
    }

    /**
     * The IPC behind the SmartAP that the cloud discovery knows but the app has no rights to, in the
     * device grid of SurveillanceActivity; the camera grants access requests when acceptRequests.
     */
    private RecyclerView gridWithUnpairedCamera(String ipc, boolean acceptRequests) throws Exception {
        camera = new CameraStandin("cam0011", ipc, "Gate IPC");
        camera.acceptRequests = acceptRequests;
        cloud = SmartApCloud.start("cam0011@localhost/sunell", camera);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("own_portal_uuid", "portal-uuid-1").commit();
        cloud.smartAp.addLock(ipc, "Gate IPC").deviceTypeId = 6;
        driver = new ProgramDriver();
        cloud.getAll(driver, ipc);
        new DiscoveryDeviceDAO().addDiscoveryDevice(new DiscoveryDeviceEntity("cam0011", "Gate IPC", ipc, "V2.1.0", 3,
                "cam0011@localhost/sunell", 0, null, null, true));

        driver.start(SurveillanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), SurveillanceActivity.class));
        RecyclerView grid = driver.current.findViewById(R.id.recyclerView);
        assertTrue(driver.texts().toString(), SmartApCloud.until(driver, () -> cell(grid, "Gate IPC") != null));
        return grid;
    }
}
