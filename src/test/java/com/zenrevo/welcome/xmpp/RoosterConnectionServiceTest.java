/*
 * Logs the app into the XMPP server started by XmppStandinServer and checks that a get-all request
 * to a paired SmartAP comes back as a GetAllEvent on the default EventBus and is cached in
 * AppCache. The test first copies the client certificate and key to the paths PortalManager names
 * and builds the P12 store from them. It then stores a paired DiscoveryDeviceEntity with the
 * access token returned by pairing and points GatewaySelector.serverHost at the host in a saved
 * geo reply. Next it starts RoosterConnectionService with a login intent, polls the binder until
 * connected, registers itself on the bus and sends the request. stop() unregisters, puts the
 * static host back and closes the server.
 */
package com.zenrevo.welcome.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.sdk.bean.ChannelEntity;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.xmpp.resp.GetAllResponse;
import com.zenrevo.welcome.xmpp.result.GetAllEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.SmartApStandin;
import standin.xmpp.XmppStandinServer;

@RunWith(RobolectricTestRunner.class)
public class RoosterConnectionServiceTest {
    private XmppStandinServer server;
    /**
     * Captured when the test instance is built, so stop() can restore the static field whatever
     * the test set.
     */
    private final String defaultHost = GatewaySelector.serverHost;
    /**
     * May be set on the thread that posts the event while the test thread polls it, hence an
     * AtomicReference.
     */
    private final AtomicReference<GetAllEvent> getAll = new AtomicReference<>();

    @Subscribe
    public void onGetAll(GetAllEvent event) {
        getAll.set(event);
    }

    @After
    public void stop() {
        // Runs whether or not the test got as far as registering.
        EventBus.getDefault().unregister(this);
        GatewaySelector.serverHost = defaultHost;
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void getAllOverTheCloudConnectionComesBackAsGetAllEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in: the client certificate the portal issued, stored as LoginActivity stores it.
        File files = app.getFilesDir();
        // REPLACE_EXISTING lets the copies overwrite files left in the files directory.
        Files.copy(new File("stubs/certs/standin_client.pem").toPath(), new File(PortalManager.getClientCertFilename(files)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/certs/standin_client.key").toPath(), new File(PortalManager.getClientKeyFilename(files)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Combines the certificate and key files into the P12 file under the given password, and
        // must report success.
        assertTrue(new OpenSSLJni().createDB(PortalManager.getClientCertFilename(files), PortalManager.getClientKeyFilename(files),
                PortalManager.getClientP12Filename(files), "123"));

        // The cloud XMPP server with a SmartAP on it, paired with this app earlier.
        server = XmppStandinServer.start("localhost");
        SmartApStandin smartAp = server.attach("sap0001@localhost/wipap", new SmartApStandin("sap0001", "Hall AP"));
        // Mode 2 set here is what the last assertion reads back as the first output of the
        // device's second channel.
        smartAp.addLock("lock01", "Main door").mode = 2;
        // The returned token is stored on the paired entity and later compared with the project
        // access token in the reply.
        String token = smartAp.pair("portal-uuid-1", "standin-user@localhost");
        DiscoveryDeviceEntity paired = new DiscoveryDeviceEntity();
        paired.setUuid("sap0001");
        paired.setSerialno("sap0001");
        paired.setName("Hall AP");
        paired.setDeviceTypeId(1);
        paired.setJid("sap0001@localhost/wipap");
        paired.setIsPair(2);
        paired.setAccessToken(token);
        new DiscoveryDeviceDAO().addDiscoveryDevice(paired);

        // The geo reply names the XMPP server; the launcher makes it GatewaySelector.serverHost.
        CallUtils.saveGeoJson(app, "{\"xmpp\":[\"localhost\"]}");
        // The host parsed from the saved geo JSON, "localhost" here, becomes the key used by every
        // binder call below.
        GatewaySelector.serverHost = CallUtils.getXmppServer(app);

        // The jid and password are empty; the assertion message names SASL EXTERNAL, and the
        // identity checked afterwards is the one pairing was done for.
        Intent login = new Intent(app, RoosterConnectionService.class).setAction("login")
                .putExtra("jid", "").putExtra("password", "").putExtra("host", GatewaySelector.serverHost);
        ServiceController<RoosterConnectionService> controller = Robolectric.buildService(RoosterConnectionService.class, login).create();
        // The binder is taken before startCommand so the loop below can ask it for the connection
        // state.
        RoosterConnectionService.RoosterServiceApi binder = (RoosterConnectionService.RoosterServiceApi) controller.get().onBind(login);
        controller.startCommand(0, 1);
        // Up to 300 rounds of idling the main looper and sleeping 100 ms, about 30 seconds in all.
        for (int i = 0; i < 300 && !binder.isConnected(GatewaySelector.serverHost); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("SASL EXTERNAL login to the cloud server", binder.isConnected(GatewaySelector.serverHost));
        // The expected full JID ends in the resource device_android.
        assertEquals("standin-user@localhost/device_android", binder.getMyFullJid(GatewaySelector.serverHost));

        EventBus.getDefault().register(this);
        RequestBuilder.sendGetAll(binder, "sap0001@localhost/wipap", GatewaySelector.serverHost, false);
        // Up to 100 sleeps of 100 ms; the main looper is not idled, so the event has to reach the
        // subscriber without it.
        for (int i = 0; i < 100 && getAll.get() == null; i++) {
            Thread.sleep(100);
        }

        GetAllEvent event = getAll.get();
        assertNotNull("GetAllEvent from IQResponseReceiver", event);
        assertEquals("localhost", event.serverHost);
        assertEquals("sap0001@localhost/wipap", event.jid);
        // The SmartAP records which user each ping id came from, and the event's id must map to
        // the logged-in user.
        assertEquals("standin-user@localhost", smartAp.sessions.get(event.pingId));
        // The cache key reads as the SmartAP id followed by the server host with no separator.
        GetAllResponse all = AppCache.allResponses.get("sap0001localhost");
        assertEquals(token, all.getProject().getAccesstoken());
        ChannelEntity mode = all.getDevices().get(0).getChannels().get(1);
        assertEquals("10000023", mode.getCid());
        assertEquals(2, ((Number) mode.getOutputs().get(0).getValue()).intValue());
        controller.destroy();
    }
}
