/*
 * Implements the favorite store on a greenDAO session fetched from the DBManager singleton on
 * every call, matching rows on the MDevUUID, MSubAddr and MDevType columns. The query methods
 * build a fresh QueryBuilder each time, and the instance keeps nothing but a log tag. Where a UUID
 * or sub-address argument is null, lookups return an empty list or false and deletions do nothing.
 * Bulk saves run inside one transaction, while single inserts and deletes execute directly.
 */
package com.zenrevo.welcome.favorite;

import android.util.Log;

import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.FavoriteBeanDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class FavoriteDaoImpl implements FavoriteDao {
    private String TAG = FavoriteDaoImpl.class.toString();

    @Override
    public void deleteByDevUUID(String UUID) {
        // A null UUID deletes nothing and returns silently, whereas the two-key delete logs an
        // error in the same case.
        if (UUID == null) {
            return;
        }
        final QueryBuilder<FavoriteBean> qb = DBManager.getInstance()
                .getDaoSession().getFavoriteBeanDao().queryBuilder();
        qb.where(FavoriteBeanDao.Properties.MDevUUID.eq(UUID));
        DeleteQuery<FavoriteBean> bd = qb.buildDelete();
        // forCurrentThread gives a query instance bound to the calling thread. The delete runs as
        // SQL and does not detach already loaded entities from the session's cache.
        bd.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public List<FavoriteBean> listByDevType(int Type) {
        final QueryBuilder<FavoriteBean> qb = DBManager.getInstance()
                .getDaoSession().getFavoriteBeanDao().queryBuilder();
        // The int is matched against the stored devType, so passing FavoriteBean.TYPE_SCENE (3)
        // returns only scene favorites.
        qb.where(FavoriteBeanDao.Properties.MDevType.eq(Type));
        return qb.list();
    }

    @Override
    public void deleteByDevUUIDAndSubAddr(String UUID, String SubAddr) {
        if ((UUID == null) || (SubAddr == null)) {
            Log.e(TAG, "devUUID = " + UUID + " subAddr = " + SubAddr);
            return;
        }
        final QueryBuilder<FavoriteBean> qb = DBManager.getInstance()
                .getDaoSession().getFavoriteBeanDao().queryBuilder();
        // greenDAO joins several where conditions with AND, so a row must match both the UUID and
        // the sub-address.
        qb.where(FavoriteBeanDao.Properties.MDevUUID.eq(UUID),
                FavoriteBeanDao.Properties.MSubAddr.eq(SubAddr));
        DeleteQuery<FavoriteBean> bd = qb.buildDelete();
        bd.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public long insertOrReplace2(FavoriteBean fb) {
        // The session picks the DAO from the bean's class and performs an INSERT OR REPLACE, so a
        // conflicting row is overwritten. The returned value is the row id.
        return DBManager.getInstance().getDaoSession().insertOrReplace(fb);
    }

    @Override
    public boolean existsByDevUUIDAndSubAddr(String UUID, String SubAddr) {
       boolean res = false;
        if ((UUID == null) || (SubAddr == null)) {
           Log.w(TAG, "devUUID = " + UUID + " subAddr = " + SubAddr);
            return res;
        }
       final QueryBuilder<FavoriteBean> qb = DBManager
               .getInstance().getDaoSession().getFavoriteBeanDao()
               .queryBuilder();
        qb.where(FavoriteBeanDao.Properties.MDevUUID.eq(UUID),
                FavoriteBeanDao.Properties.MSubAddr.eq(SubAddr));
        // Loads every matching row only to test for presence. Any match, including duplicates,
        // gives true, and no match gives false.
        if ((qb.list().size()) > 0) {
            res = true;
        }
        return res;
    }

    @Override
    public void clearAll() {
        // Removes every favorite row regardless of type.
        DBManager.getInstance().getDaoSession().getFavoriteBeanDao()
                .deleteAll();
    }

    @Override
    public void saveAll(final List<FavoriteBean> favoriteBeans) {
        // callInTxNoException runs the callable in one database transaction and rethrows failures
        // as unchecked exceptions, so saveAll declares none.
        DBManager.getInstance().getDaoSession()
                .callInTxNoException(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Each bean is inserted or replaces its conflicting row. An empty list
                        // writes nothing.
                        DBManager
                                .getInstance()
                                .getDaoSession()
                                .getFavoriteBeanDao()
                                .insertOrReplaceInTx(favoriteBeans);
                        return null;
                    }
                });
    }

    @Override
    public List<FavoriteBean> listByDevUUID(String UUID) {

        // A null UUID returns a new empty list, so callers can iterate without a null check.
        if (UUID == null) {
            return new ArrayList<>();
        }
        final QueryBuilder<FavoriteBean> qb = DBManager.getInstance()
                .getDaoSession().getFavoriteBeanDao().queryBuilder();
        qb.where(FavoriteBeanDao.Properties.MDevUUID.eq(UUID));
        return qb.list();
    }
}
