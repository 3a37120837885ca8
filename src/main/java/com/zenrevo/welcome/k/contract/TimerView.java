/*
 * View contract for a timer screen: it shows timer programs, record lists and history, tracks
 * loading per item and overall, and reports whether it is busy.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;

import java.util.List;

public interface TimerView {
    void setItemState(int position,boolean isLoading);


    void reload();


    void showTimerCount(int size);

    void showTimerPrograms(List<List<TimerProgramData>> timerPrograms, boolean isAdd);

    void showRecordList(List<String> list, boolean isAdd);

    void showHistory(List<DesApHistoryEntity> list);

    void refresh();

    void setLoading(boolean flag);

    boolean isBusy();
}
