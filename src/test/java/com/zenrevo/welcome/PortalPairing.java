package com.zenrevo.welcome;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zenrevo.welcome.api.OpenSSLJni;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The phone paired with the portal stand-in as a user, as LoginModel's request leaves it. */
public final class PortalPairing {

    private PortalPairing() {
    }

    public static PortalStandIn pairPhone(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PortalStandIn portal = PortalStandIn.getInstance();
        portal.addAccount(user, password);
        File files = app.getFilesDir();
        String csr = new OpenSSLJni().genCSR(PortalManager.getClientKeyFilename(files), files + "/rsa_pub.pem", user, "portal");
        AbbRequest login = AbbRequestFactory.createPortalPairingWithCSR(csr, "phone", "com.zenrevo.ispf.client.welcome.app");
        login.setUsername(user);
        login.setPassword(password);
        final CountDownLatch loggedIn = new CountDownLatch(1);
        PortalManager.getInstance().sendRequest(login, new PortalManager.AbbResponseListener() {
            public void onResponse(AbbResponse r) { loggedIn.countDown(); }
            public void onError(AbbRequest r) { }
            public void onTimeout(AbbRequest r) { }
        });
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sip_username", user).commit();
        return portal;
    }
}
