package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.util.LoginPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.device.GlobalIpGatewayStandin;
import standin.device.IpGatewayUpgradeStandin;

/** Area J: the upgrade prompt and menu, GlobalIP device upgrades, IP gateway upgrades, upgrade URLs. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeTest {
    private ServiceController<LinphoneService> linphone;
    private ProgramDriver driver;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app after login with one paired gateway of the given system on villa.local, the SIP service and MainActivity. */
    private void startApp(String systemType) {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sip_username", "anna").commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=" + systemType + "\n"
                + "localid=7500000001\n"
                + "[outdoorstation_1]\nname=Gate\naddress=sip:100000001@villa.local\ntype=1\n"
                + "[user_1]\nuser=anna\nopendoor=yes\nupdatenotify=yes\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.runUntil("MainActivity", 20000).run(1000);
    }

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
        GatewayStandIn.reset();
        Core.clearNetworkPeers();
        // the managers are process-wide: the next run starts with no gateway asked yet
        com.zenrevo.welcome.config.GlobalUpgradeManager.getInstance().clearHasRead();
        com.zenrevo.welcome.config.UpgradeManager.destroyInstance();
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

    /** The texts of the dialog shown last (its window's views, whatever the window's own visibility). */
    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) {
            ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
            for (int i = 0; i < root.getChildCount(); i++) collect(root.getChildAt(i), out);
        }
        return out;
    }

    private View row(int id, String name) {
        RecyclerView list = driver.current.findViewById(id);
        // lay every row out, as on a tall screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) return row;
        }
        throw new AssertionError(name + " not in " + texts(list) + " of " + list.getAdapter().getItemCount() + " rows");
    }

    /** Confirms the upgrade dialog shown last, ticking the agreement it asks for. */
    private static void confirmUpgrade() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) d.findViewById(R.id.cb_eula)).setChecked(true);
        d.findViewById(R.id.rl_confirm).performClick();
    }

    private GlobalIpGatewayStandin globalIpGateway() {
        GlobalIpGatewayStandin gw = new GlobalIpGatewayStandin();
        GatewayStandIn.getInstance().setCustomAnswerer(gw);
        return gw;
    }

    /** J1: a GlobalIP device with a new version brings up the upgrade prompt, which opens the menu with the badge; "not now for a month" keeps it away. */
    @Test
    public void j1_upgradePromptOpensMenuUnlessSuppressed() {
        globalIpGateway().addDevice("villa.local", "7400000101", "1.0", "1.1", "door release");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("upgrade_notshowtime", System.currentTimeMillis()).commit();
        startApp("GlobalIP");
        assertTrue(GatewayStandIn.getInstance().commands().toString(),
                GatewayStandIn.getInstance().commands().toString().contains("\"cmd\":\"getupdatelist\""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("upgrade_notshowtime", 0).commit();
        com.zenrevo.welcome.config.GlobalUpgradeManager.getInstance().getAllOTADevice("anna", true);
        driver.run(1000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(prompt), prompt instanceof UpgradeDialog && prompt.isShowing());
        assertTrue(dialogTexts().contains(app().getString(R.string.ota_prompt_update_select_upgrade)));

        prompt.findViewById(R.id.rl_confirm).performClick();
        driver.runUntil("GWSelectOTATypeActivity", 3000).run(200);
        assertEquals("GWSelectOTATypeActivity", driver.current.getClass().getSimpleName());
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.global_upgrade).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.ipgw_upgrade).getVisibility());
        // not a Welcome-IP account: no CCTV or SmartAP rows
        assertEquals(View.GONE, driver.current.findViewById(R.id.select_cctv_ota).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.select_wip_ap_ota).getVisibility());
    }

    /** Opens the upgrade menu the way the prompt does, then the row with the given id; returns the menu. */
    private Activity openFromMenu(int rowId, String screen) {
        Activity menu = driver.start(GWSelectOTATypeActivity.class, new Intent(app(), GWSelectOTATypeActivity.class)).current;
        driver.current.findViewById(rowId).performClick();
        driver.runUntil(screen, 3000).run(1000);
        assertEquals(screen, driver.current.getClass().getSimpleName());
        return menu;
    }

    /** J2: GlobalIP devices: list, release notes, download of one device, download of all, update result, acknowledgement. */
    @Test
    public void j2_upgradeGlobalIpDevicesThroughTheGateway() {
        GlobalIpGatewayStandin gw = globalIpGateway();
        gw.downloadStep = 100;
        GlobalIpGatewayStandin.Device os = gw.addDevice("villa.local", "7400000101", "1.0", "1.1", "Fixes the door release delay");
        GlobalIpGatewayStandin.Device is = gw.addDevice("villa.local", "7500100001", "2.0", "2.1", "New ring tones");
        startApp("GlobalIP");
        Activity menu = openFromMenu(R.id.select_device_ota, "DeviceOTAUpgradeActivity");
        assertTrue(driver.texts().toString(), driver.texts().contains("OS01-Villa"));
        // the list fetched for the device screen marks the menu's row too
        for (int i = 0; i < 50 && menu.findViewById(R.id.global_upgrade).getVisibility() != View.VISIBLE; i++) {
            driver.run(200);
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.global_upgrade).getVisibility());
        assertTrue(driver.current.findViewById(R.id.tv_upgrade).isEnabled());

        // release notes of the new version
        row(R.id.rv_ota_device, "OS01-Villa").findViewById(R.id.right_first_button).performClick();
        driver.run(1000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Fixes the door release delay"));
        ShadowDialog.getLatestDialog().dismiss();

        // one device: confirm, download (progress polled), the device updates by itself
        row(R.id.rv_ota_device, "OS01-Villa").findViewById(R.id.right_third_button).performClick();
        confirmUpgrade();
        driver.run(1500);
        assertEquals(GlobalIpGatewayStandin.STATE_UPDATING, os.state);
        assertTrue(texts(row(R.id.rv_ota_device, "OS01-Villa")).contains(app().getString(R.string.upgrading)));

        // all devices: the list is fetched again, the station downloads, updates and its result is asked for
        driver.current.findViewById(R.id.tv_upgrade).performClick();
        confirmUpgrade();
        driver.run(5000);
        // the station's row now comes first; the outdoor station is listed as updated
        com.zenrevo.welcome.sdk.bean.OTADeviceBean osRow = null;
        for (com.zenrevo.welcome.sdk.bean.IOTADevice d : ((DeviceOTAUpgradeActivity) driver.current).devices) {
            if ("OS01-Villa".equals(d.getName())) osRow = (com.zenrevo.welcome.sdk.bean.OTADeviceBean) d;
        }
        assertTrue(osRow.isUpgradeSuccess());
        assertEquals("1.1", osRow.getSw_ver());
        assertEquals(GlobalIpGatewayStandin.STATE_UPDATING, is.state);
        driver.run(61000);
        assertEquals("2.1", is.swVer);
        // the report of the station's result marks its row
        for (com.zenrevo.welcome.sdk.bean.IOTADevice d : ((DeviceOTAUpgradeActivity) driver.current).devices) {
            if ("IS01-Villa".equals(d.getName())) {
                assertTrue(d.isUpgradeSuccess());
                assertEquals("2.1", d.getSw_ver());
            }
        }
        String sent = GatewayStandIn.getInstance().commands().toString();
        for (String cmd : new String[]{"getupdatelist", "getdetail", "startdownload", "startdownloadall", "getdlprogress", "checkresult"}) {
            assertTrue(cmd + " in " + sent, sent.contains("\"cmd\":\"" + cmd + "\""));
        }

        // leaving acknowledges the finished updates
        driver.current.findViewById(R.id.back_btn).performClick();
        driver.run(1000);
        assertEquals(GlobalIpGatewayStandin.STATE_IDLE, os.state);
        assertEquals(GlobalIpGatewayStandin.STATE_IDLE, is.state);
    }

    /** J3: an IP gateway: version check, upgrade confirmed, result asked for on refresh and shown. */
    @Test
    public void j3_upgradeAnIpGateway() {
        IpGatewayUpgradeStandin gw = new IpGatewayUpgradeStandin("villa.local", "2.0", "2.1").install();
        startApp("mrange");
        openFromMenu(R.id.select_old_device_ota, "OldDeviceOTAUpgradeActivity");
        driver.run(6000);
        assertTrue(gw.commands().toString(), gw.commands().contains("checkversion"));
        View row = row(R.id.old_device_ota_upgrade, "Villa");
        assertTrue(texts(row).toString(), texts(row).contains(app().getString(R.string.device_version) + ":2.0"));

        row.findViewById(R.id.right_third_button).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app().getString(R.string.upgrade_dialog_message1, "2.1", "Villa")));
        confirmUpgrade();
        driver.run(1000);
        assertTrue(gw.updating);
        assertTrue(texts(row(R.id.old_device_ota_upgrade, "Villa")).contains(app().getString(R.string.upgrading)));

        ((OldDeviceOTAUpgradeActivity) driver.current).onRefresh();
        driver.run(2000);
        assertTrue(gw.commands().toString(), gw.commands().contains("checkresult"));
        assertEquals("2.1", gw.version);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app().getString(R.string.upgrade_success_message)));
    }

    /** J6: six taps on the friendly name open the URL dialog with the defaults; the URLs entered are kept. */
    @Test
    public void j6_setUpgradeUrls() {
        ProgramDriver about = new ProgramDriver().start(GWAboutActivity.class, new Intent(app(), GWAboutActivity.class)).run(300);
        View name = about.current.findViewById(R.id.go_firmware_uprade_text);
        for (int i = 0; i < 6; i++) name.performClick();
        about.run(300);
        DialogFragment input = (DialogFragment) ((FragmentActivity) about.current).getSupportFragmentManager().findFragmentByTag("editdialog");
        assertNotNull(input);
        View v = input.getDialog().getWindow().getDecorView();
        EditText first = v.findViewById(R.id.wlanName);
        EditText second = v.findViewById(R.id.wlanKey);
        assertEquals("https://update.vendor.example/updates/GlobalIP/SmartAP/", first.getText().toString());
        assertEquals("https://update.vendor.example/welcome/live/", second.getText().toString());
        first.setText("https://127.0.0.1:8443/fw/");
        second.setText("https://127.0.0.1:8443/other/");
        v.findViewById(R.id.buttonDefaultNegative).performClick();
        about.run(300);
        assertEquals("https://127.0.0.1:8443/fw/", LoginPrefs.getString("key_firmware_upgrade_url", null));
        assertEquals("https://127.0.0.1:8443/other/", LoginPrefs.getString("key_other_upgrade_url", null));
    }
}
