/*
 * Gathers firmware upgrade information for CCTV devices, both those known to the local SDK and
 * those held in the paired-device table, and merges it into one list for a FirmwareListListener.
 * It also starts single-device refreshes, upgrades and progress queries. getAllUpgrade sends one
 * model query per device from a pool thread. Each reply lands in tempFirmwareList and errors, and
 * the last reply copies them into firmwareList through updateFirmwareList, while
 * getUpgradeForOneDevice patches one entry through updateSingleFirmware. Both update paths remove
 * duplicate serial numbers and post a BooleanHolder on the EventBus saying whether any device has
 * a differing version. View callbacks fire only while the view is non-null and its isValid()
 * returns false, and release() cuts the view off.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.callback.FirmwareErrorListener;
import com.zenrevo.welcome.callback.FirmwareListListener;
import com.zenrevo.welcome.callback.FirmwareListener;
import com.zenrevo.welcome.callback.FirmwareUpdateListener;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.CCTVOTAUpgradeModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.SetFirmwareUpdateListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FirmwareUpgradePresenter extends BasePresenter {
    private CCTVOTAUpgradeModel upgradeModel;
    /**
     * Volatile because model replies arrive on other threads; updateFirmwareList,
     * updateSingleFirmware and getAllUpgrade copy it into a local before the null check, so a
     * concurrent release() cannot null it between the check and the call.
     */
    private volatile FirmwareListListener view;
    /**
     * Exceptions from the current getAllUpgrade round, keyed by device name; a second failure
     * under the same name replaces the first, and each new round clears the map.
     */
    private ConcurrentMap<String, Exception> errors;
    /**
     * The merged, deduplicated list handed to the view; rebuilt wholesale by updateFirmwareList
     * and patched one entry at a time by updateSingleFirmware.
     */
    private List<CCTVFirmwaresBean> firmwareList;
    /**
     * Collects one bean per device reply during a getAllUpgrade round, failed or not, and is
     * copied into firmwareList only once every reply is in.
     */
    private List<CCTVFirmwaresBean> tempFirmwareList;


    public FirmwareUpgradePresenter(Context context, FirmwareListListener view) {
        super(context);
        this.view = view;
        this.upgradeModel = new CCTVOTAUpgradeModel();
        this.errors = new ConcurrentHashMap<>();
        this.firmwareList = Collections.synchronizedList(new ArrayList<>());
        this.tempFirmwareList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Keeps only the last entry for each serial number: every earlier entry that shares its serial
     * with a later one is queued, then removed. With serials [A, B, A] the pair (0, 2) matches,
     * entry 0 is queued, and the list becomes [B, A]. Null entries are skipped in the comparison,
     * and the scan runs over a snapshot so the removals cannot shift the indexes being compared.
     */
    private void removeDuplicates() {
        List<CCTVFirmwaresBean> tempList = new ArrayList<>(firmwareList);
        List<CCTVFirmwaresBean> list = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            for (int j = tempList.size() - 1; j > i; j--) {
                CCTVFirmwaresBean left = tempList.get(i);
                CCTVFirmwaresBean right = tempList.get(j);
                if (left != null && right != null && left.getSerialno().equals(right.getSerialno())) {
                    list.add(left);
                }
            }
        }
        for (CCTVFirmwaresBean firmwaresBean : list) {
            firmwareList.remove(firmwaresBean);
        }
    }

    /**
     * Synchronized with updateSingleFirmware so a full rebuild and a single-entry patch never
     * interleave on firmwareList.
     */
    private synchronized void updateFirmwareList() {
        Logger.log("测试", "mTempFirmwareList:" + tempFirmwareList.size() + "\n" + tempFirmwareList.toString());
        firmwareList.clear();
        firmwareList.addAll(tempFirmwareList);
        Logger.log("测试", "mFirmwareList 0000:" + firmwareList.size() + "\n" + firmwareList.toString());
        removeDuplicates();
        Logger.log("测试", "mFirmwareList 1111:" + firmwareList.size() + "\n" + firmwareList.toString());
        postVersionEvent();
        FirmwareListListener view = this.view;
        // The list is delivered before any error text, and neither is delivered when the view is
        // gone or isValid() is true.
        if (view != null && !view.isValid()) {
            view.onFirmwareListLoaded(firmwareList);
            Set<String> errorSet = errors.keySet();
            if (errorSet.size() > 0) {
                // Joins the errors as "name:message" lines, with the localized get_data_error text
                // passed as the fallback message. The substring drops the final newline, so two
                // failures give "cam1:msg1\ncam2:msg2".
                StringBuilder sb = new StringBuilder();
                for (String key : errorSet) {
                    sb.append(key)
                            .append(":")
                            .append(ExceptionMessageUtil.getExceptionMessage(errors.get(key), GatewayCommander.getInstance()
                                    .getContext().getString(ResourceUtil.getStringId("get_data_error"))))
                            .append("\n");
                }
                String tmp = sb.toString();
                String error = tmp.substring(0, tmp.length() - 1);
                view.onError(error);
            }
        }
    }

    /**
     * Deduplicating first leaves at most one entry per serial, so removing the first match and
     * appending result replaces that device's entry, or simply adds result when no entry matches.
     */
    private synchronized void updateSingleFirmware(CCTVFirmwaresBean result) {
        removeDuplicates();
        // Iterates a snapshot because the loop removes from firmwareList.
        List<CCTVFirmwaresBean> tempList = new ArrayList<>(firmwareList);
        for (CCTVFirmwaresBean firmwaresBean : tempList) {
            if (firmwaresBean.getSerialno().equals(result.getSerialno())) {
                firmwareList.remove(firmwaresBean);
                break;
            }
        }
        firmwareList.add(result);
        postVersionEvent();
        FirmwareListListener view = this.view;
        if (view != null && !view.isValid()) {
            view.onFirmwareDone(result);
        }
    }

    // Posts whether any device reports a firmware version other than its current one
    private void postVersionEvent() {
        // Starts false, so an empty list posts false.
        boolean newVersion = false;
        Logger.log("测试", "handleVersionEvent mFirmwareList:" + firmwareList.size() + "\n" + firmwareList.toString());
        if (!firmwareList.isEmpty()) {
            for (CCTVFirmwaresBean firmwaresBean : firmwareList) {
                // A device counts as having a new version when both versions are present and the
                // current one differs from the new one after it passes through handleNewVersion;
                // the first such device ends the scan.
                if (firmwaresBean.getCurfwver() != null && firmwaresBean.getNewfwver() != null &&
                        !firmwaresBean.getCurfwver().equals(CCTVFirmwaresBean.handleNewVersion(firmwaresBean.getNewfwver()))) {
                    newVersion = true;
                    break;
                }
            }
        }
        EventBus.getDefault().post(new BooleanHolder(newVersion));
    }

    // Drops remote devices whose serial number matches a device already known to the local SDK
    private List<DiscoveryDeviceEntity> removePairedDevices(List<CCTVDevicesEntity> pairedSDKDeviceList,
                                                            List<DiscoveryDeviceEntity> allPairedRemoteList) {
        // Works on a copy so the DAO's list stays unchanged; walking backwards keeps the remaining
        // indexes valid after a removal.
        List<DiscoveryDeviceEntity> tempPairedRemoteList = new ArrayList<>(allPairedRemoteList);
        for (int i = tempPairedRemoteList.size() - 1; i >= 0; i--) {
            DiscoveryDeviceEntity discoveryDeviceEntity = tempPairedRemoteList.get(i);
            for (CCTVDevicesEntity sdkEntity : pairedSDKDeviceList) {
                // The match is by suffix: a remote serial that ends with an SDK dev_id counts as
                // the same device, so getAllUpgrade queries it only through the SDK path.
                if (discoveryDeviceEntity.getSerialno().endsWith(sdkEntity.getDev_id())) {
                    tempPairedRemoteList.remove(discoveryDeviceEntity);
                    break;
                }
            }
        }
        return tempPairedRemoteList;
    }

    /**
     * Drops the context and view references; later model callbacks then find view null and skip
     * their calls.
     */
    public void release() {
        if (context != null) {
            context = null;
        }
        if (view != null) {
            view = null;
        }
    }

    public void getAllUpgrade(RoosterConnectionService.RoosterServiceApi api) {
        // Each round starts from empty collections before the pool task runs the queries.
        tempFirmwareList.clear();
        errors.clear();
        Logger.log("测试", "mTempFirmwareList.clear()");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {
                    @Override
                    public void onResponse(List<com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity> sdkDevices) {
                        DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
                        List<DiscoveryDeviceEntity> allPairedRemoteList = dao.getCCTVPairedDevice();

                        List<DiscoveryDeviceEntity> pairedRemoteList = removePairedDevices(sdkDevices, allPairedRemoteList);
                        // With no devices on either side, the view gets null rather than an empty
                        // list, and the event reports no new version.
                        if (sdkDevices.isEmpty() && pairedRemoteList.isEmpty()) {
                            EventBus.getDefault().post(new BooleanHolder(false));
                            FirmwareListListener view = FirmwareUpgradePresenter.this.view;
                            if (view != null && !view.isValid()) {
                                view.onFirmwareListLoaded(null);
                            }
                            return;
                        }
                        // One count per query issued: with 2 SDK devices and 1 remote device it
                        // starts at 3, and the third reply triggers updateFirmwareList. A round
                        // therefore completes only when every query replies exactly once.
                        AtomicInteger size = new AtomicInteger(pairedRemoteList.size() + sdkDevices.size());
                        Logger.log("测试", "size:" + size + " allPairedRemoteList:" + pairedRemoteList.size() +
                                "  pairedSDKDeviceList:" + sdkDevices.size());
                        // Called for every reply: a non-null e is recorded under the bean's name,
                        // and the bean is added to the list either way.
                        FirmwareErrorListener listener = new FirmwareErrorListener() {
                            @Override
                            public void onFirmwareError(CCTVFirmwaresBean firmwaresBean, Exception e) {
                                if (e != null) {
                                    errors.put(firmwaresBean.getName(), e);
                                }
                                tempFirmwareList.add(firmwaresBean);
                                Logger.log("测试", "getAllUpgrade firmwaresBean:" + firmwaresBean + "  mTempFirmwareList.size:" + tempFirmwareList.size() + "\n" + tempFirmwareList.toString());
                                if (size.decrementAndGet() == 0) {
                                    Logger.log("测试", "size.decrementAndGet() == 0");
                                    updateFirmwareList();
                                }
                            }
                        };

                        for (com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity sdkDevice : sdkDevices) {
                            // Looks up the stored discovery record by the SDK device's UUID and
                            // passes it with the device to the local query.
                            DiscoveryDeviceEntity serialnoTemp = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(sdkDevice.getDevUuid());
                            upgradeModel.getLocalUpgrade(sdkDevice, serialnoTemp, listener);
                        }
                        for (DiscoveryDeviceEntity deviceEntity : pairedRemoteList) {
                            upgradeModel.getRemoteUpgrade(api, deviceEntity, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries upgrade progress for one device. A single progress item reports the bean passed in,
     * not the returned info, with false. A returned list arrives as a page with true, and a
     * failure sends a one-item page holding the original bean with false.
     */
    public void getFirmwareProgress(RoosterConnectionService.RoosterServiceApi mRoosterServiceApi, CCTVFirmwaresBean firmwaresBean) {
        upgradeModel.getFirmwareProgressInfo(mRoosterServiceApi, firmwaresBean, new FirmwareListener() {
            @Override
            public void onFirmware(CCTVFirmwaresBean info) {
                if (view != null && !view.isValid()) {
                    view.onFirmwareItem(firmwaresBean, false);
                }
            }

            @Override
            public void onResponse(List<CCTVFirmwaresBean> list) {
                if (view != null && !view.isValid()) {
                    view.onFirmwareListPage(list, true);
                }
            }

            @Override
            public void onException(Exception e) {
                if (view != null && !view.isValid()) {
                    List<CCTVFirmwaresBean> list = new ArrayList<>();
                    list.add(firmwaresBean);
                    view.onFirmwareListPage(list, false);
                }
            }
        });
    }


    /**
     * Refreshes one device. If the SDK currently lists a device with this UUID, it is queried
     * locally; otherwise the stored discovery record is queried over the remote API. The one reply
     * goes to updateSingleFirmware, and the listener ignores its exception.
     */
    public void getUpgradeForOneDevice(String devUUID, RoosterConnectionService.RoosterServiceApi mRoosterServiceApi) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {
                    @Override
                    public void onResponse(List<com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity> sdkDevices) {
                        // Looked up before the SDK match because both paths use it: alongside the
                        // SDK entity for a local query, or as the device itself for a remote one.
                        DiscoveryDeviceEntity res = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(devUUID);
                        FirmwareErrorListener listener = new FirmwareErrorListener() {
                            @Override
                            public void onFirmwareError(CCTVFirmwaresBean firmwaresBean, Exception e) {
                                Logger.log("测试", "getUpgradeForOneDevice firmwaresBean:" + firmwaresBean);
                                updateSingleFirmware(firmwaresBean);
                            }
                        };
                        for (com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity entity : sdkDevices) {
                            if (entity.getDevUuid().equals(devUUID)) {
                                upgradeModel.getLocalUpgrade(entity, res, listener);
                                return;
                            }
                        }
                        upgradeModel.getRemoteUpgrade(mRoosterServiceApi, res, listener);
                    }
                });
            }
        });

    }

    /**
     * Submits the update request for one device. On success the view gets the returned bean with
     * true. On failure it gets an error message with the localized upgrade_failed text as
     * fallback, then the original bean with false.
     */
    public void upgradeFirmware(RoosterConnectionService.RoosterServiceApi mRoosterServiceApi, CCTVFirmwaresBean firmwaresBean) {
        upgradeModel.setFirmwareUpdateList(mRoosterServiceApi, firmwaresBean, new FirmwareUpdateListener() {
            @Override
            public void onUpdate(CCTVFirmwaresBean info, SetFirmwareUpdateListResponse response) {
                if (view != null && !view.isValid()) {
                    view.onFirmwareItem(info, true);
                }
            }

            @Override
            public void onException(Exception e) {
                if (view != null && !view.isValid()) {
                    view.onError(ExceptionMessageUtil.getExceptionMessage(e, GatewayCommander.getInstance()
                            .getContext().getString(ResourceUtil.getStringId("upgrade_failed"))));
                    view.onFirmwareItem(firmwaresBean, false);
                }
            }
        });
    }
}
