package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.dialog.LicenseDialog;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.request.ACParseDataIntentService;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Area B: the home tab as MainActivity opens it (new Intent(app, HomeActivity.class)). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private ProgramDriver home() {
        return new ProgramDriver().start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(500);
    }

    /** B1: no friendly name, no gateway, no alarms: the greeting says all systems are fine. */
    @Test
    public void b1_greetingWithoutAlarms() {
        ProgramDriver driver = home();
        assertTrue(driver.texts().toString(), driver.texts().contains(app().getString(R.string.str_all_system)));
    }

    /** B2: without isWelcomeIp only the first history tab is shown. */
    @Test
    public void b2_historyPagerShowsOnlyDeviceHistoryWithoutWelcomeIp() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", false).commit();
        ProgramDriver driver = home();
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.radio_home).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.radio_list).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.radio_history).getVisibility());
    }

    /** B6 + B7: the ring button toggles and opens the menu; a CCTV upgrade event shows the badge on it. */
    @Test
    public void b6_b7_ringOpensMenuAndUpgradeShowsBadge() {
        ProgramDriver driver = home();
        driver.current.findViewById(R.id.ring_ibtn).performClick();
        driver.run(300);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        View badge = menu.getContentView().findViewById(R.id.upgrade_badge);
        assertEquals(View.GONE, badge.getVisibility());
        EventBus.getDefault().post(new BooleanHolder(true));
        driver.run(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** B8: a getDeviceList reply whose camera has no licence shows the licence reminder. */
    @Test
    public void b8_missingLicenceShowsReminder() {
        ProgramDriver driver = home();
        String json = "{\"method\":\"getDeviceList\",\"status\":0,\"data\":{\"uuid\":\"u1\",\"devices\":"
                + "[{\"serialno\":\"X007000000000001\",\"name\":\"NVR hall\",\"jid\":\"nvr@xmpp/sunell\"}]}}";
        CCTVBaseIQResponse<DataBean> resp = new Gson().fromJson(json,
                new TypeToken<CCTVBaseIQResponse<DataBean>>() { }.getType());
        ACParseDataIntentService.startParseCctvAll(app(), resp, "nvr@xmpp/sunell");
        driver.run(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof LicenseDialog && dialog.isShowing());
    }

    /** B9: the traffic screen lists the stored remote camera with its licence row. */
    @Test
    public void b9_trafficListsRemoteCamera() {
        CCTVRemoteDeviceEntity nvr = new CCTVRemoteDeviceEntity(null, "u2", "nvr2@xmpp/sunell",
                "X007000000000002", "1.0", "NVR garage", "", "", "");
        CCTVRemoteDeviceDao.getInstance().addAllDevicesBean(Arrays.asList(nvr));
        ProgramDriver driver = new ProgramDriver().start(TrafficActivity.class, new Intent(app(), TrafficActivity.class)).run(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("NVR garage"));
    }
}
