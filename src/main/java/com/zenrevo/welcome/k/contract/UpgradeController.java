/*
 * Contract for an upgrade screen controller that loads the list, filters by gateway id, starts one
 * upgrade with its release nodes and reports whether one is running.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.ACReleaseNodesBean;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;

import java.util.List;

public interface UpgradeController {
    void loadUpgradeList(List<ACUpgradeEntity> upgrades);

    void selectGateway(String gatewayId);

    void startUpgrade(ACUpgradeEntity upgradeEntity, ACReleaseNodesBean releaseNodes);

    boolean isUpgrading();
}
