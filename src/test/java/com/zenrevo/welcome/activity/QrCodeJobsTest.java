package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.dialog.QrCodeFragment;
import com.zenrevo.welcome.fragment.HomeAnimFragment;
import com.zenrevo.welcome.util.CallUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.device.DoorGatewayStandin;
import standin.http.DeviceSharingStandinServer;

/** B3 and D9: the one-time QR unlock code on the home screen and accepting a device shared by QR. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobsTest {
    private SmartApCloud cloud;
    private ServiceController<LinphoneService> linphone;
    private DeviceSharingStandinServer sharing;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        if (linphone != null) {
            linphone.destroy();
        }
        if (cloud != null) {
            cloud.close();
        }
        if (sharing != null) {
            sharing.close();
        }
    }

    /** B3: a paired door gateway online at login shows the QR row; tapping it shows the code the gateway made (type 2). */
    @Test
    public void b3_qrUnlockShowsOneTimeCodeOfDoorGateway() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit()
                .putBoolean("isWelcomeIp", true).putBoolean("isShowQrUnlock", true).commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=des0001\nname=Front gate\ndomain=gate.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=mrange\nlocalid=7500000001\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("own_portal_uuid", "portal-uuid-1").commit();
        DoorGatewayStandin des = new DoorGatewayStandin("des0001", "Front gate");
        cloud = SmartApCloud.start("des0001@localhost/DES", des);

        // the SIP service, MainActivity and its home tab, as the launcher leaves them after login
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.start(HomeActivity.class, new Intent(app(), HomeActivity.class));
        View qr = driver.current.findViewById(R.id.qr_unlock_view);
        assertTrue("QR row shown", SmartApCloud.until(driver, () -> qr.getVisibility() == View.VISIBLE));

        qr.performClick();
        HomeAnimFragment home = (HomeAnimFragment) ((FragmentActivity) driver.current).getSupportFragmentManager().findFragmentById(R.id.sip_animation);
        assertTrue("code shown", SmartApCloud.until(driver, () -> home.getChildFragmentManager().findFragmentByTag("QrCodeDialog") != null));
        assertEquals(1, des.authorizations.size());
        assertEquals(2, des.authorizations.get(0).getInt("type"));
        assertEquals("portal-uuid-1", des.authorizations.get(0).getString("name"));
        QrCodeFragment shown = (QrCodeFragment) home.getChildFragmentManager().findFragmentByTag("QrCodeDialog");
        QRPwdResponse code = (QRPwdResponse) shown.getArguments().getSerializable("pwdBean");
        assertEquals(des.authorizations.get(0).getString("password"), code.getPassword());
    }

    /**
     * D9: the QR code of a shared SmartAP, scanned on the SmartAP screen, reads the sharing session;
     * the invitation code entered is acknowledged at the device-sharing API, signed and encrypted.
     */
    @Test
    public void d9_deviceSharedByQrIsAccepted() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit()
                .putBoolean("IsLogin", true).putBoolean("isWelcomeIp", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("own_portal_uuid", "portal-uuid-1").putString("sip_username", "anna_4711").commit();
        cloud = SmartApCloud.start();
        sharing = DeviceSharingStandinServer.start();
        String qrContent = sharing.share("sap0009", "K7Q2ZP");
        CallUtils.saveGeoJson(app(), "{\"xmpp\":[\"localhost\"],\"api\":[\"" + sharing.url() + "\"]}");
        // as MainActivity does on start: the CA of the app's HTTPS hosts
        try (InputStream ca = app().getResources().openRawResource(R.raw.rootca)) {
            Files.copy(ca, new File(app().getFilesDir(), "rootca.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);

        // GWSelectDesActivity's SmartAP row opens the screen; its scan button opens the scanner
        ProgramDriver driver = new ProgramDriver().start(GWACNetworkSettingsActivity.class, new Intent(app(), GWACNetworkSettingsActivity.class)).run(300);
        Activity settings = driver.current;
        settings.findViewById(R.id.gwpc_scanner).performClick();
        driver.runUntil("ScanQrcodeActivity", 3000);
        ScanQrcodeActivity scan = (ScanQrcodeActivity) driver.current;
        // the scanner hands the decoded text on; Android returns the result to the caller
        scan.onResultCallback(qrContent);
        shadowOf(settings).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        driver.current = settings;

        assertTrue("invitation code asked", SmartApCloud.until(driver, () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.inputField)).setText(" k7q2zp ");
        ask.findViewById(R.id.buttonDefaultNegative).performClick();

        DeviceSharingStandinServer.Share share = sharing.sessions.values().iterator().next();
        assertTrue("acknowledged", SmartApCloud.until(driver, () -> share.acceptedBy != null));
        assertEquals("portal-uuid-1", share.acceptedBy.getString("remote_user_identity"));
        assertEquals("anna", share.acceptedBy.getString("remote_cloudaccount"));
    }
}
