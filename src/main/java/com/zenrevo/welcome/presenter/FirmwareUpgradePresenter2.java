/*
 * Keeps the firmware-upgrade panel's module list in step with a WipAPOTAUpgradeModel. The public
 * methods forward requests to the model, which is built around uploadCallback, and that callback's
 * handlers carry results back. The handlers rewrite the shared entities list, then re-sort it and
 * push the same list instance to the UpgradeController view through sortEntities. Progress is
 * polled by re-posting queryUpgradeProgress every 5000 ms on mHandler for entities flagged for
 * progress, until they leave the list or cancelProgressQueries clears the handler. Most handlers
 * ignore results while the view reports that an upgrade is in progress.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.k.contract.UpgradeCallback;
import com.zenrevo.welcome.k.contract.UpgradeController;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.sdk.bean.ACReleaseNodesBean;
import com.zenrevo.welcome.sdk.bean.ACUpdateFirmwareBean;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.model.WipAPOTAUpgradeModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 固件升级
 */
public class FirmwareUpgradePresenter2 extends BasePresenter {
    /**
     * Scratch copy used only by onUpgradeMessage, so entries can be removed from entities while
     * the copy is being iterated.
     */
    private List<ACUpgradeEntity> snapshotEntities = new ArrayList<>();
    /**
     * The list the view renders; sortEntities hands this same instance to view.loadUpgradeList, so
     * every in-place change here is what the panel shows.
     */
    private List<ACUpgradeEntity> entities = new ArrayList<>();
    private UpgradeController view;
    /**
     * Built with no looper argument, so delayed progress polls run on the thread that constructed
     * this presenter.
     */
    private Handler mHandler = new Handler();

    public FirmwareUpgradePresenter2(Context context, UpgradeController view) {
        super(context.getApplicationContext());
        this.view = view;
    }

    /**
     * 获得固件升级回调
     */
    private UpgradeCallback uploadCallback = new UpgradeCallback() {

        /**
         * 获取远程升级模块列表并加载到面板
         * @param list
         */
        @Override
        synchronized public void onUpgradeBatchResult(final List<ACUpgradeEntity> list, Map<String, Exception> occurExceptionGatewayMap) {
            // Results that arrive while the view is upgrading are dropped, and the current list is
            // left untouched.
            if (view != null && !view.isUpgrading()) {
                entities.clear();

                // A null list leaves entities empty, so the view is reloaded with an empty list.
                if (list != null) {
                    Logger.info(TAG, "onFirmwareVersionList list:" + list.size());

                    entities.addAll(list);

                    for (final ACUpgradeEntity entity : entities) {
                        // Polling starts only when both versions are present and differ ignoring
                        // case; e.g. 1.0.2 against 1.0.3 is queried, while 1.0.3 against 1.0.3 is
                        // not.
                        if (!TextUtils.isEmpty(entity.getSoftwareVersion()) && !TextUtils.isEmpty(entity.getNewVersion()) && !entity.getSoftwareVersion().equalsIgnoreCase(entity.getNewVersion())) {
                            // 如果当前版本固件与新版本固件不相同，查询当前模块升级进度
                            queryUpgradeProgress(entity);
                        }
                    }
                }
                // Sorts and pushes the new list to the view before it is cached.
                sortEntities();
                // 缓存当前的升级列表
                model.loadProgressCache(entities);

                if (occurExceptionGatewayMap != null && occurExceptionGatewayMap.size() > 0) {
                    Set<String> keys = occurExceptionGatewayMap.keySet();
                    StringBuilder summaryBuilder = new StringBuilder();
                    // i only keeps the newline off the first entry, so two failing gateways give
                    // two lines with no trailing newline; each line is label_device, the device
                    // name (empty when DeviceManager has no match), a colon, and the message with
                    // connection_is_abnormal as its fallback.
                    int i = 0;
                    for (String key: keys) {
                        if (i != 0) {
                            summaryBuilder.append("\n");
                        }
                        DeviceBean device = DeviceManager.getDeviceBySerialNo(key);
                        summaryBuilder.append(GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("label_device")));
                        summaryBuilder.append(device != null ? device.getName() : "");
                        summaryBuilder.append(":");
                        summaryBuilder.append(ExceptionMessageUtil.getExceptionMessage(occurExceptionGatewayMap.get(key), GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("connection_is_abnormal"))));
                        i++;
                    }
                    view.selectGateway(summaryBuilder.toString());
                }
            }
        }

        @Override
        public void onUpgradeMessage(String serialNumber) {
            // Removes every entity whose getWipapSerialNumber equals serialNumber; iterating the
            // snapshot avoids a ConcurrentModificationException. This handler runs whether or not
            // the view is upgrading.
            snapshotEntities.clear();
            snapshotEntities.addAll(entities);

            for (ACUpgradeEntity entity : snapshotEntities) {
                if (entity.getWipapSerialNumber().equals(serialNumber)) {
                    entities.remove(entity);
                }
            }
            sortEntities();
        }


        /**
         * 获取版本进度查询结果和升级状态
         * @param entity                固件模块实体
         * @param exception
         * @param isSuccess             程序状态
         */
        @Override
        public void onUpgradeError(final ACUpgradeEntity entity, Exception exception, boolean isSuccess) {
            if (view != null && !view.isUpgrading()) {
                if (isSuccess) {
                    // Copies the status and progress reported on the entity onto the list entry
                    // with the same serial number.
                    updateStatus(entity.getSerialNumber(), entity.getStatus(), entity.getProgress());
                    sortEntities();
                }
                // Schedules the next poll in 5000 ms; contains uses equals, so an entity that is
                // no longer in entities when the delayed run fires stops polling.
                if (entity.isRequestProgress()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (entities.contains(entity)) queryUpgradeProgress(entity);
                        }
                    }, 5000);
                }
            }
        }

        @Override
        public void onFirmwareListResult(ACUpgradeEntity entity, List<ACUpdateFirmwareBean> list, Exception exception, boolean isSuccess) {
            if (view != null && !view.isUpgrading()) {
                if (isSuccess) {
                    if (list != null && !list.isEmpty()) {
                        // Only the first firmware entry is applied, with progress reset to 0,
                        // before a progress query is started for entity.
                        ACUpdateFirmwareBean upgradeEntity = list.get(0);
                        updateStatus(upgradeEntity.getSerialNumber(), upgradeEntity.getStatus(), 0);
                        sortEntities();
                    }
                    queryUpgradeProgress(entity);
                } else {
                    // upgrade_failed is the fallback text when the exception type is not
                    // recognised.
                    String message = ExceptionMessageUtil.getExceptionMessage(exception, GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("upgrade_failed")));
                    view.selectGateway(message);
                }
            }
        }

        @Override
        public void onReleaseNodesResult(ACUpgradeEntity entity, ACReleaseNodesBean releaseNodes, Exception exception, boolean isSuccess) {
            if (view != null && !view.isUpgrading()) {
                if (isSuccess) {
                    // On success the entity and its release notes go to the view to begin the
                    // upgrade.
                    view.startUpgrade(entity, releaseNodes);
                } else {
                    String message = ExceptionMessageUtil.getExceptionMessage(exception, GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("get_data_error")));
                    view.selectGateway(message);
                }
            }
        }

        @Override
        public void onUpgradeListLoaded(List<ACUpgradeEntity> list) {
            if (view != null && !view.isUpgrading()) {
                Logger.info(TAG, "onLoadCacheProgress list:" + list.size());

                // Re-sorts the current entities rather than the passed list, and clears every
                // pending poll before starting new queries, so a repeated load does not stack a
                // second polling chain on each flagged entity.
                sortEntities();
                cancelProgressQueries();

                for (final ACUpgradeEntity entity : list) {
                    if (entity.isRequestProgress()) queryUpgradeProgress(entity);
                }
            }
        }
    };

    // 依赖上面的回调, 需在其之后初始化
    private WipAPOTAUpgradeModel model = new WipAPOTAUpgradeModel(uploadCallback);

    /***********************************************/
    // 内部方法
    /***********************************************/
    /**
     * 更新升级状态
     * @param requestSerialNumber
     * @param status
     * @param progress
     */
    private void updateStatus(String requestSerialNumber, int status, int progress) {
        // Updates only the first entry whose serial number equals requestSerialNumber; if nothing
        // matches, the list is unchanged.
        for (ACUpgradeEntity entity : entities) {
            if (requestSerialNumber.equals(entity.getSerialNumber())) {
                entity.setStatus(status);
                entity.setProgress(progress);
                break;
            }
        }
    }

    /**
     * 固件模块排序(根据模块的网关,模块名)
     */
    private void sortEntities() {
        // Orders by getWipapSerialNumber, then by name, using case-sensitive String.compareTo;
        // e.g. (B,x),(A,z),(A,y) becomes (A,y),(A,z),(B,x).
        Collections.sort(entities, new Comparator<ACUpgradeEntity>() {

            @Override
            public int compare(ACUpgradeEntity lhs, ACUpgradeEntity rhs) {

                if (lhs.getWipapSerialNumber().compareTo(rhs.getWipapSerialNumber()) != 0) {
                    return lhs.getWipapSerialNumber().compareTo(rhs.getWipapSerialNumber());
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }

            }
        });
        // Each sort also reloads the view with the sorted list.
        view.loadUpgradeList(entities);
    }


    /***********************************************/
    // 生命周期
    /***********************************************/
    @Override
    public void onCreate() {
        model.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
        super.onDestroy();
    }

    /***********************************************/
    // 工作接口
    /***********************************************/
    /**
     * 加载网关设备列表
     */
    public void loadDevices() {
        model.getDevices();
    }

    /**
     * 获取网关上所有的可升级模块信息
     */
    public void queryFirmwareList(String gatewaySerialNumber) {
        model.queryFirmwareList(gatewaySerialNumber, false);
    }

    /**
     * 查询固件要点
     * @param entity
     */
    public void queryFirmwareNotes(ACUpgradeEntity entity) {
        model.queryFirmwareNotes(entity);
    }

    /**
     * 获取升级进度
     */
    public void queryUpgradeProgress(ACUpgradeEntity upgradeEntity) {
        model.queryUpgradeProgress(upgradeEntity);
    }

    /**
     * 移除延时的升级进度查询
     */
    public void cancelProgressQueries() {
        if (mHandler != null) {
            // Passing null removes every pending runnable and message on mHandler, which stops all
            // scheduled progress polls at once.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置远程类型
     * @param remoteParams
     */
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi remoteParams) {
        model.setRemoteParams(remoteParams);
    }

    /**
     * 发送升级询问信息到网关
     * @param entity         固件模块实体
     */
    public void startUpgrade(final ACUpgradeEntity entity) {
        model.upgradeFirmware(entity);
    }
}
