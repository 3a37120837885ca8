/*
 * Drives remote CCTV recording playback for one local device. At construction it finds the stored
 * remote device whose serial number equals the local device id, and every request below needs that
 * match. loadRecordDates, loadRecordList and the jump-to-playback path each check the view and its
 * connection, then send an RPC from a ThreadPoolManager worker with the remote device's ids, JID
 * and the own_portal_uuid preference. Results and failures reach the view through sendMessage as
 * Message objects whose what code (1, 2 or 3) tells their kind. Playback runs in two steps:
 * HistoryJumpTask stops the live stream, and its callback then requests the chosen recording
 * through checkRemoteHistory.
 */
package com.zenrevo.welcome.presenter;

import android.content.SharedPreferences;
import android.os.Message;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteRecordTimeLineBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.callback.RoosterCallback;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.TimeUtils;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetRecordListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

public class RemoteRecordPresenter {

    static final String TAG = "t";

    RoosterCallback view;

    SharedPreferences preferences;

    private CCTVDevicesEntity device;
    public CCTVRemoteDeviceEntity remoteDevice;

    /**
     * Start and end, in epoch seconds, of the selected day window; 0 means not yet chosen, which
     * makes loadRecords fall back to today.
     */
    private long selectStartSecond;
    private long selectEndSecond;


    public RemoteRecordPresenter(CCTVDevicesEntity device, RoosterCallback view, SharedPreferences preferences) {
        this.device = device;
        this.view = view;
        this.preferences = preferences;
        // Computed once here; nothing in this class looks it up again, so a pairing stored later
        // is not seen by this instance.
        this.remoteDevice = findRemoteDevice();
    }

    /**
     * Returns the first stored remote device whose serial number equals the local device id, or
     * null when there is no local device, no stored devices or no match.
     */
    private CCTVRemoteDeviceEntity findRemoteDevice() {
        if (this.device == null) {
            return null;
        }
        List<CCTVRemoteDeviceEntity> devices = CCTVRemoteDeviceDao.getInstance().getAllDevicesBean();
        if (devices == null || devices.size() == 0) {
            return null;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (this.device.getDev_id().equals(devices.get(i).getSerialno())) {
                Logger.debug(TAG, "本地设备在远程已经配对");
                return devices.get(i);
            }
        }
        Logger.debug(TAG, "本地设备没有配对远程");
        return null;
    }

    /**
     * CCTV_REMOTE 检测历史视频有无
     */
    final void checkRemoteHistory(final GetRecordListResponse.RecordsBean record) {
        // Expects remoteDevice to be set; in this class it is reached only from JumpCallback,
        // after jumpToHistoryPlayback has checked that.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the view field once into a local, so the null check and the getConnection
                // call see the same object.
                RoosterCallback currentView = view;
                if (currentView == null) {
                    Logger.debug(TAG, "checkRemoteHistory view is null");
                    // With isShowTip false the failure, what code 2, goes to onMessageSent.
                    sendMessage(false, 2, "");
                    return;
                }
                RoosterConnectionService.RoosterServiceApi serverConn = currentView.getConnection();
                if (serverConn == null) {
                    Logger.warn(TAG, "checkRemoteHistory Service is null");
                    sendMessage(false, 2, "");
                    return;
                }
                // The portal uuid falls back to "0" when the preference is absent; a reply needs
                // no handling here, since onResponse is empty and only failures are reported.
                RpcRequestBuilder.sendViewRecord(serverConn, remoteDevice.getDevices_uuid(), remoteDevice.getSerialno(), record.getChannelid(), record.getStreamtype(), record.getRecordingId(), record.getStart(), record.getEnd(), remoteDevice.getJid(), preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {

                            }

                            @Override
                            public void onException(Exception e) {
                                if (!view.isConnected()) {
                                    return;
                                }
                                // Reports failure as what code 3, passing the get_data_error
                                // string resource to ExceptionMessageUtil as the fallback text.
                                sendMessage(false, 3, ExceptionMessageUtil.getExceptionMessage(e,
                                    GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("get_data_error"))));
                            }
                        });
            }
        });
    }

    /**
     * 加载远程录像日期
     *
     * @param year
     * @param month
     */
    public void loadRecordDates(final int year, final int month) {
        // Checked on the caller's thread; the worker then re-reads view and its connection before
        // use.
        if (view == null || view.getConnection() == null) {
            Logger.warn(TAG, "Service 为空");
            return;
        }
        if (remoteDevice == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the first stored channel of the remote device is queried; with no stored
                // channels nothing is sent and the view gets no message.
                List<ChannelsBean> channels = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(remoteDevice.getSerialno());
                if (channels == null || channels.size() == 0) {
                    return;
                }
                try {
                    RoosterCallback currentView = view;
                    if (currentView == null) {
                        Logger.debug(TAG, "getRemoteRecordDateList view is null");
                        return;
                    }
                    RoosterConnectionService.RoosterServiceApi serverConn = currentView.getConnection();
                    if (serverConn == null) {
                        Logger.debug(TAG, "getRemoteRecordDateList service is null");
                        return;
                    }

                    // The two range bounds come from TimeUtils for the given year and month and
                    // are sent as decimal strings, with stream type 0.
                    RpcRequestBuilder.sendRecordTimeline(serverConn, remoteDevice.getDevUuid(), remoteDevice.getSerialno(), String.valueOf(TimeUtils.getMonthStartSeconds(year, month)), String.valueOf(TimeUtils.getMonthStartSecondsZeroBased(year, month)), channels.get(0).getChannelid(), 0, remoteDevice.getJid(), preferences.getString("own_portal_uuid", "0"),
                            new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    if (!view.isConnected()) {
                                        return;
                                    }
                                    CCTVBaseIQResponse mResponseBean;
                                    // The TypeToken keeps the generic data type, so getData()
                                    // yields a CCTVRemoteRecordTimeLineBean, which the casts below
                                    // rely on.
                                    mResponseBean = new Gson().fromJson(response, new TypeToken<CCTVBaseIQResponse<CCTVRemoteRecordTimeLineBean>>() {}.getType());

                                    // Only status 0 with non-null data and records posts what code
                                    // 1 to onMessage; any other reply is dropped silently, as are
                                    // transport errors, since onException is empty.
                                    if (mResponseBean.getStatus() == 0 && mResponseBean.getData() != null) {
                                        if (((CCTVRemoteRecordTimeLineBean) mResponseBean.getData()).getRecords() != null) {
                                            sendMessage(true, 1, ((CCTVRemoteRecordTimeLineBean) mResponseBean.getData()).getRecords());
                                        }
                                    }
                                }

                                @Override
                                public void onException(Exception e) {

                                }
                            });
                } catch (Exception e) {
                    // Any exception thrown while building or sending the request is only logged.
                    e.printStackTrace();
                    Logger.warn(TAG, "getRemoteRecordDateList 获得远程记录日期列表 --> 异常 ");
                }
            }
        });
    }

    /**
     * 获得远程录像列表
     *
     * @param startSeconds
     * @param endSeconds
     */
    public void loadRecordList(final long startSeconds, final long endSeconds) {
        Logger.debug(TAG, "请求远程录像列表.");
        // A zero bound means no window was chosen, so the view gets what code 2 at once and no
        // request is sent.
        if (startSeconds == 0 || endSeconds == 0) {
            Logger.warn(TAG, "getRemoteRecordList startDate:" + startSeconds + " endDate:" + endSeconds);
            sendMessage(false, 2, "");
            return;
        }
        if (remoteDevice == null) {
            Logger.warn(TAG, "本地设备在远程没有配对 或者 没有渠道id");
            sendMessage(false, 2, "");
            return;
        }
        // Uses the first channel held on the remote device entity, or channel id "1" when it has
        // none; this runs on the caller's thread.
        final String refChannelId = remoteDevice.getChannels() != null && remoteDevice.getChannels().size() > 0 ? ((ChannelsBean) remoteDevice.getChannels().get(0)).getChannelid() : "1";

        // Captured before the task is queued, so the worker uses the view present at call time.
        final RoosterCallback currentView = view;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (currentView == null) {
                    Logger.debug(TAG, "getRemoteRecordList view is null");
                    sendMessage(false, 2, "");
                    return;
                }
                RoosterConnectionService.RoosterServiceApi serverConn = currentView.getConnection();
                if (serverConn == null) {
                    Logger.warn(TAG, "getRemoteRecordList Service is null");
                    sendMessage(false, 2, "");
                    return;
                }

                // Bounds go as decimal strings; replies are not parsed here, and only exceptions
                // reach the view, as what code 2.
                RpcRequestBuilder.sendRecordList(serverConn, remoteDevice.getDevUuid(), remoteDevice.getSerialno(), startSeconds + "", endSeconds + "", refChannelId, 0, remoteDevice.getJid(), preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                            }

                            @Override
                            public void onException(Exception e) {
                                if (!view.isConnected()) {
                                    return;
                                }
                                sendMessage(false, 2, ExceptionMessageUtil.getExceptionMessage(e,
                                    GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("get_data_error"))));
                            }
                        });
            }
        });

    }

    /**
     * 跳转到历史视频
     *
     * @param history
     */
    public void jumpToHistoryPlayback(final IVideoHistory history) {
        // Same early exits as loadRecordDates, and just as silent: the view gets no message.
        if (view == null || view.getConnection() == null) {
            Logger.warn(TAG, "Service 为空");
            return;
        }
        if (remoteDevice == null) {
            return;
        }
        // Channels come from the DAO for this remote serial number, not from
        // remoteDevice.getChannels() as in loadRecordList.
        final List<ChannelsBean> channels = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(remoteDevice.getSerialno());
        if (channels == null || channels.size() == 0) {
            return;
        }
        // Stream id for the first channel, which HistoryJumpTask passes to the stop request before
        // the recording is asked for.
        String streamId = CCTVDeviceManager.getInstance().getStreamId(channels.get(0).getChannels_Serialno(), channels.get(0).getChannelid());
        ThreadPoolManager.getInstance().execute(new HistoryJumpTask(this, channels, streamId, history));
    }

    /**
     * 加载录像列表
     *
     * @param refresh
     */
    public void loadRecords(boolean refresh, List<IVideoHistory> records) {
        if (refresh) {
            // Either bound at 0 resets the window to today, local midnight to the next midnight;
            // otherwise the previously selected day is reloaded.
            if (selectStartSecond == 0 || selectEndSecond == 0) {
                Calendar calendar = Calendar.getInstance();
                updateRecordTimestamp(calendar);
            }
            loadRecordList(selectStartSecond, selectEndSecond);
        } else {
            if (records != null && records.size() > 0) {
                // Assumes the list holds GetRecordListResponse.RecordsBean items with a numeric
                // end. Example: the window ends at 86400 and the last record ends at 50000, so
                // loadRecordList(50000, 86400) asks for the rest of the day; if the last record
                // ends at or after 86400, no request is sent.
                long lastPlayTime = Long.parseLong(((GetRecordListResponse.RecordsBean) records.get(records.size() - 1)).getEnd());
                if (selectEndSecond > lastPlayTime) {
                    loadRecordList(lastPlayTime, selectEndSecond);
                }
                // Called whether or not a request was sent, with the last record's end as the
                // start.
                view.setTimes(lastPlayTime, selectEndSecond);
            }
        }
    }

    /**
     * Message.obtain takes a pooled Message; type becomes what and msg becomes obj, and isShowTip
     * true selects view.onMessage, false view.onMessageSent.
     */
    public void sendMessage(boolean isShowTip, int type, Object msg) {
        Message message = Message.obtain();
        message.what = type;
        message.obj = msg;
        if (isShowTip) {
            view.onMessage(message);
        } else {
            view.onMessageSent(message);
        }
    }

    /**
     * Mutates the Calendar it is given, leaving it at the next midnight.
     */
    public void updateRecordTimestamp(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // MILLISECOND is not cleared here, but integer division by 1000 drops leftover
        // milliseconds for times after the epoch, so the start is still exactly midnight in
        // seconds.
        selectStartSecond = calendar.getTimeInMillis() / 1000;
        // Adding a day keeps local wall-clock time, so the window is one calendar day: usually
        // 86400 seconds, but 82800 or 90000 across a daylight-saving change.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectEndSecond = calendar.getTimeInMillis() / 1000;

        Logger.debug(TAG, "updateRecordTimestamp mSelectStartSecond:" + selectStartSecond + "---mSelectEndSecond：" + selectEndSecond);
    }


    /**
     * Static nested Runnable holding an explicit presenter reference; it sends the stop request
     * and hands the reply to JumpCallback.
     */
    static class HistoryJumpTask implements Runnable {
        final RemoteRecordPresenter presenter;
        final List channels;
        final String streamId;
        final IVideoHistory history;

        HistoryJumpTask(RemoteRecordPresenter presenter, List channels, String streamId, IVideoHistory history) {
            this.presenter = presenter;
            this.channels = channels;
            this.streamId = streamId;
            this.history = history;
        }

        public void run() {
            RoosterCallback currentView = presenter.view;
            if (currentView == null) {
                Logger.warn(TAG, "jumpToRemoteHistoryPlayInterface view is null");
                return;
            }
            RoosterConnectionService.RoosterServiceApi serverConn = currentView.getConnection();
            if (serverConn == null) {
                Logger.warn(TAG, "jumpToRemoteHistoryPlayInterface service is null");
                return;
            }
            // Stops the stream on the first channel passed in, using the streamId computed in
            // jumpToHistoryPlayback.
            RpcRequestBuilder.sendStopLiveStream(serverConn, presenter.remoteDevice.getDevices_uuid(), presenter.remoteDevice.getSerialno(), ((ChannelsBean) channels.get(0)).getChannelid(), streamId, presenter.remoteDevice.getJid(), presenter.preferences.getString("own_portal_uuid", "0"), new RemoteRecordPresenter.HistoryJumpTask.JumpCallback(this));
        }

        /**
         * Both outcomes of the stop request lead to checkRemoteHistory, so the recording is
         * requested even when stopping fails, as long as the view reports it is connected.
         */
        static class JumpCallback implements ResponseCallback {
            final RemoteRecordPresenter.HistoryJumpTask task;

            JumpCallback(RemoteRecordPresenter.HistoryJumpTask task) {
                this.task = task;
            }

            public void onResponse(String response) {
                if (!task.presenter.view.isConnected()) {
                    return;
                }
                // The history must be a GetRecordListResponse.RecordsBean, or this cast throws
                // ClassCastException.
                task.presenter.checkRemoteHistory((GetRecordListResponse.RecordsBean) task.history);
            }

            public void onException(Exception arg1) {
                if (!task.presenter.view.isConnected()) {
                    return;
                }
                task.presenter.checkRemoteHistory((GetRecordListResponse.RecordsBean) task.history);
            }
        }
    }
}
