/*
 * Contract for a history screen controller that filters by gateway id and shows the entries it is
 * given.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;

import java.util.List;

public interface HistoryController {
    void selectGateway(String gatewayId);

    void loadHistory(List<DesApHistoryEntity> histories);

    boolean isLoading();
}
