/*
 * Drives an IP gateway from listed to paired and back. PortalPairing pairs the phone with
 * PortalStandIn, and the gateway is added there with its ini text and SIP password.
 * LinphoneService and PollService are then started the way MainActivity leaves them. The test
 * clicks the gateway's row in NetworkSettingsActivity and confirms the dialog twice, once to pair
 * and once to unpair. After each step it checks the portal's paired list, the stored ConfigParser
 * and the row state in the adapter. Teardown destroys both services and resets the static
 * PortalStandIn state so the next test starts empty.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrevo.welcome.PortalPairing;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.db.DESDeviceDAO;

import org.junit.After;
import org.junit.Test;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.PortalStandIn;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GatewayPairingTest {

    /**
     * Service controllers are kept in fields so teardown can destroy them; they stay null if a
     * test fails before building them.
     */
    private ServiceController<PollService> poll;
    private ServiceController<LinphoneService> linphone;

    @After
    public void stop() {
        // The null checks let teardown run even when the test stopped before a service was
        // created.
        if (poll != null) {
            poll.destroy();
        }
        if (linphone != null) {
            linphone.destroy();
        }
        PortalStandIn.reset();
    }

    /**
     * A linear scan over the adapter that returns the first row whose GatewayItem carries the
     * uuid; null items are skipped, and -1 means the gateway is not listed.
     */
    private static int rowOf(ListView list, String uuid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GatewayItem item = (GatewayItem) list.getAdapter().getItem(i);
            if (item != null && uuid.equals(item.uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null rather than throwing for an unlisted gateway, so assertEquals on the state
     * reports a missing row as a plain mismatch.
     */
    private static GatewayItem.GatewayState stateOf(ListView list, String uuid) {
        int row = rowOf(list, uuid);
        return row < 0 ? null : ((GatewayItem) list.getAdapter().getItem(row)).state;
    }

    /**
     * Both the pairing and the unpairing confirmation are accepted through buttonDefaultNegative
     * of the latest dialog; if no dialog has been shown, getLatestDialog gives null and the click
     * throws.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonDefaultNegative).performClick();
    }

    /**
     * D2 + D3: a gateway the portal lists is paired from the network settings screen (portal 201 ->
     * REQUESTED), PollService then receives its acl-update and writes config_<uuid>.ini (PAIRED);
     * unpairing revokes it at the portal and removes the config.
     */
    @Test
    public void ipGatewayIsPairedThroughThePortalAndUnpaired() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The portal knows the user, and this phone paired with it at login (LoginModel's request).
        PortalStandIn portal = PortalPairing.pairPhone("anna", "secret");
        // The credentials section uses the same password passed to addGateway, and the test later
        // expects getSipPassword to return it; the one outdoor station, Gate, is what
        // getDevices().get(0) must return after pairing.
        String ini = "[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\nlocal-address=127.0.0.1\nglobal-address=127.0.0.1\n"
                + "[outdoorstation_1]\nname=Gate\naddress=1001\ntype=1\n" + ConfigParser.createCredentialsSection("sip-pw");
        portal.addGateway("gw-villa", "gw-villa", "Villa", AbbDiscoveryPayload.ClientType_Welcome_Gateway, ini, "sip-pw");

        // The SIP core runs as the launcher leaves it (LinphoneService), which unpairing needs.
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class)).create();
        // What MainActivity does on start: load the stored configs and start the poll service.
        ConfigParser.init(app);
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1, as a real
        // startService call would.
        poll = Robolectric.buildService(PollService.class, new Intent(Intent.ACTION_MAIN).setClass(app, PollService.class)).create().startCommand(0, 1);

        ProgramDriver driver = new ProgramDriver();
        // Waits at most 50 rounds of 100 ms, about 5 s, for PollService to store a discovery
        // payload. driver.run(0) drains main-looper work and the sleep gives other threads time.
        // The test carries on even if the preference never appears.
        for (int i = 0; i < 50 && PreferenceManager.getDefaultSharedPreferences(app).getString("stored_discovery_payload", null) == null; i++) {
            driver.run(0);
            Thread.sleep(100);
        }
        driver.start(NetworkSettingsActivity.class, new Intent(app, NetworkSettingsActivity.class)).run(1500);
        ListView list = driver.current.findViewById(R.id.gateway_list);
        // The code header must already hold text before the list state is checked.
        assertTrue(((android.widget.TextView) driver.current.findViewById(R.id.code_header)).getText().length() > 0);
        assertEquals(GatewayItem.GatewayState.PAIRABLE, stateOf(list, "gw-villa"));

        int row = rowOf(list, "gw-villa");
        // performItemClick needs a row view, so the adapter builds one with no recycled view; the
        // row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        confirmLatestDialog();
        // Polls up to 50 times at 200 ms and ends as soon as ConfigParser knows the uuid. At round
        // 10, about 2 s in, refresh is pressed once.
        for (int i = 0; i < 50 && ConfigParser.findByUuid("gw-villa") == null; i++) {
            driver.run(200);
            if (i == 10) {
                driver.current.findViewById(R.id.refresh).performClick();
            }
        }
        // A toString of "[gw-villa]" means exactly one gateway is paired at the portal.
        assertEquals("[gw-villa]", portal.getPairedGatewayUuids().toString());
        ConfigParser paired = ConfigParser.findByUuid("gw-villa");
        assertNotNull("acl-update stored", paired);
        assertTrue(ConfigParser.formatToConfigFile("gw-villa").exists());
        assertEquals("sip-pw", paired.getSipPassword());
        // The gateway's door stations live in its config; DESDeviceDAO keeps only favourites and
        // the update refreshes those alone, so nothing is added there.
        assertEquals("Gate", paired.getDevices().get(0).getName());
        assertTrue(DESDeviceDAO.getInstance().getAll().isEmpty());
        // The row state is read again after this run rather than reused, because the adapter's
        // items can change once the config is stored.
        driver.run(1000);
        assertEquals(GatewayItem.GatewayState.PAIRED, stateOf(list, "gw-villa"));

        // The row is looked up again before unpairing in case pairing rebuilt or reordered the
        // list.
        row = rowOf(list, "gw-villa");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        confirmLatestDialog();
        driver.run(1500);
        // "[]" shows the portal no longer lists any paired gateway, and the null lookup shows the
        // local config was removed.
        assertEquals("[]", portal.getPairedGatewayUuids().toString());
        assertNull(ConfigParser.findByUuid("gw-villa"));
    }
}
