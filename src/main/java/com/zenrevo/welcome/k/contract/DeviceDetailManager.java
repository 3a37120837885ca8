/*
 * Contract for the manager behind one device's detail view, with onCreate and onDestroy bracketing
 * its lifetime. Its request methods return nothing, and DeviceDetailCallback declares the result
 * hooks with similar names, such as onLockModeChanged beside modifyLockMode and
 * onTimerProgramLoaded beside getTimerProgram.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.TimerProgramBean;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.GetMessagesResponse;

import java.util.List;

/**
 * The manager of device detail.
 */
public interface DeviceDetailManager {

    void onCreate();

    void onDestroy();

    ACDeviceEntity getDevice();

    boolean isCurDeviceFavorate();

    void setIsFavorate(boolean isFavorite);

    void modifyLockMode(int newMode);

    void getTimerProgram();

    void getDedicateUser();

    void getHistoryEvent(int age, String keyword);

    void getRecordTimeLine(String start, String end);

    void unLock();

    void checkOneTimeUserCreated();

    boolean getIsDeviceBindIPC();

    void setRemoteParams(RoosterConnectionService.RoosterServiceApi api);


    /**
     * Most hooks pair a payload with a flag such as isTimeout, success or isError, while
     * onDataReset and onRefresh carry no data.
     */
    interface DeviceDetailCallback {
        void onDataReset();

        void onLockModeChanged(int mode, boolean isTimeout);

        /**
         * Role id of the local user from getDedicateUser, or -1 when the lookup failed.
         */
        void onDedicateUser(int roleId, boolean success);

        /**
         * The outer list groups inner lists of TimerBean entries, so an implementation must fill
         * or read both levels.
         */
        void onTimerProgramLoaded(List<List<TimerProgramBean.TimerProgramsBean.TimersBean.TimerBean>> timerPrograms, boolean b);

        void onHistoryMessage(GetMessagesResponse.MessagesBean response, boolean isError);

        void onRecordTimeLine(List<String> responses, boolean isError);

        void onRefresh();

    }
}
