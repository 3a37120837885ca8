/*
 * Keeps a view's access-control device lists up to date by merging device records from the local
 * configuration with data that gateways return over XMPP. Entrances are the connect methods,
 * loadAccessControlDeviceList and the EventBus handlers: outdoor and type-5 lists always come from
 * getDesDevice, while the others come from AccessControlManager or from a received GetAllEvent2.
 * Requests go out through RequestBuilder.sendGetAll, to a gateway's IP when local or to
 * GatewaySelector.serverHost when remote. Every XMPP action depends on the service handed in
 * through BaseModel.setRemoteParams and does nothing while it is null.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.EmptyMessage;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.NameCountPair;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccessControlModel extends BaseModel {

    protected String TAG = getClass().getSimpleName();

    /**
     * Receives every list update; it is called without a null check, so it must be set through the
     * constructor.
     */
    private AccessControlModel.IAccessControlModelCallback mCallback;

    public interface IAccessControlModelCallback {
        void updateAccessControlDeviceList(List<? extends IAccessControlItem> outdoorStationList,
                                           List<? extends IAccessControlItem> relayStationList,
                                           List<? extends IAccessControlItem> cylinderList,
                                           List<? extends IAccessControlItem> cylinderBindWithIPCList,
                                           List<? extends IAccessControlItem> ipcList,
                                           List<? extends IAccessControlItem> nvrList);
    }

    public AccessControlModel(AccessControlModel.IAccessControlModelCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Sorts one device into at most one of the two lists and adds a copy, so later sorting leaves
     * the configured objects untouched. Type 5 always goes to cylinderList, whatever its address.
     * Others need an address of at least 5 characters and a type prefix of 73, 74 or 76, or one
     * that starts with 1 or 3. For example, prefix "74" or "31" is kept, "20" is dropped, and a
     * 4-character address is dropped even with prefix "73". The two switches can never both match,
     * because 73, 74 and 76 all begin with 7.
     */
    private void filterDesDevice(List<IDevice> desList, List<IDevice> cylinderList, IDevice device) {
        if (device.getType() == 5) {
            cylinderList.add(((AdapterDev) device).copy());
            return;
        }

        String typePrefix = CallUtils.getTypePrefix(device.getAddress());
        if (device.getAddress().length() < 5) {
            return;
        }

        switch (typePrefix) {
            case "73":
            case "74":
            case "76":
                desList.add(((AdapterDev) device).copy());
                break;
        }

        String firstDigit = typePrefix.substring(0, 1);
        switch (firstDigit) {
            case "1":
            case "3":
                desList.add(((AdapterDev) device).copy());
                break;
        }
    }

    /**
     * Returns exactly two lists, outdoor stations at index 0 and type-5 devices at index 1; both
     * callers read them by these positions.
     */
    private List<List<IAccessControlItem>> getDesDevice() {
        List<List<IAccessControlItem>> desDevices = new ArrayList<>();
        List<IDevice> allDevices = ConfigParser.getAllDevices();
        List<IAccessControlItem> outdoorStationList = new ArrayList<>();
        List<IAccessControlItem> relayStationList = new ArrayList<>();
        List<IDevice> outdoorDeviceList = new ArrayList<>();
        List<IDevice> relayDeviceList = new ArrayList<>();

        for (IDevice device : allDevices) {
            filterDesDevice(outdoorDeviceList, relayDeviceList, device);
        }

        // Sorting happens on the IDevice copies before they are moved into the IAccessControlItem
        // lists, so the callback receives them in sorted order.
        ResourceUtil.getInstance().sortDevices(outdoorDeviceList);
        ResourceUtil.getInstance().sortDevices(relayDeviceList);

        for (IDevice outdoor : outdoorDeviceList) {
            outdoorStationList.add((AdapterDev) outdoor);
        }

        for (IDevice cylinder : relayDeviceList) {
            relayStationList.add((AdapterDev) cylinder);
        }

        desDevices.add(outdoorStationList);
        desDevices.add(relayStationList);
        return desDevices;
    }

    /**
     * For each locally bound gateway, a session that already exists is reused and is only
     * refreshed when reload is true, by resetting its local binds and then requesting GetAll. A
     * gateway without a session gets a connect call instead, with its own JID, password and IP.
     */
    public void connectToLocalXMPPServer(boolean reload) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "xmpp service not ready.");
            return;
        }

        List<DeviceBean> gatewayList = getLocalBoundGatewayList();

        Logger.info(TAG, "connectToLocalXMPPServer count=" + gatewayList.size() + " forceUpdate=" + reload);

        for (DeviceBean gateway : gatewayList) {
            // 检查本地的XMPP是否已经登录
            boolean login = isXMPPAlreadyLogin(gateway.getIp());
            if (login) {
                Logger.info(TAG, "already login to local gateway " + gateway.getIp() + " " + gateway.getSerialno());
                if (reload) {
                    mXMPPService.resetLocalBinds(gateway.getIp());
                    loadAccessControlDeviceListFromGateway(gateway);
                }
            } else {
                Logger.info(TAG, "login to local gateway device=" + gateway);
                mXMPPService.connect(gateway.getJid(), gateway.getUserPassword(), gateway.getIp(), 0);
            }
        }
    }


    public void connectToRemoteXMPPServer() {
        if (mXMPPService == null) {
            Logger.warn(TAG, "xmpp service not ready.");
            return;
        }

        // The remote server is checked as a single session shared by every paired gateway, so one
        // login serves all of them.
        boolean login = isXMPPAlreadyLogin(GatewaySelector.serverHost);
        if (login) {
            Logger.info(TAG, "already login to remote");
            // Remote binds are cleared before any GetAll is sent, so fresh replies do not mix with
            // binds from an earlier round.
            mXMPPService.clearRemoteBinds();

            List<DiscoveryDeviceEntity> gatewayList = DeviceManager.getDiscoveryPairedDevices();
            for (DiscoveryDeviceEntity gateway : gatewayList) {
                loadAccessControlDeviceListFromGateway(gateway.toDeviceBean());
            }
        } else {
            Logger.info(TAG, "login to remote");
            // Remote login passes an empty JID and password, unlike a local login, which uses the
            // gateway's credentials.
            mXMPPService.connect("", "", GatewaySelector.serverHost, 0);
        }
    }

    public List<DeviceBean> getLocalBoundGatewayList() {
        return DeviceManager.getGatewayDevices();
    }

    public boolean isXMPPAlreadyLogin(String ip) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "xmpp service not ready.");
            return false;
        }
        return mXMPPService.isConnected(ip);
    }

    // 加载门禁设备列表并通知View更新
    public void loadAccessControlDeviceList(boolean updateRemotely) {
        Logger.info(TAG, "loadAccessControlDeviceList updateRemotely=" + updateRemotely);

        // Building the lists reads the configuration and the manager's lists, so it runs on the
        // pool; the callback is then posted to the main executor, since the view is updated from
        // there.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<List<IAccessControlItem>> desDevices = getDesDevice();
                List<IAccessControlItem> outdoorStationList = desDevices.get(0);
                List<IAccessControlItem> relayStationList = desDevices.get(1);
                List mCylinderList = AccessControlManager.getInstance().getCylinderWithoutIPCList();
                List cylinderBindWithIPCList = AccessControlManager.getInstance().getCylinderBindWithIPCList();
                List ipcList = AccessControlManager.getInstance().getIPCList();
                // The NVR list is always empty on this path; NVR entries reach the view only
                // through onReceiveGetAllEvent.
                List mNvrList = new ArrayList<>();

                Logger.info(TAG, "loadAccessControlDeviceList\n"
                        + "outdoorStationList = " + outdoorStationList.size() + "\n"
                        + "relayStationList = " + relayStationList.size() + "\n"
                        + "cylinderList = " + mCylinderList.size() + "\n"
                        + "cylinderBindWithIPCList = " + cylinderBindWithIPCList.size() + "\n"
                        + "ipcList = " + ipcList.size() + "\n" + "nvrList = " + mNvrList.size());

                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.updateAccessControlDeviceList(outdoorStationList, relayStationList,
                                mCylinderList, cylinderBindWithIPCList, ipcList, mNvrList);
                    }
                });
            }
        });

        // The remote refresh is started right after the background task is submitted and does not
        // wait for it, so the two can run in any order.
        if (!updateRemotely) {
            return;
        }

        // 更新远程的门禁设备列表
        updateAccessControlDeviceListRemotely();
    }

    public void loadAccessControlDeviceListFromGateway(DeviceBean gateway) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "xmpp service not ready.");
            return;
        }

        // A local gateway is addressed by its IP with a fixed JID, and a remote one by its own JID
        // through the shared server host; the last argument tells sendGetAll which of the two it
        // is.
        if (gateway.isLocal()) {
            RequestBuilder.sendGetAll(mXMPPService, "qxmpp@gateway.example/desaprpc", gateway.getIp(), true);
        } else {
            RequestBuilder.sendGetAll(mXMPPService, gateway.getJid(), GatewaySelector.serverHost, false);
        }
    }

    // 更新远程的门禁设备列表
    private void updateAccessControlDeviceListRemotely() {
        if (mXMPPService == null) {
            Logger.warn(TAG, "xmpp service not ready.");
            return;
        }

        // 从SmartAP获取门禁设备列表
        List<DeviceBean> gatewayList = DeviceManager.getMergedDevices();
        Logger.info(TAG, "update device list from SmartAP. Count=" + gatewayList.size());
        for (DeviceBean gateway : gatewayList) {
            boolean local = gateway.isLocal();
            String address = local ? gateway.getIp() : GatewaySelector.serverHost;
            String jid = local ? "qxmpp@gateway.example/desaprpc" : gateway.getJid();
            Logger.info(TAG, "getAll RPC for SmartAP. SerialNo=" + gateway.getSerialno() + " jid=" + jid + " address=" + address);
            RequestBuilder.sendGetAll(mXMPPService, jid, address, local);
        }
    }

    /**
     * 收到GetAll事件通知View更新门禁设备列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetAllEvent(GetAllEvent2 event) {
        Logger.info(TAG, "onReceiveGetAllEvent");

        // Only the four list types carried by the event are replaced; outdoor and type-5 lists are
        // rebuilt from the local configuration each time.
        List<List<IAccessControlItem>> desDevices = getDesDevice();
        List<IAccessControlItem> outdoorStationList = desDevices.get(0);
        List<IAccessControlItem> relayStationList = desDevices.get(1);

        mCallback.updateAccessControlDeviceList(outdoorStationList, relayStationList,
                event.cylinderList, event.cylinderBindWithIPCList, event.ipcList, event.nvrList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams event) {
        Logger.info(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:" + event.primary + "  isPaired:" + event.enabled + " isRemote:" + event.visible);

        // These handlers reload with updateRemotely false, so a local change does not start
        // another round of GetAll requests.
        loadAccessControlDeviceList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRemoveFromServerEvent(EmptyMessage event) {
        Logger.info(TAG, "onReceiveRemoveFromServerEvent");

        loadAccessControlDeviceList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageLockModeEvent(NameCountPair event) {
        // The new lock mode is written before the reload is started.
        ACDeviceDAO.getInstance().updateLockMode(event.name, event.count);

        loadAccessControlDeviceList(false);
    }
}
