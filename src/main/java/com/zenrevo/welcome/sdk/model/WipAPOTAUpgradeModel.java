/*
 * Tracks firmware upgrades for devices attached to WipAP units through XMPP requests and reports
 * the results through an UpgradeCallback. A batch starts in getDevices, which sets a pending
 * counter to the number of merged devices. Each queryFirmwareList call, including those started by
 * the event-bus subscribers, parses its reply on a pool thread and rebuilds that WipAP's entries
 * through convertACUpgradeEntity. It then decrements the counter on the main executor and delivers
 * a snapshot once the counter reaches zero. Upgradable devices are saved through ACUpgradeDAO
 * along with their status and progress, and removals are announced with an UpgradeChangedEvent.
 * Release notes, progress polling and starting an upgrade are single-entity requests whose
 * outcomes go straight to the callback.
 */
package com.zenrevo.welcome.sdk.model;

import android.text.TextUtils;

import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.exception.MessageException;
import com.zenrevo.welcome.exception.ResultCodeException;
import com.zenrevo.welcome.k.contract.UpgradeCallback;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.VersionUtils;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.ACFirmwareProgressBean;
import com.zenrevo.welcome.sdk.bean.ACFirmwareVersionBean;
import com.zenrevo.welcome.sdk.bean.ACReleaseNodesBean;
import com.zenrevo.welcome.sdk.bean.ACUpdateBusyBean;
import com.zenrevo.welcome.sdk.bean.ACUpdateFirmwareBean;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.UpgradeChangedEvent;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.TextHolder;
import com.zenrevo.welcome.xmpp.request.RequestQueryUpdateProgressBean;
import com.zenrevo.welcome.xmpp.request.RequestUpdateFirmwareBean;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WipAPOTAUpgradeModel extends BaseModel {
    private static final String TAG = "WipAPOTAUpgradeModel";

    /**
     * Receiver of all results; some paths log and skip delivery when it is null.
     */
    private UpgradeCallback mCallback;
    /**
     * Flattened view of mFilterMap, rebuilt in full on each convertACUpgradeEntity call and copied
     * by deliverBatchResult before it reaches the callback.
     */
    private List<ACUpgradeEntity> mAcAllDeviceList;
    /**
     * Failure of the latest firmware query per WipAP, keyed by WipAP serial; cleared at the start
     * of a batch in getDevices.
     */
    private Map<String, Exception> mExceptionMap;
    /**
     * WipAP serial to (device serial to upgrade entry); keying by device serial means a repeated
     * serial under one WipAP keeps only the last entry.
     */
    private Map<String, Map<String, ACUpgradeEntity>> mFilterMap;
    /**
     * Number of firmware queries still outstanding in the current batch; set in getDevices and
     * decremented on the main executor only when isUpdateView is true.
     */
    private AtomicInteger mAtomicInteger;

    public WipAPOTAUpgradeModel(UpgradeCallback callback) {
        mCallback = callback;
        mAcAllDeviceList = new ArrayList<>();
        mExceptionMap = new HashMap<>();
        mFilterMap = new HashMap<>();
        mAtomicInteger = new AtomicInteger();
    }

    /**
     * 根据固件版本响应重建该 WipAP 下的升级列表，并清理数据库中已不存在的升级记录
     */
    private synchronized void convertACUpgradeEntity(final String wipapSn, Map<String, Exception> exceptionMap,
                                                     BaseIQResponse<ACFirmwareVersionBean> resp) {

        // Drop this WipAP's old entries first so devices no longer in the database disappear; if
        // the database holds none, the WipAP has no entry afterwards.
        mFilterMap.remove(wipapSn);
        // A parsed response clears any earlier failure; a null one (request error or parse error)
        // leaves the entry the caller has just stored.
        if (resp != null) {
            exceptionMap.remove(wipapSn);
        }

        Logger.info(TAG, "convertACUpgradeEntity wipapSn:" + wipapSn + "---"
            + mAcAllDeviceList.size() + "---" + mAcAllDeviceList.toString());

        List<ACDeviceEntity> acDeviceEntityList = ACDeviceDAO.getInstance().
            getDeviceByWipApSerialNumber(wipapSn);

        Logger.info(TAG, "convertACUpgradeEntity acDeviceEntityList:" + acDeviceEntityList.size() + "---"
            + acDeviceEntityList.toString());

        // One upgrade entry per stored device, copied from the device record; the WipAP display
        // name comes from DeviceManager and stays unset if that WipAP is not known there.
        for (ACDeviceEntity entity : acDeviceEntityList) {
            ACUpgradeEntity acUpgradeEntity = new ACUpgradeEntity();
            acUpgradeEntity.setName(entity.getName());
            DeviceBean wipapDevice = DeviceManager.getDeviceBySerialNo(wipapSn);
            if (wipapDevice != null) {
                acUpgradeEntity.setWipapName(wipapDevice.getName());
            }
            acUpgradeEntity.setSerialNumber(entity.getSerialNumber());
            acUpgradeEntity.setWipapSerialNumber(entity.getWipapSerialNumber());
            acUpgradeEntity.setDeviceTypeId(entity.getDeviceTypeId());
            acUpgradeEntity.setSoftwareVersion(entity.getSoftwareVersion());

            // Version data is applied only on a zero result; without a response the entry keeps
            // just the copied fields. The failure is written inside the loop, so a WipAP with no
            // stored devices records none even when the result is non-zero.
            if (resp != null) {
                if (resp.getResult() == 0) {
                    updateDeviceStatus(wipapSn, acUpgradeEntity, resp);
                } else {
                    exceptionMap.put(wipapSn, new IllegalStateException("result " + resp.getResult()));
                }
            }
            // Reuse or create the per-WipAP map, then put it back each time so that a newly
            // created map gets registered.
            Map<String, ACUpgradeEntity> serialNumberMap = mFilterMap.get(wipapSn);
            if (serialNumberMap == null) {
                serialNumberMap = new HashMap<>();
            }
            serialNumberMap.put(entity.getSerialNumber(), acUpgradeEntity);
            mFilterMap.put(wipapSn, serialNumberMap);
        }
        // Rebuild the whole flattened list from every WipAP in mFilterMap, not only the one just
        // refreshed, so entries from earlier queries in the batch remain.
        mAcAllDeviceList.clear();
        Iterator iterator = mFilterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, ACUpgradeEntity>> entry = (Map.Entry<String, Map<String, ACUpgradeEntity>>) iterator.next();
            Map<String, ACUpgradeEntity> upgradeEntityMap = entry.getValue();
            for (Map.Entry<String, ACUpgradeEntity> upgradeEntityEntry : upgradeEntityMap.entrySet()) {
                mAcAllDeviceList.add(upgradeEntityEntry.getValue());
            }
        }

        // Saved upgrade rows for this WipAP that match no current entry on both WipAP serial and
        // device serial are deleted, with one UpgradeChangedEvent if any were removed; e.g. saved
        // rows A and B with current entry A leave B to delete.
        List<ACUpgradeEntity> entityList = ACUpgradeDAO.getDeviceByWipapSn(wipapSn);
        List<ACUpgradeEntity> removeEntityList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (ACUpgradeEntity entity : entityList) {
                for (ACUpgradeEntity entity1 : mAcAllDeviceList) {
                    if (entity.getWipapSerialNumber().equals(entity1.getWipapSerialNumber())
                        && entity.getSerialNumber().equals(entity1.getSerialNumber())) {
                        removeEntityList.add(entity);
                    }
                }
            }
            entityList.removeAll(removeEntityList);
            if (entityList.isEmpty() == false) {
                for (ACUpgradeEntity entity : entityList) {
                    ACUpgradeDAO.deleteBySerialNumberAndWipapSn(entity.getSerialNumber(),
                        entity.getWipapSerialNumber());
                }
                EventBus.getDefault().post(new UpgradeChangedEvent());
            }
        }
    }

    /**
     * Compares the device's installed version with the first version listed for its device type,
     * then saves or removes the upgrade row. Only the first DevicesBean with a matching
     * deviceTypeId is used because of the break; if none matches, the entry and database are left
     * unchanged.
     */
    private void updateDeviceStatus(final String wipapSn, ACUpgradeEntity acUpgradeEntity,
                                    BaseIQResponse<ACFirmwareVersionBean> resp) {
        List<ACFirmwareVersionBean.DevicesBean> devices = resp.getData().getDevices();
        if (devices != null) {
            for (ACFirmwareVersionBean.DevicesBean b : devices) {
                if (acUpgradeEntity.getDeviceTypeId() == b.getDeviceTypeId()) {
                    List<ACFirmwareVersionBean.DevicesBean.VersionsBean> versionsBeanList = b.getVersions();
                    if (versionsBeanList != null && versionsBeanList.isEmpty() == false) {
                        // Only the first listed version is taken as the upgrade target.
                        ACFirmwareVersionBean.DevicesBean.VersionsBean versionsBean = versionsBeanList.get(0);
                        String version = versionsBean.getVersion();
                        String softwareVersion = acUpgradeEntity.getSoftwareVersion();
                        // If either version string is empty, nothing is saved, deleted or posted
                        // for this device.
                        if (TextUtils.isEmpty(version) == false && TextUtils.isEmpty(
                            softwareVersion) == false) {
                            // The first character of each string is dropped before comparing, e.g.
                            // "V2.1" and "V2.3" are compared as "2.1" and "2.3"; the full string
                            // is still stored as newVersion.
                            version = version.substring(1);
                            softwareVersion = softwareVersion.substring(1);
                            if (VersionUtils.isNewerVersion(softwareVersion, version)) {
                                acUpgradeEntity.setIconStatus(1);
                                acUpgradeEntity.setNewVersion(versionsBean.getVersion());
                                acUpgradeEntity.setBuild(versionsBean.getBuild());
                                acUpgradeEntity.setType(b.getType());
                                acUpgradeEntity.setSoftwareId(versionsBean.getSoftwareId());
                                acUpgradeEntity.setI(versionsBean.getI());
                                // Carry status and progress over from the saved row so that
                                // re-querying does not reset an upgrade already under way, then
                                // save the row.
                                ACUpgradeEntity old = ACUpgradeDAO.getDeviceBySerialNumberAndWipapSn(
                                    acUpgradeEntity.getSerialNumber(),
                                    acUpgradeEntity.getWipapSerialNumber());

                                if (old != null) {
                                    acUpgradeEntity.setStatus(old.getStatus());
                                    acUpgradeEntity.setProgress(old.getProgress());
                                }
                                ACUpgradeDAO.add(acUpgradeEntity);

                            } else {
                                // Not newer: clear the icon and delete any saved row.
                                acUpgradeEntity.setIconStatus(0);
                                ACUpgradeDAO.deleteBySerialNumberAndWipapSn(acUpgradeEntity.getSerialNumber(),
                                    wipapSn);
                            }
                            EventBus.getDefault().post(new UpgradeChangedEvent());
                        }

                    } else {
                        // A matching type with no versions also removes the saved row.
                        ACUpgradeDAO.deleteBySerialNumberAndWipapSn(acUpgradeEntity.getSerialNumber(),
                            wipapSn);
                        EventBus.getDefault().post(new UpgradeChangedEvent());
                    }

                    break;
                }
            }
        } else {
            // A response with no device list removes any saved row for this device.
            ACUpgradeDAO.deleteBySerialNumberAndWipapSn(acUpgradeEntity.getSerialNumber(),
                wipapSn);
            EventBus.getDefault().post(new UpgradeChangedEvent());
        }
    }

    /**
     * Starts a batch over every merged device. The counter is set to the list size before any
     * request goes out, so each completed queryFirmwareList counts down; e.g. three devices give
     * 3, and delivery happens on the third completion. An empty list reports (null, null) at once
     * and sends no requests.
     */
    public void getDevices() {
        if (mXMPPService == null) {
            Logger.warn(TAG, "getDevices mXMPPService is null");
            return;
        }
        List<DeviceBean> list = DeviceManager.getMergedDevices();
        if (list.isEmpty()) {
            mCallback.onUpgradeBatchResult(null, null);
            return;
        }
        mFilterMap.clear();
        mAtomicInteger.set(list.size());
        mExceptionMap.clear();

        // On a request failure the firmware query for that WipAP is issued directly, so the device
        // still counts down; a successful response is only logged here.
        for (final DeviceBean b : list) {
            RequestBuilder.getDevices(mXMPPService, b.getSerialno(), new ResponseCallback() {

                @Override
                public void onException(Exception e) {
                    Logger.warn(TAG, "getDevices onException " + e.toString());
                    queryFirmwareList(b.getSerialno(), true);
                }

                @Override
                public void onResponse(String responseJson) {
                    Logger.info(TAG, "getDevices " + responseJson);
                }
            });
        }
    }

    /**
     * Copies saved status and progress into the given entries, matching on both device serial and
     * WipAP serial, then hands the same list to onUpgradeListLoaded. Entries with no saved row
     * keep their values. Null or empty input returns without calling back.
     */
    public void loadProgressCache(List<ACUpgradeEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        List<ACUpgradeEntity> listCache = ACUpgradeDAO.loadAll();
        for (ACUpgradeEntity entityCache : listCache) {
            for (ACUpgradeEntity b : list) {
                if (b.getSerialNumber().equals(entityCache.getSerialNumber()) && b.getWipapSerialNumber().equals(entityCache.getWipapSerialNumber())) {
                    b.setProgress(entityCache.getProgress());
                    b.setStatus(entityCache.getStatus());

                }
            }
        }
        if (mCallback == null) {
            Logger.warn(TAG, "loadProgressCache onException mCallback is null");
            return;
        }
        mCallback.onUpgradeListLoaded(list);
    }


    /**
     * Both subscribers start a firmware query with isUpdateView true, so each one also decrements
     * the batch counter when it completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetAllEvent(GetAllEvent2 event) {
        queryFirmwareList(event.serialNumber, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetDevicesEvent(TextHolder holder) {
        queryFirmwareList(holder.value, true);
    }

    /**
     * Runs on the main thread; when the event's enabled flag is false, its primary value is passed
     * to onUpgradeMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams bean) {
        Logger.info("TrafficPersenter", "onReceivePairedOrUnpairSuccessEvent serialNumber:" + bean.primary
            + "  isPaired:" + bean.enabled + " isRemote:" + bean.visible);
        if (bean.enabled == false) {
            mCallback.onUpgradeMessage(bean.primary);
        }
    }


    /**
     * Copies the list and the exception map under the instance lock, then calls back outside it.
     * The callback gets collections that later conversions won't change, and pool threads are not
     * held up by callback work.
     */
    private void deliverBatchResult() {
        List<ACUpgradeEntity> list;
        Map<String, Exception> exceptionMap;
        synchronized (this) {
            list = new ArrayList<>(mAcAllDeviceList);
            exceptionMap = new HashMap<>(mExceptionMap);
        }
        if (mCallback != null) {
            mCallback.onUpgradeBatchResult(list, exceptionMap);
        }
    }

    /**
     * Asks one WipAP for its firmware versions. Parsing and conversion run on a pool thread, while
     * the counter step runs on the main executor, so decrements happen one at a time there. With
     * isUpdateView false, the call only updates internal state and the database, and delivers
     * nothing.
     */
    public void queryFirmwareList(String wipapSn, boolean isUpdateView) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "queryFirmwareList mXMPPService is null");
            return;
        }
        RequestBuilder.queryFirmwareVersion(mXMPPService, wipapSn, new ResponseCallback() {
            @Override
            public void onException(Exception e) {
                Logger.info(TAG, "queryFirmwareList onException" + e.toString());
                // The error is stored before conversion, and convertACUpgradeEntity keeps it
                // because the response it receives is null.
                synchronized (WipAPOTAUpgradeModel.this) {
                    mExceptionMap.put(wipapSn, e);
                }
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        convertACUpgradeEntity(wipapSn, mExceptionMap, null);
                        if (isUpdateView) {
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(TAG, "queryFirmwareList onException 1 mAtomicInteger:" + mAtomicInteger.get());
                                    // A counter at zero or below delivers the batch. After a batch
                                    // finishes, each further query started by an event takes the
                                    // counter below zero and delivers again.
                                    mAtomicInteger.decrementAndGet();
                                    Logger.info(TAG, "queryFirmwareList onException 2 mAtomicInteger:" + mAtomicInteger.get());
                                    if (mAtomicInteger.get() <= 0) {
                                        deliverBatchResult();
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onResponse(final String responseJson) {
                Logger.info(TAG, "queryFirmwareList " + responseJson);
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The TypeToken keeps the generic parameter so that Gson fills
                        // ACFirmwareVersionBean inside the wrapper.
                        Type type = new TypeToken<BaseIQResponse<ACFirmwareVersionBean>>() {
                        }.getType();
                        BaseIQResponse<ACFirmwareVersionBean> resp = null;
                        try {
                            resp = (new Gson()
                                .fromJson(responseJson, type));
                        } catch (JsonSyntaxException je) {
                            Logger.warn(TAG, "queryFirmwareList onResponse parse " + je.toString());
                            synchronized (WipAPOTAUpgradeModel.this) {
                                mExceptionMap.put(wipapSn, je);
                            }
                        }
                        convertACUpgradeEntity(wipapSn, mExceptionMap, resp);
                        if (isUpdateView) {
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(TAG, "queryFirmwareList onResponse size.decrementAndGet()=" + mAtomicInteger.get());
                                    mAtomicInteger.decrementAndGet();
                                    if (mAtomicInteger.get() <= 0) {
                                        deliverBatchResult();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches release notes for the entity's new version and build. A result of 0 delivers the
     * data with success true; any other result delivers a ResultCodeException carrying the
     * server's error info.
     */
    public void queryFirmwareNotes(final ACUpgradeEntity entity) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "queryFirmwareNotes mXMPPService is null");
            return;
        }
        RequestBuilder.queryReleaseNotes(mXMPPService, entity.getDeviceTypeId(), entity.getNewVersion(),
            entity.getBuild(), entity.getWipapSerialNumber(), new ResponseCallback() {
                @Override
                public void onException(Exception e) {

                    if (mCallback == null) {
                        Logger.warn(TAG, "queryFirmwareNotes onException mCallback is null");
                        return;
                    }
                    mCallback.onReleaseNodesResult(entity, null, e, false);
                }

                @Override
                public void onResponse(String responseJson) {
                    Logger.info(TAG, "queryFirmwareNotes " + responseJson);
                    Type type = new TypeToken<BaseIQResponse<ACReleaseNodesBean>>() {
                    }.getType();
                    BaseIQResponse<ACReleaseNodesBean> resp = (new Gson()
                        .fromJson(responseJson, type));
                    if (mCallback == null) {
                        Logger.warn(TAG, "queryFirmwareNotes onResponse mCallback is null");
                        return;
                    }
                    if (resp.getResult() == 0) {
                        mCallback.onReleaseNodesResult(entity, resp.getData(), null, true);
                    } else {
                        mCallback.onReleaseNodesResult(entity, null, new ResultCodeException(resp.getResult(), resp.getErrorinfo()),
                            false);
                    }
                }
            });
    }

    /**
     * Polls progress for one device, sending the type and software id filled in by the firmware
     * query. onUpgradeError also reports success: a null exception with true after result 0,
     * otherwise a ResultCodeException with false. A body that fails to parse ends without any
     * callback.
     */
    public void queryUpgradeProgress(final ACUpgradeEntity entity) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "queryUpdateProgress mXMPPService is null");
            return;
        }
        RequestQueryUpdateProgressBean requestB = new RequestQueryUpdateProgressBean();
        requestB.setWipap(entity.getWipapSerialNumber());
        requestB.setType(entity.getType());

        List<RequestQueryUpdateProgressBean.DataBean> dataList = new ArrayList<>();
        RequestQueryUpdateProgressBean.DataBean dataBean = new RequestQueryUpdateProgressBean.DataBean();
        dataBean.setSerialNumber(entity.getSerialNumber());
        dataBean.setSoftwareId(entity.getSoftwareId());
        dataList.add(dataBean);
        requestB.setData(dataList);

        RequestBuilder.queryUpdateProgress(mXMPPService, requestB, entity.getWipapSerialNumber(),
            new ResponseCallback() {
                @Override
                public void onException(Exception e) {

                    if (mCallback == null) {
                        Logger.warn(TAG, "queryUpdateProgress onException mCallback is null");
                        return;
                    }
                    mCallback.onUpgradeError(entity, e, false);
                }

                @Override
                public void onResponse(String responseJson) {
                    Logger.info(TAG, "queryUpdateProgress " + responseJson);
                    Type type = new TypeToken<BaseIQResponse<List<ACFirmwareProgressBean>>>() {
                    }.getType();
                    BaseIQResponse<List<ACFirmwareProgressBean>> resp = null;
                    try {
                        resp = (new Gson()
                            .fromJson(responseJson, type));
                    } catch (JsonSyntaxException je) {
                        je.printStackTrace();
                    }

                    if (resp == null) {
                        Logger.warn(TAG, "queryUpdateProgress onResponse resp is null");
                        return;
                    }
                    if (resp.getResult() == 0) {
                        List<ACFirmwareProgressBean> data = resp.getData();
                        Logger.info(TAG, "queryUpdateProgress data" + data);
                        if (data != null && !data.isEmpty()) {
                            // Only the first item is read, since the request names a single
                            // device.
                            ACFirmwareProgressBean bean = data.get(0);
                            int status = bean.getStatus();

                            // Status -2 is stored as 0.
                            if (status == -2) {
                                status = 0;
                            }
                            entity.setStatus(status);
                            entity.setProgress(bean.getPercentage());
                            // Status 4 ends tracking: the saved row is deleted, newVersion becomes
                            // the installed version and the upgrade icon is cleared. Any other
                            // status is saved so that loadProgressCache can restore it.
                            if (status == 4) {
                                ACUpgradeDAO.deleteBySerialNumberAndWipapSn(entity.getSerialNumber(),
                                    entity.getWipapSerialNumber());
                                String version = entity.getNewVersion();
                                entity.setSoftwareVersion(version);
                                entity.setIconStatus(0);
                                EventBus.getDefault().post(new UpgradeChangedEvent());
                            } else {
                                ACUpgradeDAO.add(entity);
                            }
                        }
                    }
                    if (mCallback == null) {
                        Logger.warn(TAG, "queryUpdateProgress onException mCallback is null");
                        return;
                    }
                    if (resp.getResult() == 0) {
                        mCallback.onUpgradeError(entity, null, true);
                    } else {
                        mCallback.onUpgradeError(entity, new ResultCodeException(resp.getResult(),
                            null), false);
                    }
                }
            });
    }

    /**
     * Sends the upgrade request for one device using the fields filled in by updateDeviceStatus.
     * The reply is first read as a list of ACUpdateFirmwareBean, where result 0 passes the data on
     * with success true and any other result a ResultCodeException.
     */
    public void upgradeFirmware(final ACUpgradeEntity entity) {
        if (mXMPPService == null) {
            Logger.warn(TAG, "updateFirmware mXMPPService is null");
            return;
        }
        RequestUpdateFirmwareBean requestB = new RequestUpdateFirmwareBean();
        requestB.setWipap(entity.getWipapSerialNumber());
        requestB.setType(entity.getType());

        List<RequestUpdateFirmwareBean.DataBean> dataList = new ArrayList<>();
        RequestUpdateFirmwareBean.DataBean dataBean = new RequestUpdateFirmwareBean.DataBean();
        dataBean.setI(entity.getI());
        dataBean.setSerialNumber(entity.getSerialNumber());
        dataBean.setDeviceName(entity.getName());
        dataBean.setVersion(entity.getNewVersion());
        dataList.add(dataBean);
        requestB.setData(dataList);

        RequestBuilder.requestUpdateFirmware(mXMPPService, requestB, entity.getWipapSerialNumber(),
            new ResponseCallback() {
                @Override
                public void onException(Exception e) {

                    if (mCallback == null) {
                        Logger.warn(TAG, "updateFirmware onException mCallback is null");
                        return;
                    }
                    mCallback.onFirmwareListResult(entity, null, e, false);
                }

                @Override
                public void onResponse(final String responseJson) {
                    Logger.info(TAG, "upgradeFirmware " + responseJson);
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<BaseIQResponse<List<ACUpdateFirmwareBean>>>() {
                        }.getType();
                        BaseIQResponse<List<ACUpdateFirmwareBean>> resp = gson.fromJson(responseJson, type);

                        if (mCallback == null) {
                            Logger.warn(TAG, "updateFirmware onException mCallback is null");
                            return;
                        }
                        if (resp.getResult() == 0) {
                            mCallback.onFirmwareListResult(entity, resp.getData(), null, true);
                        } else {
                            mCallback.onFirmwareListResult(entity, null, new ResultCodeException(resp.getResult(), null),
                                false);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();

                        // If the list shape fails to parse, the reply is read again as
                        // ACUpdateBusyBean. Status -1 reports a MessageException "return busy";
                        // any other outcome of this second read reports a generic "unknown"
                        // exception.
                        try {
                            Type beanType = new TypeToken<BaseIQResponse<ACUpdateBusyBean>>() {
                            }.getType();
                            BaseIQResponse<ACUpdateBusyBean> b = gson.fromJson(responseJson, beanType);
                            if (b.getData().getStatus() == -1) {
                                mCallback.onFirmwareListResult(entity, null, new MessageException("return busy"), false);
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mCallback.onFirmwareListResult(entity, null, new Exception("unknown"), false);
                    }
                }
            });
    }

}
