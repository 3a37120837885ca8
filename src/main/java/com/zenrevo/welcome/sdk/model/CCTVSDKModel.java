/*
 * Drives networked cameras through a native SDK: a connection is opened on a worker thread, its
 * handle is cached per device address, and that handle is then used for live view, pan-tilt-zoom
 * and focus commands, stream changes, alarm and record queries, and playback. Almost every
 * operation begins by looking up the handle in DeviceConnectionCache by address, and returns an
 * error code or logs a warning when none is cached. A connect that does not save the account must
 * therefore succeed before the other calls reach the device. start records the channel, resolution
 * and whether PTZ opened, and the later PTZ and focus calls read that shared state. Asynchronous
 * methods do their SDK work off the caller's thread and post results through the main executor.
 */
package com.zenrevo.welcome.sdk.model;

import android.view.Surface;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.cctv.api.CCTVSDKApi;
import com.zenrevo.welcome.cctv.api.CCTVSDKApiImpl;
import com.zenrevo.welcome.cctv.api.SDKApiResponse;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.linphone.abb.PortalManager;

/**
 * CameraSdk implementation whose fields hold the state of the most recent live or playback
 * session. One instance therefore tracks a single active channel at a time, not one per device.
 */
public class CCTVSDKModel implements CameraSdk {

    private static final String TAG = CCTVSDKModel.class.getSimpleName();

    /**
     * Channel used by every PTZ and focus command. It is overwritten by both start and
     * playbackStart, so those commands act on whichever of the two ran last.
     */
    private int mChannel;
    /**
     * Resolution passed to start. changeStream replaces it only when the native call reports a
     * positive stream id.
     */
    private int mCurrentResolution;
    private RoosterConnectionService.RoosterServiceApi mXMPPService;

    private static final int STOP_PTZ_DELAYED = 500;

    /**
     * True only when openPTZ in the most recent start returned 0. It gates all zoom, focus and
     * stopPtz calls, and decides whether stop calls closePTZ.
     */
    private boolean mIsSupportPTZ;

    private CCTVSDKApi mApi = new CCTVSDKApiImpl();

    @Override
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi xmppService) {
        Logger.debug(TAG, "setRemoteParams");
        mXMPPService = xmppService;
    }

    @Override
    public void connect(CCTVDevicesEntity device, String username, String passwd, boolean isSave, ConnectCallback callback) {
        // ca stays null when no remote-device record matches the device's serial number, and is
        // passed to connectSSL unchanged.
        String ca = null;
        CCTVRemoteDeviceEntity remoteDeviceEntity = CCTVRemoteDeviceDao.getInstance().getBySerialNo(device.getDev_id());
        Logger.debug(TAG, "remoteDeviceEntity:" + remoteDeviceEntity);
        Logger.debug(TAG, "connect  name:" + username + " pwd:***" + " isSave:" + isSave + " start");
        if (remoteDeviceEntity != null) {
            ca = remoteDeviceEntity.getCa();
            Logger.debug(TAG, "connect ssl登录" + ca);
            Logger.debug(TAG, "端口 = " + device.getPort());
        }
        // The connection work runs on the thread pool, so connect returns at once and its outcome
        // arrives only through the callback, posted to the main executor.
        SDKRunnable sdkRunnable = new SDKRunnable(device, ca, "", 20001, username, passwd, callback);
        // mSaveAccount must be set before execute, because run reads it to choose between reusing
        // the cache and saving the credentials.
        sdkRunnable.mSaveAccount = isSave;
        ThreadPoolManager.getInstance().execute(sdkRunnable);
    }

    @Override
    public int start(CCTVDevicesEntity device, int channel, int resolution, Surface surface) {
        mChannel = channel;
        mCurrentResolution = resolution;
        Logger.debug(TAG, "开始播放 = " + device.getAddress() + "      " + mChannel + "      " + mCurrentResolution);
        // Returns 0 when no handle is cached for the address; otherwise it returns whatever
        // mdLiveStart returns.
        int liveRef = 0;
        Integer connectId = DeviceConnectionCache.getInstance().getConnectId(device.getAddress());
        if (connectId != null) {
            liveRef = CCTVSDKJni.getInstance().mdLiveStart(connectId, mChannel, mCurrentResolution, surface);
            Logger.debug(TAG, "openPTZhandle = " + connectId);
            // The openPTZ result is stored in mIsSupportPTZ. A nonzero result makes later zoom and
            // focus calls return 0 without touching the device.
            int result = CCTVSDKJni.getInstance().openPTZ(connectId);
            Logger.debug(TAG, "openPTZ = " + result);
            mIsSupportPTZ = result == 0;
        } else {
            Logger.warn(TAG, "start, handle is null");
        }
        return liveRef;
    }

    @Override
    public int stopLive(CCTVDevicesEntity device) {
        // Returns -1 when no handle is cached; otherwise it returns the native stopLive result.
        int result = -1;
        Integer connectId = DeviceConnectionCache.getInstance().getConnectId(device.getAddress());
        if (connectId != null) {
            Logger.debug(TAG, "stop live handle = " + connectId);
            result = CCTVSDKJni.getInstance().stopLive(connectId);
        }
        Logger.debug(TAG, "stop live status = " + result);
        return result;
    }

    @Override
    public void stop(String address) {
        // Closes PTZ only if the last start opened it, then stops live view. The handle is left in
        // the cache, so later calls can still find it. The method does nothing when no handle is
        // cached.
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            if (mIsSupportPTZ) {
                int result = CCTVSDKJni.getInstance().closePTZ(handle);
                Logger.debug(TAG, "closePTZ result " + result);
            } else {
                Logger.warn(TAG, "ClosePTZ, handle is null");
            }
            CCTVSDKJni.getInstance().setMdLiveStop(handle);
        }
    }

    @Override
    public int zoomIn(String address) {
        // When PTZ is unsupported, the method returns 0 without a native call. A missing handle
        // returns -1, and otherwise the native result is returned.
        if (!mIsSupportPTZ) {
            Logger.debug(TAG, "zoomIn(" + address + ") not support PTZ");
            return 0;
        }
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            // Sends zoom command 9 with value 32 on the current mChannel. zoomOut uses command 10
            // with the same value.
            int result = CCTVSDKJni.getInstance().zoomPTZ(handle, mChannel, 9, 32);
            Logger.debug(TAG, "zoomin result " + result + " handle:" + handle);
            return result;
        } else {
            Logger.warn(TAG, "zoomIn, handle is null");
            return -1;
        }
    }

    @Override
    public int zoomOut(String address) {
        if (!mIsSupportPTZ) {
            Logger.debug(TAG, "zoomOut(" + address + ") not support PTZ");
            return 0;
        }
        // result starts at 0, so a missing handle returns 0 here, unlike the -1 that zoomIn
        // returns.
        int result = 0;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            result = CCTVSDKJni.getInstance().zoomPTZ(handle, mChannel, 10, 32);
            Logger.debug(TAG, "zoomout result " + result + " handle:" + handle + " address:" + address);
        } else {
            Logger.warn(TAG, "zoomOut, handle is null");
        }
        return result;
    }

    @Override
    public int stopPtz(String address) {
        // Returns 0 without logging when PTZ is unsupported; stopPTZ needs only the handle and the
        // current channel.
        if (!mIsSupportPTZ) {
            return 0;
        }
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            int ptzRef = CCTVSDKJni.getInstance().stopPTZ(handle, mChannel);
            Logger.debug(TAG, "stopPtz result " + ptzRef + " handle:" + handle + " address:" + address);
            return ptzRef;
        } else {
            Logger.warn(TAG, "stopPtz failed because handle is null");
            return -1;
        }

    }

    @Override
    public int autoFocus(String address) {
        if (!mIsSupportPTZ) {
            Logger.debug(TAG, "autoFocus(" + address + ") not support PTZ");
            return 0;
        }
        // Returns -1 when no handle is cached. The focus command here is 24, while focusFar and
        // focusNear send 11 and 12 through the same focusPTZ call.
        int result = -1;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            result = CCTVSDKJni.getInstance().focusPTZ(handle, mChannel, 24);
            Logger.debug(TAG, "autoFocus result " + result);
        } else {
            Logger.warn(TAG, "autoFocus, handle is null");
        }
        return result;
    }

    public int focusFar(String address) {
        if (!mIsSupportPTZ) {
            Logger.debug(TAG, "focusFar(" + address + ") not support PTZ");
            return 0;
        }
        // Same structure as autoFocus, including the 0 result for no PTZ and -1 for no handle, but
        // with focus command 11.
        int result = -1;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            result = CCTVSDKJni.getInstance().focusPTZ(handle, mChannel, 11);
            Logger.debug(TAG, "focusFar result " + result);
        } else {
            Logger.warn(TAG, "focusFar, handle is null");
        }
        return result;
    }

    public int focusNear(String address) {
        if (!mIsSupportPTZ) {
            Logger.debug(TAG, "focusNear(" + address + ") not support PTZ");
            return 0;
        }
        // Same structure as focusFar, with focus command 12.
        int result = -1;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            result = CCTVSDKJni.getInstance().focusPTZ(handle, mChannel, 12);
            Logger.debug(TAG, "focusNear result " + result);
        } else {
            Logger.warn(TAG, "focusNear, handle is null");
        }
        return result;
    }

    public int changeStream(String address, int type) {
        // streamId stays 0 when no handle is cached. The stored resolution changes only for a
        // positive id: type 1 returning 5 stores 1, while a return of 0 keeps the old value.
        int streamId = 0;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            streamId = CCTVSDKJni.getInstance().setMdChgStream(handle, type);
        } else {
            Logger.warn(TAG, "changeStream, handle is null");
        }
        if (streamId > 0) {
            mCurrentResolution = type;
        }
        Logger.warn(TAG, "changeStream addr:" + address + " type:" + type + " streamId:" + streamId);
        return streamId;
    }

    @Override
    public void getAlarmCountAsync(String executorName, final String address, final int channel,
                                   final String beginTime, final String endTime, final AlarmCountCallback callback) {
        // The query runs on the executor looked up by executorName, and each outcome is posted
        // separately to the main executor. A status of 0 reports the response count; any other
        // status is reported as the error code.
        ThreadPoolManager.getInstance().getSingleThreadExecutorByName(executorName).execute(new Runnable() {
            @Override
            public void run() {
                SDKApiResponse<CCTVSDKAlarmBean> response = getAlarmListSync(address, channel, beginTime, endTime);
                if (response.getStatus() == 0) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCountSuccess(response.getCount());
                            }
                        }
                    });
                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCountError(response.getStatus());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getAlarmListAsync(final CCTVDevicesEntity device, final int channel, String endDateTime, long months,
                                  final AlarmListCallback callback) {
        // The executor is looked up by the device id, so alarm queries for one device share an
        // executor. The month-based overload derives the begin time.
        ThreadPoolManager.getInstance().getSingleThreadExecutorByName(device.getDev_id()).execute(new Runnable() {
            @Override
            public void run() {
                SDKApiResponse<CCTVSDKAlarmBean> response =
                        getAlarmListSync(device.getAddress(), channel, endDateTime, months);
                onGetAlarmList(device, response, channel, callback);
            }
        });
    }

    /**
     * get alarm list
     *
     * @param address     device address
     * @param channel     channel
     * @param endDateTime end date-time
     * @param month       number of months before the end date-time
     * @return SDKApiResponse
     */
    public SDKApiResponse<CCTVSDKAlarmBean> getAlarmListSync(String address, int channel, String endDateTime, long month) {
        // If endDateTime cannot be parsed, the calendar starts at epoch millisecond 0.
        // Calendar.add clamps the day to the length of the target month, so going back one month
        // from day 31 into a 30-day month lands on day 30.
        Calendar calendar = Calendar.getInstance();
        long now = CommonUtils.parseDateTimeOrZeroMillis(endDateTime);
        calendar.setTimeInMillis(now);
        // month is narrowed to int before negation, so only its low 32 bits take effect.
        calendar.add(Calendar.MONTH, -(int) month);
        String beginTime = CommonUtils.formatTimestampDateTime(calendar.getTimeInMillis());
        // Only the begin time is reformatted; endDateTime is passed to the query exactly as given.
        return getAlarmListSync(address, channel, beginTime, endDateTime);
    }

    @Override
    public SDKApiResponse<CCTVSDKAlarmBean> getAlarmListSync(String address, int channel, final String beginTime,
                                                             final String endTime) {
        // With no cached handle, the method returns a freshly constructed response instead of
        // null, so callers can read its status without a null check.
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle == null) {
            Logger.warn(TAG, "getAlarmListSync handle null");
            return new SDKApiResponse<>();
        }
        return mApi.getAlarmList(handle, channel, beginTime, endTime);
    }

    public void onGetAlarmList(CCTVDevicesEntity device, SDKApiResponse<CCTVSDKAlarmBean> response, final int channel,
                               final AlarmListCallback callback) {
        // On status 0, each bean is stamped with the queried channel. The device id and display
        // name are copied only when the device's type maps to kind 1.
        if (response.getStatus() == 0) {
            final List<CCTVSDKAlarmBean> beanList = response.getData();
            if (beanList != null) {
                for (CCTVSDKAlarmBean bean : beanList) {
                    if (CCTVDeviceManager.getInstance().getDeviceKind(device.getType()+"") == 1) {
                        bean.setDev_id(device.getDev_id());
                        bean.setDisplayName(device.getDisplayName());
                    }
                    bean.setChannelId(channel);
                }
            }
            if (beanList != null) {
                // Sorting uses the beans' natural ordering. A null list skips the sort and is
                // still delivered to onResponse as null.
                Collections.sort(beanList);
            }
            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponse(beanList);
                    }
                }
            });
        } else {
            // Any nonzero status is forwarded unchanged to onAlarmListError on the main executor.
            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAlarmListError(response.getStatus());
                    }
                }
            });
        }
    }

    /**
     * Holds one connection attempt's parameters and is executed once on a pool thread by connect.
     */
    private class SDKRunnable implements Runnable {

        public String mUserName;
        public String mPassword;
        public CCTVDevicesEntity mDeviceBean;
        public boolean mSaveAccount = false;
        public int mPort;
        public String mDesc;
        public String mCA;
        public ConnectCallback mCallback;
        /**
         * Copy of the final handle for the error callback to read, because the local handle is
         * reassigned and cannot be captured by the inner Runnable.
         */
        private int mHandle = -1;

        public SDKRunnable(CCTVDevicesEntity deviceBean, String ca, String desc, int port,
                           String userName, String password, ConnectCallback callback) {
            this.mDeviceBean = deviceBean;
            mUserName = userName;
            mPassword = password;
            mPort = port;
            this.mDesc = desc;
            mCA = ca;
            mCallback = callback;
        }

        @Override
        public void run() {
            int handle;
            Integer connectId;
            // a cached connection is only reused when the account is not being saved
            if (!mSaveAccount
                    && (connectId = DeviceConnectionCache.getInstance().getConnectId(mDeviceBean.getAddress())) != null) {
                handle = connectId;
                Logger.debug(TAG, "缓存handler = " + handle);
            } else {
                handle = -1;
            }
            // Any handle below 1000 counts as no usable connection. This covers the -1 set when
            // nothing is cached or when saving, and a cached value below 1000; either triggers a
            // fresh connectSSL.
            if (handle < 1000) {
                Logger.debug(TAG, "connect ssl登录, ca " + mCA + " port:" + mDeviceBean.getPort() + " username:" + mUserName + " password:***" + " desc:" + mDesc);
                // Null username or password is replaced by an empty string before the native
                // connect.
                handle = CCTVSDKJni.getInstance().connectSSL(mDeviceBean.getAddr(), 20001,
                        mUserName == null ? "" : mUserName,
                        mPassword == null ? "" : mPassword, mDesc, mCA);
            }
            Logger.debug(TAG, "connectSSL handle:" + handle);
            mHandle = handle;
            // After connecting, a handle below 1000 is treated as failure. That value is passed to
            // onConnectError, and nothing is cached or saved.
            if (handle < 1000) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onConnectError(mHandle);
                        }
                    }
                });
                return;
            }
            // When saving, the username and password are encrypted and stored with pair flag 2 on
            // the caller's entity. The same values are then written to the database row.
            if (mSaveAccount) {
                String name = PortalManager.getInstance().encryptString(mUserName);
                Logger.debug(TAG, "name Encrypt " + name);
                mDeviceBean.setUsername(PortalManager.getInstance().encryptString(mUserName));
                mDeviceBean.setPassword(PortalManager.getInstance().encryptString(mPassword));
                mDeviceBean.setIsPair(2);

                new CCTVSDKDeviceDAO().detachAll();
                Logger.debug(TAG, "CCTVSDKDeviceDAO detachAll ");
                new CCTVSDKDeviceDAO().getAll();
                Logger.debug(TAG, "login success getAll");
                Logger.debug(TAG, "for start");
                Logger.debug(TAG, "for end");

                // A row is looked up by device id. If one exists, it is updated with the name read
                // from the device over the new handle and with the encrypted credentials;
                // otherwise the caller's entity is added with that name.
                CCTVDevicesEntity load = new CCTVSDKDeviceDAO().load(mDeviceBean.getDev_id());
                Logger.debug(TAG, "load " + load);
                String deviceName = CCTVSDKJni.getInstance().getDeviceName(handle);
                if (load != null) {
                    load.setName(deviceName);
                    load.setUsername(PortalManager.getInstance().encryptString(mUserName));
                    load.setPassword(PortalManager.getInstance().encryptString(mPassword));
                    load.setIsPair(2);
                    new CCTVSDKDeviceDAO().update(load);
                    Logger.debug(TAG, "update " + load.toString());
                } else {
                    mDeviceBean.setName(deviceName);
                    new CCTVSDKDeviceDAO().add(mDeviceBean);
                    Logger.debug(TAG, "add " + mDeviceBean.toString());
                }
            }

            // A save-only connection is closed right after use and never cached, so start and the
            // other handle-based calls find nothing for it. A normal connect caches the handle by
            // address instead.
            if (mSaveAccount) {
                CCTVSDKJni.getInstance().stop(handle);
            } else {
                DeviceConnectionCache.getInstance().putConnect(mDeviceBean.getAddress(), handle);
            }
            // Success is reported in both cases with the caller's entity, which carries the
            // encrypted credentials when the account was saved.
            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onConnectSuccess(mDeviceBean);
                    }
                }
            });
        }
    }

    @Override
    public void getAllChannelInfo(String address, ChannelInfoListener listener) {
        // Runs synchronously, and the listener is called on the caller's thread rather than
        // through the main executor. A missing handle reports -1.
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle == null) {
            if (listener != null) {
                listener.onChannelError(-1);
            }
            Logger.warn(TAG, "getAllChannelInfo, handle is null");
            return;
        }
        SDKApiResponse<CCTVSDKChannelInfoBean> response = mApi.getChannelInfo(handle);
        // The data is passed on unfiltered, and possibly null, only when the status is 0; any
        // other status goes to onChannelError.
        List<CCTVSDKChannelInfoBean> availableChannelList = response.getData();
        if (response.getStatus() == 0) {
            if (listener != null) {
                listener.onResponse(availableChannelList);
            }
        } else {
            if (listener != null) {
                listener.onChannelError(response.getStatus());
            }
        }
    }

    public void getAvailableChannelInfo(String address, ChannelInfoListener listener) {
        // Keeps only channels whose state is 4098. On status 0 with null data, the listener
        // receives an empty list, not null.
        List<CCTVSDKChannelInfoBean> availableChannelList = new ArrayList<>();
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle == null) {
            if (listener != null) {
                listener.onChannelError(-1);
            }
            Logger.warn(TAG, "getAvailableChannelInfo, handle is null");
            return;
        }
        SDKApiResponse<CCTVSDKChannelInfoBean> response = mApi.getChannelInfo(handle);
        List<CCTVSDKChannelInfoBean> data = response.getData();
        if (data != null) {
            Iterator<CCTVSDKChannelInfoBean> iterator = data.iterator();
            while (iterator.hasNext()) {
                CCTVSDKChannelInfoBean channelInfoBean = iterator.next();
                if (channelInfoBean.getState() == 4098) {
                    availableChannelList.add(channelInfoBean);
                }
            }
        }
        // Filtering happens before the status check, but the filtered list is delivered only when
        // the status is 0.
        if (response.getStatus() == 0) {
            if (listener != null) {
                listener.onResponse(availableChannelList);
            }
        } else {
            if (listener != null) {
                listener.onChannelError(response.getStatus());
            }
        }
    }

    @Override
    public List<CCTVSDKChannelInfoBean> getAvailableChannelInfo(String address) {
        // Returns an empty list both when no handle is cached and when no channel has state 4098.
        // The response status is never checked, so a failed query also yields whatever matching
        // channels its data holds.
        List<CCTVSDKChannelInfoBean> availableChannelList = new ArrayList<>();
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle == null) {
            Logger.warn(TAG, "getAvailableChannelInfo, handle is null");
            return availableChannelList;
        }
        SDKApiResponse<CCTVSDKChannelInfoBean> response = mApi.getChannelInfo(handle);
        List<CCTVSDKChannelInfoBean> data = response.getData();
        if (data != null) {
            Iterator<CCTVSDKChannelInfoBean> iterator = data.iterator();
            while (iterator.hasNext()) {
                CCTVSDKChannelInfoBean channelInfoBean = iterator.next();
                if (channelInfoBean.getState() == 4098) {
                    availableChannelList.add(channelInfoBean);
                }
            }
        }
        return availableChannelList;
    }

    public void getRecordTimeline(int channelId, String address, RecordListCallback listener) {
    }

    @Override
    public void getRecordList(final String address, final int channel, final String date,
                              final RecordListCallback callback) {
        // Runs on the general pool instead of a per-device executor, and every outcome is posted
        // back through the main executor.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
                if (handle == null) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onRecordError(-1);
                            }
                        }
                    });
                    Logger.warn(TAG, "getRecordList, handle is null");
                    return;
                }
                // The response is raw-typed, so Collections.sort depends on the records being
                // mutually Comparable; otherwise it throws at runtime on the worker thread.
                final SDKApiResponse response = mApi.getRecordList(handle, channel, date);
                if (response.getStatus() == 0) {
                    List recordBeanList = response.getData();
                    if (recordBeanList != null) {
                        Collections.sort(recordBeanList);
                    }
                    final List finalRecordBeanList = recordBeanList;
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(finalRecordBeanList);
                            }
                        }
                    });
                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onRecordError(response.getStatus());
                            }
                        }
                    });
                }
            }
        });
    }

    public void playbackStart(String address, int channel, String startTime,
                              Surface surface) {
        // Overwrites the shared channel, so subsequent PTZ and focus commands target the playback
        // channel.
        mChannel = channel;
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(address);
        if (handle != null) {
            // Starts playback with mode 2 from startTime. The native result is discarded, so
            // callers get no success or failure signal.
            CCTVSDKJni.getInstance().getMdpbStart(handle, mChannel, 2, startTime, surface);
        } else {
            Logger.warn(TAG, "playbackStart, handle is null");
        }
    }

}
