/*
 * Callback contract for firmware upgrades, reporting the upgrade list, batch results with failures
 * keyed by string, messages, errors, and per-entity firmware and release-node lookups.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.ACReleaseNodesBean;
import com.zenrevo.welcome.sdk.bean.ACUpdateFirmwareBean;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;

import java.util.List;
import java.util.Map;

public interface UpgradeCallback {
    void onUpgradeListLoaded(List<ACUpgradeEntity> upgrades);

    void onUpgradeBatchResult(List<ACUpgradeEntity> upgrades, Map<String, Exception> failResults);

    void onUpgradeMessage(String message);

    void onUpgradeError(ACUpgradeEntity upgradeEntity,Exception e,boolean upgrading);

    /**
     * An error arrives in the Exception argument rather than through a separate hook, and isAuto
     * is passed along with it.
     */
    void onFirmwareListResult(ACUpgradeEntity upgradeEntity, List<ACUpdateFirmwareBean> firmwares, Exception e, boolean isAuto);

    void onReleaseNodesResult(ACUpgradeEntity upgradeEntity, ACReleaseNodesBean release, Exception e, boolean isAuto);
}
