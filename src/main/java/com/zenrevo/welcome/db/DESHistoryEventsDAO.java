/*
 * Stores and reads HistoryEvents rows through the greenDAO session from DBManager; a root event
 * has a null ParentId, and its child events come from getLinks. Every read runs inside
 * callInTxNoException, keeps only root rows, sorts by AutoId ascending, and pages either by an
 * AutoId cursor (rows after a given event) or by a row limit. Most reads call getLinks on each
 * result before the transaction ends. Writes either replace single rows or insert a batch of roots
 * plus their links in one transaction. The class keeps no state beyond its lazily created
 * singleton.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.config.HistoryEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Description : 对外数据库操作入口，一些比较复杂的数据操作在这里实现
 */
public class DESHistoryEventsDAO {

    /**
     * Held volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile DESHistoryEventsDAO mInstance = null;

    public static DESHistoryEventsDAO getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (DESHistoryEventsDAO.class) {
                if (mInstance == null) {
                    mInstance = new DESHistoryEventsDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加数据，如果有重复则覆盖
     */
    public void addHistoryEvents(final HistoryEvents historyEvents) {
        // insertOrReplace overwrites any row with the same primary key, so saving the same event
        // twice leaves one row holding the latest values.
        DBManager.getInstance().getDaoSession().getHistoryEventsDao().insertOrReplace(historyEvents);
    }

    /**
     * 添加数据及其子节点，已存在的数据不再添加
     *
     * @param events         要添加的数据
     * @param existsEvents   已知存在的数据
     */
    public boolean addHistoryEventsAndChild(final List<HistoryEvents> events, final List<HistoryEvents> existsEvents) {
        // An exception inside call rolls back the whole transaction, so parents and children are
        // stored together or not at all. callInTxNoException rethrows it unchecked, so this
        // returns true on success and never returns false.
        boolean result = DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // 去掉已知存在的EventID
                List<HistoryEvents> insertHistoryEvents = new ArrayList<>();
                // Works on a copy so that the removals below leave the caller's list unchanged.
                insertHistoryEvents.addAll(events);

                // Walks backwards so that removing index i does not shift elements not yet
                // visited. For example, events A, B, C with existsEvents B give i=2 keep C, i=1
                // drop B, i=0 keep A, leaving A, C. Matching uses getId with equals, so each
                // event's getId must be non-null.
                for (int i = insertHistoryEvents.size()-1; i >= 0; i--) {
                    for (HistoryEvents eventsExists : existsEvents) {
                        if (insertHistoryEvents.get(i).getId().equals(eventsExists.getId())) {
                            insertHistoryEvents.remove(i);
                            break;
                        }
                    }
                }

                // This is a plain insert, not insert-or-replace, so an id already in the table but
                // missing from existsEvents makes the insert throw and rolls everything back.
                DBManager.getInstance().getDaoSession().getHistoryEventsDao().insertInTx(insertHistoryEvents);

                // 获取子节点
                List<HistoryEvents> insertChild = new ArrayList<>();
                for (HistoryEvents historyEvents : insertHistoryEvents) {
                    // Only children of the parents that survived the filter are collected, so
                    // links of events dropped above are not stored.
                    insertChild.addAll(historyEvents.getLinks());
                }
                DBManager.getInstance().getDaoSession().getHistoryEventsDao().insertInTx(insertChild);
                return true;
            }
        });
        return result;
    }

    /**
     * 删除数据
     */
    public void delete(HistoryEvents historyEvents) {
        // greenDAO deletes by the entity's primary key, so that key must be set on the object
        // passed in.
        DBManager.getInstance().getDaoSession().getHistoryEventsDao().delete(historyEvents);
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        // Clears every HistoryEvents row, roots and children alike.
        DBManager.getInstance().getDaoSession().getHistoryEventsDao().deleteAll();
    }

    /**
     * 获取指定数据之后的10条根数据
     */
    public List<HistoryEvents> getRootHistoryEvents10Item(final HistoryEvents lastHistoryEvents) {
        // Cursor paging: lastHistoryEvents must be non-null, and its AutoId marks the end of the
        // previous page. For example, a page that ended at AutoId 57 yields up to ten root rows
        // with AutoId above 57, smallest first.
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                QueryBuilder<HistoryEvents> queryBuilder = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder();
                List<HistoryEvents> items =     queryBuilder
                                                .where(HistoryEventsDao.Properties.ParentId.isNull(),
                                                       HistoryEventsDao.Properties.AutoId.gt(lastHistoryEvents.getAutoId()))
                                                .orderAsc(HistoryEventsDao.Properties.AutoId)
                                                .limit(10)
                                                .build()
                                                .forCurrentThread()
                                                .list();

                for (HistoryEvents item : items) {
                    // The return value is discarded; getLinks is called only so that whatever it
                    // loads is fetched while the transaction is still open, before the list is
                    // handed back.
                    item.getLinks();
                }
                return items;
            }
        });
    }

    /**
     * 获取指定的EventID的的数据,但不带Links数据
     */
    public List<HistoryEvents> getRootHistoryEventsIn(final List<HistoryEvents> requestEvents) {
        // Results come back in database order, not in the order of requestEvents, and ids with no
        // row are simply absent, so the list may be shorter than the request.
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                String[] ids = new String[requestEvents.size()];
                for (int i = 0; i < requestEvents.size(); i++) {
                    ids[i] = requestEvents.get(i).getId();
                }
                QueryBuilder<HistoryEvents> queryBuilder = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder();
                List<HistoryEvents> items =     queryBuilder
                                                .where(HistoryEventsDao.Properties.Id.in(Arrays.asList(ids)))
                                                .build()
                                                .forCurrentThread()
                                                .list();
                return items;
            }
        });
    }

    /**
     * 获取指定设备在指定数据之后的10条根数据
     */
    public List<HistoryEvents> getRootHistoryEvents10Item(final String deviceId, final HistoryEvents lastHistoryEvents) {
        // A fixed page size of ten on top of the three-argument getRootHistoryEventsLimit.
        return getRootHistoryEventsLimit(deviceId, lastHistoryEvents, 10);
    }

     /**
     * 获取指定设备在指定数据之后的指定数目的根数据
     *
     */
    public List<HistoryEvents> getRootHistoryEventsLimit(final String deviceId, final HistoryEvents lastHistoryEvents, final int limit) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                QueryBuilder<HistoryEvents> queryBuilder = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder();
                // The device filter is a substring LIKE on Payload, so deviceId "12" also matches
                // a payload containing "123", and any % or _ inside deviceId acts as a wildcard.
                // The cursor works as in the device-less overload.
                List<HistoryEvents> items = queryBuilder
                        .where(HistoryEventsDao.Properties.ParentId.isNull(),
                                HistoryEventsDao.Properties.AutoId.gt(lastHistoryEvents.getAutoId()),
                                HistoryEventsDao.Properties.Payload.like("%" + deviceId +"%"))
                        .orderAsc(HistoryEventsDao.Properties.AutoId)
                        .limit(limit)
                        .build()
                        .forCurrentThread()
                        .list();

                for (HistoryEvents item : items) {
                    item.getLinks();
                }
                return items;
            }
        });
    }


    /**
     * 获取最新的10条数据
     *
     */
    public List<HistoryEvents> getRootHistoryEventsNewest10Item() {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                // Sorted ascending by AutoId, so this returns the ten root rows with the smallest
                // AutoId.
                List<HistoryEvents> items = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder()
                        .where(HistoryEventsDao.Properties.ParentId.isNull())
                        .orderAsc(HistoryEventsDao.Properties.AutoId)
                        .limit(10)
                        .build()
                        .forCurrentThread()
                        .list();

                for (HistoryEvents item : items) {
                    item.getLinks();
                }
                return items;
            }
        });
    }

    /**
     * 获取指定设备的指定数目的数据
     *
     * @param requestCount 请求的条数
     */
    public List<HistoryEvents> getRootHistoryEventsNewestItemOfDevice(final String deviceId, final int requestCount) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                // Same root filter and Payload substring match as getRootHistoryEventsLimit, but
                // with no cursor: it returns the first requestCount root rows by ascending AutoId.
                List<HistoryEvents> items = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder()
                        .where(HistoryEventsDao.Properties.ParentId.isNull(), HistoryEventsDao.Properties.Payload.like("%" + deviceId +"%"))
                        .orderAsc(HistoryEventsDao.Properties.AutoId)
                        .limit(requestCount)
                        .build()
                        .forCurrentThread()
                        .list();

                for (HistoryEvents item : items) {
                    item.getLinks();
                }
                return items;
            }
        });
    }


    /**
     * 获取指定设备的指定数目的数据
     *
     * @param requestCount 请求的条数
     */
    public List<HistoryEvents> getRootHistoryEventsLimit(final String deviceId, final int requestCount) {
        // Runs the same query as getRootHistoryEventsNewestItemOfDevice; it differs from the
        // three-argument overload only in having no AutoId cursor.
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<HistoryEvents>>() {
            @Override
            public List<HistoryEvents> call() throws Exception {
                List<HistoryEvents> items = DBManager.getInstance().getDaoSession().getHistoryEventsDao().queryBuilder()
                        .where(HistoryEventsDao.Properties.ParentId.isNull(), HistoryEventsDao.Properties.Payload.like("%" + deviceId +"%"))
                        .orderAsc(HistoryEventsDao.Properties.AutoId)
                        .limit(requestCount)
                        .build()
                        .forCurrentThread()
                        .list();

                for (HistoryEvents item : items) {
                    item.getLinks();
                }
                return items;
            }
        });
    }
}
