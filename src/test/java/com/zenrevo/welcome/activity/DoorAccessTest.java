package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.activity.adaption.QRPwdListActivity;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.device.DoorGatewayStandin;
import standin.device.SmartApStandin;

/** Area F: a SmartAP lock's door screen, its temporary users, QR passwords and messages, over the cloud XMPP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorAccessTest extends DoorFixture {

    /** Logged in, getAll done, the lock picked in the access-control grid and its door screen opened as openDoorActivity does. */
    private ACDeviceEntity openDoor() throws Exception {
        cloud = SmartApCloud.start();
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        return lock;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void addDoorMessage(String text) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject msg = new JSONObject().put("uid", 1).put("msgid", "m1").put("createtime", now).put("updatetime", now)
                .put("subject", "unlock").put("content", text).put("contenttype", "text").put("msgtype", 1)
                .put("sender", "lock01").put("senderdescription", new JSONObject().put("serialNumber", "lock01").put("type", "unlock"))
                .put("attachment", new JSONArray()).put("wipapSerialNumber", "sap0001").put("sn", "lock01");
        cloud.smartAp.messages.add(msg);
    }

    private void addUser(String name, int roleId) throws Exception {
        cloud.smartAp.users.put(name, new JSONObject().put("uid", cloud.smartAp.users.size() + 100).put("username", name)
                .put("firstName", "Ann").put("lastName", "Lee").put("roleId", roleId).put("createtime", System.currentTimeMillis() / 1000)
                .put("timers", new JSONArray()));
    }

    /**
     * F1: in group mode the slide sets the lock to office mode 1 and the lock's report shows the
     * success toast; in individual mode the slide unlocks it and the lock's report plays the
     * unlocked animation.
     */
    @Test
    public void f1_slideUnlocksAndGroupModeChangesLockMode() throws Exception {
        cloud = SmartApCloud.start();
        startMain();
        openFromGrid("Main door - Hall AP");
        SmartApStandin.Lock lock = cloud.smartAp.locks.get(0);
        driver.current.findViewById(R.id.btn_group_mode).performClick();
        slide(driver.current.findViewById(R.id.slide_unlock_view));
        assertTrue("lock mode set on the SmartAP", SmartApCloud.until(driver, () -> lock.mode == 1));
        String modeChanged = app().getString(R.string.modify_mode_to_office_success);
        assertTrue("mode change acknowledged", SmartApCloud.until(driver, () -> modeChanged.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, AccessControlManager.getInstance().getCurrentDevice().getOfficeMode());

        driver.current.findViewById(R.id.btn_office_mode).performClick();
        slide(driver.current.findViewById(R.id.slide_unlock_view));
        assertTrue("unlock logged by the SmartAP", SmartApCloud.until(driver, () -> cloud.smartAp.messages.size() == 2));
        assertEquals("unlock", cloud.smartAp.messages.get(1).optString("subject"));
        assertEquals(1, lock.mode);
        AnimationDrawable unlocked = (AnimationDrawable) ((ImageView) driver.current.findViewById(R.id.iv_unlocked)).getDrawable();
        assertTrue("unlocked animation", SmartApCloud.until(driver, unlocked::isRunning));
    }

    /** F9: while the SmartAP's remote licence has expired it refuses the door screen's calls with 260: toast, and no unlock. */
    @Test
    public void f9_expiredRemoteLicenceRefusesWith260Toast() throws Exception {
        cloud = SmartApCloud.start();
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        cloud.smartAp.licenses.put(new JSONObject().put("sub", "urn:X-COM-ABB-ISPF-LICENSE:remote")
                .put("exp", System.currentTimeMillis() / 1000 - 3600));
        startMain();
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        String expired = app().getString(R.string.make_sure_license_expired);
        assertTrue("260 toast", SmartApCloud.until(driver, () -> ShadowToast.showedToast(expired)));
        slide(driver.current.findViewById(R.id.slide_unlock_view));
        driver.run(2000);
        assertTrue("not unlocked", cloud.smartAp.messages.isEmpty());
    }

    /** M1: the door screen's star marks the lock as a favourite (gateway serial + lock serial) and unmarks it. */
    @Test
    public void m1_starMarksAndUnmarksDoorFavourite() throws Exception {
        openDoor();
        ImageView star = driver.current.findViewById(R.id.wifi_image);
        star.performClick();
        assertTrue(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr("sap0001", "lock01"));
        assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(FavoriteManager.getInstance().existsByDevUUIDAndSubAddr("sap0001", "lock01"));
        assertEquals(R.drawable.unfavorite, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /** F3: the day's door messages fill the refreshed BRVAH list; the calendar marks the days with records. */
    @Test
    public void f3_doorHistoryListsTodayAndMarksCalendar() throws Exception {
        cloud = SmartApCloud.start();
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        addDoorMessage("Unlocked by hall reader");
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        RecyclerView list = driver.current.findViewById(R.id.recycleview);
        assertTrue("history rows", SmartApCloud.until(driver, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        driver.run(300);
        assertTrue(list.getChildCount() > 0);

        driver.current.findViewById(R.id.calendar_button).performClick();
        com.haibin.calendarview.CalendarView calendar = driver.current.findViewById(R.id.calendar_view);
        java.util.Calendar now = java.util.Calendar.getInstance();
        com.haibin.calendarview.Calendar today = new com.haibin.calendarview.Calendar();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        java.lang.reflect.Method marked = com.haibin.calendarview.CalendarView.class.getDeclaredMethod("hasScheme", com.haibin.calendarview.Calendar.class);
        marked.setAccessible(true);
        assertTrue("calendar marks today", SmartApCloud.until(driver, () -> {
            try {
                return (Boolean) marked.invoke(calendar, today);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.calendar_layout).getVisibility());
    }

    /** F3: the picture viewer that a message's attachment opens keeps its pictures when the phone is turned. */
    @Test
    public void f3_pictureViewerKeepsItsPicturesWhenTurned() {
        BitmapActivity.sharedBitmaps = new ArrayList<>(Collections.singletonList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ActivityController<BitmapActivity> viewer = Robolectric.buildActivity(BitmapActivity.class, new Intent(app(), BitmapActivity.class)).setup();
        viewer.recreate();
        assertEquals(1, ((ViewPager) viewer.get().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** F4: the SmartAP's weekday timer program reaches the door screen's week view (seven day columns, each under its day's title). */
    @Test
    public void f4_timerProgramShownInWeekView() throws Exception {
        cloud = SmartApCloud.start();
        cloud.smartAp.timerPrograms.put(new JSONObject().put("enabled", 1).put("timers", new JSONArray()
                .put(new JSONObject().put("timer", new JSONObject().put("weekDays", "135").put("offset", 510)
                        .put("datapoints", new JSONArray().put(new JSONObject().put("value", 1)))))));
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        RecyclerView programs = driver.current.findViewById(R.id.view_timer).findViewById(2131362540);
        assertTrue("week of programs", SmartApCloud.until(driver, () -> programs.getAdapter().getItemCount() == 7));
        // group mode, the group view tapped: the week shows; weekDays "135": Wednesday's entry (index 3, Sunday first) opens under "Wed"
        driver.current.findViewById(R.id.btn_group_mode).performClick();
        driver.current.findViewById(R.id.view_unlock_group).performClick();
        programs.scrollToPosition(3);
        driver.run(300);
        programs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.timer_length_view).performClick();
        Dialog day = ShadowDialog.getLatestDialog();
        assertEquals("Wed", ((TextView) day.findViewById(R.id.t_title)).getText().toString());
        Object entry = ((ListView) day.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertTrue(entry.toString(), entry.toString().startsWith("08:30"));
    }

    /** F5: the security button checks the access (role 1 is valid), opens the temporary users, and a new user is created on the SmartAP. */
    @Test
    public void f5_accessCheckOpensTemporaryUsersAndCreatesOne() throws Exception {
        cloud = SmartApCloud.start();
        addUser(cloud.smartAp.localAccount, 1);
        addUser("guest1", 4);
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        driver.current.findViewById(R.id.login_image).performClick();
        assertTrue(SmartApCloud.until(driver, () -> driver.current instanceof ACTemporaryUserActivity));
        ACTemporaryUserActivity users = (ACTemporaryUserActivity) driver.current;
        assertEquals("lock01", users.getIntent().getStringExtra("serialNumber"));
        assertTrue("guest1 loaded", SmartApCloud.until(driver, () -> "guest1".equals(((EditText) users.findViewById(R.id.acc_txt_username)).getText().toString())));

        // the "+" cell at the end of the user row switches the form to a new user
        RecyclerView row = users.findViewById(R.id.rv_user_list);
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        driver.run(300);
        row.findViewHolderForAdapterPosition(row.getAdapter().getItemCount() - 1).itemView.performClick();
        EditText name = users.findViewById(R.id.acc_txt_username);
        assertTrue(name.isEnabled());
        name.setText("guest2");
        ((EditText) users.findViewById(R.id.acc_txt_password)).setText("Abcdefgh1!");
        ((EditText) users.findViewById(R.id.acc_txt_confirm_password)).setText("Abcdefgh1!");
        ((android.widget.CompoundButton) users.findViewById(R.id.check_unlimited)).setChecked(true);
        users.findViewById(R.id.submit_action_view).performClick();
        assertTrue("guest2 on the SmartAP", SmartApCloud.until(driver, () -> cloud.smartAp.users.containsKey("guest2")));
        assertEquals(4, cloud.smartAp.users.get("guest2").getInt("roleId"));
    }

    /** F5: a role that is not valid any more (3) shows the expiry toast and opens nothing. */
    @Test
    public void f5_expiredAccessShowsToast() throws Exception {
        cloud = SmartApCloud.start();
        addUser(cloud.smartAp.localAccount, 3);
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        SmartApCloud.select(lock);
        driver.start(GWACDeviceTypeDoorActivity.class, new Intent(app(), GWACDeviceTypeDoorActivity.class)).run(500);
        driver.current.findViewById(R.id.login_image).performClick();
        String expired = app().getString(R.string.access_fail);
        assertTrue(SmartApCloud.until(driver, () -> expired.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(driver.current instanceof GWACDeviceTypeDoorActivity);
    }

    /** F6: sharing the selected user by e-mail shows the SmartAP's second factor (result 0); an unknown user gets 516. */
    @Test
    public void f6_shareTemporaryUserByMail() throws Exception {
        cloud = SmartApCloud.start();
        addUser("guest1", 4);
        ACDeviceEntity lock = cloud.getAll(driver, "lock01");
        Intent intent = new Intent(app(), ACTemporaryUserActivity.class);
        intent.putExtra("wipapSerialNumber", lock.getWipapSerialNumber());
        intent.putExtra("serialNumber", lock.getSerialNumber());
        driver.start(ACTemporaryUserActivity.class, intent).run(500);
        ACTemporaryUserActivity users = (ACTemporaryUserActivity) driver.current;
        assertTrue(SmartApCloud.until(driver, () -> users.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE));

        users.findViewById(R.id.btn_share).performClick();
        driver.run(300);
        DialogFragment share = (DialogFragment) ((FragmentActivity) users).getSupportFragmentManager().findFragmentByTag("shareDialogFragment");
        assertNotNull(share);
        ((EditText) share.getDialog().findViewById(R.id.et_msg)).setText("ann@example.org");
        share.getDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue("second factor shown", SmartApCloud.until(driver, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).toString()
                    .contains(app().getString(R.string.input_second_factor_code));
        }));

        cloud.smartAp.users.remove("guest1");
        users.onTextConfirmed("bob@example.org");
        String noAccount = app().getString(R.string.no_create_account);
        assertTrue("516", SmartApCloud.until(driver, () -> noAccount.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** F7: the door gateway's temporary passwords are listed page by page in the BRVAH list. */
    @Test
    public void f7_qrPasswordListFromDoorGateway() throws Exception {
        cloud = SmartApCloud.start();
        DoorGatewayStandin des = cloud.server.attach("des0001@localhost/DES", new DoorGatewayStandin("des0001", "Front gate"));
        for (int i = 0; i < 12; i++) {
            des.authorizations.add(new JSONObject().put("index", i + 1).put("name", "p" + i).put("password", "1234567" + (i % 10))
                    .put("type", 1).put("from", 0).put("to", 0).put("max", 3).put("lockno", 1).put("timeprofile", 0));
        }
        // the Intent QRPwdListActivity.start builds for HomeActivity's QR row
        driver.start(QRPwdListActivity.class, new Intent(app(), QRPwdListActivity.class).putExtra("jid", "des0001@localhost/DES")).run(200);
        RecyclerView rows = driver.current.findViewById(R.id.rv_pwd);
        assertTrue("both pages", SmartApCloud.until(driver, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 12));
    }
}
