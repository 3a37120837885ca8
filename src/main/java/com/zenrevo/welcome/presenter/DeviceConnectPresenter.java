/*
 * Connects to a camera device through the camera SDK model, reports the outcome to a
 * ConnectionListener2 view, and tears the connection down on request. connect records the device
 * address. disconnect later reuses that address on a pool thread to find the cached connection id,
 * stop it through the native SDK and drop it from the cache. Both SDK callbacks report only while
 * the view is non-null and isValid() returns false.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.callback.ConnectionListener2;
import com.zenrevo.welcome.util.ErrorCodeUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.CCTVSDKModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class DeviceConnectPresenter extends BasePresenter {
    private ConnectionListener2 view;
    private CameraSdk connectionModel;
    private String deviceAddress;

    public DeviceConnectPresenter(Context context, ConnectionListener2 view) {
        super(context);
        this.view = view;
        connectionModel = new CCTVSDKModel();
    }

    public void connect(CCTVDevicesEntity response,boolean enable, String username, String password) {
        if (view != null) {
            // onConnected is called synchronously before the SDK connect starts, so the view hears
            // it ahead of either result callback.
            view.onConnected();
        }
        // Kept for disconnect. A later connect overwrites it, so disconnect acts only on the most
        // recent device.
        deviceAddress = response.getAddress();
        connectionModel.connect(response, username, password, enable, new CameraSdk.ConnectCallback() {
            @Override
            public void onConnectSuccess(CCTVDevicesEntity entity) {
                // Results are dropped when the view is gone or isValid() returns true. In that
                // case onDisconnected is not called either.
                if (view == null || view.isValid()) {
                    return;
                }
                // In both branches onDisconnected comes before the result callback.
                view.onDisconnected();
                view.onDeviceSelected(entity);
            }

            @Override
            public void onConnectError(int fail) {
                if (view == null || view.isValid()) {
                    return;
                }
                view.onDisconnected();
                view.onDeviceError(fail, ErrorCodeUtil.getErrorMessage(fail));
            }
        });
    }

    public void disconnect() {
        // Nothing happens if connect was never called or the entity had an empty address.
        if (!TextUtils.isEmpty(deviceAddress)) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Integer connectId = DeviceConnectionCache.getInstance().getConnectId(deviceAddress);
                    if (connectId != null) {
                        CCTVSDKJni.getInstance().stop(connectId);
                    }
                    // The cache entry is removed even when no connect id was found.
                    DeviceConnectionCache.getInstance().removeConnect(deviceAddress);
                }
            });
        }
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi mRoosterServiceApi) {
        connectionModel.setRemoteParams(mRoosterServiceApi);
    }

}
