/*
 * Presenter for CCTV home alarms: it fetches the alarm count and alarm list through
 * CCTVHomeAlarmHistoryModel, filters, sorts and deduplicates the results, and reports them to a
 * listener; it also checks device license quotas. Each constructor stores only one of the two
 * listeners, so loadHomeAlarmCount needs an instance built with an IntListener and
 * loadHomeAlarmList one built with an AlarmFetchListener. checkLicense keeps a flag so that once
 * it has reported a blocking license it returns false on every later call.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.IAlarm;
import com.zenrevo.welcome.cctv.bean.LicenseBean;
import com.zenrevo.welcome.callback.AlarmCountListener;
import com.zenrevo.welcome.callback.AlarmFetchListener;
import com.zenrevo.welcome.callback.AlarmsResultListener;
import com.zenrevo.welcome.callback.IntListener;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.CCTVHomeAlarmHistoryModel;
import com.zenrevo.welcome.sdk.model.TrafficModel;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.DataResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlarmPresenter extends BasePresenter {

    private static final String TAG = "d";

    private CCTVHomeAlarmHistoryModel alarmHistoryModel;
    /**
     * Set only by the AlarmFetchListener constructor and used only by loadHomeAlarmList.
     */
    private AlarmFetchListener alarmView;
    /**
     * Set only by the IntListener constructor and used only by loadHomeAlarmCount.
     */
    private IntListener countView;
    private TrafficModel trafficModel;

    public AlarmPresenter(Context context, AlarmFetchListener view) {
        super(context);
        this.alarmView = view;
        alarmHistoryModel = new CCTVHomeAlarmHistoryModel();
        trafficModel = new TrafficModel();
    }

    public AlarmPresenter(Context context, IntListener countView) {
        super(context);
        this.countView = countView;
        alarmHistoryModel = new CCTVHomeAlarmHistoryModel();
        trafficModel = new TrafficModel();
    }

    public void loadHomeAlarmCount(RoosterConnectionService.RoosterServiceApi rs) {
        // Without a service no request is made and countView gets no callback.
        if (rs == null) {
            Logger.error(TAG, "getHomeAlarmCount service==null");
            return;
        }
        alarmHistoryModel.getHomeAlarmCount(rs, new AlarmCountListener() {

            @Override
            public void onCountResult(Map<String, Integer> resultMap, Map<String, Exception> errorMap) {
                // While the count view is gone, the whole result is dropped, and onIntValue is
                // not called.
                if (countView.isValid()) {
                    return;
                }

                //筛选cctv设备
                List<DiscoveryDeviceEntity> pairedDeviceList = new DiscoveryDeviceDAO().getCCTVPairedDevice();//已配对通过的cctv
                List<CCTVDevicesEntity> remoteDeviceList = CCTVDeviceManager.getInstance().getRemoteDevices();//远程获取的cctv设备
                boolean conditionOk;
                int count = 0;
                for (String wuuid : resultMap.keySet()) {
                    conditionOk = false;
                    //先查本地(本地添加cctv)
                    for (DiscoveryDeviceEntity discoveryDeviceEntity : pairedDeviceList) {
                        if (CCTVDeviceManager.isSameMac(wuuid, discoveryDeviceEntity.getSerialno())) {
                            conditionOk = true;
                            break;
                        }
                    }
                    //再查远程(远程获取设备添加的cctv)
                    if (!conditionOk) {
                        for (CCTVDevicesEntity devEntity : remoteDeviceList) {
                            if (CCTVDeviceManager.isSameMac(wuuid, devEntity.getDev_id())) {
                                conditionOk = true;
                                break;
                            }
                        }
                    }
                    //综合查找
                    if (conditionOk) {
                        count += resultMap.get(wuuid);
                        Logger.info(TAG, "map get " + wuuid + " =" + resultMap.get(wuuid) + " count:" + count);
                    }
                }
                // Called once per result even when nothing matched, in which case it passes 0.
                countView.onIntValue(count);
            }
        });
    }

    //获取首页 远程指定 gateway 列表
    public void loadRemoteDevices(RoosterConnectionService.RoosterServiceApi rs, SharedPreferences sp) {
        // Both callbacks only log, so this method reports nothing back to a view.
        trafficModel.getRemotConnectedDevice(rs, sp, new ResponseCallback() {

            @Override
            public void onException(Exception exception) {
                Logger.info("License相关功能", "获取远程cctv设备抛异常啦:   " + exception.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.info("License相关功能", "连接到好友获取数据成功:  " + response);
            }
        });
    }

    //控制 license 是否满足要求
    private boolean licenseBlocked = false; //如果已经满足条件，不需要每次都去验证

    /**
     * Returns true the first time any remote device fails a check: no license, a missing Avss or
     * Storage part, usage at or above a limited quota, or an expiry test that fails. It then sets
     * licenseBlocked, so every later call returns false at once; a null result, a non-zero status
     * or an absent device list also returns false.
     */
    public boolean checkLicense(DataResult dataResult) {
        if (licenseBlocked) {
            return false;
        }
        if (dataResult != null) {
            if (dataResult.result != null && dataResult.result.getStatus() == 0) {
                //判断 获得到远程主机信息
                DataBean dataBean = dataResult.result.getData();
                if (dataBean != null && dataBean.getDevices() != null) {
                    List<CCTVRemoteDeviceEntity> devices_remote = dataBean.getDevices();
                    //循环 主机 license
                    for (int i = 0; i < devices_remote.size(); i++) {
                        CCTVRemoteDeviceEntity cdevice = devices_remote.get(i);
                        LicenseBean license = cdevice.getLicense();
                        //license -> Avss 流量 -> Storage 容量
                        if (license == null) {
                            licenseBlocked = true;
                            Logger.info("License相关功能", cdevice.getName() + "的license 为 null");
                            return true;
                        }
                        LicenseBean.AvssBean avss = license.getAvss();
                        LicenseBean.StorageBean storage = license.getStorage();
                        if (license == null || avss == null || storage == null) {
                            licenseBlocked = true;
                            Logger.info("License相关功能", "如果license为null --> 就是没有购买过license --> 需要 弹出对话框");
                            return true;
                        } else {
                            // A quota of -1 or 0 skips the usage check; usage 100 with quota 100
                            // blocks, while usage 500 with quota -1 does not.
                            if (avss.getUsqge() >= avss.getQuota() && avss.getQuota() != -1 && avss.getQuota() != 0) {
                                licenseBlocked = true;
                                Logger.info("License相关功能", "如果当前流量用完 且 当前流量不是无限的 --> 需要 弹出对话框");
                                return true;
                            }
                            // Expiry is tested through CommonUtils.isNotAfterNow; when it returns
                            // false the Avss part counts as expired.
                            if (!CommonUtils.isNotAfterNow(avss.getExp())) {
                                licenseBlocked = true;
                                Logger.info("License相关功能", "流量过期 --> 需要 弹出对话框");
                                return true;
                            }

                            // Storage follows the same quota rule as Avss, then its own expiry
                            // test.
                            if (storage.getUsqge() >= storage.getQuota() && storage.getQuota() != -1 && storage.getQuota() != 0) {
                                licenseBlocked = true;
                                Logger.info("License相关功能", "如果当前容量用完 或者 当前容量是无限的 --> 需要 弹出对话框");
                                return true;
                            }
                            if (!CommonUtils.isNotAfterNow(storage.getExp())) {
                                licenseBlocked = true;
                                Logger.info("License相关功能", "容量过期 --> 需要 弹出对话框");
                                return true;
                            }
                        }

                    }
                }
            }
        }
        return false;
    }

    //home告警列表 警报历史记录

    public void loadHomeAlarmList(RoosterConnectionService.RoosterServiceApi rs) {
        // Without a service no request is made and alarmView gets nothing.
        if (rs == null) {
            Logger.error(TAG, "getHomeAlarmList service==null");
            return;
        }

        alarmHistoryModel.getHomeAlarmList(rs, new AlarmsResultListener() {
            @Override
            public void onAlarms(List<IAlarm> result, Map<String, Exception> errorList) {
                // While the alarm view is gone, both the list and any error are dropped.
                if (alarmView.isValid()) {
                    return;
                }

                Logger.info(TAG, "首页alarm = " + result.size());
                //排序
                Collections.sort(result);

                Logger.info(TAG, "排序后的数据 = " + result.size());

                //去重

                for (int i = 0; i < result.size() - 1; i++) {
                    // After the sort, for each kept alarm i every later alarm with an equal start
                    // time is removed, scanning j downwards so removals never shift indexes not
                    // yet visited. Start times [t1, t1, t2, t1] become [t1, t2]; the list is
                    // changed in place before it reaches the view.
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(j).getIStartTime().equals(result.get(i).getIStartTime())) {
                            result.remove(j);
                        }
                    }
                }
                Logger.info(TAG, "首页去除重复数据 = " + result.size());
                // The deduplicated list is delivered before any error summary, so one fetch can
                // give the view both data and an error.
                alarmView.onAlarmsLoaded(result);

                // Per-device exceptions are folded into one message, with the get_data_error
                // string resource from GatewayCommander's context as its text; onError fires only
                // when that summary is non-empty.
                String error = ExceptionMessageUtil.buildErrorSummary(errorList, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("get_data_error")));
                if (!TextUtils.isEmpty(error)) {
                    alarmView.onError(error);
                }
            }
        });
    }

    /**
     * Hands the service to the alarm model, whereas the load methods take the service as an
     * argument.
     */
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi rs) {
        alarmHistoryModel.setRemoteParams(rs);
    }

}
