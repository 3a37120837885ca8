package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.util.LoginPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Area J5: firmware of a paired SmartAP over the cloud XMPP connection. */
@RunWith(RobolectricTestRunner.class)
public class WipApOtaUpgradeTest {
    private SmartApCloud cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.close();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static List<String> dialogTexts() {
        List<String> t = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), t);
        return t;
    }

    /**
     * J5: the version the SmartAP offers for its locks' type is listed for each lock, with its
     * release notes and in the confirm dialog; confirmed, it downloads and installs.
     */
    @Test
    public void j5_upgradeSmartApFirmware() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = SmartApCloud.start();
        cloud.smartAp.addLock("lock02", "West stair");
        LoginPrefs.putValue("isWelcomeIp", true);
        ProgramDriver driver = new ProgramDriver().start(GWSelectOTATypeActivity.class, new Intent(app, GWSelectOTATypeActivity.class));
        // the app's getAll at start: session and devices of the SmartAP
        cloud.getAll(driver, "lock01");
        driver.current.findViewById(R.id.select_wip_ap_ota).performClick();
        driver.runUntil("WipAPOTAUpgradeActivity", 3000);
        assertEquals("WipAPOTAUpgradeActivity", driver.current.getClass().getSimpleName());
        RecyclerView rows = driver.current.findViewById(R.id.ap_ota_listview);
        SmartApCloud.until(driver, () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 1; i >= 0; i--) {
            rows.scrollToPosition(i);
            driver.run(100);
            View lockRow = rows.findViewHolderForAdapterPosition(i).itemView;
            List<String> texts = new ArrayList<>();
            collect(lockRow, texts);
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.device_current_version) + "：V1.2.0"));
            // release notes of the version offered for the lock's type
            lockRow.findViewById(R.id.img_start).performClick();
            assertTrue(SmartApCloud.until(driver, () -> dialogTexts().contains("Release V1.3.0 build 1")));
            ShadowDialog.getLatestDialog().dismiss();
        }

        View row = rows.getChildAt(0);
        row.findViewById(R.id.img_stop).performClick();
        String name = ((TextView) row.findViewById(R.id.upgrade_device_title)).getText().toString();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app.getString(R.string.firmware_upgrade_dialog_info, "V1.3.0", name)));
        // confirmed: download, progress, installed
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.cb_eula)).setChecked(true);
        confirm.findViewById(R.id.rl_confirm).performClick();
        assertTrue(SmartApCloud.until(driver, () -> "V1.3.0".equals(cloud.smartAp.softver)));
        driver.run(6000);
        List<String> after = new ArrayList<>();
        collect(rows.getChildAt(0), after);
        assertTrue(after.toString(), after.contains(app.getString(R.string.update_complete)));
    }
}
