/*
 * Hands every caller the same lazily created FavoriteDaoImpl. It also projects a list of favorites
 * onto their sub-addresses or UUIDs.
 */
package com.zenrevo.welcome.favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {

    /**
     * volatile makes the fully built DAO visible to other threads once the double-checked lock
     * below publishes it.
     */
    private volatile static FavoriteDaoImpl instance;

    public static FavoriteDao getInstance() {
        // The outer check skips locking after the first creation. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps list order and duplicates and skips null sub-addresses: [("A","1"), ("B",null),
     * ("C","1")] yields ["1","1"]. Null or empty input gives a new empty list.
     */
    public static List<String> getSubAddrs(List<FavoriteBean> favorites) {
        if (null == favorites || favorites.size() == 0) {
            return new ArrayList<String>();
        }
        ArrayList<String> res = new ArrayList<>();
        for (FavoriteBean fb : favorites) {
            if (fb.getSubAddr() != null) {
                res.add(fb.getSubAddr());
            }
        }
        return res;
    }

    /**
     * Same projection as getSubAddrs but over UUIDs, with the same null and empty rules.
     */
    public static List<String> getDevUUIDs(List<FavoriteBean> favorites) {
        if (null == favorites || favorites.size() == 0) {
            return new ArrayList<String>();
        }
        ArrayList<String> res = new ArrayList<>();
        for (FavoriteBean fb : favorites) {
            if (fb.getDevUUID() != null) {
                res.add(fb.getDevUUID());
            }
        }
        return res;
    }
}
