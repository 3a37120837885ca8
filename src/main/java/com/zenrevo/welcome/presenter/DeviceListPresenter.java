/*
 * Gathers device records from several sources (ONVIF cameras, stored remote CCTV records, paired
 * local CCTV devices, IPC entries from ACDeviceDAO, configured door stations and access-control
 * locks) and turns them into lists for two kinds of screens. The device-list screen gets raw
 * devices through loadDevices and loadCctvOnlineStatus, while the favorites screen gets grouped
 * MultiItemEntity rows built by buildGroups inside loadFavorites. Loading runs on
 * ThreadPoolManager pools and results are posted back through the main executor. State shared
 * between calls is allDevices, the last loaded list, and cctvDevices, the last discovery result,
 * which buildGroups reads to mark CCTV entries online.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GroupItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.callback.CameraDiscoveryApi;
import com.zenrevo.welcome.callback.DeviceListListener;
import com.zenrevo.welcome.callback.LoadListener;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.OnvifCameraOperationModel;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceListPresenter extends BasePresenter {

    private static final String TAG = "q";
    /**
     * Created lazily by loadCctvOnlineStatus and reused for every later search, so all searches
     * report through one listener; it stays null until that method first runs, and
     * unregisterListener passes it as it is.
     */
    private CCTVDeviceManager.DiscoveryCallback cctvListener;

    /**
     * Set only by the DeviceListListener constructor, so loadCameras needs a presenter built that
     * way.
     */
    private CameraDiscoveryApi cameraModel;
    /**
     * Set only by the LoadListener constructor and used by loadFavorites as group headers;
     * door-camera title is the door label, "&", then the camera label.
     */
    private String doorGroupTitle;
    private String doorCameraGroupTitle;


    public interface FavoriteCallback {

    }

    /**
     * Read in loadRemoteCctv for "own_portal_uuid"; onDestroy sets it to null, so that method must
     * not run after destroy.
     */
    private SharedPreferences preferences;
    /**
     * Replaced as a whole on the main executor by loadDevices, and the same list instance is
     * handed to the view on every notification.
     */
    private List<IDevice> allDevices;
    private DeviceListListener view;
    private LoadListener favoriteView;
    /**
     * Holds the newest discovery result; buildGroups looks entries up here by dev_id, so online
     * marking reflects only the last search that has already answered.
     */
    private List<CCTVDevicesEntity> cctvDevices = new ArrayList<>();

    private boolean isCctvRemoteDevice(IDevice entity) {
        return entity instanceof CCTVRemoteDeviceEntity;
    }

    private boolean isCctvDevice(IDevice entity) {
        return entity instanceof CCTVDevicesEntity;
    }

    private boolean isCameraDevice(IDevice entity) {
        return entity instanceof CameraDevice;
    }

    private boolean isCameraList(IDevice entity) {
        return entity instanceof CameraList;
    }

    private boolean isAcDevice(IDevice entity) {
        return entity instanceof ACDeviceEntity;
    }

    /**
     * Device-list constructor: sets view and cameraModel but leaves favoriteView and the group
     * titles null, so loadFavorites needs the other constructor.
     */
    public DeviceListPresenter(DeviceListListener view, Context context) {
        super(context);
        this.view = view;
        allDevices = new ArrayList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        cameraModel = new OnvifCameraOperationModel();
    }

    /**
     * Favorites constructor: sets favoriteView and resolves both group titles up front; view and
     * cameraModel stay null.
     */
    public DeviceListPresenter(LoadListener view, Context context) {
        super(context);
        this.favoriteView = view;
        allDevices = new ArrayList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        doorGroupTitle = GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("label_door"));
        doorCameraGroupTitle = GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("label_door")) + "&" + GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("label_des_camerra"));

    }

    /**
     * Returns false only when entity is an ACDeviceEntity and the list already holds an AC entry
     * with an equal serial number; any other entity always passes, and non-AC list entries are
     * ignored.
     */
    private boolean isNotDuplicateAc(IDevice entity, List<IDevice> deviceList) {
        for (IDevice e : deviceList) {
            if (isAcDevice(e)) {
                String sno = ((ACDeviceEntity) e).getSerialNumber();
                if (isAcDevice(entity)) {
                    if (((ACDeviceEntity) entity).getSerialNumber().equals(sno)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Treats AC serial numbers, remote CCTV serialno and local CCTV dev_id as one key space, so a
     * device appearing under different entity types counts once. Example: list holds a
     * CCTVDevicesEntity with dev_id "A1"; a CCTVRemoteDeviceEntity with serialno "A1" returns
     * false. CameraDevice and CameraList have no key here, so they always pass and never block
     * others.
     */
    private boolean isNotDuplicate(IDevice entity, List<IDevice> deviceList) {
        for (IDevice e : deviceList) {
            if (isAcDevice(e)) {
                String sno = ((ACDeviceEntity) e).getSerialNumber();
                if (isCctvRemoteDevice(entity)) {
                    if (((CCTVRemoteDeviceEntity) entity).getSerialno().equals(sno)) {
                        return false;
                    }
                }
                if (isCctvDevice(entity)) {
                    if (((CCTVDevicesEntity) entity).getDev_id().equals(sno)) {
                        return false;
                    }
                }
                if (isAcDevice(entity)) {
                    if (((ACDeviceEntity) entity).getSerialNumber().equals(sno)) {
                        return false;
                    }
                }
            } else if (isCctvRemoteDevice(e)) {
                String sno = ((CCTVRemoteDeviceEntity) e).getSerialno();
                if (isAcDevice(entity)) {
                    if (((ACDeviceEntity) entity).getSerialNumber().equals(sno)) {
                        return false;
                    }
                }
                if (isCctvRemoteDevice(entity)) {
                    if (((CCTVRemoteDeviceEntity) entity).getSerialno().equals(sno)) {
                        return false;
                    }
                }
                if (isCctvDevice(entity)) {
                    if (((CCTVDevicesEntity) entity).getDev_id().equals(sno)) {
                        return false;
                    }
                }
            } else if (isCctvDevice(e)) {
                String sno = ((CCTVDevicesEntity) e).getDev_id();

                if (isAcDevice(entity)) {
                    if (((ACDeviceEntity) entity).getSerialNumber().equals(sno)) {
                        return false;
                    }
                }
                if (isCctvRemoteDevice(entity)) {
                    if (((CCTVRemoteDeviceEntity) entity).getSerialno().equals(sno)) {
                        return false;
                    }
                }

                if (isCctvDevice(entity)) {
                    if (((CCTVDevicesEntity) entity).getDev_id().equals(sno)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Puts the device into the door, indoor or camera list according to its type code
    private void groupByAddress(List<IDevice> cameraList, List<IDevice> doorList,
                                    List<IDevice> indoorList, IDevice entity, int doorImageId,
                                    int indoorImageId, int cameraImageId) {
        // The prefix is computed before the length check; addresses shorter than 5 characters are
        // placed in no list at all.
        String address = CallUtils.getTypePrefix(entity.getAddress());
        if (entity.getAddress().length() < 5) {
            return;
        }
        // Matches the whole prefix: 73, 74 and 76 go to doors, 75 to indoor stations. The second
        // switch then runs as well on the first character only, so a prefix whose first character
        // is 7 is placed only by this switch.
        switch (address) {
            case "73":
            case "74":
            case "76":
                ((AdapterDev) entity).setImageResId(doorImageId);
                doorList.add(entity);
                break;
            case "75":
                ((AdapterDev) entity).setImageResId(indoorImageId);
                indoorList.add(entity);
                break;
            default:
                break;

        }

        // First character 1 or 3 means door, 4 indoor, 5 camera; anything else is dropped. The
        // cast to AdapterDev holds because buildGroups calls this only for AdapterDev items.
        switch (address.substring(0, 1)) {
            case "1":
            case "3":
                ((AdapterDev) entity).setImageResId(doorImageId);
                doorList.add(entity);
                break;
            case "4":
                ((AdapterDev) entity).setImageResId(indoorImageId);
                indoorList.add(entity);
                break;
            case "5":
                ((AdapterDev) entity).setImageResId(cameraImageId);
                cameraList.add(entity);
                break;
            default:
                break;
        }
    }

    private boolean isCameraLike(IDevice device) {
        return isCameraDevice(device) || isCameraList(device) || isCctvDevice(device) || isCctvRemoteDevice(device);
    }

    /**
     * 这里开始进行分组，显示的顺序
     */
    public void buildGroups(List<MultiItemEntity> items, List<? extends IDevice> devices) {
        // The caller's list is emptied first, so each call rebuilds every group from scratch.
        items.clear();
        List<IDevice> cameraList = new ArrayList<>();
        List<IDevice> doorList = new ArrayList<>();
        List<IDevice> indoorList = new ArrayList<>();
        // Holds deduplicated CCTV, ONVIF and AC entries, separate from cameraList, which only gets
        // address-typed AdapterDev cameras.
        List<IDevice> filteredCameraList = new ArrayList<>();

        int doorImageId = ResourceUtil.getDrawableId("outdoorstation_def");
        int indoorImageId = ResourceUtil.getDrawableId("indoorstation_def");
        int cameraImageId = ResourceUtil.getDrawableId("dev_camera_def");
        // AdapterDev items are grouped by address; the rest go through deduplication. Items that
        // are neither camera-like nor ACDeviceEntity are silently skipped.
        for (IDevice item : devices) {
            if (item instanceof AdapterDev) {
                groupByAddress(cameraList, doorList, indoorList, item, doorImageId, indoorImageId, cameraImageId);
                continue;
            }
            if (isCameraLike(item)) {
                if (isNotDuplicate(item, filteredCameraList)) {
                    if (isCctvRemoteDevice(item)) {
                        CCTVRemoteDeviceEntity entity = (CCTVRemoteDeviceEntity) item;
                        // When discovery has seen the same device, the discovered entity takes the
                        // remote record's name, user and password, is marked online and is listed
                        // instead of the remote record; this changes the shared cctvDevices
                        // element itself.
                        CCTVDevicesEntity remoteEntity = findCctvDeviceById(entity.getSerialno());
                        if (remoteEntity != null) {
                            remoteEntity.setName(entity.getName());
                            remoteEntity.setUserName(entity.getUser());
                            remoteEntity.setPassword(entity.getPass());
                            remoteEntity.setOnline(true);
                            filteredCameraList.add(remoteEntity);
                        } else {
                            filteredCameraList.add(item);
                        }
                    } else if (isCctvDevice(item)) {
                        CCTVDevicesEntity entity = (CCTVDevicesEntity) item;
                        // Found by discovery means online; in either branch the same entity is
                        // added, only the online flag differs.
                        CCTVDevicesEntity temp = findCctvDeviceById(entity.getDev_id());
                        if (temp != null) {
                            entity.setOnline(true);
                            filteredCameraList.add(entity);
                        } else {
                            filteredCameraList.add(item);
                        }
                    } else {
                        filteredCameraList.add(item);
                    }
                }
            } else if (item instanceof ACDeviceEntity) {
                // An AC entry wins over CCTV entries with the same id: matching remote and local
                // CCTV entries are removed, then the AC is appended. Example: list [CCTV dev_id
                // "A1"] plus AC serial "A1" becomes [AC "A1"]. A CCTV arriving after that AC is
                // refused by isNotDuplicate instead.
                if (isNotDuplicateAc(item, filteredCameraList)) {
                    String sno = ((ACDeviceEntity) item).getSerialNumber();
                    // Removal goes through a copy because removing from filteredCameraList while
                    // iterating it would throw ConcurrentModificationException.
                    List<IDevice> tmp = new ArrayList<>(filteredCameraList);
                    for (IDevice e : filteredCameraList) {
                        if (isCctvRemoteDevice(e)) {
                            if (((CCTVRemoteDeviceEntity) e).getSerialno().equals(sno)) {
                                tmp.remove(e);
                            }
                        } else if (isCctvDevice(e)) {
                            if (((CCTVDevicesEntity) e).getDev_id().equals(sno)) {
                                tmp.remove(e);
                            }
                        }
                    }
                    filteredCameraList.clear();
                    filteredCameraList.addAll(tmp);
                    filteredCameraList.add(item);
                }
            }
        }
        //排序
        ResourceUtil.getInstance().sortDevices(cameraList);
        ResourceUtil.getInstance().sortDevices(doorList);
        ResourceUtil.getInstance().sortDevices(indoorList);
        // Mixed CCTV/AC entries use this class's comparator; the address-based lists use
        // ResourceUtil's ordering.
        sortDevices(filteredCameraList);

        // Groups appear in the order doors, indoor stations, cameras, and an empty group is left
        // out.
        if (doorList.size() > 0) {
            GroupItem doorGroup = new GroupItem(ResourceUtil.getInstance().getString(ResourceUtil.getStringId("dt_door_station")));
            doorGroup.setSubItems(doorList);
            items.add(doorGroup);
        }
        if (indoorList.size()>0){
            GroupItem indoorGroup = new GroupItem(ResourceUtil.getInstance().getString(ResourceUtil.getStringId("dt_indoor_station")));
            indoorGroup.setSubItems(indoorList);
            items.add(indoorGroup);
        }
        if (cameraList.size() > 0 || filteredCameraList.size() > 0) {
            GroupItem joint = new GroupItem(ResourceUtil.getInstance().getString(ResourceUtil.getStringId("label_des_camerra")));
            // Address-based cameras come first in the camera group, followed by the deduplicated
            // entries.
            joint.setSubItems(cameraList);
            joint.getSubItems().addAll(filteredCameraList);
            items.add(joint);
        }
    }

    /**
     * Linear scan returning the first entry with an equal dev_id, or null when discovery has not
     * returned it or has not run yet.
     */
    private CCTVDevicesEntity findCctvDeviceById(String devId) {
        for (int i = 0; i < cctvDevices.size(); i++) {
            if (cctvDevices.get(i).getDev_id().equals(devId)) {
                return cctvDevices.get(i);
            }
        }
        return null;
    }

    /**
     * Two camera-like entries compare by name with null-aware comparison; an AC entry sorts after
     * a non-AC one; two AC entries compare by wipap serial number and, when those are equal, by
     * name. Example: [AC, camera] becomes [camera, AC].
     */
    public void sortDevices(List<IDevice> devices) {
        Collections.sort(devices, new Comparator<IDevice>() {
            @Override
            public int compare(IDevice entity, IDevice entity1) {
                if (isCameraLike(entity) && isCameraLike(entity1)) {
                    return ResourceUtil.getInstance().compareNullable(entity.getName(), entity1.getName());
                } else if (isAcDevice(entity) && !isAcDevice(entity1)) {
                    return 1;
                } else if (!isAcDevice(entity) && isAcDevice(entity1)) {
                    return -1;
                } else {
                    ACDeviceEntity ac = (ACDeviceEntity) entity;
                    ACDeviceEntity ac1 = (ACDeviceEntity) entity1;
                    if (ac.getWipapSerialNumber().equals(ac1.getWipapSerialNumber())) {
                        return ResourceUtil.getInstance().compareNullable(ac.getName(), ac1.getName());
                    } else {
                        return ResourceUtil.getInstance().compareNullable(ac.getWipapSerialNumber(), ac1.getWipapSerialNumber());
                    }
                }
            }
        });
    }

    /**
     * synchronized covers only submitting the task; the reads run on the pool in a fixed order
     * (ONVIF, remote CCTV, paired local CCTV, IPC list), so two quick calls can still overlap.
     */
    public synchronized void loadDevices() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CameraDevice> cameraLists =
                        CCTVDeviceManager.getInstance().getOnvifCameras();
                Logger.debug(TAG, "cameraLists = " + cameraLists.size());
                final List<IDevice> loaded = new ArrayList<>();
                loaded.addAll(cameraLists);
                List<CCTVRemoteDeviceEntity> cctvRemoteDeviceEntityList = CCTVRemoteDeviceDao.getInstance().getAllDevicesBean();
                loaded.addAll(cctvRemoteDeviceEntityList);
                Logger.debug(TAG, "cctvRemoteDeviceEntityList = " + cctvRemoteDeviceEntityList.size());
                List<CCTVDevicesEntity> pairedSDKDeviceList =
                        CCTVDeviceManager.getInstance().getPairedLocalDevices();
                loaded.addAll(pairedSDKDeviceList);
                Logger.debug(TAG, "pairedSDKDeviceList = " + pairedSDKDeviceList.size());
                List<ACDeviceEntity> ipcList = ACDeviceDAO.getInstance().getIPCList();
                Logger.debug(TAG, "ipcList = " + ipcList.size());
                loaded.addAll(ipcList);
                // allDevices is swapped on the main executor so the list passed to the view is
                // only changed on that thread here.
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        allDevices.clear();
                        allDevices.addAll(loaded);
                        if (view.isValid()) {
                            return;
                        }
                        // 通知更新
                        view.onDevices(allDevices);
                    }
                });
            }
        });
    }

    /**
     * Passes the current listener, which is null if loadCctvOnlineStatus never ran.
     */
    public void unregisterListener() {
        CCTVDeviceManager.getInstance().unregisterCallback(cctvListener);
    }

    public void reload() {
        // allDevices is cleared before loading so a reload starts from an empty list.
        allDevices.clear();
        loadDevices();             // 获取设备
        // Both loads run on the pool at once and each notifies the view when done, so their order
        // of arrival is not fixed.
        loadCctvOnlineStatus();    // 获取本地cctv在线状态
    }

    /**
     * Every search response replaces cctvDevices and then hands allDevices to the view again, so
     * the view gets the same device list after online status changes.
     */
    public void loadCctvOnlineStatus() {
        if (cctvListener == null) {
            cctvListener = new CCTVDeviceManager.DiscoveryCallback() {
                @Override
                public void onResponse(List<CCTVDevicesEntity> devices) {
                    cctvDevices.clear();
                    cctvDevices.addAll(devices);
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (view.isValid()) {
                                return;
                            }
                            // 通知更新
                            view.onDevices(allDevices);
                        }
                    });
                }
            };
        }
        Logger.debug("设备列表", "进入 --> 获取cctv本地在线数据");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The search is started off the caller's thread; its answers arrive through
                // cctvListener.
                CCTVDeviceManager.getInstance().searchDevices(cctvListener);
            }
        });
    }

    /**
     * Nulling preferences before super.onDestroy makes any later loadRemoteCctv call fail when it
     * reads the portal uuid.
     */
    @Override
    public void onDestroy() {
        preferences = null;
        super.onDestroy();
    }

    /**
     * Config reading, door pruning and the status map run on the calling thread; reading the DAOs,
     * grouping and access-control lists run on the IO pool; the result is delivered on the main
     * executor.
     */
    public void loadFavorites(final CCTVDevicesEntity temp, final FavoriteCallback callback) {
        Logger.debug(TAG, "getFavoriteDeviceList");
        List<ConfigParser> cfgList = ConfigParser.all();

        List<String> sns = new ArrayList<>();
        for (ConfigParser cfg : cfgList) {
            List<AdapterDev> devices = cfg.getDevices();
            for (AdapterDev device : devices) {
                sns.add(device.getAddress());
            }
        }
        // 删除掉已经清除的门口机
        DESDeviceDAO.getInstance().deleteNotInList(sns);

        // Maps gateway uuid to a code: LOCAL 1, EXTERNAL 2, TESTING 0. Gateways in any other state
        // get no entry.
        final Map<String, Integer> statusMap = new HashMap<>();
        for (ConfigParser cfg : cfgList) {
            switch (cfg.getProxyConState()) {
                case LOCAL:
                    statusMap.put(cfg.getGatewayUuid(), 1);
                    break;
                case EXTERNAL:
                    statusMap.put(cfg.getGatewayUuid(), 2);
                    break;
                case TESTING:
                    statusMap.put(cfg.getGatewayUuid(), 0);
                    break;
            }
        }

        // Called before background work starts; onDisconnected is called later, just before the
        // items are delivered.
        favoriteView.onConnected();

        ThreadPoolManager.getInstance().getIoPool().execute(new Runnable() {
            @Override
            public void run() {

                // 添加数据库的门口机到list里
                List<IDevice> all = new ArrayList<>();
                List<MultiItemEntity> items = new ArrayList<>();
                List<AdapterDev> doors = DESDeviceDAO.getInstance().getAll();
                for (AdapterDev dev : doors) {
                    // Doors whose gateway has no status entry keep the connect status they were
                    // stored with.
                    if (statusMap.containsKey(dev.getGatewayUuid())) {
                        dev.setConnectStatus(statusMap.get(dev.getGatewayUuid()));
                    }
                }
                all.addAll(doors);

                // 添加cctv到list里
                List<IDevice> cctvList = CCTVDeviceManager.getInstance().getFavoriteDevices();
                all.addAll(cctvList);

                // 添加onvif到list里
                List<ACDeviceEntity> ipcList = ACDeviceDAO.getInstance().getFavoriteIPCList();
                // A null IPC list is skipped; the CCTV favorites list above is added without that
                // check.
                if (ipcList != null) {
                    all.addAll(ipcList);
                }
                // 这里开始进行分组
                buildGroups(items, all);

                // 添加开门设备到列表

                List<IDevice> doorList = AccessControlManager.getInstance().getCylinderWithoutInFavorite();
                // Only ACDeviceEntity entries get the lock icon; other entries keep their own
                // image.
                if (doorList != null && !doorList.isEmpty()) {
                    int resId = ResourceUtil.getDrawableId("ic_lock_favorite");
                    for (IDevice e : doorList) {
                        if (e instanceof ACDeviceEntity) {
                            ((ACDeviceEntity) e).setImageResId(resId);
                        }
                    }
                    GroupItem doorGroup = new GroupItem(doorGroupTitle);
                    doorGroup.setSubItems(doorList);
                    items.add(doorGroup);
                }

                //添加分配门口摄像头列表
                List<IDevice> doorCameraList = AccessControlManager.getInstance().getCylinderBindWithIPCInFavorite();
                if (doorCameraList != null && !doorCameraList.isEmpty()) {
                    int resId = ResourceUtil.getDrawableId("ic_lock_favorite");
                    for (IDevice e : doorCameraList) {
                        if (e instanceof ACDeviceEntity) {
                            ((ACDeviceEntity) e).setImageResId(resId);
                        }
                    }
                    GroupItem doorCameraGroup = new GroupItem(doorCameraGroupTitle);
                    doorCameraGroup.setSubItems(doorCameraList);
                    items.add(doorCameraGroup);
                }


                // items is handed over only after all groups are added, so the view gets one
                // complete list.
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (favoriteView.isValid()) {
                            return;
                        }
                        favoriteView.onDisconnected();
                        favoriteView.onItems(items);
                    }
                });
            }
        });
    }


    public void loadCameras() {

        // The camera list from the model goes straight to the view, without grouping or
        // deduplication.
        cameraModel.getAllPairedDevice(new DataCallback<List<CameraDevice>>() {


            @Override
            public void onSuccess(List<CameraDevice> cameraDevices) {
                view.onCameraDevices(cameraDevices);
            }

            @Override
            public void onFail(String errorCode, String message) {

            }
        });
    }

    /**
     * Sends one device-list request per paired CCTV device and reports an error summary once every
     * request has answered.
     */
    public void loadRemoteCctv(final RoosterConnectionService.RoosterServiceApi service) {
        // 获取远端cctv数据
        if (service == null) {
            Logger.warn(TAG, "getRemoteCCTVDevice service == null");
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DiscoveryDeviceEntity> cctvPairedDevList
                        = new DiscoveryDeviceDAO().getCCTVPairedDevice();
                Logger.debug(TAG, "cctvPairedDevList size:" + cctvPairedDevList.size());

                // Starts at the number of paired devices; each response or exception decrements
                // it, and the callback that reaches zero reports. Example: 3 devices, one failing:
                // the third callback to finish, success or failure, builds the summary from that
                // one entry. With no paired devices nothing is sent and nothing is reported.
                final AtomicInteger remaining = new AtomicInteger(cctvPairedDevList.size());
                // Keyed by serial number, so two failing devices with the same serialno leave a
                // single entry.
                final Map<String, Exception> errorMap = new HashMap<>();
                // 向各个绑定设备发送设备列表请求
                for (final DiscoveryDeviceEntity dev : cctvPairedDevList) {
                    Logger.debug(TAG, "for cctvPairedDevList:" + dev);
                    RpcRequestBuilder.sendDeviceList(service, dev.getJid(), dev.getUuid(),
                            preferences.getString("own_portal_uuid", "0"), new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    if (view.isValid()) {
                                        return;
                                    }
                                    if (remaining.decrementAndGet() == 0) {
                                        // A success that finishes the count reports only if some
                                        // earlier request failed; if all succeeded nothing is
                                        // reported.
                                        if (errorMap.size() > 0) {
                                            String msg = ExceptionMessageUtil.buildErrorSummary(errorMap,
                                                    GatewayCommander.getInstance().getContext().getString(
                                                            ResourceUtil.getStringId("get_data_error")));
                                            view.onDeviceError(msg);
                                        }
                                    }
                                }

                                @Override
                                public void onException(Exception e) {
                                    if (view.isValid()) {
                                        return;
                                    }
                                    errorMap.put(dev.getSerialno(), e);
                                    if (remaining.decrementAndGet() == 0) {
                                        String msg = ExceptionMessageUtil.buildErrorSummary(errorMap,
                                                GatewayCommander.getInstance().getContext().getString(
                                                        ResourceUtil.getStringId("get_data_error")));
                                        view.onDeviceError(msg);
                                    }
                                }
                            });
                }
            }
        });

    }

}
