/*
 * Connects a DedicateUserCallback to the gateway database, an HTTPS dedicated-user query and
 * EventBus. getJid looks up the dedicated user for a gateway serial and user name and parses the
 * JSON reply with Gson. The three @Subscribe methods forward GetAllEvent2, StringHolder and
 * StringPair events to the callback on the main thread. postLoginSuccessEvent posts a paired,
 * non-remote AccessParams, which DeviceMgrModel turns into an onDeviceChanged call.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.k.contract.DeviceSessionService;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.sdk.bean.ACDedicateUserBean;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.ssl.ResponseCallback;
import com.zenrevo.welcome.ssl.SecureHttpClient;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.StringHolder;
import com.zenrevo.welcome.xmpp.result.StringPair;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GWPairACModel extends BaseModel implements DeviceSessionService {

    DedicateUserCallback mCallback;

    public GWPairACModel(DedicateUserCallback callback) {
        mCallback = callback;
    }

    @Override
    public void addDevice(DeviceBean device) {
        ACGatewayDAO.addDevice(device);
    }

    @Override
    public void getJid(String wipapSN, String userName) {
        // On success the reply is parsed into an ACDedicateUserBean and reported as true. On any
        // exception, null and false are reported.
        SecureHttpClient.queryDedicatedUser(wipapSN, userName, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ACDedicateUserBean bean = new Gson().fromJson(response, ACDedicateUserBean.class);
                mCallback.onDedicateUserResult(bean, true);
            }

            @Override
            public void onException(Throwable ex) {
                mCallback.onDedicateUserResult(null, false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetAllEvent(GetAllEvent2 event) {
        Logger.info(TAG, "onReceiveGetAllEvent wipSN：" + event.serialNumber);
        // A GetAllEvent2 is reported to the callback through onDedicateUserFailure with its serial
        // number.
        mCallback.onDedicateUserFailure(event.serialNumber);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserOutOfDateEvent(StringHolder event) {
        Logger.info(TAG, "onReceiveUserExpiredEvent");
        mCallback.onDedicateUserError(event.value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXMPPConnectionEvent(StringPair connEvent) {
        Logger.info(TAG, "onXMPPConnectionEvent server=" + connEvent.first
                + " event=" + connEvent.second);
        // The event's first and second values are passed on as two separate arguments.
        mCallback.onJidReceived(connEvent.first, connEvent.second);
    }

    @Override
    public void postLoginSuccessEvent(DeviceBean device) {
        // In order: serial, name, enabled true, visible false and a final true, the flag pattern
        // DeviceMgrModel acts on.
        EventBus.getDefault().post(new AccessParams(device.getSerialno(),
                device.getName(),
                true,
                false,
                true));
    }
}
