/*
 * Tracks firmware list loading: per-item results, pages flagged with isLastPage, item completion,
 * the full loaded list, and error text.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import java.util.List;

public interface FirmwareListListener extends Validatable {
    void onFirmwareItem(CCTVFirmwaresBean item,boolean result);
    void onFirmwareListPage(List<CCTVFirmwaresBean> list,boolean isLastPage);
    void onFirmwareDone(CCTVFirmwaresBean item);
    void onFirmwareListLoaded(List<CCTVFirmwaresBean> firmwaresBeans);
    void onError(String err);
}
