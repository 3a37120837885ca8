/*
 * Obtains a jid for a local gateway device and logs in to it through the connection service. The
 * caller sets the device, then requestJid stores the credentials and asks the pairing model for a
 * jid at the device's IP. onDedicateUserResult builds the jid from the first returned user and
 * starts the login service. onJidReceived handles the authenticated action for the same IP: it
 * saves the credentials on the device and hands the device to the pairing model, unless the login
 * was temporary. An optional RemoteStatusController is told the status, and its calls are skipped
 * while it is null or reports isReady() true.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrevo.welcome.k.contract.DeviceSessionService;
import com.zenrevo.welcome.k.contract.RemoteStatusController;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.ACDedicateUserBean;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.model.GWPairACModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.List;

public class DeviceLoginHelper extends BasePresenter {

    protected String tag = DeviceLoginHelper.class.getSimpleName();

    private RemoteStatusController view;
    private DeviceBean device;
    private DeviceSessionService pairingModel;
    private Context context;
    /**
     * Set by startLoginService and read when the authenticated event arrives. The login started
     * from onDedicateUserResult passes false.
     */
    private boolean temporary;
    /**
     * Stored by requestJid. The password is reused for the login, and both values are copied onto
     * the device after authentication.
     */
    private String userName, password;

    public DeviceLoginHelper(RemoteStatusController view, Context context) {
        super(context);
        this.context = context;
        // acCallback is a field initializer, so it already exists when the constructor body runs.
        pairingModel = new GWPairACModel(acCallback);
        this.view = view;
    }

    @Override
    public void onStart() {
        pairingModel.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        pairingModel.onStop();
        super.onStop();
    }

    /**
     * Starts the connection service with a "login" action that carries the jid, password, host and
     * connect type as extras.
     */
    public void startLoginService(String username, int loginConnectType, boolean temporary, String password, String serverUrl) {
        this.temporary = temporary;
        Intent it = new Intent(context, RoosterConnectionService.class);
        it.setAction("login");
        it.putExtra("jid", username);
        it.putExtra("password", password);
        it.putExtra("host", serverUrl);
        it.putExtra("Connect_Type", loginConnectType);
        context.startService(it);
    }

    private DeviceSessionService.DedicateUserCallback acCallback = new DeviceSessionService.DedicateUserCallback() {
        @Override
        public void onJidReceived(String serverUrl, String action) {
            // Handles only the authenticated action whose server URL equals the current device's
            // IP. Such events for another device, or with no device set, are ignored.
            if ("com.zenrevo.welcome.uiauthenticated".equals(action)) {
                if (device == null || !TextUtils.equals(serverUrl, device.getIp())) {
                    Logger.warn(tag, "onDeviceBound RoosterConnectionService.UI_AUTHENTICATED not my event, ignore.");
                    return;
                }

                Logger.info(tag, "onDeviceBound isTemporary:" + temporary);

                if (!temporary) {
                    // Remember user name and password
                    device.setUserName(userName);
                    device.setUserPassword(password);
                    pairingModel.addDevice(device);
                    pairingModel.postLoginSuccessEvent(device);
                }
            }

            // Reached by every other action and by a matching authenticated one; each of these
            // goes to notifyFailure.
            if (view == null || view.isReady()) {
                return;
            }

            view.notifyFailure(action, serverUrl);
        }

        @Override
        public void onDedicateUserError(String sn) {
            if (view == null || view.isReady()) {
                return;
            }

            // Needs setDevice to have been called. Events for another serial number are ignored.
            if (!device.getSerialno().equals(sn)) {
                return;
            }

            view.notifyComplete();
        }

        @Override
        public void onDedicateUserResult(ACDedicateUserBean bean, boolean result) {
            Logger.info(tag, "onGetJidResult result:" + result);
            String jid = null;
            // When the call succeeds and at least one user is returned, the first user's jid plus
            // a fixed domain suffix becomes the device's jid, and login starts at the device's IP.
            // With no users the view gets a null jid. When the call fails, jid stays null.
            if (result) {
                List<ACDedicateUserBean.DataBean.UserinfosBean> userinfos = bean.getData().getUserinfos();
                if (userinfos == null || userinfos.isEmpty()) {
                    if (view == null || view.isReady()) {
                        return;
                    }

                    // no jid available
                    view.setStatus(jid, result);
                    return;
                }

                jid = bean.getData().getUserinfos().get(0).getJid() + "@vendor.example";
                device.setJid(jid);
                startLoginService(jid, 0, false, password, device.getIp());
            }

            if (view == null || view.isReady()) {
                return;
            }

            view.setStatus(jid, result);
        }

        @Override
        public void onDedicateUserFailure(String sn) {
            if (view == null || view.isReady()) {
                return;
            }

            if (!device.getSerialno().equals(sn)) {
                return;
            }

            view.notifyCancel();
        }
    };

    public void requestJid(String userName, String userPassword) {
        this.userName = userName;
        this.password = userPassword;
        // Requires setDevice first, because the request goes to the device's IP.
        pairingModel.getJid(device.getIp(), userName);
    }

    public void setDevice(DeviceBean localDevice) {
        device = localDevice;
    }
}
