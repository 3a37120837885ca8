/*
 * Presenter that loads the access-control device list and finds local gateways over UPnP.
 * AccessControlModel reports grouped device lists through accessControlCallback, which tags some
 * items and passes them to the view. DeviceMgrModel's search feeds devices through
 * upnpDeviceFilter and then upnpListener, which logs in to matching locally bound gateways, either
 * by asking DeviceLoginHelper for a JID or by starting RoosterConnectionService. onStart and
 * onStop run the access-control model's and the login helper's steps before the base presenter's.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.k.contract.DeviceManager;
import com.zenrevo.welcome.k.device.DeviceCallbackAdapter;
import com.zenrevo.welcome.callback.AccessControlListener;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.model.AccessControlModel;
import com.zenrevo.welcome.sdk.model.DeviceMgrModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.List;

/**
 * 门禁设备列表加载及 UPnP 发现本地网关
 */
public class DeviceDiscoveryPresenter extends BasePresenter {

    private AccessControlListener view;

    private AccessControlModel accessControlModel;
    private AccessControlModel.IAccessControlModelCallback accessControlCallback = new AccessControlModel.IAccessControlModelCallback() {

        @Override
        public void updateAccessControlDeviceList(List<? extends IAccessControlItem> outdoorStationList,
                                                  List<? extends IAccessControlItem> relayStationList,
                                                  List<? extends IAccessControlItem> cylinderList,
                                                  List<? extends IAccessControlItem> cylinderBindWithIPCList,
                                                  List<? extends IAccessControlItem> ipcList,
                                                  List<? extends IAccessControlItem> nvrList) {
            // Each list is dereferenced for its size here, so every list the model passes must be
            // non-null.
            Logger.info(tag, "updateAccessControlDeviceList\noutdoorStationList = " + outdoorStationList.size()
                    + "\nrelayStationList = " + relayStationList.size()
                    + "\ncylinderList = " + cylinderList.size()
                    + "\ncylinderBindWithIPCList = " + cylinderBindWithIPCList.size()
                    + "\nipcList = " + ipcList.size()
                    + "\nnvrList = " + nvrList.size());
            // The lists are forwarded only when isValid() returns false; otherwise view is
            // cleared, so every later update also takes this branch and only logs an error.
            if (view != null && !view.isValid()) {
                // Only ACDeviceEntity items in the IPC-bound cylinder list and AdapterDev items in
                // the outdoor station list get item type 4; every other item keeps its type.
                for (IAccessControlItem accessControlItem : cylinderBindWithIPCList) {
                    if (accessControlItem instanceof ACDeviceEntity) {
                        ((ACDeviceEntity) accessControlItem).setItemType(4);
                    }
                }
                for (IAccessControlItem accessControlItem : outdoorStationList) {
                    if (accessControlItem instanceof AdapterDev) {
                        ((AdapterDev) accessControlItem).setItemType(4);
                    }
                }
                view.updateAccessControlDeviceList(outdoorStationList, relayStationList, cylinderList, cylinderBindWithIPCList, ipcList, nvrList);
            } else {
                view = null;
                Logger.error(tag, "ERROR view is destroyed.");
            }
        }
    };

    private DeviceMgrModel deviceMgrModel;
    private DeviceMgrModel.UPnPDeviceFilter upnpDeviceFilter = new DeviceMgrModel.UPnPDeviceFilter() {
        @Override
        public boolean filter(String deviceType) {
            Logger.info(tag, "UPnP Filter deviceType=" + deviceType);
            // Blank or null types are rejected before contains is called; any other type passes
            // only if it contains the smartap device URN.
            return !CommonUtils.isBlank(deviceType) && deviceType.contains("urn:schemas-upnp-org:device:smartap");
        }

    };
    private DeviceManager.DeviceCallback upnpListener = new DeviceCallbackAdapter() {

        @Override
        public void onDeviceRemoved(DeviceBean device) {
            Logger.info(tag, "UPnP find new device: " + device);
            // Each locally bound gateway whose serial matches the reported device is handled: an
            // existing XMPP login at its IP skips it, a missing JID hands the device to
            // gatewayLogin and ends the scan, and otherwise a login intent carrying the JID,
            // password and IP as host starts RoosterConnectionService.
            for (DeviceBean deviceLocal : accessControlModel.getLocalBoundGatewayList()) {
                if (deviceLocal.getSerialno().equals(device.getSerialno())) {    //the UPnPDevice is bound
                    if (accessControlModel.isXMPPAlreadyLogin(device.getIp())) {
                        Logger.info(tag, "already login to local gateway " + device.getIp());
                        continue;
                    }

                    if (TextUtils.isEmpty(device.getJid())) {
                        gatewayLogin.setDevice(device);
                        gatewayLogin.requestJid(device.getUserName(), device.getUserPassword());
                        // Returning here stops the loop, so at most one JID request is made per
                        // event.
                        return;
                    } else {
                        Logger.info(tag, "login to local gateway " + device.getIp() + " " + device.getJid());
                        Intent intent = new Intent(context, RoosterConnectionService.class);
                        intent.setAction("login");
                        intent.putExtra("jid", device.getJid());
                        intent.putExtra("password", device.getUserPassword());
                        intent.putExtra("host", device.getIp());
                        context.startService(intent);
                    }
                }
            }
        }
    };

    /**
     * Built with a null first argument; it is started and stopped together with the access-control
     * model.
     */
    private final DeviceLoginHelper gatewayLogin;

    public DeviceDiscoveryPresenter(AccessControlListener view, Context context) {
        super(context);
        this.view = view;
        this.accessControlModel = new AccessControlModel(accessControlCallback);
        // The callbacks and the filter are field initialisers, so they already exist when the
        // models receive them.
        this.deviceMgrModel = new DeviceMgrModel(upnpListener, upnpDeviceFilter);
        gatewayLogin = new DeviceLoginHelper(null, context);
    }

    @Override
    public void onStart() {
        accessControlModel.onStart();
        gatewayLogin.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        accessControlModel.onStop();
        gatewayLogin.onStop();
        super.onStop();
    }

    public void loadAccessControlDevices(boolean reLoadFromRemote) {
        // When the isWelcomeIp preference is false the list is always loaded with false, and
        // reLoadFromRemote is ignored.
        boolean isWelcomeIp = LoginPrefs.getBoolean2("isWelcomeIp", false);
        if (!isWelcomeIp) {
            accessControlModel.loadAccessControlDeviceList(false);
            return;
        }
        Logger.info(tag, "loadAccessControlDeviceList forceUpdate=" + reLoadFromRemote);
        if (reLoadFromRemote) {
            // A forced reload connects to the remote XMPP server, then force-logs in to the local
            // gateway and starts a UPnP search.
            accessControlModel.connectToRemoteXMPPServer();
            connectToLocalGateway(true);
        } else {
            accessControlModel.loadAccessControlDeviceList(false);
        }
    }

    public void setRemoteParamsAll(RoosterConnectionService.RoosterServiceApi rooster, String xmpp_jid_remote, String userId, String tokenId, String email, String expiryTime) {
        accessControlModel.setRemoteParams(rooster, xmpp_jid_remote, userId, tokenId, email, expiryTime);
    }

    /************ 本地工作操作 start ************/

    public void searchDevices() {
        deviceMgrModel.search();
    }

    //连接主机
    public void connectToLocalGateway(boolean forceLogin) {
        // The search runs after the local connect request, so upnpListener can match the gateways
        // it finds against the bound list.
        accessControlModel.connectToLocalXMPPServer(forceLogin);
        searchDevices();
    }
    /************ 本地工作操作 end ************/

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi rs) {
        // Only the service is passed here, whereas setRemoteParamsAll also passes JID, user,
        // token, email and expiry.
        accessControlModel.setRemoteParams(rs);
    }
}
