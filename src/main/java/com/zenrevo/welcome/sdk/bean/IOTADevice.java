package com.zenrevo.welcome.sdk.bean;

/**
 * A device row of the firmware upgrade screens: its versions, the icon and progress shown, and
 * the upgrade state.
 */
public interface IOTADevice<T> extends Comparable<T> {
    String getName();

    String getSw_ver();

    void setSw_ver(String sw_ver);

    void setNew_ver(String new_ver);

    int getIconStatus();

    void setIconStatus(int iconStatus);

    int getProgress();

    void setProgress(int progress);

    boolean isProgressEnable();

    boolean isDownloading();

    boolean isUpgrading();

    boolean isUpgradeSuccess();

    boolean isUpgradeFailed();

    void setStateDownloading();

    void setStateUpgrading();

    void setStateUpgradeSuccess();

    void setStateUpgradeFailed();
}
