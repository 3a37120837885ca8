package com.zenrevo.welcome.sdk.model;

import android.content.SharedPreferences;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.List;

/**
 * Data behind the traffic and licence screens: the remote CCTV devices stored in the database,
 * and the device lists asked of the paired CCTV devices over the cloud connection.
 */
public class TrafficModel {

    private static final String TAG = TrafficModel.class.getSimpleName();

    public List<CCTVRemoteDeviceEntity> getGreenDaoCctvRemoteDeviceEntityList() {
        return CCTVRemoteDeviceDao.getInstance().getAllDevicesBean();
    }

    /**
     * Sends a device list request to every paired CCTV device; each reply (or failure) goes to
     * callback. Nothing is sent without a connection.
     */
    public void getRemotConnectedDevice(RoosterConnectionService.RoosterServiceApi service, SharedPreferences preferences, ResponseCallback callback) {
        if (service == null) {
            Logger.warn(TAG, "getRemotConnectedDevice: no connection");
            return;
        }
        List<DiscoveryDeviceEntity> pairedDevices = new DiscoveryDeviceDAO().getCCTVPairedDevice();
        for (DiscoveryDeviceEntity dev : pairedDevices) {
            RpcRequestBuilder.sendDeviceList(service, dev.getJid(), dev.getUuid(),
                    preferences.getString("own_portal_uuid", "0"), callback);
        }
    }
}
