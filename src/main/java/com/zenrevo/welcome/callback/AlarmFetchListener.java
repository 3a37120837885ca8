/*
 * Callback for loading alarms: the alarm list on success, or an error text.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.IAlarm;

import java.util.List;

public interface AlarmFetchListener extends Validatable {
    void onAlarmsLoaded(List<IAlarm> alarmList);
    void onError(String err);
}
