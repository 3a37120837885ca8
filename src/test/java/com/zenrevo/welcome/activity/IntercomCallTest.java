package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.config.ConfigParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

/** Area H: calls from and to door stations, door actions during a call, floor calls, blocked callers. */
@RunWith(RobolectricTestRunner.class)
public class IntercomCallTest {
    private static final String STATION = "sip:100000001@villa.local";

    private ServiceController<LinphoneService> linphone;
    private ProgramDriver driver;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app as it runs after login: a paired gateway of the given system, the SIP service, MainActivity. */
    private Core startApp(String systemType) {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sip_username", "anna").commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=" + systemType + "\n"
                + "localid=7500000001\nProgramButton=1\n"
                + "[outdoorstation_1]\nname=Gate\naddress=" + STATION + "\ntype=1\nsurveillance=yes\nscreenshot=yes\nsecondunlock=1\n"
                + "[user_1]\nuser=anna\nopendoor=yes\nsurveillance=yes\nswitchlight=yes\nconversation=yes\n"
                + "[levelpushbutton]\nname=Floor call at Villa\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.runUntil("MainActivity", 20000).run(500);
        return LinphoneManager.getCore();
    }

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
        LinphoneService.inSurveillance = false;
        GatewayStandIn.reset();
    }

    /** H1: a door station calls; the call screen opens, answer, mute, hang up. */
    @Test
    public void h1_answerMuteAndHangUpAnIncomingCall() {
        Core core = startApp("mrange");
        Call call = core.receiveCall(STATION);
        driver.runUntil("GWDesSurveillantActivity", 5000).run(500);
        assertEquals("GWDesSurveillantActivity", driver.current.getClass().getSimpleName());
        assertEquals(Call.State.IncomingEarlyMedia, call.getState());
        assertTrue(driver.texts().toString(), driver.texts().contains("Gate"));
        // The fragment told the gateway about the call (count-down request).
        assertTrue(GatewayStandIn.getInstance().commands().toString(),
                GatewayStandIn.getInstance().commands().contains("requestCountDown " + STATION + " countdown"));

        driver.current.findViewById(R.id.rl_call).performClick();
        driver.run(500);
        assertEquals(Call.State.StreamsRunning, call.getState());

        driver.current.findViewById(R.id.btn_toggle_mic).performClick();
        driver.run(200);
        assertFalse(core.micEnabled());
        assertTrue(GatewayStandIn.getInstance().commands().contains("mute " + STATION + " 1"));

        driver.current.findViewById(R.id.rl_hangup).performClick();
        driver.run(500);
        assertEquals(0, core.getCallsNb());
        assertTrue(driver.current.isFinishing());
    }

    /** H2: during a GlobalIP call the light button sends the gateway command; its reply shows. */
    @Test
    public void h2_switchLightDuringACallOnAGlobalIpGateway() {
        Core core = startApp("GlobalIP");
        core.receiveCall(STATION);
        driver.runUntil("GWDesSurveillantActivity", 5000).run(500);
        driver.current.findViewById(R.id.rl_call).performClick();
        driver.run(500);

        driver.current.findViewById(R.id.btn_int_light).performClick();
        driver.run(500);
        java.util.List<String> sent = GatewayStandIn.getInstance().commands();
        assertTrue(sent.toString(), sent.get(sent.size() - 1).startsWith("globalIpOpenLight sip:7500000001@villa.local {\"cmd\":\"openlight\""));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.open_light_success)));

        driver.current.findViewById(R.id.btn_open_second_door).performClick();
        driver.run(500);
        assertEquals(1, GatewayStandIn.getInstance().doorsOpened("100000001", 2));
        assertTrue(driver.current.findViewById(R.id.btn_open_second_door).isEnabled());
    }

    /** H3: tapping the door station in the device grid calls it (rights granted); the call screen opens. */
    @Test
    public void h3_tapOnADoorStationCallsIt() {
        Core core = startApp("mrange");
        driver.start(SurveillanceActivity.class, new Intent(app(), SurveillanceActivity.class)).run(1000);
        androidx.recyclerview.widget.RecyclerView grid = driver.current.findViewById(R.id.recyclerView);
        boolean clicked = false;
        for (int i = 0; i < grid.getChildCount() && !clicked; i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.device_name);
            if (name != null && name.getText().toString().startsWith("Gate")) {
                grid.getChildAt(i).performClick();
                clicked = true;
            }
        }
        assertTrue(driver.texts().toString(), clicked);
        driver.runUntil("GWDesSurveillantActivity", 5000).run(300);
        assertEquals("GWDesSurveillantActivity", driver.current.getClass().getSimpleName());
        assertEquals(1, core.getCallsNb());
        Call call = core.getCalls()[0];
        assertEquals(STATION, call.getRemoteAddress().asStringUriOnly());
        assertEquals("7500000001", call.getRemoteAddress().getDisplayName());
        assertEquals(Call.State.StreamsRunning, call.getState());
    }

    /** H4: a level-push message from the gateway rings and shows the gateway's floor-call text. */
    @Test
    public void h4_floorCallMessageShowsTheAlert() {
        Core core = startApp("mrange");
        core.receiveMessage(STATION, "{\"cmd\":\"levelpush\"}");
        driver.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        StringBuilder shown = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Floor call at Villa"));
    }

    private static void texts(android.view.View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** H5: a caller on the blacklist is listed there and its call is refused without a call screen. */
    @Test
    public void h5_blacklistedCallerIsListedAndRefused() {
        Core core = startApp("mrange");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("blacklist_uuids", new HashSet<>(Collections.singleton("100000001@villa.local"))).commit();
        Call call = core.receiveCall(STATION);
        driver.run(1500);
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertTrue(call.getState() == Call.State.End || call.getState() == Call.State.Released);

        driver.start(GWBlackListActivity.class, new Intent(app(), GWBlackListActivity.class)).run(300);
        ListView list = driver.current.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gate", ((GWBlackListActivity.BlackListEntry) list.getAdapter().getItem(0)).name);
    }

    /** H1: a caller whose SIP user is too short for a device number gets the call screen and the address error. */
    @Test
    public void h1_incomingCallFromAShortSipUserShowsTheAddressError() {
        Core core = startApp("mrange");
        core.receiveCall("sip:101@villa.local");
        driver.runUntil("GWDesSurveillantActivity", 5000).run(500);
        assertEquals("GWDesSurveillantActivity", driver.current.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        StringBuilder shown = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("error address sip:101@villa.local"));
    }

    /** H6: an outgoing call to a station whose gateway is not reachable shows "door unavailable". */
    @Test
    public void h6_failedCallShowsTheError() {
        Core core = startApp("mrange");
        core.invite("sip:100000002@elsewhere.local");
        driver.run(1000);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.alert_door_unavailable)));
    }
}
