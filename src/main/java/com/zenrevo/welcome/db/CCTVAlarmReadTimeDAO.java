package com.zenrevo.welcome.db;

import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;

import java.util.List;

/**
 * Time of the last read alarm per CCTV device and channel. Channel -1 stands for the whole device.
 */
public class CCTVAlarmReadTimeDAO {

    private CCTVAlarmReadTimeEntityDao getDao() {
        return DBManager.getInstance().getDaoSession().getCCTVAlarmReadTimeEntityDao();
    }

    /**
     * Stores the read time, replacing the row of the same serial number and channel.
     */
    public void add(CCTVAlarmReadTimeEntity entity) {
        CCTVAlarmReadTimeEntity stored = get(entity.getSerialno(), entity.getChannelId());
        if (stored != null) {
            entity.setId(stored.getId());
        }
        getDao().insertOrReplace(entity);
    }

    /** Null when nothing is stored for this serial number and channel. */
    public CCTVAlarmReadTimeEntity get(String serialno, int channelId) {
        List<CCTVAlarmReadTimeEntity> list = getDao().queryBuilder()
                .where(CCTVAlarmReadTimeEntityDao.Properties.Serialno.eq(serialno),
                        CCTVAlarmReadTimeEntityDao.Properties.ChannelId.eq(channelId))
                .build().forCurrentThread().list();
        return list.isEmpty() ? null : list.get(0);
    }
}
