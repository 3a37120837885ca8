/*
 * Receives alarm counts per key together with cloud errors per key in one call.
 */
package com.zenrevo.welcome.callback;

import java.util.Map;

public interface AlarmCountListener {
    void onCountResult(Map<String,Integer> cctvCounts, Map<String,Exception> cloudErrors);
}
