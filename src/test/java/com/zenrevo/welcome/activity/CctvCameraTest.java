package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.CameraSdkStandIn;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.device.OnvifCameraStandin;

@RunWith(RobolectricTestRunner.class)
public class CctvCameraTest {

    private OnvifCameraStandin onvif;

    @After
    public void stop() {
        if (onvif != null) {
            onvif.close();
        }
        CameraSdkStandIn.reset();
    }

    private static void login(ProgramDriver driver, String account, String password) {
        ((EditText) driver.current.findViewById(R.id.tet_login_acount)).setText(account);
        ((EditText) driver.current.findViewById(R.id.et_login_pwd)).setText(password);
        driver.current.findViewById(R.id.bt_login).performClick();
    }

    private static boolean listsOnvif(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CameraDevice) {
                return true;
            }
        }
        return false;
    }

    /** G1: the SDK camera found by the LAN search and the ONVIF camera answering the probe are both listed. */
    @Test
    public void discoveryListsLanAndOnvifCameras() throws Exception {
        CameraSdkStandIn.getInstance().addCamera("127.0.0.1", "Gate cam", "admin", "pw1");
        onvif = new OnvifCameraStandin("5f1c-onvif-1", "Yard cam", "root", "pw2");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("onvif_discovery_address", onvif.discoveryAddress()).commit();
        ProgramDriver driver = new ProgramDriver().start(OnvifCameraDiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnvifCameraDiscoveryActivity.class));
        ListView list = driver.current.findViewById(R.id.lv_available_device);
        List<String> found = new ArrayList<>();
        // The probe answers come over real UDP: give them real time (up to ~10 s) on a busy machine.
        for (int i = 0; i < 100 && !listsOnvif(list); i++) {
            driver.run(500);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CCTVDevicesEntity) {
                found.add("sdk " + ((CCTVDevicesEntity) item).getAddress());
            } else if (item instanceof CameraDevice) {
                found.add("onvif " + ((CameraDevice) item).getDevUuid() + " " + ((CameraDevice) item).serviceURL);
            }
        }
        assertTrue(found.toString(), found.contains("sdk 127.0.0.1"));
        assertTrue(found.toString(), found.contains("onvif 5f1c-onvif-1 " + onvif.serviceUrl()));
    }

    /** G2: a wrong password is refused by the camera's digest check; the right one pairs the camera. */
    @Test
    public void onvifLoginChecksTheDigestAndPairs() throws Exception {
        onvif = new OnvifCameraStandin("5f1c-onvif-2", "Door cam", "root", "secret", "Profile_1");
        // The discovery screen's extra reaches the login screen through a Parcel (as between two
        // activities on a device), which attaches the DAO session.
        CameraDevice found = new CameraDevice("5f1c-onvif-2", onvif.serviceUrl(), "Door cam");
        Parcel parcel = Parcel.obtain();
        found.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CameraDevice camera = CameraDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GWCCTVOnvifLoginActivity.class);
        intent.putExtra("onvif_device", (Parcelable) camera);
        ProgramDriver driver = new ProgramDriver().start(GWCCTVOnvifLoginActivity.class, intent);

        login(driver, "root", "wrong");
        driver.run(1500);
        assertFalse(driver.current.isFinishing());
        assertTrue(driver.current.findViewById(R.id.bt_login).isEnabled());

        login(driver, "root", "secret");
        driver.run(1500);
        assertEquals(List.of("GetProfiles NotAuthorized", "GetProfiles ok", "GetStreamUri ok"), onvif.getRequests());
        ShadowActivity shadow = shadowOf(driver.current);
        assertTrue(driver.current.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        CameraDevice paired = shadow.getResultIntent().getParcelableExtra("onvif_device");
        assertTrue(paired.isPair());
        assertEquals("root", paired.getUsername());
        // The camera has its row, which the discovery screen updates with this pairing.
        assertNotNull(new OnvifCameraDAO().getCameraByUUID("5f1c-onvif-2"));
    }

    /** G3: the SDK camera accepts its account: the device comes back paired and an alarm read time is stored. */
    @Test
    public void sdkLoginPairsTheCamera() {
        CameraSdkStandIn.getInstance().addCamera("127.0.0.1", "Gate cam", "admin", "pw1", "306000000000001", 1, 1);
        CCTVDevicesEntity device = new CCTVDevicesEntity("127.0.0.1", 20001, 1, "1.0.0", "306000000000001", 1, 0,
                "Gate cam", null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GWCCTVSDKLoginActivity.class);
        intent.putExtra("CCTV_DEVICE", (Parcelable) device);
        ProgramDriver driver = new ProgramDriver().start(GWCCTVSDKLoginActivity.class, intent);

        login(driver, "admin", "bad");
        driver.run(1500);
        assertFalse(driver.current.isFinishing());

        login(driver, "admin", "pw1");
        driver.run(1500);
        ShadowActivity shadow = shadowOf(driver.current);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        CCTVDevicesEntity paired = shadow.getResultIntent().getParcelableExtra("CCTV_DEVICE");
        assertEquals(2, paired.getIsPair());
        assertNotNull(new CCTVAlarmReadTimeDAO().get("306000000000001", 1));
    }
}
