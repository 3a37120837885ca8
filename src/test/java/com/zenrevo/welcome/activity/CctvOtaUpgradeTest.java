package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.api.CameraSdkStandIn;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.LoginPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.http.FirmwareStandinServer;

/** Area J4: firmware of a camera on the LAN (camera SDK), checked against the firmware server. */
@RunWith(RobolectricTestRunner.class)
public class CctvOtaUpgradeTest {
    private SmartApCloud cloud;
    private FirmwareStandinServer firmware;

    @After
    public void tearDown() {
        if (cloud != null) cloud.close();
        if (firmware != null) firmware.close();
        CameraSdkStandIn.reset();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** J4: the camera's newer firmware is listed; confirmed, the camera is told to upgrade from the firmware URL and comes back on the new version. */
    @Test
    public void j4_upgradeLanCameraFirmware() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // stored secrets are encrypted, as after LoginActivity
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_enc", true).commit();
        CameraSdkStandIn.Camera camera = CameraSdkStandIn.getInstance().addCamera("127.0.0.1", "Gate cam", "admin", "pw1", "306000000000001", 1, 1);
        camera.offeredFw = "1.1.0";
        firmware = FirmwareStandinServer.start().publish("IPC01", "1.1.0", 4096, "Sharper night view");
        LoginPrefs.putString("key_firmware_upgrade_url", firmware.baseUrl());
        // the CA the app carries, as MainActivity writes it at start
        Files.copy(new File("stubs/certs/standin_ca.pem").toPath(), new File(app.getFilesDir(), "rootca.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);

        // the camera paired with its account, as the SDK login screen does
        Intent pairing = new Intent(app, GWCCTVSDKLoginActivity.class);
        pairing.putExtra("CCTV_DEVICE", (Parcelable) new CCTVDevicesEntity("127.0.0.1", 20001, 1, "1.0.0", "306000000000001", 1, 0, "Gate cam", null, null));
        ProgramDriver login = new ProgramDriver().start(GWCCTVSDKLoginActivity.class, pairing);
        ((EditText) login.current.findViewById(R.id.tet_login_acount)).setText("admin");
        ((EditText) login.current.findViewById(R.id.et_login_pwd)).setText("pw1");
        login.current.findViewById(R.id.bt_login).performClick();
        login.run(1500);

        cloud = SmartApCloud.start();
        LoginPrefs.putValue("isWelcomeIp", true);
        ProgramDriver driver = new ProgramDriver().start(GWSelectOTATypeActivity.class, new Intent(app, GWSelectOTATypeActivity.class));
        driver.current.findViewById(R.id.select_cctv_ota).performClick();
        driver.runUntil("CCTVOTAUpgradeActivity", 3000);
        assertEquals("CCTVOTAUpgradeActivity", driver.current.getClass().getSimpleName());
        RecyclerView list = driver.current.findViewById(R.id.upgrade_device_recycler_view);
        assertTrue(driver.texts().toString(), SmartApCloud.until(driver, () -> list.getChildCount() > 0));
        assertTrue(firmware.getRequests().toString(), firmware.getRequests().contains("GET /firmware/IPC01.json"));
        View row = list.getChildAt(0);
        assertTrue(texts(row).toString(), texts(row).contains("Gate cam"));

        row.findViewById(R.id.iv_second_action).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.cb_eula)).setChecked(true);
        confirm.findViewById(R.id.rl_confirm).performClick();
        assertTrue(SmartApCloud.until(driver, () -> !camera.upgradeOrders.isEmpty()));
        assertTrue(camera.upgradeOrders.get(0), camera.upgradeOrders.get(0).contains("\"serialNumber\":\"306000000000001\""));
        assertTrue(SmartApCloud.until(driver, () -> texts(list).contains(app.getString(R.string.current_firmware) + "：1.1.0")));
    }
}
