/*
 * Receives a single firmware item, a firmware list, or an exception from a firmware request.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import java.util.List;

public interface FirmwareListener {
    void onFirmware(CCTVFirmwaresBean item);
    void onResponse(List<CCTVFirmwaresBean> list);
    void onException(Exception exception);
}
