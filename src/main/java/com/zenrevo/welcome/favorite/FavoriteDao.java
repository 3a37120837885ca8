/*
 * Declares the favorite store operations: lookup by UUID or type, existence check and delete by
 * UUID plus sub-address, delete by UUID, single and bulk insert-or-replace, and clearing every
 * row.
 */
package com.zenrevo.welcome.favorite;

import java.util.List;

public interface FavoriteDao {
    void deleteByDevUUID(String UUID);

    List<FavoriteBean> listByDevType(int Type);

    void deleteByDevUUIDAndSubAddr(String UUID, String SubAddr);

    long insertOrReplace2(FavoriteBean fb);

    boolean existsByDevUUIDAndSubAddr(String UUID, String SubAddr);

    void clearAll();

    void saveAll(final List<FavoriteBean> favoriteBeans);

    List<FavoriteBean> listByDevUUID(String UUID);

}
