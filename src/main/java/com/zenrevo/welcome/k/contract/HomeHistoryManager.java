/*
 * Contract for the home history manager, whose getHomeHistoryEventMessages request has its outcome
 * declared in HistoryCallback.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.List;
import java.util.Map;

/**
 * The manager of home history.
 */
public interface HomeHistoryManager {

    void onCreate();

    void onDestroy();

    void getHomeHistoryEventMessages(boolean isIncrease);

    void setRemoteParams(RoosterConnectionService.RoosterServiceApi api);

    interface HistoryCallback {
        /**
         * The loaded entries come together with a map from String keys to exceptions, so errors
         * travel beside the results.
         */
        void onHistoryLoaded(List<DesApHistoryEntity> list, Map<String, Exception> errors);

        void onHistoryError(String method);
    }
}
