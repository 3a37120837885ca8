/*
 * Thin wrapper that fetches CCTVFirmwaresBeanDao from the DBManager singleton's session on every
 * call and forwards to it, so firmware upgrade entries are stored, replaced and removed by serial
 * number.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import java.util.List;

/**
 * CCTV firmware upgrades in progress, keyed by the device serial number.
 */
public class CCTVOTADAO {

    private CCTVFirmwaresBeanDao getDao() {
        return DBManager.getInstance().getDaoSession().getCCTVFirmwaresBeanDao();
    }

    public void add(CCTVFirmwaresBean bean) {
        // A bean whose serial number is already stored replaces the old row.
        getDao().insertOrReplace(bean);
    }

    public void addAll(List<CCTVFirmwaresBean> beans) {
        getDao().insertOrReplaceInTx(beans);
    }

    public void update(CCTVFirmwaresBean bean) {
        getDao().update(bean);
    }

    public List<CCTVFirmwaresBean> loadAll() {
        return getDao().loadAll();
    }

    public void removeAll(List<CCTVFirmwaresBean> beans) {
        getDao().deleteInTx(beans);
    }

    public void deleteBySerialNumber(String serialno) {
        getDao().deleteByKey(serialno);
    }
}
