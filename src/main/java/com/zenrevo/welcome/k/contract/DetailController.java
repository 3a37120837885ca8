/*
 * Contract for a device detail controller that takes lock status updates and requests history,
 * timer programs, a lock mode change or an unlock for its device.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface DetailController {
    void onStatusChanged(int lock, int doorUnlock);

    ACDeviceEntity getDevice();

    void getHistoryEvent(int type, String keyword);

    void setRemoteParams(RoosterConnectionService.RoosterServiceApi api);

    void modifyLockMode(int i);

    void getTimerProgram();

    boolean getIsDeviceBindIPC();

    void unLock();
}
