/*
 * Reports a failure for one firmware entry together with its exception.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

public interface FirmwareErrorListener {
    void onFirmwareError(CCTVFirmwaresBean firmware,Exception exception);
}
