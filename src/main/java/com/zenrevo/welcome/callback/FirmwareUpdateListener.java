/*
 * Reports the outcome of a firmware update: the firmware with its update response, or an
 * exception.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;
import com.zenrevo.welcome.xmpp.resp.SetFirmwareUpdateListResponse;

public interface FirmwareUpdateListener {
    void onUpdate(CCTVFirmwaresBean firmware, SetFirmwareUpdateListResponse response);
    void onException(Exception exception);
}
