/*
 * Contract for a device session service: onStart and onStop bracket it, and it adds devices and
 * requests a jid by serial and user id. DedicateUserCallback reports the jid, results and both
 * errors and failures.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.ACDedicateUserBean;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

public interface DeviceSessionService {
    void onStart();

    void onStop();

    void addDevice(DeviceBean dev);

    void getJid(String sn, String userid);

    void postLoginSuccessEvent(DeviceBean dev);

    public interface DedicateUserCallback {
        void onJidReceived(String sn,String jid);

        void onDedicateUserResult(ACDedicateUserBean response, boolean isLocalRequest);

        void onDedicateUserError(String msg);
        void onDedicateUserFailure(String msg);
    }
}
