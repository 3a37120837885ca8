/*
 * Queries history events for all devices or for one device, passing fromNotification and an event
 * hint, and returns results through a DataCallback.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.config.HistoryEvents;

import java.util.List;

public interface HistoryQuery {
void getHistory(boolean fromNotification, HistoryEvents eventHint,
                     DataCallback<List<HistoryEvents>> callback);
    void getDeviceHistory(String deviceId, boolean fromNotification, HistoryEvents eventHint,
                          DataCallback<List<HistoryEvents>> callback);
    /**
     * The local variant takes only the device id, with no notification flag or hint.
     */
    void getLocalDeviceHistory(String deviceId, DataCallback<List<HistoryEvents>> callback);
}
