package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.config.AcConfig;
import com.zenrevo.welcome.dialog.LicenseDialog;
import com.zenrevo.welcome.fragment.CctvLiveFragment;
import com.zenrevo.welcome.k.config.GatewaySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area F: the lock countdown and the remote licence check MainActivity runs for a SmartAP, and the camera paired to a lock. */
@RunWith(RobolectricTestRunner.class)
public class DoorEventsTest extends DoorFixture {

    /**
     * F8: an unlock the SmartAP accepts makes MainActivity start the 15 s lock countdown in
     * AcGlobalMessageHintService; with no lock message from the device it ends with the timeout toast.
     */
    @Test
    public void f8_acceptedUnlockStartsLockCountdown() throws Exception {
        cloud = SmartApCloud.start();
        cloud.smartAp.locks.get(0).reports = false;
        startMain();
        openFromGrid("Main door - Hall AP");
        slide(driver.current.findViewById(R.id.slide_unlock_view));
        assertTrue("unlock logged by the SmartAP", SmartApCloud.until(driver, () -> !cloud.smartAp.messages.isEmpty()));
        driver.run(1000);
        String timeout = app().getString(R.string.error_msg_bind_fail_timeout);
        assertTrue("countdown running", AcConfig.lockByMyself);
        assertFalse(timeout.equals(ShadowToast.getTextOfLatestToast()));
        driver.run(15000);
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
        assertFalse(AcConfig.lockByMyself);
    }

    /**
     * F9: on the cloud connection's authentication MainActivity asks each paired SmartAP for its
     * licences; the stand-in holds none, so the remote-licence reminder (LicenseDialog) opens.
     */
    @Test
    public void f9_noRemoteLicenceOpensLicenseDialog() throws Exception {
        cloud = SmartApCloud.start();
        startMain();
        // the cloud connection drops and comes back, as on a network change
        cloud.binder.reconnect(GatewaySelector.serverHost);
        assertTrue("LicenseDialog shown", SmartApCloud.until(driver, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof LicenseDialog && d.isShowing();
        }));
    }

    /** F2: a lock paired with a camera (device type 6) in the SmartAP opens its door screen with that camera's page. */
    @Test
    public void f2_cameraPairedToLockShownOnDoorScreen() throws Exception {
        cloud = SmartApCloud.start();
        String camera = "A06000000000001";
        cloud.smartAp.addLock(camera, "Door cam").deviceTypeId = 6;
        cloud.smartAp.pairings.add(new String[]{"lock01/1", camera + "/1"});
        startMain();
        openFromGrid("Main door");
        ViewPager pager = driver.current.findViewById(R.id.pager_camera);
        assertNotNull(pager.getAdapter());
        assertEquals(1, pager.getAdapter().getCount());
        CctvLiveFragment page = (CctvLiveFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(camera, page.getCctvDeviceSerialNo());
    }
}
