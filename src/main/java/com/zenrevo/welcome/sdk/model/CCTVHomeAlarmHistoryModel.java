package com.zenrevo.welcome.sdk.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.cctv.api.SDKApiResponse;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.IAlarm;
import com.zenrevo.welcome.callback.AlarmCountListener;
import com.zenrevo.welcome.callback.AlarmsResultListener;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.common.event.AlarmListRefreshEvent;
import com.zenrevo.welcome.exception.ErrorStatusException;
import com.zenrevo.welcome.exception.StateException;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAlarmCountResponse;
import com.zenrevo.welcome.xmpp.resp.GetAlarmListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.linphone.abb.PortalManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CCTVHomeAlarmHistoryModel{
    static final String TAG = CCTVHomeAlarmHistoryModel.class.getSimpleName();
    CameraSdk mSDKModel = new CCTVSDKModel();
    public CCTVHomeAlarmHistoryModel() {

    }

    /**
     * This sends one alarm list request per channel of each remote device, over the rooster
     * service. Results go into allAlarmList, and failures into exceptionMap keyed by serial
     * number, where a later failure replaces an earlier one for the same device.
     * alarmsResultListener is called once, after all channels have answered.
     */
    final void getRemoteAlarmList(RoosterConnectionService.RoosterServiceApi roosterServiceApi, String startTimeSecond, String beforeTimeSecond, List<DiscoveryDeviceEntity> entityList, List<IAlarm> allAlarmList, Map<String, Exception> exceptionMap, AlarmsResultListener alarmsResultListener){

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().getContext());
        // This may be null when no portal UUID is stored; it is passed on to the request as it is.
        final String own_portal_uuid = sharedPreferences.getString("own_portal_uuid", null);

        // One count per remote device is taken; it drops when that device's last channel
        // answers, or at once when the device has no channels.
        final AtomicInteger deviceSize = new AtomicInteger(entityList.size());
        final List<IAlarm> alarmsBeanList = new ArrayList<>();
        for(DiscoveryDeviceEntity dev : entityList){
            Logger.d(TAG, "for CCTVDiscoveryDeviceEntity:"+dev.toString());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<ChannelsBean> channelsBeanList = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(dev.getSerialno());
                    final AtomicInteger channelSize = new AtomicInteger(channelsBeanList.size());
                    Logger.d(TAG, "channelsBeanList size:"+channelsBeanList.size());
                    if(channelsBeanList.isEmpty() && deviceSize.decrementAndGet() == 0) {
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                EventBus.getDefault().post(new AlarmListRefreshEvent());
                            }
                        });
                    }
                    for(ChannelsBean chn:channelsBeanList){
                        Logger.d(TAG, "getAlarmList dev:"+dev.toString() + " channel:"+chn);
                        RpcRequestBuilder.sendAlarmList(roosterServiceApi, dev.getUuid(), dev.getSerialno(), startTimeSecond, beforeTimeSecond, chn.getChannelid(), dev.getJid(), own_portal_uuid, new ResponseCallback() {
                            @Override
                            public void onResponse(String message) {
                                Logger.d(TAG, "getAlarmList onResponse:"+message);
                                Type cctvBaseIQResponseGetAlarmListResponse = new TypeToken<CCTVBaseIQResponse<GetAlarmListResponse>>(){}.getType();
                                CCTVBaseIQResponse cctvBaseIQResponse = new Gson().fromJson(message, cctvBaseIQResponseGetAlarmListResponse);
                                // This records this channel's read time as the end of the fetched
                                // window. beforeTimeSecond is in seconds, so it is multiplied by
                                // 1000 for formatting; for example, "1234" becomes 1234000 ms.
                                // channelid must be a numeric string, or parseInt throws inside
                                // this callback.
                                CCTVAlarmReadTimeEntity entity = new CCTVAlarmReadTimeEntity(null, CallUtils.lastFifteenChars(dev.getSerialno()), Integer.parseInt(chn.getChannelid()), CommonUtils.formatTimestampDateTime(Long.parseLong(beforeTimeSecond)*1000));
                                new CCTVAlarmReadTimeDAO().add(entity);
                                List<IAlarm> insideTempListAlarms = new ArrayList<>();
                                for(GetAlarmListResponse.AlarmsBean alarmsBean : ((GetAlarmListResponse)cctvBaseIQResponse.getData()).getAlarms()){
                                    // The serial is taken from the response data rather than from
                                    // dev, and for kind 1 it also becomes the alarm's devId.
                                    alarmsBean.setSerialNo(((GetAlarmListResponse)cctvBaseIQResponse.getData()).getSerialno());
                                    int devKind = CCTVDeviceManager.getInstance().getDeviceKind(alarmsBean.getDevType());//根据类型动态转换
                                    if(devKind == 1) {
                                        alarmsBean.setDevId(((GetAlarmListResponse)cctvBaseIQResponse.getData()).getSerialno());
                                    }
                                    alarmsBean.setDisplayName(dev.getName());
                                    alarmsBean.setChannelId(chn.getChannelid());
                                    insideTempListAlarms.add(alarmsBean);
                                }
                                alarmsBeanList.addAll(insideTempListAlarms);
                                allAlarmList.addAll(insideTempListAlarms);
                                // The device counter moves only when the channel counter reaches
                                // zero, because && short-circuits. So deviceSize drops once per
                                // device, on the last channel reply for that device, and the
                                // listener fires once, after every channel of every device has
                                // answered.
                                if(channelSize.decrementAndGet() == 0 && deviceSize.decrementAndGet() == 0) {
                                    alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                    EventBus.getDefault().post(new AlarmListRefreshEvent());
                                }
                            }

                            @Override
                            public void onException(Exception e) {
                                Logger.e(TAG, "getAlarmList onException "+ Log.getStackTraceString(e));
                                exceptionMap.put(dev.getSerialno(), e);
                                // This uses the same countdown as onResponse. A failed channel
                                // still counts as answered, so one error does not hold back the
                                // final callback.
                                if(channelSize.decrementAndGet() == 0 && deviceSize.decrementAndGet() == 0) {
                                    alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                    EventBus.getDefault().post(new AlarmListRefreshEvent());
                                }
                            }
                        });
                    }
                }
            };
            ThreadPoolManager.getInstance().execute(runnable);
        }

    }

    /*
 * 远程设备按通道统一获取报警条数
 * */

   final void  getRemoteHomeAlarmCount(RoosterConnectionService.RoosterServiceApi roosterServiceApi,  String beforeTimeSecond,List<DiscoveryDeviceEntity> entityList, Map<String, Integer> alarmCountMap, Map<String, Exception> exceptionMap, AlarmCountListener alarmCountListener) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().getContext());
        final String own_portal_uuid = sharedPreferences.getString("own_portal_uuid", null);

        final AtomicInteger deviceSize = new AtomicInteger(entityList.size());
        for(DiscoveryDeviceEntity dev : entityList){
            Logger.d(TAG, "for CCTVDiscoveryDeviceEntity:"+dev.toString());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<ChannelsBean> channelsBeanList = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(dev.getSerialno());
                    final AtomicInteger channelSize = new AtomicInteger(channelsBeanList.size());
                    Logger.d(TAG, "channelsBeanList size:"+channelsBeanList.size());
                    if(channelsBeanList.isEmpty() && deviceSize.decrementAndGet() == 0) {
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                            }
                        });
                    }
                    for(ChannelsBean chn:channelsBeanList){
                        Logger.d(TAG, "getAlarmCount dev:"+dev.toString() + " channel:"+chn);
                        // Read times are looked up first by the exact channel, then by channel -1.
                        // The serial is cut with lastFifteenChars so the key matches what
                        // getRemoteAlarmList stores.
                        CCTVAlarmReadTimeEntity alarmReadTimeEntity = new CCTVAlarmReadTimeDAO().get(CallUtils.lastFifteenChars(dev.getSerialno()),Integer.parseInt(chn.getChannelid()));
                        if(alarmReadTimeEntity == null) alarmReadTimeEntity = new CCTVAlarmReadTimeDAO().get(CallUtils.lastFifteenChars(dev.getSerialno()),-1);
                        String starttime= "";
                        Calendar  calendar=  Calendar.getInstance();

                        // A stored read time means only alarms after the last list fetch are
                        // counted. That time is written by the list methods as beforeTime, per
                        // device and channel. Without a stored time the window falls back to one
                        // month before beforeTimeSecond.
                        if(alarmReadTimeEntity != null && !TextUtils.isEmpty(alarmReadTimeEntity.getReadTime())){
                            Logger.d(TAG, "alarmReadTimeEntity.getReadTime():"+alarmReadTimeEntity.getReadTime());
                            long starttimestamp=   CommonUtils.parseDateTimeOrZeroMillis(alarmReadTimeEntity.getReadTime());
                             starttime =  String.valueOf(starttimestamp/1000);
                             Logger.d(TAG, "startTimeSecond:"+starttime);
                        }else{
                            calendar.setTimeInMillis(Long.parseLong(beforeTimeSecond)*1000L);
                            calendar.add(Calendar.MONTH, -1);
                            starttime = String.valueOf(calendar.getTimeInMillis()/1000);
                        }
                        long currentTime=  System.currentTimeMillis();
                        // The count window always ends at the moment of the request, not at
                        // beforeTimeSecond.
                        long endtime =  currentTime/1000;
                        RpcRequestBuilder.sendAlarmCount(roosterServiceApi, dev.getUuid(),dev.getSerialno(),starttime,endtime+"",chn.getChannelid(), dev.getJid(), own_portal_uuid, new ResponseCallback() {
                            @Override
                            public void onResponse(String message) {
                                Logger.d(TAG, "getAlarmCount onResponse:" + message);
                                Type typeOfT = new TypeToken<CCTVBaseIQResponse<GetAlarmCountResponse>>(){}.getType();
                                CCTVBaseIQResponse baseResponse = new Gson().fromJson(message, typeOfT);
                                Integer count = alarmCountMap.get(dev.getSerialno());
                                // Counts from several channels of one device are summed under its
                                // serial. The first channel to answer creates the entry.
                                count = count!=null?count+((GetAlarmCountResponse)baseResponse.getData()).getCount():((GetAlarmCountResponse)baseResponse.getData()).getCount();
                                alarmCountMap.put(dev.getSerialno(), count);
                                // This is the same two-level countdown as the alarm list.
                                // channelSize drops on every reply, deviceSize only on a device's
                                // last channel, and onCountResult fires once after all channels of
                                // all devices.
                                if(channelSize.decrementAndGet() == 0 && deviceSize.decrementAndGet() == 0){
                                        alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                                    }

                            }

                            @Override
                            public void onException(Exception e) {
                                Logger.e(TAG, "getAlarmCount onException "+ Log.getStackTraceString(e));
                                exceptionMap.put(dev.getSerialno(), e);
                                // A failed channel still counts down, so the count callback
                                // arrives even when some channels error.
                                if(channelSize.decrementAndGet() == 0 && deviceSize.decrementAndGet() == 0) {
                                    alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                                }
                            }
                        });
                    }
                }
            };
            // Count requests are issued from a single-thread pool, so the devices' channel loops
            // run one after another.
            ThreadPoolManager.getInstance().getSingleThreadPool().execute(runnable);

        }
    }

    // 去掉序列号与本地sdk设备重复的远程设备
   final List<DiscoveryDeviceEntity> removeRemoteDeviceWithRepeatOfSDKDevice(List<CCTVDevicesEntity> sdkDevices, List<DiscoveryDeviceEntity> entityList){
        // This works on a copy, so the caller's entityList is never changed.
        List<DiscoveryDeviceEntity> tempRemoteList = new ArrayList<>(entityList);
        // The loop walks backwards so that removing an entry does not shift the ones not yet
        // visited.
        for(int i = tempRemoteList.size()-1; i >= 0; i--){
            DiscoveryDeviceEntity discoveryDeviceEntity = tempRemoteList.get(i);
            for(CCTVDevicesEntity cctvDevicesEntity : sdkDevices){
                // Matching is by suffix, so a remote serial that ends with an SDK dev_id is
                // treated as the same device and dropped from the remote list.
                if(discoveryDeviceEntity.getSerialno().endsWith(cctvDevicesEntity.getDev_id())){
                    tempRemoteList.remove(discoveryDeviceEntity);
                    break;
                }
            }
        }
        return tempRemoteList;
    }


    /**
     *统一获取报警 总数  (1先获取已连接的本地每个通道数量  2 未连接的远程获取)
     */
    public void getHomeAlarmCount(RoosterConnectionService.RoosterServiceApi roosterServiceApi, AlarmCountListener alarmCountListener) {
        Logger.d(TAG, "getHomeAlarmCount thread " + Thread.currentThread().getName());
        // The time window is fixed before devices are fetched, and it spans one month back from
        // now. The same window is used for the local queries and, via beforeTimeSecond, for the
        // remote fallback start.
        Calendar calendar = Calendar.getInstance();
        final long currentTimeMillis = calendar.getTimeInMillis();
        final String beforeTime = CommonUtils.formatTimestampDateTime(currentTimeMillis);

        calendar.add(Calendar.MONTH, -1);
        final long preTimeMillis = calendar.getTimeInMillis();
        final String startTime = CommonUtils.formatTimestampDateTime(calendar.getTimeInMillis());

        Logger.d(TAG, "startTime:" + startTime + " beforeTime:" + beforeTime);

        // These are whole seconds from milliseconds by integer division; for example, 1234567 ms
        // gives "1234".
        final String beforeTimeSecond = String.valueOf(currentTimeMillis / 1000);  //报警历史到当前时间
        final String startTimeSecond = String.valueOf(preTimeMillis / 1000); //报警历史到一个月之前

       CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {

            @Override
            public void onResponse(final List<CCTVDevicesEntity> pairedSDKDeviceList) {
                Logger.d(TAG, "getHomeAlarmCount onResponse thread " + Thread.currentThread().getName());
                final AtomicInteger sdkSize = new AtomicInteger(pairedSDKDeviceList.size());
                List<DiscoveryDeviceEntity> tempCCTVDiscoveryDeviceList = new DiscoveryDeviceDAO().getCCTVPairedDevice();
                final List<DiscoveryDeviceEntity> pairedRemoteDeviceList = removeRemoteDeviceWithRepeatOfSDKDevice(pairedSDKDeviceList, tempCCTVDiscoveryDeviceList); //远程DiscoveryDeviceEntity除去与本地重复的
                Logger.d(TAG, "getHomeAlarmCount pairedSDKDeviceList size:" + pairedSDKDeviceList.size()+" pairedRemoteDeviceList size:"+pairedRemoteDeviceList.size());
                for(CCTVDevicesEntity pairdSdk : pairedSDKDeviceList){
                    Logger.d(TAG, "pairdSdk ="+pairdSdk.toString());
                }
                final Map<String, Integer> alarmCountMap = Collections.synchronizedMap(new HashMap<>());  //存放设备的报警count
                final Map<String, Exception> exceptionMap = new HashMap<>();
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // With no devices at all, the listener still gets empty maps, so a caller
                        // waiting on it is never left hanging.
                        if (pairedSDKDeviceList.size() == 0 && pairedRemoteDeviceList.size() == 0) { //远程本地都没设备直接回调
                            Logger.d(TAG, "远程本地都没设备 =  ");
                            if (alarmCountListener != null) {
                                alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                            }
                            return;
                        } else if (pairedSDKDeviceList.size() == 0) {
                            Logger.d(TAG, "本地都没设备 =  ");
                            getRemoteHomeAlarmCount(roosterServiceApi, beforeTimeSecond, pairedRemoteDeviceList, alarmCountMap, exceptionMap, alarmCountListener);
                            return;
                        }
                        // SDK connects are started off the main executor.
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                for (final CCTVDevicesEntity devicesEntity : pairedSDKDeviceList) {
                                    String userName = PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), devicesEntity.getUserName());
                                    String password = PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), devicesEntity.getPassword());
                                    mSDKModel.connect(devicesEntity, userName, password, false,new CameraSdk.ConnectCallback() {
                                        @Override
                                        public void onConnectError(int error) {
                                            Logger.e(TAG, "onConnectError"+error);
                                            // SDK failures are keyed by dev_id, while remote
                                            // failures are keyed by serial number. Both share one
                                            // exceptionMap.
                                            exceptionMap.put(devicesEntity.getDev_id(), new ErrorStatusException(error+""));
                                            // sdkSize counts down once per SDK device, whether it
                                            // connects or fails. Only the last one hands over to
                                            // the remote phase, or to the listener when there are
                                            // no remote devices.
                                            if (sdkSize.decrementAndGet() == 0) {
                                                if (pairedRemoteDeviceList.size() == 0) {
                                                    Logger.d(TAG, "只有本地 =  ");
                                                    alarmCountListener.onCountResult(alarmCountMap, exceptionMap);

                                                } else {
                                                    Logger.d(TAG, "走这里哦哦 =  ");
                                                    getRemoteHomeAlarmCount(roosterServiceApi, beforeTimeSecond, pairedRemoteDeviceList, alarmCountMap, exceptionMap, alarmCountListener);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onConnectSuccess(final CCTVDevicesEntity devicesEntity1) {
                                            Logger.d(TAG, "onConnectSuccess");
                                            // Type 1 devices are queried on channel 1 only. All
                                            // other types are queried on each channel reported by
                                            // getAvailableChannelInfo.
                                            if (devicesEntity.getType() == 1) {
                                                ThreadPoolManager.getInstance().getSingleThreadExecutorByName(devicesEntity.getDev_id()).execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CCTVAlarmReadTimeEntity cctvAlarmReadTimeEntity = new CCTVAlarmReadTimeDAO().get(devicesEntity.getDev_id(), 1);
                                                        Logger.d(TAG, "cctvAlarmReadTimeEntity=" + cctvAlarmReadTimeEntity);
                                                        String startTimeString = cctvAlarmReadTimeEntity != null ? cctvAlarmReadTimeEntity.getReadTime() : null;
                                                        if (TextUtils.isEmpty(startTimeString))
                                                            startTimeString = startTime;
                                                        Logger.d(TAG, "getAlarmList(" + devicesEntity.getAddress() + ",1," + startTimeString + "," + beforeTime + ")");
                                                        SDKApiResponse<CCTVSDKAlarmBean> alarmBeanSDKApiResponse = mSDKModel.getAlarmListSync(devicesEntity.getAddress(), 1, startTimeString, beforeTime);
                                                        Logger.d(TAG, "getAlarmList(" + devicesEntity.getAddress() + ",1," + startTimeString + "," + beforeTime + ") return " + alarmBeanSDKApiResponse);
                                                        if (alarmBeanSDKApiResponse.getData() != null) {

                                                            // This is a plain put, not a sum, because a type 1
                                                            // device has only the one channel. When getData() is
                                                            // null, no entry is made for the device, but the
                                                            // countdown still runs.
                                                            alarmCountMap.put(devicesEntity.getDev_id(), alarmBeanSDKApiResponse.getCount());

                                                        } else {
                                                            Logger.e(TAG, "alarmBeanSDKApiResponse null");
                                                        }
                                                        // The decrement and the hand-off run on the main
                                                        // executor, so getRemoteHomeAlarmCount and
                                                        // onCountResult start from the main thread, as in
                                                        // the other branches.
                                                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (sdkSize.decrementAndGet() == 0) {
                                                                    if (pairedRemoteDeviceList.size() == 0) {
                                                                        alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                                                                    } else {
                                                                        getRemoteHomeAlarmCount(roosterServiceApi, beforeTimeSecond, pairedRemoteDeviceList, alarmCountMap, exceptionMap, alarmCountListener);
                                                                    }
                                                                }
                                                            }
                                                        });


                                                    }
                                                });
                                            } else {
                                                final List<CCTVSDKChannelInfoBean> avaliableChannelList = mSDKModel.getAvailableChannelInfo(devicesEntity.getAddress());
                                                Logger.d(TAG, "sdk所有频道数 = " + avaliableChannelList.size());
                                                // Work for one device is queued on an executor named
                                                // by its dev_id, so queries to the same device run
                                                // one after another.
                                                ThreadPoolManager.getInstance().getSingleThreadExecutorByName(devicesEntity.getDev_id()).execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        for (CCTVSDKChannelInfoBean cctvsdkChannelInfoBean : avaliableChannelList) {
                                                            // The channel read time is tried first, then the
                                                            // device-wide -1 entry, and then the one-month
                                                            // startTime. Only the count path uses these stored
                                                            // times; the list path always starts at startTime.
                                                            CCTVAlarmReadTimeEntity cctvAlarmReadTimeEntity = new CCTVAlarmReadTimeDAO().get(devicesEntity.getDev_id(), cctvsdkChannelInfoBean.getChn());
                                                            if (cctvAlarmReadTimeEntity == null)
                                                                cctvAlarmReadTimeEntity = new CCTVAlarmReadTimeDAO().get(devicesEntity.getDev_id(), -1);

                                                            Logger.d(TAG, "cctvAlarmReadTimeEntity=" + cctvAlarmReadTimeEntity);
                                                            String startTimeString = cctvAlarmReadTimeEntity != null ? cctvAlarmReadTimeEntity.getReadTime() : null;
                                                            if (TextUtils.isEmpty(startTimeString))
                                                                startTimeString = startTime;
                                                            Logger.d(TAG, "getAlarmList(" + devicesEntity.getAddress() + "," + cctvsdkChannelInfoBean.getChn() + "," + startTimeString + "," + beforeTime + ")");
                                                            SDKApiResponse<CCTVSDKAlarmBean> alarmBeanSDKApiResponse = mSDKModel.getAlarmListSync(devicesEntity.getAddress(), cctvsdkChannelInfoBean.getChn(), startTimeString, beforeTime);
                                                            Logger.d(TAG, "getAlarmList(" + devicesEntity.getAddress() + "," + cctvsdkChannelInfoBean.getChn() + "," + startTimeString + "," + beforeTime + ") return " + alarmBeanSDKApiResponse);
                                                            if (alarmBeanSDKApiResponse.getData() != null) {
                                                                Integer count = alarmCountMap.get(devicesEntity.getDev_id());
                                                                Logger.d(TAG,devicesEntity.getDev_id()+" channel: "+cctvsdkChannelInfoBean.getChn()+" from map alarmCount:"+count +" from dev alarmCount:"+alarmBeanSDKApiResponse.getCount());
                                                                // Per-channel counts of one device add up under its
                                                                // dev_id.
                                                                count = count != null ? count + alarmBeanSDKApiResponse.getCount() : alarmBeanSDKApiResponse.getCount();
                                                                alarmCountMap.put(devicesEntity.getDev_id(), count);
                                                                Logger.d(TAG,"put "+devicesEntity.getDev_id()+" alarmCount:"+count);

                                                            } else {

                                                                Logger.e(TAG, "alarmBeanSDKApiResponse null");
                                                            }
                                                        }
                                                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (sdkSize.decrementAndGet() == 0) {
                                                                    if (pairedRemoteDeviceList.size() == 0) {
                                                                        alarmCountListener.onCountResult(alarmCountMap, exceptionMap);
                                                                    } else {
                                                                        getRemoteHomeAlarmCount(roosterServiceApi, beforeTimeSecond, pairedRemoteDeviceList, alarmCountMap, exceptionMap, alarmCountListener);
                                                                    }
                                                                }
                                                            }
                                                        });


                                                    }
                                                });
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }




    /**
     *统一获取报警列表(1先获取已连接的本地  2 未连接的远程获取)
     */
    public void getHomeAlarmList(RoosterConnectionService.RoosterServiceApi roosterServiceApi, AlarmsResultListener alarmsResultListener) {
        CCTVDeviceManager.getInstance().getSdkDevices(new CCTVDeviceManager.DevicesCallback() {

            @Override
            public void onResponse(final List<CCTVDevicesEntity> pairedSDKDeviceList) {
                Logger.d(TAG, "getHomeAlarmList onResponse thread " + Thread.currentThread().getName());
                List<DiscoveryDeviceEntity> tempCCTVDiscoveryDeviceList = new DiscoveryDeviceDAO().getCCTVPairedDevice();
                // Remote devices already reachable through the SDK are removed, so the same camera
                // is not queried twice.
                final List<DiscoveryDeviceEntity> pairedRemoteDeviceList = removeRemoteDeviceWithRepeatOfSDKDevice(pairedSDKDeviceList, tempCCTVDiscoveryDeviceList);
                Logger.d(TAG, "getHomeAlarmList pairedSDKDeviceList size:" + pairedSDKDeviceList.size()+" pairedRemoteDeviceList size:"+pairedRemoteDeviceList.size());
                final Map<String, Exception> exceptionMap = new HashMap<>();
                final List<IAlarm> allAlarmList = new ArrayList<>();
                // With nothing paired, the listener still gets an empty list and an empty map, on
                // the main executor.
                if (pairedSDKDeviceList.size() == 0 && pairedRemoteDeviceList.size() == 0) { //远程本地都没设备直接回调onAlarms  传入空的List<IAlarm>
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (alarmsResultListener != null) {
                                alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                            }
                        }
                    });
                    return;
                }
                // One count per paired SDK device is taken, matching the calls to connect below.
                final AtomicInteger sdkSize = new AtomicInteger(pairedSDKDeviceList.size());
                Calendar calendar = Calendar.getInstance();
                final long currentTimeMillis = calendar.getTimeInMillis();
                final String beforeTime = CommonUtils.formatTimestampDateTime(currentTimeMillis);

                calendar.add(Calendar.MONTH, -1);
                final long preTimeMillis = calendar.getTimeInMillis();
                final String startTime = CommonUtils.formatTimestampDateTime(calendar.getTimeInMillis());

                Logger.d(TAG, "startTime:" + startTime + " beforeTime:" + beforeTime);

                final String beforeTimeSecond = String.valueOf(currentTimeMillis/1000);
                final String startTimeSecond = String.valueOf(preTimeMillis/1000);

                final List<IAlarm> cctvSdkAlarmBeanList = Collections.synchronizedList(new ArrayList<>());
                // With no SDK devices, the remote fetch starts directly on the current thread
                // instead of going through the main executor.
                if(pairedSDKDeviceList.size()==0) {
                    Logger.d(TAG, "直接获取远程的报警记录");
                    getRemoteAlarmList(roosterServiceApi, startTimeSecond, beforeTimeSecond, pairedRemoteDeviceList, allAlarmList, exceptionMap, alarmsResultListener);
                    return;
                }

                for (final CCTVDevicesEntity dev : pairedSDKDeviceList) { //本地配对有设备连接sdk错误或得到成功
                    Logger.d(TAG, "connect CCTVDevicesEntity:" + dev.toString());
                    // Empty stored credentials are a StateException for this device, before any
                    // decryption: no connect is attempted for it, and it counts as a failed connect.
                    if (TextUtils.isEmpty(dev.getUserName()) || TextUtils.isEmpty(dev.getPassword())) {
                        exceptionMap.put(dev.getDev_id(), new StateException("user:" + dev.getUserName() + " password:" + dev.getPassword()));
                        if (sdkSize.decrementAndGet() == 0) {
                            allAlarmList.addAll(cctvSdkAlarmBeanList);
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (pairedRemoteDeviceList.size() == 0) {
                                        alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                    } else {
                                        getRemoteAlarmList(roosterServiceApi, startTimeSecond, beforeTimeSecond, pairedRemoteDeviceList, allAlarmList, exceptionMap, alarmsResultListener);
                                    }
                                    EventBus.getDefault().post(new AlarmListRefreshEvent());
                                }
                            });
                        }
                        continue;
                    }
                    String userName = PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), dev.getUserName());
                    String password = PortalManager.getInstance().decryptString(GatewayCommander.getInstance().getContext(), dev.getPassword());
                    final CCTVDevicesEntity finalDev = dev;
                    mSDKModel.connect(finalDev, userName, password, false,new CameraSdk.ConnectCallback() {
                        @Override
                        public void onConnectError(int error) {
                            Logger.e(TAG, "getHomeAlarmList onConnectError "+finalDev.getDisplayName()+" return "+error);
                            exceptionMap.put(finalDev.getDev_id(), new ErrorStatusException(error+""));
                            // A connect failure still counts toward sdkSize, so the remaining
                            // phases run even if every SDK device fails.
                            if (sdkSize.decrementAndGet() == 0) {
                                allAlarmList.addAll(cctvSdkAlarmBeanList);
                                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(pairedRemoteDeviceList.size()==0){
                                            alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                        }else{
                                            getRemoteAlarmList(roosterServiceApi, startTimeSecond, beforeTimeSecond, pairedRemoteDeviceList, allAlarmList, exceptionMap, alarmsResultListener);

                                        }
                                        // An AlarmListRefreshEvent is posted after the listener is
                                        // called or the remote fetch is started.
                                        EventBus.getDefault().post(new AlarmListRefreshEvent());
                                    }
                                });
                            }

                        }

                        @Override
                        public void onConnectSuccess(CCTVDevicesEntity entity) {
                            Logger.e(TAG, "getHomeAlarmList onConnectSuccess "+finalDev.getDisplayName());
                            ThreadPoolManager.getInstance().getSingleThreadExecutorByName(finalDev.getDev_id()).execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The branch uses the paired entity's type; the entity passed
                                    // to onConnectSuccess is not used.
                                    if (dev.getType() == 1) {
                                        SDKApiResponse<CCTVSDKAlarmBean> alarmBeanSDKApiResponse = mSDKModel.getAlarmListSync(dev.getAddress(), 1, startTime, beforeTime);
                                        //成功获得所有返回数据
                                        if (alarmBeanSDKApiResponse.getData() != null) {
                                            Logger.d(TAG, "alarmBeanSDKApiResponse.getData()=" + alarmBeanSDKApiResponse.getData());
                                            List<CCTVSDKAlarmBean> tempAlarmBeanList = alarmBeanSDKApiResponse.getData();
                                            for (CCTVSDKAlarmBean cctvsdkAlarmBean : tempAlarmBeanList) { //设置报警信息的dev_id
                                                cctvsdkAlarmBean.setDev_id(dev.getDev_id());
                                                //根据配对的dev_id在discovery表获取名称，为空则用本地displayName
                                                String displayname = null;
                                                for(DiscoveryDeviceEntity discoveryDeviceEntity : tempCCTVDiscoveryDeviceList){
                                                    if(dev.getDev_id().equals(discoveryDeviceEntity.getSerialno())){
                                                        displayname = discoveryDeviceEntity.getName();
                                                        break;
                                                    }
                                                }
                                                cctvsdkAlarmBean.setDisplayName(TextUtils.isEmpty(displayname)?dev.getDisplayName():displayname);
                                            }
                                            cctvSdkAlarmBeanList.addAll(tempAlarmBeanList);
                                            // Saving beforeTime as the read time for channel 1
                                            // makes the next count start after this fetch. It
                                            // happens only when data came back.
                                            CCTVAlarmReadTimeEntity cctvAlarmReadTimeEntity = new CCTVAlarmReadTimeEntity(null, dev.getDev_id(), 1, beforeTime);
                                            new CCTVAlarmReadTimeDAO().add(cctvAlarmReadTimeEntity);
                                        } else {
                                            Logger.e(TAG, "alarmBeanSDKApiResponse.getData() null 1");
                                        }
                                    } else {
                                        final List<CCTVSDKChannelInfoBean> avaliableChannelList = mSDKModel.getAvailableChannelInfo(dev.getAddress());
                                        for (CCTVSDKChannelInfoBean cctvsdkChannelInfoBean : avaliableChannelList) {
                                            SDKApiResponse<CCTVSDKAlarmBean> alarmBeanSDKApiResponse = mSDKModel.getAlarmListSync(dev.getAddress(), cctvsdkChannelInfoBean.getChn(), startTime, beforeTime);
                                            //成功获得所有返回数据
                                            if (alarmBeanSDKApiResponse.getData() != null) {
                                                for(CCTVSDKAlarmBean cctvsdkAlarmBean : alarmBeanSDKApiResponse.getData()){
                                                    // SDK alarms carry their channel so the list can
                                                    // tell channels of one device apart.
                                                    cctvsdkAlarmBean.setChannelId(cctvsdkChannelInfoBean.getChn());
                                                }
                                                Logger.d(TAG, "alarmBeanSDKApiResponse.getData()=" + alarmBeanSDKApiResponse.getData().toString());
                                                cctvSdkAlarmBeanList.addAll(alarmBeanSDKApiResponse.getData());
                                                // The read time is stored per channel, and only for
                                                // channels whose query returned data.
                                                CCTVAlarmReadTimeEntity cctvAlarmReadTimeEntity = new CCTVAlarmReadTimeEntity(null, dev.getDev_id(), cctvsdkChannelInfoBean.getChn(), beforeTime);
                                                new CCTVAlarmReadTimeDAO().add(cctvAlarmReadTimeEntity);
                                            } else {
                                                Logger.e(TAG, "alarmBeanSDKApiResponse.getData() null 2");
                                            }
                                        }

                                    }
                                    // Once the last SDK device is done, remote devices are fetched
                                    // next, or the result is delivered at once when there are
                                    // none.
                                    if (sdkSize.decrementAndGet() == 0) {
                                        allAlarmList.addAll(cctvSdkAlarmBeanList);
                                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(pairedRemoteDeviceList.size()==0){
                                                    alarmsResultListener.onAlarms(allAlarmList, exceptionMap);
                                                }else{
                                                    getRemoteAlarmList(roosterServiceApi, startTimeSecond, beforeTimeSecond, pairedRemoteDeviceList, allAlarmList, exceptionMap, alarmsResultListener);

                                                }
                                                EventBus.getDefault().post(new AlarmListRefreshEvent());
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    });
                }
            }

        });
    }

    /**
     * The rooster service API is forwarded to the SDK model, so later SDK calls can go through
     * remote commands.
     */
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi roosterServiceApi) { //远程命令通知sdk
        mSDKModel.setRemoteParams(roosterServiceApi);
    }

}
