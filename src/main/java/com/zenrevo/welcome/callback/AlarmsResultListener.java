/*
 * Delivers alarms and a map of errors in the same call, so partial results can arrive alongside
 * failures.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.IAlarm;

import java.util.List;
import java.util.Map;

public interface AlarmsResultListener {
    void onAlarms(List<IAlarm> list, Map<String,Exception> errors);
}
