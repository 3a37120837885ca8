/*
 * Drives an access-control device detail screen and reports every outcome to the
 * DeviceDetailCallback given at construction. Lock, lock-mode, timer, history, record-date and
 * dedicated-user requests go out through the inherited mXMPPService with RequestBuilder. History
 * and lock replies are handled in the direct ResponseCallback, while timer programs, record dates
 * and the dedicated user only log the direct reply and take their result from EventBus events
 * handled by the @Subscribe methods, which run only while this object is registered with the
 * default EventBus. Requests that fail with "get_all_error" set flags, and a later GetAllEvent2
 * for the same gateway re-issues them. A 15-second CountDownTimer waits for a lock-mode
 * acknowledgement event and reports failure if none cancels it first.
 */
package com.zenrevo.welcome.sdk.model;

import android.os.CountDownTimer;

import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.k.contract.DeviceDetailManager;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.AcConfig;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.ACOneTimeUserDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.TimerProgramBean;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.DedicateUserResult;
import com.zenrevo.welcome.xmpp.result.EmptyAck;
import com.zenrevo.welcome.xmpp.result.EmptyHolder;
import com.zenrevo.welcome.xmpp.result.EmptyPayload;
import com.zenrevo.welcome.xmpp.result.FlagHolder;
import com.zenrevo.welcome.xmpp.result.GetAllEvent2;
import com.zenrevo.welcome.xmpp.result.LockRecordDateLineResult;
import com.zenrevo.welcome.xmpp.result.NameCountPair;
import com.zenrevo.welcome.xmpp.result.TimerProgramResult;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetMessagesResponse;
import com.zenrevo.welcome.xmpp.resp.LockRecordDateLineResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current device is never cached: each call reads it again from AccessControlManager, so
 * switching devices there retargets later requests and the device checks in the subscribers.
 */
public class AccessControlDetailModel
        extends BaseModel
        implements DeviceDetailManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Receives every result; some paths hop to the main executor first, while others call it from
     * whatever thread delivered the reply or event.
     */
    private DeviceDetailCallback mCallback;

    public AccessControlDetailModel(DeviceDetailCallback cb) {
        mCallback = cb;
    }

    /**
     * Set when the last history request failed with "get_all_error", cleared at the start of each
     * getHistoryEvent, and read by onReceiveGetAllEvent to decide whether to retry.
     */
    private boolean getHistoryFailedForGetAll;
    /**
     * The page and date of the last getHistoryEvent call, kept so a get_all_error retry repeats
     * the same query; they are stored even when the request cannot be sent.
     */
    private int pageIndex;
    private String currDate;


    /**
     * Same role as the history flag, for getTimerProgram: set on "get_all_error", reset at the
     * start of each timer request.
     */
    private boolean getTimerFailedForGetAll;
    /**
     * The pending lock-mode timeout, or null when none is running.
     */
    private CountDownTimer mTimer;

    /**
     * Nulling the field after cancel makes repeated calls harmless and lets startLockModeTimer
     * replace the timer without leaking the old one.
     */
    private void cancelLockModeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A getDeviceOnline() value of 0 is what counts as online here; any other value returns false.
     */
    public boolean getIsDeviceOnline() {
        return getDevice().getDeviceOnline() == 0;
    }

    /**
     * A favourite is keyed by the pair gateway serial (devUUID) plus device serial (subAddr).
     * Passing true inserts or replaces an entry of TYPE_SCENE, and false deletes the entry with
     * that same pair.
     */
    @Override
    public void setIsFavorate(boolean flag) {
        ACDeviceEntity device = getDevice();
        Logger.d(TAG, device.getSerialNumber() + " set isFav:" + (flag ? 1 : 0));
        if (flag) {
            FavoriteBean favoriteBean = new FavoriteBean();
            favoriteBean.setDevUUID(device.getWipapSerialNumber());
            favoriteBean.setDevType(FavoriteBean.TYPE_SCENE);
            favoriteBean.setSubAddr(device.getSerialNumber());
            FavoriteManager.getInstance().insertOrReplace2(favoriteBean);
        } else {
            FavoriteManager.getInstance().deleteByDevUUIDAndSubAddr(device.getWipapSerialNumber(),
                    device.getSerialNumber());
        }
    }

    /**
     * Looks up the same gateway-serial plus device-serial pair that setIsFavorate writes, so the
     * two stay consistent.
     */
    @Override
    public boolean isCurDeviceFavorate() {
        ACDeviceEntity device = getDevice();
        boolean isFav = FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(device.getWipapSerialNumber(),
                device.getSerialNumber());
        Logger.d(TAG, "query: " + device.getSerialNumber() + ", isFav:" + isFav);
        return isFav;
    }

    /**
     * 15 * 1000 = 15000 ms; with the 1000 ms interval below, the timer logs roughly fifteen ticks
     * before finishing.
     */
    private static final int TIMER_TOTAL = 15*1000;

    /**
     * Only one timeout can be pending because any earlier timer is cancelled first. When it
     * finishes, onLockModeChanged(-1, false) runs on the main executor as the failure signal,
     * unless a NameCountPair or EmptyHolder event has already cancelled it.
     */
    private void startLockModeTimer() {
        cancelLockModeTimer();
        mTimer = new CountDownTimer(TIMER_TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.d(TAG, "startLockModeTimer onTick:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "startLockModeTimer onFinish");
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLockModeChanged(-1, false);
                    }
                });
            }
        };
        mTimer.start();
    }

    /**
     * Maps a lock reply onto results; isUnLock picks the channel for outcomes: unlock failures
     * post FlagHolder(false) and unlock success posts EmptyPayload, while mode-change failures
     * call onLockModeChanged(-1, false) and mode-change success starts the timeout to wait for the
     * acknowledgement event.
     */
    private void parseLockData(String response, boolean isUnLock) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            if (data == null) {
                Logger.e(TAG, "parseLockData, but data is null");
                return;
            }
            // The result code selects the branch: 0 means the device answered, 319 and 562 are
            // passed through, 0x0104 carries its own state, and anything else is a failure.
            int ret = data.getInt("result");
            if (ret == 0) {
                // Only the first entry of the devices array is examined.
                JSONObject object = data.getJSONArray("devices")
                        .getJSONObject(0);
                JSONArray channelsArray = object.getJSONArray("channels");
                for (int i = 0; i < channelsArray.length(); i++) {
                    JSONObject subObj = channelsArray.getJSONObject(i);
                    // The loop stops at the first channel whose "i" is 1 and uses the value of
                    // that channel's first output. If no channel has "i" equal to 1, the loop ends
                    // without reporting any result.
                    if (subObj.getInt("i") == 1) {
                        int value2 = subObj.getJSONArray("outputs")
                                .getJSONObject(0)
                                .getInt("value");
                        // An output value of 1 shows the lock_off_line toast and is treated as a
                        // failure; any other value counts as accepted.
                        if (value2 == 1) {
                            ToastUtils.showToast(GatewayCommander.getInstance()
                                    .getContext()
                                    .getResources()
                                    .getString(ResourceUtil.getStringId("lock_off_line")));
                            // Failure branches clear lockByMyself. The success branch leaves it
                            // true, as the caller set it before sending.
                            AcConfig.lockByMyself = false;
                            if (isUnLock) {
                                EventBus.getDefault().post(new FlagHolder(false));
                            } else {
                                mCallback.onLockModeChanged(-1, false);
                            }
                        } else {
                            if (isUnLock) {
                                //解锁成功
                                EventBus.getDefault().post(new EmptyPayload());
                            } else {
                                startLockModeTimer();
                            }
                        }
                        break;
                    }
                }
            } else if (ret == 319
                    || ret == 562) {
                // Codes 319 and 562 go to onLockModeChanged unchanged, together with the real
                // isUnLock flag, so the screen can tell the two cases apart.
                mCallback.onLockModeChanged(ret, isUnLock);
                AcConfig.lockByMyself = false;
            } else if (ret == 0x0104) {
                // For 0x0104 (260) the reply is parsed again and the state field of data, not the
                // result code, becomes the reported code; for example a state of 2 arrives as
                // onLockModeChanged(2, isUnLock).
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataInfo = jsonObject.getJSONObject("data");
                int state = dataInfo.getInt("state");
                mCallback.onLockModeChanged(state, isUnLock);
                AcConfig.lockByMyself = false;
            } else {
                // Any other result code gets the same failure signalling as an off-line lock.
                if (isUnLock) {
                    EventBus.getDefault().post(new FlagHolder(false));
                } else {
                    mCallback.onLockModeChanged(-1, false);
                }
            }
        } catch (JSONException e) {
            // A missing key or malformed reply ends up here and is reported as a plain failure, on
            // the same channel chosen by isUnLock.
            Logger.e(TAG, "parseLockData JSONException:" + e.toString());
            if (isUnLock) {
                EventBus.getDefault().post(new FlagHolder(false));
            } else {
                mCallback.onLockModeChanged(-1, false);
            }
        }
    }

    /**
     * lockByMyself is raised before sending so other code can tell this lock change was started
     * locally. The request is unlockDevice with true and mode -1. With no service, or on an
     * exception, FlagHolder(false) is posted straight away; otherwise the reply goes through
     * parseLockData as an unlock.
     */
    @Override
    public void unLock() {
        AcConfig.lockByMyself = true;

        if (mXMPPService != null) {
            RequestBuilder.unlockDevice(mXMPPService,
                    getDevice(), true, -1,
                    new ResponseCallback() {
                        @Override
                        public void onException(Exception ex) {
                            EventBus.getDefault().post(new FlagHolder(false));
                        }

                        @Override
                        public void onResponse(final String response) {
                            Logger.d(TAG, "unLock response:" + response);
                            parseLockData(response, true);
                        }
                    });
        } else {
            EventBus.getDefault().post(new FlagHolder(false));
        }
    }

    /**
     * Uses the same unlockDevice request with false and the requested mode. An exception is
     * reported on the main executor, but a missing service calls the callback at once on the
     * caller's thread. A successful reply only starts the 15-second timeout, and the final outcome
     * comes from the acknowledgement events or the timer.
     */
    @Override
    public void modifyLockMode(int mode) {
        AcConfig.lockByMyself = true;
        if (mXMPPService != null) {
            RequestBuilder.unlockDevice(mXMPPService,
                    getDevice(), false, mode,
                    new ResponseCallback() {
                        @Override
                        public void onException(Exception ex) {
                            Logger.d(TAG, "modifyLockMode ex:" + ex.toString());
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onLockModeChanged(-1, false);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final String response) {
                            Logger.d(TAG, "modifyLockMode response:" + response);
                            parseLockData(response, false);
                        }
                    });
        } else {
            mCallback.onLockModeChanged(-1, false);
        }

    }

    /**
     * Groups the enabled timers by weekday into seven lists, index 0 for Sunday through 6 for
     * Saturday. It returns null when the bean or its program list is null, which
     * getTimerProgramEvent turns into a failure. It also sets lockOff on each timer bean it is
     * given, which changes those beans in place.
     */
    private List<List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean>>
        convertTimerProgramBean(TimerProgramBean bean) {
        if (bean == null) {
            return null;
        }

        List<TimerProgramBean.TimerProgramsBean> programs = bean.getTimerPrograms();
        if (programs == null) {
            return null;
        }

        List<List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean>> result =
                new ArrayList<>();
        // An empty program list returns an empty outer list rather than seven empty days, and the
        // caller still reports it as a success.
        if (programs.isEmpty()) {
            return result;
        }

        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> sunDayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> monDayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> tuesdayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> wednesdayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> thursdayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> fridayList =
                new ArrayList<>();
        List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> saturdayList =
                new ArrayList<>();

        for (TimerProgramBean.TimerProgramsBean programsBean : programs) {
            // Programs whose enabled value is anything but 1 are skipped, along with their timers.
            if (programsBean.getEnabled() != 1) {
                continue;
            }
            List<TimerProgramBean.TimerProgramsBean.TimersBean> timerClients =
                    programsBean.getTimers();

            if (timerClients == null) {
                continue;
            }

            for (TimerProgramBean.TimerProgramsBean.TimersBean timersBean : timerClients) {
                TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean client = timersBean.getTimer();
                if (client == null) {
                    continue;
                }
                List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean.DatapointsBean> bpList =
                        client.getDatapoints();
                // lockOff is true when the timer has no datapoints or its first datapoint value is
                // 0; for example a first value of 1 gives lockOff false.
                if (bpList == null || bpList.isEmpty()) {
                    client.setLockOff(true);
                } else {
                    client.setLockOff(bpList.get(0).getValue() == 0);
                }

                // weekDays is tested with String.contains, so one timer can land in several days:
                // weekDays "1,3" is added to both the Monday and the Wednesday lists.
                if (client.getWeekDays().contains("0")) {
                    sunDayList.add(client);
                }
                if (client.getWeekDays().contains("1")) {
                    monDayList.add(client);
                }
                if (client.getWeekDays().contains("2")) {
                    tuesdayList.add(client);
                }
                if (client.getWeekDays().contains("3")) {
                    wednesdayList.add(client);
                }
                if (client.getWeekDays().contains("4")) {
                    thursdayList.add(client);
                }
                if (client.getWeekDays().contains("5")) {
                    fridayList.add(client);
                }
                if (client.getWeekDays().contains("6")) {
                    saturdayList.add(client);
                }
            }
        }

        // This add order sets the index meaning, Sunday at 0, and callers index by it.
        result.add(sunDayList);
        result.add(monDayList);
        result.add(tuesdayList);
        result.add(wednesdayList);
        result.add(thursdayList);
        result.add(fridayList);
        result.add(saturdayList);

        return result;
    }

    /**
     * Calls onRefresh only when a one-time user record exists for the local user name; otherwise
     * nothing is reported.
     */
    @Override
    public void checkOneTimeUserCreated() {
        String userName = AccessControlManager.getInstance().getLocalUserName();
        if (ACOneTimeUserDAO.getInstance().getUser(userName) != null) {
            mCallback.onRefresh();
        }
    }

    @Override
    public ACDeviceEntity getDevice() {
        return AccessControlManager.getInstance().getCurrentDevice();
    }

    /**
     * The user name comes from the discovery record when its isPair is 2 (its local account),
     * otherwise from the stored gateway record. If neither gives a name, failure is reported at
     * once. A successful answer arrives through getDedicateUserEvent, since onResponse here only
     * logs.
     */
    @Override
    public void getDedicateUser() {
        RoosterConnectionService.RoosterServiceApi api = mXMPPService;
        String wipapSN = getDevice().getWipapSerialNumber();
        DiscoveryDeviceEntity device = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(wipapSN);
        String userName = null;
        if (device != null && device.getIsPair() == 2) {
            userName = device.getLocalAccount();
        } else {
            DeviceBean dev = ACGatewayDAO.getDeviceBySerialNo(wipapSN);
            if (dev != null) {
                userName = dev.getUserName();
            }
        }
        if (userName == null) {
            mCallback.onDedicateUser(-1, false);
            return;
        }
        RequestBuilder.getDedicatedUser(api, userName, wipapSN, new ResponseCallback() {
            @Override
            public void onException(Exception e) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onDedicateUser(-1, false);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "getDedicateUser response:" + response);
            }
        });
    }

    /**
     * When "get_all_error" occurs, the flag is set and the callback is left silent, so a later
     * GetAllEvent2 can repeat the query with the stored page and date. Other exceptions report
     * failure on the main executor. The reply is parsed with Gson and passed to the callback
     * directly on the thread that delivered it, with messages only when the result is 0.
     */
    @Override
    public void getHistoryEvent(int page, String date) {
        pageIndex = page;
        currDate = date;
        RoosterConnectionService.RoosterServiceApi api = mXMPPService;
        if (api == null) {
            mCallback.onHistoryMessage(null, false);
            return;
        }

        getHistoryFailedForGetAll = false;
        ACDeviceEntity device = getDevice();
        String serialNumber = device.getSerialNumber();
        String wipSerialNumber = device.getWipapSerialNumber();
        RequestBuilder.getMessagesByDate(api, serialNumber,
                wipSerialNumber, page, date, new ResponseCallback() {
                    @Override
                    public void onException(Exception e) {
                        if ("get_all_error".equals(e.getMessage())) {
                            getHistoryFailedForGetAll = true;
                        } else {
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onHistoryMessage(null,
                                            false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Type type = new TypeToken<BaseIQResponse<GetMessagesResponse>>() {
                        }.getType();
                        BaseIQResponse<GetMessagesResponse> resp = new Gson().fromJson(response,
                                type);

                        GetMessagesResponse.MessagesBean messagesBean = null;
                        if (resp.getResult() == 0) {
                            messagesBean = resp.getData().getMessages();
                        }
                        mCallback.onHistoryMessage(messagesBean, resp.getResult() == 0);
                    }
                });
    }

    /**
     * Without a service this returns with no callback at all. An exception reports failure, and
     * success arrives later through getLockRecordDateLineEvent.
     */
    @Override
    public void getRecordTimeLine(String beginDate, String endDate) {
        RoosterConnectionService.RoosterServiceApi api = mXMPPService;
        if (api == null) {
            return;
        }

        ACDeviceEntity acDevice = getDevice();

        RequestBuilder.getRecordDateRange(api, acDevice.getSerialNumber(),
                acDevice.getWipapSerialNumber(), beginDate, endDate, new ResponseCallback() {
                    @Override
                    public void onException(Exception e) {
                        Logger.e(TAG, "获取记录日期失败：" + e.toString());
                        mCallback.onRecordTimeLine(null, false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "获取记录日期成功：" + response);
                    }
                });
    }

    /**
     * Success needs both result 0 and a non-null data object; the records list is then passed on
     * as given. The event is not checked against the current device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLockRecordDateLineEvent(LockRecordDateLineResult event) {
        if (event.result.getResult() == 0) {
            LockRecordDateLineResponse data = event.result.getData();
            if (data != null) {
                List<String> records = data.getRecords();
                mCallback.onRecordTimeLine(records, true);
                return;
            }
        }
        mCallback.onRecordTimeLine(null, false);
    }

    @Override
    public boolean getIsDeviceBindIPC() {
        return AccessControlManager.getInstance().isBindIpc();
    }

    /**
     * Follows the same get_all_error flag and retry pattern as getHistoryEvent. The actual timer
     * data arrives through getTimerProgramEvent.
     */
    @Override
    public void getTimerProgram() {
        getTimerFailedForGetAll = false;

        ACDeviceEntity device = getDevice();
        RequestBuilder.getTimerProgram(mXMPPService,
                device.getSerialNumber(), device.getWipapSerialNumber(),
                new ResponseCallback() {
                    @Override
                    public void onException(Exception e) {
                        Logger.e(TAG, "getTimerProgram ex:" + e.toString());
                        if ("get_all_error".equals(e.getMessage())) {
                            getTimerFailedForGetAll = true;
                        } else {
                            ThreadPoolManager.getInstance().getMainExecutor()
                                    .execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCallback.onTimerProgramLoaded(null, false);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "getTimerProgram response:" + response);
                    }
                });
    }

    /**
     * Success is reported only when the result is 0 and the conversion returns a list, so a null
     * program list ends up as a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTimerProgramEvent(TimerProgramResult event) {
        if (event.result.getResult() == 0) {
            List<List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean>> list =
                    convertTimerProgramBean(event.result.getData());
            mCallback.onTimerProgramLoaded(list, list != null);
        } else {
            mCallback.onTimerProgramLoaded(null, false);
        }
    }

    /**
     * An EmptyAck event is reported as a successful unlock, with code 0 and true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReceiveUnlockSuccessEvent(EmptyAck holder) {
        mCallback.onLockModeChanged(0, true);
    }

    /**
     * 重新请求因 get_all_error 失败的定时程序与历史记录
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetAllEvent(GetAllEvent2 event) {
        Logger.d(TAG, "onReceiveGetAllEvent wipSN：" + event.serialNumber);

        // Only a GetAllEvent2 for the current device's gateway triggers a retry. The flags are not
        // cleared here; they are reset when getTimerProgram and getHistoryEvent run again.
        if (getDevice().getWipapSerialNumber().equals(event.serialNumber)) {
            if (getTimerFailedForGetAll) {
                getTimerProgram();
            }

            if (getHistoryFailedForGetAll) {
                getHistoryEvent(pageIndex, currDate);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDedicateUserEvent(DedicateUserResult event) {
        // The role id is taken from the first user info in the reply.
        if (event.result.getResult() == 0) {//成功
            int roleId = event.result.getData().getUserinfos().get(0).getRoleId();
            mCallback.onDedicateUser(roleId, true);
        } else {
            mCallback.onDedicateUser(-1, false);
        }
    }

    /**
     * An EmptyHolder event stops the pending timeout and reports a failed mode change at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageLockModeEvent(EmptyHolder event) {
        cancelLockModeTimer();
        mCallback.onLockModeChanged(-1, false);
    }

    /**
     * name carries a device serial and count the new lock mode. The stored row is updated for any
     * device, and the timer is cancelled even when the serial is not the current device's. Only a
     * match updates the in-memory officeMode and reports success as (0, false).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageLockModeEvent(NameCountPair setLockModeAckRsp) {
        cancelLockModeTimer();
        //修改数据库表中的数据
        ACDeviceDAO.getInstance().updateLockMode(setLockModeAckRsp.name,
                setLockModeAckRsp.count);
        ACDeviceEntity currentDevice = AccessControlManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        if (!currentDevice.getSerialNumber().equals(setLockModeAckRsp.name)) {
            return;
        }

        currentDevice.setOfficeMode(setLockModeAckRsp.count);

        mCallback.onLockModeChanged(0, false);
    }

    /**
     * 配对/解绑 监听
     *
     * @param serialNum
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams serialNum) {
        Logger.d(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:" + serialNum.primary
                + "  isPaired:" + serialNum.enabled + " isRemote:" + serialNum.visible);
        // primary holds the gateway serial and enabled tells paired from unpaired. Only an unpair
        // of the current device's gateway triggers onDataReset; pairing events are only logged.
        if (getDevice().getWipapSerialNumber().equals(serialNum.primary)) {
            if (!serialNum.enabled) {//解绑
                mCallback.onDataReset();
            }
        }
    }
}
