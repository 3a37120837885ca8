package com.zenrevo.welcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.greenrobot.eventbus.EventBus;
import org.linphone.abb.PortalManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.device.SmartApStandin;
import standin.xmpp.StandinDevice;
import standin.xmpp.XmppStandinServer;

/**
 * Test fixture: the app logged in to the cloud XMPP stand-in (as LoginActivity leaves it: client
 * certificate stored, geo reply naming the server), RoosterConnectionService connected and handed to
 * every activity that binds it, and a SmartAP stand-in paired earlier with one lock behind it.
 */
public class SmartApCloud {
    public static final String AP_JID = "sap0001@localhost/wipap";
    public XmppStandinServer server;
    public SmartApStandin smartAp;
    public RoosterConnectionService.RoosterServiceApi binder;
    private ServiceController<RoosterConnectionService> controller;
    private final String defaultHost = GatewaySelector.serverHost;
    private String extraJid;
    private StandinDevice extraDevice;

    public static SmartApCloud start() throws Exception {
        SmartApCloud c = new SmartApCloud();
        c.login();
        return c;
    }

    /** As start(), with one more device on the stand-in (in the roster and online when the app logs in). */
    public static SmartApCloud start(String jid, StandinDevice device) throws Exception {
        SmartApCloud c = new SmartApCloud();
        c.extraJid = jid;
        c.extraDevice = device;
        c.login();
        return c;
    }

    private void login() throws Exception {
        resetEventBus();
        Application app = RuntimeEnvironment.getApplication();
        File files = app.getFilesDir();
        Files.copy(new File("stubs/certs/standin_client.pem").toPath(), new File(PortalManager.getClientCertFilename(files)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/certs/standin_client.key").toPath(), new File(PortalManager.getClientKeyFilename(files)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        new OpenSSLJni().createDB(PortalManager.getClientCertFilename(files), PortalManager.getClientKeyFilename(files),
                PortalManager.getClientP12Filename(files), "123");

        server = XmppStandinServer.start("localhost");
        smartAp = server.attach(AP_JID, new SmartApStandin("sap0001", "Hall AP"));
        smartAp.addLock("lock01", "Main door");
        if (extraDevice != null) {
            server.attach(extraJid, extraDevice);
        }
        String token = smartAp.pair("portal-uuid-1", "standin-user@localhost");
        DiscoveryDeviceEntity paired = new DiscoveryDeviceEntity();
        paired.setUuid("sap0001");
        paired.setSerialno("sap0001");
        paired.setName("Hall AP");
        paired.setDeviceTypeId(1);
        paired.setJid(AP_JID);
        paired.setIsPair(2);
        paired.setAccessToken(token);
        paired.setLocalAccount(smartAp.localAccount);
        new DiscoveryDeviceDAO().addDiscoveryDevice(paired);

        CallUtils.saveGeoJson(app, "{\"xmpp\":[\"localhost\"]}");
        GatewaySelector.serverHost = CallUtils.getXmppServer(app);
        Intent login = new Intent(app, RoosterConnectionService.class).setAction("login")
                .putExtra("jid", "").putExtra("password", "").putExtra("host", GatewaySelector.serverHost);
        controller = Robolectric.buildService(RoosterConnectionService.class, login).create();
        binder = (RoosterConnectionService.RoosterServiceApi) controller.get().onBind(login);
        controller.startCommand(0, 1);
        // every activity binding RoosterConnectionService gets this connected service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), (IBinder) binder);
        waitFor(() -> binder.isConnected(GatewaySelector.serverHost), 30000);
        if (!binder.isConnected(GatewaySelector.serverHost)) {
            throw new IllegalStateException("no cloud XMPP login");
        }
    }

    /**
     * EventBus.getDefault() outlives a test's application and main looper: the screens of earlier tests
     * stay registered on it, and its main-thread poster stays "active" for ever once the looper reset
     * drops the message it had queued, so no MAIN subscriber hears anything again. Each test gets a fresh one.
     */
    public static void resetEventBus() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** getAll as MainActivity sends it to a paired SmartAP; returns the stored lock once the session is bound. */
    public ACDeviceEntity getAll(ProgramDriver driver, String lockSerial) {
        RequestBuilder.sendGetAll(binder, AP_JID, GatewaySelector.serverHost, false);
        if (until(driver, () -> ACDeviceDAO.getInstance().getDeviceEntityBySerialNo(lockSerial) != null
                && binder.getKeyInfo("sap0001") != null)) {
            return ACDeviceDAO.getInstance().getDeviceEntityBySerialNo(lockSerial);
        }
        throw new IllegalStateException("getAll did not store " + lockSerial);
    }

    /** Selects the lock as the access-control grid does before it opens the door screen. */
    public static void select(ACDeviceEntity lock) {
        AccessControlManager.getInstance().setCurrentDevice(lock);
        AccessControlManager.getInstance().setBoundWithIpc(false);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Drives the program until the condition holds (or 20 s of real time pass). */
    public static boolean until(ProgramDriver driver, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            driver.run(100);
        }
        return condition.getAsBoolean();
    }

    public void close() {
        GatewaySelector.serverHost = defaultHost;
        AccessControlManager.getInstance().setCurrentDevice(null);
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.close();
        }
    }
}
