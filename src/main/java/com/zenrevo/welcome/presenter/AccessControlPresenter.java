/*
 * Presenter that relays a TimerView's requests to an AccessControlDetailModel and turns the
 * model's callbacks back into view updates. Load requests such as history, timer programs,
 * dedicated user and the record timeline return nothing; their results arrive later through the
 * listener field. Every callback is dropped while the view is null or busy, and timer data is
 * converted from the bean type into TimerProgramData before it reaches the view. onCreate and
 * onDestroy run the model's step before the base presenter's.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.k.contract.DetailController;
import com.zenrevo.welcome.k.contract.DeviceDetailManager;
import com.zenrevo.welcome.k.contract.TimerView;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.TimeUtils;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.TimerProgramBean;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;
import com.zenrevo.welcome.sdk.model.AccessControlDetailModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.GetMessagesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessControlPresenter extends BasePresenter implements DetailController {

    private TimerView view;
    private DeviceDetailManager model;

    public AccessControlPresenter(TimerView view, Context context) {
        super(context);
        this.view = view;
        // listener is an instance field initialised before this constructor body runs, so the
        // model receives a non-null callback even though the field is declared further down.
        this.model = new AccessControlDetailModel(listener);
    }

    /**
     * Returns a new list, empty rather than null for a null or empty input; otherwise it sorts the
     * given list in place by TimerBean's natural order and copies each entry's offset and lock-off
     * flag, so the caller's list is reordered.
     */
    private List<TimerProgramData> toTimerProgramData(List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> oneDayTimerList) {
        List<TimerProgramData> innerList = new ArrayList<>();
        if (oneDayTimerList == null || oneDayTimerList.isEmpty()) {
            Logger.info(tag, "oneDayTimerList is null");
        } else {
            Logger.info(tag, "oneDayTimerList.size = " + oneDayTimerList.size());
            Collections.sort(oneDayTimerList);
            for (TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean timerBean : oneDayTimerList) {
                innerList.add(new TimerProgramData(timerBean.getOffset(), timerBean.isLockOff()));
            }
        }
        return innerList;
    }

    @Override
    public void onStatusChanged(int year, int month) {
        // Both bounds are in seconds and are multiplied by 1000 into milliseconds before being
        // formatted as date strings; the answer comes back through onRecordTimeLine.
        long startTime = TimeUtils.getMonthStartSeconds(year, month);
        long endTime = TimeUtils.getMonthStartSecondsZeroBased(year, month);
        model.getRecordTimeLine(CommonUtils.formatTimestampDate(startTime * 1000L),
                CommonUtils.formatTimestampDate(endTime * 1000L));
    }

    @Override
    public void onCreate() {
        // The model's lifecycle step runs before the base presenter's, here and in onDestroy.
        model.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
        super.onDestroy();
    }

    @Override
    public ACDeviceEntity getDevice() {
        return model.getDevice();
    }

    @Override
    public void getHistoryEvent(int lockState, String path) {
        model.getHistoryEvent(lockState, path);
    }

    @Override
    public boolean getIsDeviceBindIPC() {
        return model.getIsDeviceBindIPC();
    }

    //不直接返回，通过接口回调来做
    @Override
    public void getTimerProgram() {
        model.getTimerProgram();
    }

    public void loadDeviceStatus() {
        model.checkOneTimeUserCreated();
    }

    public void checkAccess() {
        model.getDedicateUser();
    }

    public boolean isFavorite() {
        return model.isCurDeviceFavorate();
    }

    public void setFavorite(boolean favorite) {
        model.setIsFavorate(favorite);
    }

    @Override
    public void modifyLockMode(int outFunction) {
        model.modifyLockMode(outFunction);
    }

    @Override
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi service) {
        model.setRemoteParams(service);
    }

    @Override
    public void unLock() {
        model.unLock();
    }

    /**
     * A result skipped because the view is missing or busy is not kept or replayed later.
     */
    private DeviceDetailManager.DeviceDetailCallback listener = new DeviceDetailManager.DeviceDetailCallback() {

        @Override
        public void onDataReset() {
            if (view != null && !view.isBusy()) {
                view.reload();
            }
        }

        @Override
        public void onRefresh() {
            if (view != null && !view.isBusy()) {
                view.refresh();
            }
        }

        @Override
        public void onDedicateUser(int lockMode, boolean reload) {
            if (view != null && !view.isBusy()) {
                if (reload) {
                    // With reload set, lock modes 1 and 2 show a count of 1 and any other mode
                    // shows 2, so lockMode 3 gives 2; without reload the count is 0.
                    view.showTimerCount(lockMode == 2 || lockMode == 1
                            ? 1
                            : 2);
                } else {
                    view.showTimerCount(0);
                }
            }
        }

        @Override
        public void onLockModeChanged(int position, boolean isCollect) {
            if (view != null && !view.isBusy()) {
                view.setItemState(position, isCollect);
            }
        }

        @Override
        public void onTimerProgramLoaded(List<List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean>> workdayList, boolean isSuccess) {
            if (view != null && !view.isBusy()) {
                // Stays null on failure, so the view receives null together with isSuccess false;
                // on success there is one converted list per day, in the model's order.
                List<List<TimerProgramData>> result = null;
                if (isSuccess) {
                    result = new ArrayList<>();
                    for (List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean> oneDayTimerList : workdayList) {
                        result.add(toTimerProgramData(oneDayTimerList));
                    }
                }
                view.showTimerPrograms(result, isSuccess);
            }
        }

        @Override
        public void onHistoryMessage(GetMessagesResponse.MessagesBean messagesBean, boolean isSuccess) {
            if (view != null && !view.isBusy()) {
                if (isSuccess) {
                    // Each history entry is enriched in place with display and WipAp names looked
                    // up by the sender's serial number, and with the response's current IP, before
                    // the list is shown.
                    List<DesApHistoryEntity> list = messagesBean.getLists();
                    for (DesApHistoryEntity historyEntity : list) {
                        String wuuid = historyEntity.getSenderdescription().getSerialNumber();
                        String name = AccessControlManager.getInstance().getDisplayName(wuuid);
                        String wipapName = AccessControlManager.getInstance().getWipApName(wuuid);
                        historyEntity.setDisplayName(name);
                        historyEntity.setWipapName(wipapName);
                        historyEntity.setWipapHostAddress(messagesBean.getCurrent_ip());
                    }

                    view.showHistory(list);
                }
                // Called on both outcomes, with the success flag as the argument.
                view.setLoading(isSuccess);
            }
        }

        @Override
        public void onRecordTimeLine(List<String> recordDateList, boolean isSuccess) {
            if (view != null && !view.isBusy()) {
                view.showRecordList(recordDateList, isSuccess);
            }
        }
    };
}
