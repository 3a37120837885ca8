/*
 * History loading callbacks: load start, single events, a full list flagged when it is a
 * call-record fallback, an empty result, and two kinds of error.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.config.HistoryEvents;

import java.util.List;

public interface HistoryListener extends Validatable {
    void onLoadStart();
    void onHistoryEvent(HistoryEvents event);
    void onHistoryList(List<HistoryEvents> list, boolean isCallRecordFallback);
    void onNoHistory();
    void onHistoryError(String msg);
    void onLoadError(String msg);
}
