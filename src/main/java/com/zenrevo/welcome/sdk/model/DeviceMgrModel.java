/*
 * Manages gateway devices reached either on the local network or remotely over XMPP: it lists them
 * from local storage, runs UPnP searches over Wi-Fi, sends remote pairing and unpairing requests,
 * and handles the XMPP replies that arrive as EventBus events. Outgoing requests go through
 * RequestBuilder, using the XMPP service and phone and cloud identity fields from BaseModel.
 * Replies come back later to the @Subscribe handlers, which update the discovery, gateway, device,
 * favorite and upgrade stores and then report to the DeviceCallback. The map of pairings waiting
 * for discovery is filled by the ackcode branch and emptied by the discovery handler, so pairing a
 * gateway with no discovery record finishes in two steps.
 */
package com.zenrevo.welcome.sdk.model;

import android.text.TextUtils;

import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.contract.DeviceManager;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.DiscoveryResult;
import com.zenrevo.welcome.xmpp.result.EmptyBeanA;
import com.zenrevo.welcome.xmpp.result.RemotePairingResult;
import com.zenrevo.welcome.xmpp.resp.RequestRemotePairingResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceMgrModel extends BaseModel implements DeviceManager {

    /**
     * Every outcome is reported here, and it is dereferenced with no null check, so the
     * constructor must receive a non-null callback.
     */
    DeviceCallback mCallback;
    /**
     * May be null; search() then accepts every UPnP device type.
     */
    UPnPDeviceFilter mFilter;

    /**
     * Keyed by the JID of a gateway whose pairing succeeded before any discovery record existed
     * for it. The value is the ackcode response, kept so its access token and local account can be
     * stored once the discovery reply arrives.
     */
    private Map<String, RequestRemotePairingResponse> pairedNeedDiscoveryMap;

    /**
     * Returns true to keep a UPnP device of the given type in search results.
     */
    public interface UPnPDeviceFilter {
        boolean filter(String deviceType);
    }

    public DeviceMgrModel(DeviceCallback callback, UPnPDeviceFilter filter) {
        mCallback = callback;
        mFilter = filter;
        pairedNeedDiscoveryMap = new HashMap<>();
    }

    /**
     * Order matters: the gateway's IP is read before removeDeviceAfterRemoteUnpaired deletes its
     * row, so the XMPP connection can still be closed. Pair state is reset to 0 with null token
     * and account, but the discovery record itself is kept, so the AccessParams event can still
     * take its name from it.
     */
    private void remoteUnpairedSuccess(String serialnumber, boolean isHome) {
        updateRemoteDeviceStatus(serialnumber, 0, null, null);
        DeviceBean deviceBean = ACGatewayDAO.getDeviceBySerialNo(serialnumber);
        if (deviceBean != null) {
            mXMPPService.disconnect(deviceBean.getIp());
        }
        mXMPPService.clearCacheAfterRemoteUnpaired(serialnumber);
        removeDeviceAfterRemoteUnpaired(serialnumber);
        EventBus.getDefault().post(new EmptyBeanA());

        DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
        DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(serialnumber);
        if (deviceEntity != null) {
            EventBus.getDefault().post(new AccessParams(serialnumber, deviceEntity.getName(), false, true, isHome));
        }
    }

    @Override
    public void bindRemoteDevice(final DeviceBean device) {
        Logger.info(TAG, "bind remote device: device=" + device);
        RequestBuilder.requestRemotePairing(mXMPPService, device.getJid(), mValidationCode,
                mPhoneUUID, mCloudUserId, mPhoneName, mCloudUserName,
                device.getLocalAccount(), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(TAG, "bind remote device response:" + response);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.error(TAG, "bind remote device exception:" + e.toString());
                        // The callback is sent to ThreadPoolManager's main executor rather than
                        // called on the thread that reported the exception.
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onDeviceChanged(device, null, false, false);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Does nothing if no gateway with this serial is stored.
     */
    public void disconnectLocalXmpp(String wipapSN) {
        DeviceBean deviceBean = ACGatewayDAO.getDeviceBySerialNo(wipapSN);
        if (deviceBean != null) {
            mXMPPService.disconnect(deviceBean.getIp());
        }
    }

    @Override
    public void forceUnbindRemoteDevice(String wipapSN, boolean isHome) {
        remoteUnpairedSuccess(wipapSN, isHome);
        DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
        DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(wipapSN);
        DeviceBean deviceBean = deviceEntity != null ? deviceEntity.toDeviceBean() : null;
        mCallback.onDeviceFound(deviceBean, true, isHome);
    }

    @Override
    public List<DeviceBean> getLocalDeviceList() {
        List<DeviceBean> devices = ACGatewayDAO.getDeviceList();
        // The DAO result is used without a null check, so it must return a list, possibly empty.
        Logger.info(TAG, "Number of local device: " + devices.size());
        return devices;
    }

    @Override
    public List<DeviceBean> getRemoteDeviceList() {
        List<DeviceBean> deviceList = new ArrayList<>();
        DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
        List<DiscoveryDeviceEntity> deviceList2 = deviceDAO.getDesAPDiscoveryDevice();
        Logger.info(TAG, "Number of remote device: " + deviceList2.size());
        if (deviceList2.size() != 0) {
            for (DiscoveryDeviceEntity deviceEntity : deviceList2) {
                DeviceBean deviceBean = deviceEntity.toDeviceBean();
                if (deviceBean.isOnline() || deviceBean.getPairState() == 2) {
                    deviceList.add(deviceBean);
                }
                Logger.info(TAG, "remote device: " + deviceBean);
            }
        }
        return deviceList;
    }

    @Override
    public List<DeviceBean> getRemotePairedDeviceList() {
        List<DeviceBean> deviceList = new ArrayList<>();
        DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
        List<DiscoveryDeviceEntity> deviceList2 = deviceDAO.getDesAPPairedDevice();
        List<DeviceBean> deviceBeanList = getLocalDeviceList();
        for (DiscoveryDeviceEntity deviceEntity : deviceList2) {
            DeviceBean deviceBean = deviceEntity.toDeviceBean();
            for (DeviceBean device : deviceBeanList) {
                // The discovery entry's serial must be non-null, since equals is called on it.
                if (deviceBean.getSerialno().equals(device.getSerialno())) {
                    deviceBean.setIp(device.getIp());
                }
            }
            deviceList.add(deviceBean);
        }
        return deviceList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkInfoHolder event) {
        mCallback.onRemoteError(event);
    }

    ///////////////////////////////// XMPP Response ///////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDiscoveryDeviceEvent(DiscoveryResult result) {
        DiscoveryDeviceEntity deviceEntity = result.result.getData();

        RequestRemotePairingResponse requestRemotePairingResponse = pairedNeedDiscoveryMap.get(deviceEntity.getJid());
        if (requestRemotePairingResponse != null) {
            EventBus.getDefault().post(new AccessParams(deviceEntity.getSerialno(),  deviceEntity.getName(), true, true, true));

            DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
            deviceDAO.setDevicePairState(deviceEntity.getSerialno(),
                    2, requestRemotePairingResponse.getAccesstoken(),
                    requestRemotePairingResponse.getLocalaccount());

            RequestBuilder.sendGetAll(
                    mXMPPService,
                    result.result.getData().getJid(),
                    GatewaySelector.serverHost, false);

        }

        // Only device type id 1 is reported. The pending map entry is also removed only here, so
        // for any other type the pairing steps above run again on each later discovery reply for
        // that JID.
        if (deviceEntity.getDeviceTypeId() == 1) {
            DeviceBean deviceBean = deviceEntity.toDeviceBean();

            if (requestRemotePairingResponse != null) {
                // The bean comes from the event's entity, not from the store updated above, so
                // pair state 2 is set on it directly.
                deviceBean.setPairState(2);
                pairedNeedDiscoveryMap.remove(deviceEntity.getJid());
            }

            mCallback.onDeviceUpdated(deviceBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams accessParams) {
        Logger.info(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:"
                + accessParams.primary + "  isPaired:" + accessParams.enabled + " isRemote:" + accessParams.visible);
        if (!accessParams.visible && accessParams.enabled) {
            mCallback.onDeviceChanged(null, null, true, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRequestRemotePairing(RemotePairingResult result) {
        Logger.info(TAG, "receiveRequestRemotePairing response: act=" + result.result.getData().getAct()
                + " wipapsn=" + result.result.getData().getWipapsn()
                + " result=" + result.result.getData().getResult());
        String act = result.result.getData().getAct();
        if ("unpair".equals(act)) {
            String wipapSN = result.result.getData().getWipapsn();
            int unpairResult = result.result.getData().getResult();
            int type = result.result.getData().getMode();
            // Result 0 counts as success and mode 4 is passed on as isHome. The callback is made
            // whatever the result.
            if (unpairResult == 0) {
                remoteUnpairedSuccess(wipapSN, type == 4);
            }
            DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
            // The discovery record is still there after remoteUnpairedSuccess, because only pair
            // state and credentials were cleared.
            DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(wipapSN);
            DeviceBean deviceBean = deviceEntity.toDeviceBean();
            mCallback.onDeviceFound(deviceBean, unpairResult == 0, type == 4);
        } else if ("ackcode".equals(act)) {
            boolean bSuccess = false;
            String localip = null;
            DeviceBean localDevice = null;
            String localAccount = result.result.getData().getLocalaccount();
            String accesstoken = result.result.getData().getAccesstoken();
            String serialnumber = result.result.getData().getWipapsn();
            int paringResult = result.result.getData().getResult();

            // Results 0 and 307 are both treated as a successful pairing.
            if (paringResult == 0 || paringResult == 307) {
                bSuccess = true;
                DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
                DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(serialnumber);
                // With no discovery record, the response is parked by JID and a discovery request
                // is sent; onReceiveDiscoveryDeviceEvent finishes the job. Otherwise pair state,
                // token and account are stored now.
                if (deviceEntity == null) {
                    pairedNeedDiscoveryMap.put(result.result.getData().getJid(), result.result.getData());
                    RequestBuilder.sendDiscovery(mXMPPService, result.result.getData().getJid(), GatewaySelector.serverHost);
                } else {
                    deviceDAO.setDevicePairState(serialnumber, 2, accesstoken, localAccount);
                    RequestBuilder.sendGetAll(mXMPPService, result.result.getData().getJid(), GatewaySelector.serverHost, false);
                    EventBus.getDefault().post(new AccessParams(serialnumber, deviceEntity.getName(), true, true, true));
                }

                localip = result.result.getData().getLocalip();
                localDevice = ACGatewayDAO.getDeviceBySerialNo(serialnumber);
                // An existing gateway is disconnected at its old IP before the IP is replaced by
                // the reported local one. Its JID is set to the empty string, and its credentials
                // and pair state are taken from the reply.
                if (localDevice != null) {
                    mXMPPService.disconnect(localDevice.getIp());
                    localDevice.setIp(localip);
                    localDevice.setUserName(result.result.getData().getUsername());
                    localDevice.setUserPassword(result.result.getData().getPassword());
                    localDevice.setPairState(2);
                    localDevice.setJid("");
                } else {
                    localDevice = new DeviceBean();
                    localDevice.setLocal(true);
                    localDevice.setIp(localip);
                    localDevice.setUserName(result.result.getData().getUsername());
                    localDevice.setUserPassword(result.result.getData().getPassword());
                    localDevice.setPairState(2);
                    localDevice.setSerialno(serialnumber);
                }
                // Called for both the updated and the newly built gateway record.
                ACGatewayDAO.addDevice(localDevice);
            }

            // Read again after any update. On the pending-discovery path the record is still
            // missing, so the callback gets a null bean. On failure, localip and localDevice stay
            // null and bSuccess stays false.
            DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
            DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(serialnumber);
            DeviceBean deviceBean = null;
            if (deviceEntity != null) {
                deviceBean = deviceEntity.toDeviceBean();
                // Overwrites the bean's IP with the reply's local IP, which is null when pairing
                // failed.
                deviceBean.setIp(localip);
            }
            mCallback.onDeviceChanged(deviceBean, localDevice, false, bSuccess);
        } else if ("code".equals(act)) {
            RequestRemotePairingResponse remotePairingResponse = result.result.getData();
            // Here the serial comes from the result wrapper, not from the wipapsn field of the
            // data.
            String serialnumber = result.result.getSerialnumber();
            DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
            DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(serialnumber);
            DeviceBean deviceBean = deviceEntity.toDeviceBean();
            mCallback.onRemotePairingResponse(remotePairingResponse, deviceBean);
        } else {
            Logger.info(TAG, "ERROR on receiveRequestRemotePairing. act=" + act);
        }
    }

    /**
     * Removes the gateway, its devices, favorites and upgrade records.
     *
     * @param wipapSN
     */
    public void removeDeviceAfterRemoteUnpaired(String wipapSN) {
        // The discovery record for this serial is not touched; updateRemoteDeviceStatus handles
        // that separately.
        ACGatewayDAO.delDeviceBySerialno(wipapSN);
        ACDeviceDAO.deleteByWipapSerialno(wipapSN);
        FavoriteManager.getInstance().deleteByDevUUID(wipapSN);
        ACUpgradeDAO.deleteByWipapSn(wipapSN);
    }

    @Override
    public void search() {
        // UPnP search needs a Wi-Fi address; without one it logs and returns, and no callback is
        // made.
        String wifiIp = NetworkUtils.getWifiIpAddress(GatewayCommander.getInstance().getContext());
        if (TextUtils.isEmpty(wifiIp)) {
            Logger.error(TAG, "UPNP search, but wifiIp is null");
            return;
        }
        Logger.info(TAG, "wifi ip is " + wifiIp);

        // Discovery runs on the RxJava io scheduler and results are delivered on the Android main
        // thread. Items whose call to a() throws are logged and dropped. An error in the stream
        // becomes a single null item, which the subscriber ignores, and the stream then completes.
        new c.c.a.b_2(wifiIp).g()
                .filter(new rx.functions.Func1<c.c.a.a, Boolean>() {
                    @Override
                    public Boolean call(c.c.a.a upNpDevice) {
                        Logger.info(TAG, "UPnP filter: found device " + upNpDevice);
                        try {
                            upNpDevice.a();
                        } catch (Exception e) {
                            Logger.error(TAG, "Error: " + e);
                            return false;
                        }
                        return true;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(new rx.functions.Func1<Throwable, c.c.a.a>() {
                    @Override
                    public c.c.a.a call(Throwable error) {
                        return null;
                    }
                })
                .subscribe(new rx.functions.Action1<c.c.a.a>() {
                    @Override
                    public void call(c.c.a.a upNpDevice) {
                        if (upNpDevice == null) {
                            return;
                        }
                        Logger.info(TAG, "UPnP subscribe: found device, name"
                                + upNpDevice.d() + " ip:" + upNpDevice.e());
                        // A null mFilter accepts every device type; otherwise only types the
                        // filter returns true for are reported.
                        if (mFilter == null || (mFilter != null && mFilter.filter(upNpDevice.c()))) {
                            final DeviceBean upnpDevice = new DeviceBean(0,
                                    true,
                                    upNpDevice.d(), 0,
                                    upNpDevice.e());
                            upnpDevice.setUpnpDeviceType(upNpDevice.c());
                            upnpDevice.setSerialno(upNpDevice.g());
                            upnpDevice.setOnline(true);

                            DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
                            DiscoveryDeviceEntity deviceEntity = deviceDAO.getDiscoveryDeviceSerialNo(upnpDevice.getSerialno());
                            // Pair state is first taken from the discovery record. If a local
                            // gateway record exists, its pair state, credentials and JID override
                            // it, and that stored row is updated with the merged bean.
                            if (deviceEntity != null) {
                                Logger.info(TAG, "found remote bound device");
                                upnpDevice.setPairState(deviceEntity.getIsPair());
                            }

                            DeviceBean deviceBean = ACGatewayDAO.getDeviceBySerialNo(upnpDevice.getSerialno());
                            if (deviceBean != null) {
                                Logger.info(TAG, "found local bound device");
                                upnpDevice.setPairState(deviceBean.getPairState());
                                upnpDevice.setUserName(deviceBean.getUserName());
                                upnpDevice.setUserPassword(deviceBean.getUserPassword());
                                upnpDevice.setJid(deviceBean.getJid());
                                ACGatewayDAO.updateDevice(upnpDevice, false);
                            }

                            // Each accepted UPnP result, merged with stored state, is reported
                            // through onDeviceRemoved.
                            mCallback.onDeviceRemoved(upnpDevice);
                        }
                    }
                });
    }

    @Override
    public void unbindDevice(final DeviceBean device, final boolean isFromPortal) {
        Logger.info(TAG, "unbindDevice device=" + device);
        if (device.isLocal()) {
            ACGatewayDAO.delDevice(device);
            // Uses the passed device's own IP, so no stored lookup is needed even though its row
            // was already deleted.
            mXMPPService.disconnect(device.getIp());
            ACDeviceDAO.deleteByWipapSerialno(device.getSerialno());
            FavoriteManager.getInstance().deleteByDevUUID(device.getSerialno());
            ACUpgradeDAO.deleteByWipapSn(device.getSerialno());
            EventBus.getDefault().post(new EmptyBeanA());
            EventBus.getDefault().post(new AccessParams(device.getSerialno(), device.getName(), false, false, true));

            mCallback.onDeviceFound(device, true, true);
        } else {
            RequestBuilder.unpairDevice(mXMPPService, device.getJid(),
                    mPhoneUUID, mCloudUserId, mPhoneName, mCloudUserName, device.getLocalAccount(),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            Logger.info(TAG, "unbind remote device response:" + response);
                        }

                        @Override
                        public void onException(Exception e) {
                            Logger.error(TAG, "unbind remote device exception:" + e.toString());
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // On a send failure, isHome is reported as the opposite of
                                    // isFromPortal.
                                    mCallback.onDeviceFound(device, false, !isFromPortal);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Writes pair state, token and account for this serial to the discovery store.
     * remoteUnpairedSuccess calls it with 0 and nulls.
     */
    public void updateRemoteDeviceStatus(String wipapSN, int pairstat, String accesstoken, String localAccount) {
        DiscoveryDeviceDAO deviceDAO = new DiscoveryDeviceDAO();
        deviceDAO.setDevicePairState(wipapSN, pairstat, accesstoken, localAccount);
    }
}
