package com.zenrevo.welcome.db;

import com.zenrevo.welcome.sdk.bean.UpgradeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Uuids of the IP gateways with an upgrade under way.
 */
public class UpgradeDAO {

    private UpgradeEntityDao getDao() {
        return DBManager.getInstance().getDaoSession().getUpgradeEntityDao();
    }

    /** Stores the uuid once; a stored uuid is not added again. */
    public void addOrReplace(String gatewayUuid) {
        delete(gatewayUuid);
        getDao().insert(new UpgradeEntity(gatewayUuid));
    }

    public void delete(String gatewayUuid) {
        getDao().queryBuilder()
                .where(UpgradeEntityDao.Properties.Gatewayuuid.eq(gatewayUuid))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public void deleteIn(List<String> gatewayUuids) {
        getDao().queryBuilder()
                .where(UpgradeEntityDao.Properties.Gatewayuuid.in(gatewayUuids))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public List<String> getAll() {
        List<String> uuids = new ArrayList<>();
        for (UpgradeEntity entity : getDao().loadAll()) {
            uuids.add(entity.getGatewayuuid());
        }
        return uuids;
    }

    /** The first stored uuid, or "" when none is stored (callers compare it with equals). */
    public String getFirst() {
        List<UpgradeEntity> list = getDao().queryBuilder().limit(1).build().forCurrentThread().list();
        return list.isEmpty() ? "" : list.get(0).getGatewayuuid();
    }
}
