/*
 * Stores received push messages and finds one by message id, through the PushMessageBeanDao of the
 * session held by the DBManager singleton.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.PushMessageBean;

import java.util.List;

/**
 * Received push messages.
 */
public class PushMessageDAO {

    private PushMessageBeanDao getDao() {
        return DBManager.getInstance().getDaoSession().getPushMessageBeanDao();
    }

    public void add(PushMessageBean message) {
        getDao().insert(message);
    }

    /** The first stored message with this id, or null. */
    public PushMessageBean getPushMessage(String messageId) {
        // The table has no key, so several rows can share one message id. The query lists all of
        // them and only the first is returned.
        List<PushMessageBean> list = getDao().queryBuilder()
                .where(PushMessageBeanDao.Properties.MessageId.eq(messageId))
                .build().forCurrentThread().list();
        return list.isEmpty() ? null : list.get(0);
    }
}
