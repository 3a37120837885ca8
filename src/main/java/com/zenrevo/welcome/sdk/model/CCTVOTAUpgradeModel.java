/*
 * Checks, starts and tracks camera firmware upgrades along two paths. The first is devices
 * reachable through the native camera SDK, addressed by a connection handle from
 * DeviceConnectionCache; the second is remote devices reached through XMPP requests built by
 * RpcRequestBuilder. For SDK devices, the newest available version comes from a JSON file fetched
 * over HTTPS and is compared with the version the device reports; when no handle is cached, the
 * device is connected first with decrypted credentials. Results become CCTVFirmwaresBean objects
 * whose icon status is 0 when current, 1 when an update exists and 2 while upgrading, and
 * CCTVOTADAO holds the upgrades in progress. Starting an SDK upgrade stores a start time in
 * LoginPrefs, which the progress check later reads to give up after five minutes, and network and
 * connect callbacks hand their work to the ThreadPoolManager pool before parsing or reporting.
 */
package com.zenrevo.welcome.sdk.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.NativeDeviceBean;
import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.callback.FirmwareErrorListener;
import com.zenrevo.welcome.callback.FirmwareListener;
import com.zenrevo.welcome.callback.FirmwareUpdateListener;
import com.zenrevo.welcome.exception.ErrorStatusException;
import com.zenrevo.welcome.exception.ResultCodeException;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.CCTVOTADAO;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.CCTVSDKFirmwareBean;
import com.zenrevo.welcome.ssl.SecureHttpClient;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetFirmwareUpdateListResponse;
import com.zenrevo.welcome.xmpp.resp.GetFirmwareUpdateProgressInfoResponse;
import com.zenrevo.welcome.xmpp.resp.SetFirmwareUpdateListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalManager;

/**
 * Keeps no per-call state apart from the shared SDK model and the firmware file name; each public
 * method reports through a listener rather than returning a value.
 */
public class CCTVOTAUpgradeModel {
    static final String TAG = CCTVOTAUpgradeModel.class.getSimpleName();
    /**
     * Timeout for an SDK upgrade: 5 × 60 × 1000 = 300000 ms. getFirmwareProgressInfo compares it
     * with the time elapsed since setSDKFirmwareUpdateList stored the start time.
     */
    private static final long MAX_UPGRADE_TIME = 5 * 60 * 1000; //5分钟

    /**
     * Shared SDK model, used here only to open a connection when DeviceConnectionCache has no
     * handle for a device's address.
     */
    final CCTVSDKModel mSDKModel = new CCTVSDKModel();
    /**
     * File name appended to the configured firmware base URL in getSDKFirmwartVersion.
     */
    private String fileName = "IPC01.json";

    /**
     * Builds the upgrade state of one SDK device: it fetches the firmware list, refreshes the
     * device's current version from the device itself, then compares the two in
     * getSDKFirmwaresBean. Every branch ends in callback.onFirmwareError. The exception is null on
     * success, a connect error code wrapped in ErrorStatusException when connecting fails, or a
     * generic exception when the firmware list could not be loaded, in which case the bean has no
     * update data and gets icon status 0.
     */
    public void getLocalUpgrade(CCTVDevicesEntity entity, DiscoveryDeviceEntity remoteDev,
                                               FirmwareErrorListener callback) {
        getSDKFirmwartVersion(new ISDKFirmwareListener() {
            @Override
            public void onResponse(List<CCTVSDKFirmwareBean.UpdatesBean> list) {
                // get(0) cannot fail here because getSDKFirmwartVersion calls onResponse only with
                // a non-empty list; the first entry is taken as the candidate release.
                CCTVSDKFirmwareBean.UpdatesBean updatesBean = list.get(0);
                Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " getSDKFirmwartVersion onResponse updatesBean:"
                        + updatesBean.getSoftWareVer());
                final String address = entity.getAddress();
                // A cached handle means the device is already connected, so its general info is
                // read directly without connecting.
                Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
                Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " handle:" + handle);
                if (handle != null) {
                    NativeDeviceBean bean = CCTVSDKJni.getInstance().getDeviceGeneralInfo(handle);
                    Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " newVersion:" + bean.firmwareVersion);
                    // An empty version from the device keeps the previously stored one, so the
                    // comparison falls back to the value already held by the entity.
                    if (!TextUtils.isEmpty(bean.firmwareVersion)) {
                        // The reported version is written to memory and the device tables before
                        // the comparison, so an upgrade that has already finished shows as up to
                        // date.
                        updateDeviceVersion(entity.getDev_id(), bean.firmwareVersion);
                        entity.setFw(bean.firmwareVersion);
                    }
                    CCTVFirmwaresBean cctvFirmwaresBean = getSDKFirmwaresBean(entity, remoteDev, updatesBean);
                    callback.onFirmwareError(cctvFirmwaresBean, null);
                } else {
                    // No cached connection: the stored user name and password are encrypted and
                    // are decrypted with the app context just before connecting.
                    mSDKModel.connect(entity, PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getUserName()),
                            PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getPassword()), false, new CameraSdk.ConnectCallback() {
                                @Override
                                public void onConnectSuccess(CCTVDevicesEntity devicesBean) {
                                    Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " onConnectSuccess");
                                    // The native query and the report run on a pool thread rather
                                    // than inside the connect callback.
                                    ThreadPoolManager.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The handle is read again from the cache for the same
                                            // address instead of being taken from the callback
                                            // argument.
                                            Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
                                            NativeDeviceBean bean = CCTVSDKJni.getInstance().getDeviceGeneralInfo(handle);
                                            Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " newVersion:" + bean.firmwareVersion);
                                            if (!TextUtils.isEmpty(bean.firmwareVersion)) {
                                                updateDeviceVersion(entity.getDev_id(), bean.firmwareVersion);
                                                entity.setFw(bean.firmwareVersion);
                                            }
                                            CCTVFirmwaresBean cctvFirmwaresBean = getSDKFirmwaresBean(entity, remoteDev, updatesBean);
                                            callback.onFirmwareError(cctvFirmwaresBean, null);
                                        }
                                    });
                                }

                                @Override
                                public void onConnectError(int code) {
                                    Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " onConnectError:" + code);
                                    ThreadPoolManager.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed connect still reports a bean built from the
                                            // stored version, so the caller can show the entry
                                            // together with the error.
                                            CCTVFirmwaresBean cctvFirmwaresBean = getSDKFirmwaresBean(entity, remoteDev, updatesBean);
                                            callback.onFirmwareError(cctvFirmwaresBean, new ErrorStatusException(code + ""));
                                        }
                                    });
                                }
                            });
                }
            }

            @Override
            public void onException(Throwable ex) {
                Logger.info(TAG, "getUpgradeForOneDevice " + entity.getDevUuid() + " onException:" + ex.toString());
                // Passing null update data makes getSDKFirmwaresBean set icon status 0, so a
                // failed list fetch shows no update for the device.
                CCTVFirmwaresBean bean = getSDKFirmwaresBean(entity, remoteDev, null);
                callback.onFirmwareError(bean, new Exception("getSDKFirmwartVersion error"));
            }
        });
    }

    /**
     * Asks a remote device over XMPP for its available firmware and reports a bean built by
     * getRemoteFirmwaresBean through callback.onFirmwareError. A null or unpaired device returns
     * early without invoking the callback, so callers must not wait on it in those cases.
     */
    public void getRemoteUpgrade(RoosterConnectionService.RoosterServiceApi rosterServerApi, DiscoveryDeviceEntity remoteDev,
                                final FirmwareErrorListener callback) {
        if (remoteDev == null) {
            Logger.info(TAG, "getRemoteUpgrade remoteDev is null");
            return;
        }
        // 2 marks a paired device
        if (remoteDev.getIsPair() != 2) {
            Logger.info(TAG, "getRemoteUpgrade remoteDev:" + remoteDev.getSerialno() + " is no paired");
            return;
        }
        // The portal uuid sent with the request is read from the default shared preferences, and
        // "0" is sent when the entry is absent.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().getContext());
        Logger.info(TAG, "getRemoteUpgrade " + remoteDev.getSerialno() + " getFirmwareUpdateList");
        RpcRequestBuilder.sendFirmwareUpdateList(rosterServerApi, remoteDev.getUuid(),
                remoteDev.getJid(), sharedPreferences.getString("own_portal_uuid", "0"), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(TAG, "getRemoteUpgrade " + remoteDev.getSerialno() + " onResponse:" + response);
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Type type = new TypeToken<CCTVBaseIQResponse<GetFirmwareUpdateListResponse>>() {
                                }.getType();
                                // The anonymous TypeToken subclass keeps the full generic type for
                                // Gson; a plain class literal would lose the
                                // GetFirmwareUpdateListResponse parameter.
                                CCTVBaseIQResponse<GetFirmwareUpdateListResponse> cctvBaseIQResponse = new Gson().fromJson(response, type);

                                List<CCTVFirmwaresBean> firmwaresBeanList = null;
                                ResultCodeException exception = null;
                                // Status 0 means success; any other status becomes a
                                // ResultCodeException carrying the server's message, and the bean
                                // is still built, without update data.
                                if (cctvBaseIQResponse.getStatus() == 0) {
                                    final GetFirmwareUpdateListResponse data = cctvBaseIQResponse.getData();
                                    firmwaresBeanList = data.getFirmwares();
                                } else {
                                    exception = new ResultCodeException(cctvBaseIQResponse.getStatus(),
                                            cctvBaseIQResponse.getErrorMsg());
                                }
                                // The bean is built even on error; a null list yields icon status
                                // 0.
                                CCTVFirmwaresBean cctvFirmwaresBean = getRemoteFirmwaresBean(remoteDev, firmwaresBeanList);
                                callback.onFirmwareError(cctvFirmwaresBean, exception);
                            }
                        });
                    }

                    @Override
                    public void onException(final Exception ex) {
                        Logger.info(TAG, "getRemoteUpgrade " + remoteDev.getSerialno() + " onException:" + ex.toString());
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // On transport failure the bean is built from the discovery record
                                // alone, so its icon status is 0.
                                CCTVFirmwaresBean cctvFirmwaresBean = getRemoteFirmwaresBean(remoteDev, null);
                                callback.onFirmwareError(cctvFirmwaresBean, ex);
                            }
                        });
                    }
                });
    }

    /**
     * Copies identity and current version from the discovery record, then takes only the first
     * entry of the returned list as the candidate update. Example: with current version 1.2 and a
     * candidate whose processed new version is 1.2, the result is icon 0 and the OTA record is
     * deleted. Any other candidate, including one whose processed version is empty, gives icon 1,
     * and a null or empty list gives icon 0.
     */
    private CCTVFirmwaresBean getRemoteFirmwaresBean(DiscoveryDeviceEntity remoteDev, List<CCTVFirmwaresBean> firmwaresBeanList) {
        CCTVFirmwaresBean bean = new CCTVFirmwaresBean();

        bean.setSerialno(remoteDev.getSerialno());
        bean.setCurfwver(remoteDev.getSoftver());
        bean.setDevices_uuid(remoteDev.getUuid());
        bean.setJid(remoteDev.getJid());
        bean.setName(remoteDev.getName());

        CCTVFirmwaresBean newFirstBean = null;
        if (firmwaresBeanList != null && !firmwaresBeanList.isEmpty()) {
            newFirstBean = firmwaresBeanList.get(0);
        }
        // icon status: 0 up to date, 1 new version available
        if (newFirstBean != null) {
            bean.setFwsize(newFirstBean.getFwsize());
            bean.setChangelog(newFirstBean.getChangelog());
            String newVersion = newFirstBean.getNewfwver();
            bean.setNewfwver(newVersion);
            Logger.info(TAG, "getRemoteFirmwaresBean 0 newVerison:" + newVersion);
            // The raw version is stored in the bean before processing; only the processed form
            // from handleNewVersion is compared with the current version.
            newVersion = CCTVFirmwaresBean.handleNewVersion(newVersion);
            Logger.info(TAG, "getRemoteFirmwaresBean 1 newVerison:" + newVersion);
            if (!TextUtils.isEmpty(newVersion) && newVersion.equals(bean.getCurfwver())) {
                bean.setIconStatus(0);
                CCTVOTADAO cctvotadao = new CCTVOTADAO();
                // An up-to-date device needs no in-progress record, so any left for this serial
                // number is removed.
                cctvotadao.deleteBySerialNumber(bean.getSerialno());
            } else {
                bean.setIconStatus(1);
            }
        } else {
            bean.setIconStatus(0);
        }
        return bean;
    }

    /**
     * SDK counterpart of getRemoteFirmwaresBean. Serial number and current version come from the
     * local entity. Jid, devices uuid and display name are taken from the discovery record when
     * one is given; otherwise jid and uuid stay null and the local name is used. The comparison
     * and icon rules match the remote version.
     */
    final CCTVFirmwaresBean getSDKFirmwaresBean(CCTVDevicesEntity entity, DiscoveryDeviceEntity remoteDev,
                                          CCTVSDKFirmwareBean.UpdatesBean updatesBean) {
        CCTVFirmwaresBean bean = new CCTVFirmwaresBean();
        bean.setSerialno(entity.getDevUuid());
        bean.setCurfwver(entity.getFw());
        String name = entity.getName();
        String jid = null;
        String uuid = null;
        if (remoteDev != null) {
            jid = remoteDev.getJid();
            uuid = remoteDev.getUuid();
            name = remoteDev.getName();
        }
        bean.setDevices_uuid(uuid);
        bean.setJid(jid);
        bean.setName(name);

        if (updatesBean != null) {
            bean.setFwsize(updatesBean.getFileSize());
            // Only the English release notes are used as the change log.
            bean.setChangelog(updatesBean.getReleaseNotes().getEn());
            String newVersion = updatesBean.getSoftWareVer();
            bean.setNewfwver(newVersion);
            Logger.info(TAG, "getSDKFirmwaresBean 0 newVerison:" + newVersion);
            newVersion = CCTVFirmwaresBean.handleNewVersion(newVersion);
            Logger.info(TAG, "getSDKFirmwaresBean 1 newVerison:" + newVersion);
            if (!TextUtils.isEmpty(newVersion) && newVersion.equals(entity.getFw())) {
                bean.setIconStatus(0);
                CCTVOTADAO cctvotadao = new CCTVOTADAO();
                // Here the stale record is removed by the entity's dev id, while the bean's serial
                // number is set from its dev uuid.
                cctvotadao.deleteBySerialNumber(entity.getDev_id());
            } else {
                bean.setIconStatus(1);
            }
        } else {
            bean.setIconStatus(0);
        }
        return bean;
    }

    /**
     * Starts an upgrade for one device, with the SDK device list deciding the path. A local device
     * whose dev uuid equals the bean's serial number is upgraded through the native SDK, and the
     * method returns; otherwise a set-firmware-update request goes out over XMPP. Both paths
     * report through callback.onUpdate or callback.onException.
     */
    public void setFirmwareUpdateList(final RoosterConnectionService.RoosterServiceApi roosterServiceApi, final CCTVFirmwaresBean bean,
                                         final FirmwareUpdateListener callback) {
        Logger.info(TAG, "setFirmwareUpdateList");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The path decision happens in this callback, once the SDK device list is
                // delivered.
                CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {
                    @Override
                    public void onResponse(List<CCTVDevicesEntity> devicesList) {
                        for (final CCTVDevicesEntity entity : devicesList) {
                            // The first matching local device is used; the return below stops the
                            // remote request from also being sent.
                            if (bean.getSerialno().equals(entity.getDevUuid())) {
                                final String address = entity.getAddress();
                                Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
                                if (handle != null) {
                                    setSDKFirmwareUpdateList(handle, bean, entity, callback);
                                } else {
                                    mSDKModel.connect(entity, PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getUserName()),
                                            PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getPassword()), false,
                                            new CameraSdk.ConnectCallback() {
                                                @Override
                                                public void onConnectSuccess(final CCTVDevicesEntity devicesBean) {
                                                    ThreadPoolManager.getInstance().execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Integer handle = DeviceConnectionCache.getInstance().getConnectId(devicesBean.getAddress());
                                                            // The handle is looked up by the address of the
                                                            // entity handed to the connect callback.
                                                            setSDKFirmwareUpdateList(handle, bean, entity, callback);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onConnectError(int code) {
                                                    ThreadPoolManager.getInstance().execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A connect failure reports its numeric code as the
                                                            // message of an ErrorStatusException.
                                                            callback.onException(new ErrorStatusException(code + ""));
                                                        }
                                                    });
                                                }
                                            });
                                }
                                return;
                            }
                        }

                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().getContext());
                        // Remote path: the request carries devices uuid, serial number, current
                        // and new version, jid, portal uuid and firmware size, all taken from the
                        // bean except the portal uuid.
                        RpcRequestBuilder.sendSetFirmwareUpdate(roosterServiceApi, bean.getDevices_uuid(),
                                bean.getSerialno(), bean.getCurfwver(), bean.getNewfwver(),
                                bean.getJid(), sharedPreferences.getString("own_portal_uuid", "0"), bean.getFwsize(),
                                new ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        ThreadPoolManager.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Type type = new TypeToken<CCTVBaseIQResponse<SetFirmwareUpdateListResponse>>() {
                                                }.getType();
                                                CCTVBaseIQResponse<SetFirmwareUpdateListResponse> cctvBaseIQResponse = new Gson().fromJson(response, type);

                                                // On status 0 the bean is switched to its
                                                // downloading state before it is passed to the
                                                // listener with the response data; on this path the
                                                // callback may be null and is checked each time.
                                                if (cctvBaseIQResponse.getStatus() == 0) {
                                                    bean.setStateDownloading();
                                                    if (callback != null) {
                                                        callback.onUpdate(bean, cctvBaseIQResponse.getData());
                                                    }
                                                } else {
                                                    Logger.error(TAG, cctvBaseIQResponse.getErrorMsg());
                                                    if (callback != null) {
                                                        callback.onException(new ResultCodeException(cctvBaseIQResponse.getStatus(),
                                                                cctvBaseIQResponse.getErrorMsg()));
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(final Exception e) {
                                        Logger.error(TAG, "setFirmwareUpdateList ", e);
                                        ThreadPoolManager.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onException(e);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Asks the native SDK to upgrade the device at handle, passing a JSON command with type 1,
     * wipap "1", the firmware base URL and the device serial number. A return of 0 counts as
     * accepted: the bean is marked upgrading (icon 2), saved in CCTVOTADAO, and the start time is
     * stored so getFirmwareProgressInfo can enforce MAX_UPGRADE_TIME. Any other return code is put
     * into the exception message, and the callback is used here without a null check.
     */
    final void setSDKFirmwareUpdateList(Integer handle, CCTVFirmwaresBean bean, CCTVDevicesEntity entity, FirmwareUpdateListener callback) {
        JSONObject jsonObject = new JSONObject();
        // getSDKFirmwartVersion reads the same preference key with the same default, so the
        // version file and this command share one base address.
        String url = LoginPrefs.getString("key_firmware_upgrade_url", "https://firmware.example/updates/camera/");
        try {
            jsonObject.put("type", 1);
            jsonObject.put("wipap", "1");
            jsonObject.put("url", url);
            jsonObject.put("serialNumber", entity.getDevUuid());
        } catch (JSONException e) {
            // A failure here is only printed; the command is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        String content = jsonObject.toString();
        int upgradeDevice = CCTVSDKJni.getInstance().upgradeDevice(handle, content);
        Logger.info(TAG, "setFirmwareUpdateList " + bean.getSerialno() + " upgradeDevice return " + upgradeDevice);
        if (upgradeDevice == 0) {
            // icon status 2: upgrading
            bean.setIconStatus(2);
            CCTVOTADAO cctvotadao = new CCTVOTADAO();
            cctvotadao.add(bean);
            // The key is per serial number, so serial ABC stores its start under
            // key_cctv_upgrade_time_ABC; each new upgrade start overwrites it.
            LoginPrefs.putLong("key_cctv_upgrade_time_" + bean.getSerialno(), System.currentTimeMillis());

            callback.onUpdate(bean, null);
        } else {
            callback.onException(new Exception("upgrade error " + upgradeDevice));
        }
    }

    /**
     * Reports the progress of an upgrade. For a local SDK device, it first checks the five-minute
     * limit and then reads the device's version. For any other device, it asks the remote side
     * over XMPP and maps each returned firmware status to an icon status. Results arrive through
     * callback.onResponse as a list, through onFirmware on timeout, or through onException.
     */
    public void getFirmwareProgressInfo(final RoosterConnectionService.RoosterServiceApi rosterServerApi,
                                        final CCTVFirmwaresBean bean,
                                        final FirmwareListener callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "getFirmwareProgressInfo start, bean:" + bean.toString());
                CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {
                    @Override
                    public void onResponse(List<CCTVDevicesEntity> devicesList) {
                        for (final CCTVDevicesEntity entity : devicesList) {
                            if (entity.getDevUuid().equals(bean.getSerialno())) {
                                // With no stored start time the default is now, so the elapsed
                                // time is 0 and the timeout cannot fire.
                                long time = LoginPrefs.getLong("key_cctv_upgrade_time_" + bean.getSerialno(),
                                        System.currentTimeMillis());
                                // Example: a start stored at 1000000 ms and a current time of
                                // 1301000 ms give 301000 > 300000, so the upgrade is treated as
                                // over, its record is deleted and the unchanged bean is returned
                                // through onFirmware.
                                if ((System.currentTimeMillis() - time) > MAX_UPGRADE_TIME) {
                                    Logger.info(TAG, "getFirmwareProgressInfo end, " + bean.getSerialno() + " over upgrade time");

                                    CCTVOTADAO cctvotadao = new CCTVOTADAO();
                                    cctvotadao.deleteBySerialNumber(bean.getSerialno());

                                    callback.onFirmware(bean);
                                    return;
                                }
                                // The device is queried only after the firmware list has loaded; a
                                // failed fetch ends in onException.
                                getSDKFirmwartVersion(new ISDKFirmwareListener() {
                                    @Override
                                    public void onResponse(List<CCTVSDKFirmwareBean.UpdatesBean> list) {
                                        final String address = entity.getAddress();
                                        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
                                        Logger.info(TAG, "getFirmwareProgressInfo getSDKFirmwartVersion handle:" + handle);
                                        if (handle != null) {
                                            // With a cached handle, progress is read at once on
                                            // the current thread.
                                            handleSDKFirmwareProgress(bean, handle, callback);
                                        } else {
                                            mSDKModel.connect(entity, PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getUserName()),
                                                    PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), entity.getPassword()), false,
                                                    new CameraSdk.ConnectCallback() {
                                                        @Override
                                                        public void onConnectSuccess(final CCTVDevicesEntity devicesEntity) {
                                                            Logger.info(TAG, "getFirmwareProgressInfo getSDKFirmwartVersion onConnectSuccess");
                                                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Integer handle = DeviceConnectionCache.getInstance().getConnectId(devicesEntity.getAddress());
                                                                    handleSDKFirmwareProgress(bean, handle, callback);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onConnectError(int code) {
                                                            Logger.info(TAG, "getFirmwareProgressInfo getSDKFirmwartVersion onConnectError:" + code);
                                                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    callback.onException(new ErrorStatusException(code + ""));
                                                                }
                                                            });
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onException(Throwable ex) {
                                        // The listener receives a fixed message rather than the
                                        // underlying throwable.
                                        callback.onException(new Exception("getSDKFirmwartVersion error"));
                                    }
                                });

                                // This return keeps the remote request below from being sent for a
                                // local device.
                                return;
                            }
                        }
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().getContext());
                        RpcRequestBuilder.sendFirmwareUpdateProgress(rosterServerApi, bean.getDevices_uuid(), bean.getJid(),
                                sharedPreferences.getString("own_portal_uuid", "0"), new ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        ThreadPoolManager.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Type type = new TypeToken<CCTVBaseIQResponse<GetFirmwareUpdateProgressInfoResponse>>() {
                                                }.getType();
                                                CCTVBaseIQResponse<GetFirmwareUpdateProgressInfoResponse> cctvBaseIQResponse = new Gson().fromJson(response, type);
                                                Logger.info(TAG, "getFirmwareProgressInfo remote status: " + cctvBaseIQResponse.getStatus());
                                                // A non-zero status reports a ResultCodeException
                                                // and leaves the in-progress table untouched.
                                                if (cctvBaseIQResponse.getStatus() == 0) {
                                                    Logger.info(TAG, "getFirmwareProgressInfo remote data: " + cctvBaseIQResponse.getData().toString());
                                                    // Three lists: entries to store as in progress,
                                                    // entries to remove from the in-progress table, and
                                                    // every entry reported back.
                                                    List<CCTVFirmwaresBean> noTopCheckList = new ArrayList();
                                                    List<CCTVFirmwaresBean> moveList = new ArrayList();
                                                    List<CCTVFirmwaresBean> updateingList = new ArrayList();
                                                    for (CCTVFirmwaresBean firmwaresBean : cctvBaseIQResponse.getData().getFirmwares()) {
                                                        // The returned entries carry only firmware data, so
                                                        // identity fields and the current version are copied
                                                        // from the requested bean.
                                                        firmwaresBean.setJid(bean.getJid());
                                                        firmwaresBean.setDevices_uuid(bean.getDevices_uuid());
                                                        firmwaresBean.setName(bean.getName());
                                                        firmwaresBean.setCurfwver(bean.getCurfwver());
                                                        // Status mapping: 1 gives icon 1 and 2 gives icon 2,
                                                        // and both are kept in the in-progress table; -1
                                                        // gives icon 1 and is removed from the table. Any
                                                        // other status, such as 0, is left out of both the
                                                        // reported list and the table.
                                                        if (firmwaresBean.getStatus() == 2
                                                                || firmwaresBean.getStatus() == 1) {
                                                            firmwaresBean.setIconStatus(1);
                                                            if (firmwaresBean.getStatus() == 2) {
                                                                firmwaresBean.setIconStatus(2);
                                                            }
                                                            noTopCheckList.add(firmwaresBean);
                                                            updateingList.add(firmwaresBean);
                                                        } else if (firmwaresBean.getStatus() == -1) {
                                                            firmwaresBean.setIconStatus(1);
                                                            moveList.add(firmwaresBean);
                                                            updateingList.add(firmwaresBean);
                                                        }
                                                    }

                                                    CCTVOTADAO cctvotadao = new CCTVOTADAO();
                                                    // addAll runs before removeAll, each on a fresh DAO;
                                                    // the two lists never share an entry, because each
                                                    // status falls into one branch only.
                                                    cctvotadao.addAll(noTopCheckList);

                                                    cctvotadao = new CCTVOTADAO();
                                                    cctvotadao.removeAll(moveList);

                                                    if (callback != null) {
                                                        callback.onResponse(updateingList);
                                                    }
                                                } else {
                                                    Logger.error(TAG, "getFirmwareProgressInfo remote " + cctvBaseIQResponse.getErrorMsg());
                                                    if (callback != null) {
                                                        callback.onException(new ResultCodeException(cctvBaseIQResponse.getStatus(),
                                                                cctvBaseIQResponse.getErrorMsg()));
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onException(final Exception e) {
                                        Logger.error(TAG, "getFirmwareProgressInfo remote onException:" + Log.getStackTraceString(e));
                                        ThreadPoolManager.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onException(e);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Compares the version the device reports with the bean's target version after
     * handleNewVersion. If they are equal, the upgrade has finished: the version is written to
     * memory and to both device tables, the in-progress record is removed, and a new bean with
     * status 0 and icon 0 is reported. Otherwise the bean stays upgrading (icon 2) and is saved
     * again, and an empty device version always takes this branch. The listener always gets a
     * one-element list.
     */
    final void handleSDKFirmwareProgress(CCTVFirmwaresBean bean, Integer handle, FirmwareListener callback) {
        NativeDeviceBean deviceGeneralInfo = CCTVSDKJni.getInstance().getDeviceGeneralInfo(handle);
        Logger.info(TAG, "handleSDKFirmwareProgress bean:" + bean.toString());
        Logger.info(TAG, "handleSDKFirmwareProgress info:" + deviceGeneralInfo.toString());
        List<CCTVFirmwaresBean> updateingList = new ArrayList();
        String newfwver = CCTVFirmwaresBean.handleNewVersion(bean.getNewfwver());
        if (!TextUtils.isEmpty(deviceGeneralInfo.firmwareVersion) && deviceGeneralInfo.firmwareVersion.equals(newfwver)) {
            Logger.info(TAG, "handleSDKFirmwareProgress already new version");
            updateDeviceVersion(bean.getSerialno(), deviceGeneralInfo.firmwareVersion);
            CCTVOTADAO cctvotadao = new CCTVOTADAO();
            cctvotadao.deleteBySerialNumber(bean.getSerialno());

            // The reported bean carries only the serial number and current version, not the target
            // version, jid or name.
            CCTVFirmwaresBean firmwaresBean = new CCTVFirmwaresBean();
            firmwaresBean.setCurfwver(deviceGeneralInfo.firmwareVersion);
            firmwaresBean.setSerialno(bean.getSerialno());
            firmwaresBean.setStatus(0);
            firmwaresBean.setIconStatus(0);

            updateingList.add(firmwaresBean);
        } else {
            // The caller's own bean object is marked upgrading and reported, so the caller sees
            // the change in place.
            bean.setIconStatus(2);

            updateingList.add(bean);

            CCTVOTADAO cctvotadao = new CCTVOTADAO();
            cctvotadao.addAll(updateingList);
        }

        callback.onResponse(updateingList);
    }

    /**
     * Downloads the firmware description file from the configured base URL plus fileName and
     * parses it with Gson on a pool thread. onResponse is called only with a non-empty updates
     * list; a missing or empty list and an HTTP failure both go to onException.
     */
    final void getSDKFirmwartVersion(final ISDKFirmwareListener listener) {
        SecureHttpClient.get(LoginPrefs.getString("key_firmware_upgrade_url", "https://firmware.example/updates/camera/") +  fileName, new com.zenrevo.welcome.ssl.ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                Logger.info(TAG, "getSDKFirmwartVersion response:" + response);
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<CCTVSDKFirmwareBean>() {
                        }.getType();
                        CCTVSDKFirmwareBean cctvsdkFirmwareBean = new Gson().fromJson(response, type);
                        List<CCTVSDKFirmwareBean.UpdatesBean> updates = cctvsdkFirmwareBean.getUpdates();
                        // This non-empty check is what lets callers read list.get(0) without
                        // checking.
                        if (updates != null && !updates.isEmpty()) {
                            listener.onResponse(updates);
                        } else {
                            listener.onException(new Throwable("getSDKFirmwartVersion error"));
                        }
                    }
                });
            }

            @Override
            public void onException(final Throwable ex) {
                Logger.info(TAG, "getSDKFirmwartVersion ex:" + ex.toString());
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onException(ex);
                    }
                });
            }
        });
    }

    /**
     * Writes a new firmware version in three places: every in-memory local device whose dev uuid
     * matches, the paired device row, and the discovery device's soft version. An empty version
     * changes nothing, so a device that reports no version keeps its stored one.
     */
    final void updateDeviceVersion(String serialno, String newVersion) {
        Logger.info(TAG, "updateDeviceVersion serialno:" + serialno + " newVersion:" + newVersion);
        if (!TextUtils.isEmpty(newVersion)) {
            List<CCTVDevicesEntity> activeDevices = CCTVDeviceManager.getInstance().getLocalDevices();
            if (activeDevices != null) {
                for (CCTVDevicesEntity deviceEntity : activeDevices) {
                    if (deviceEntity.getDevUuid().equals(serialno)) {
                        deviceEntity.setFw(newVersion);
                    }
                }
            }

            Logger.info(TAG, "updateDbAfterUpgradeSuccess serialno:" + serialno + " newVersion:" + newVersion);
            CCTVSDKDeviceDAO deviceDAO = new CCTVSDKDeviceDAO();
            // Missing rows are skipped, so a device found in only one of the two tables still has
            // that record updated.
            CCTVDevicesEntity localDev = deviceDAO.getPairedDevice(serialno);
            Logger.info(TAG, "updateDbAfterUpgradeSuccess localDev:" + localDev);
            if (localDev != null) {
                localDev.setFw(newVersion);
                deviceDAO.update(localDev);
            }

            DiscoveryDeviceDAO discoveryDeviceDAO = new DiscoveryDeviceDAO();
            DiscoveryDeviceEntity discoveryDeviceEntity = discoveryDeviceDAO.getDiscoveryDeviceSerialNo(serialno);
            Logger.info(TAG, "updateDbAfterUpgradeSuccess remoteDev:" + discoveryDeviceEntity);
            if (discoveryDeviceEntity != null) {
                discoveryDeviceEntity.setSoftver(newVersion);
                discoveryDeviceDAO.update(discoveryDeviceEntity);
            }
        }
    }

    /**
     * Callback for getSDKFirmwartVersion; onResponse always receives at least one entry, and both
     * methods are called from a pool thread.
     */
    interface ISDKFirmwareListener {

        void onResponse(List<CCTVSDKFirmwareBean.UpdatesBean> list);

        void onException(Throwable ex);
    }
}
