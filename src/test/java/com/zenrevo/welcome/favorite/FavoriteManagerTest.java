/*
 * Adds three favourites through FavoriteManager, then checks the lookups by device UUID plus
 * sub-address, by type and by UUID, and the extraction of sub-addresses and UUIDs from the
 * results. It then deletes one favourite and checks that only that entry is gone.
 */
package com.zenrevo.welcome.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenrevo.welcome.db.DBManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteManagerTest {

    @Test
    public void addsListsAndRemovesAFavourite() {
        Application app = RuntimeEnvironment.getApplication();
        DBManager.getInstance().init(app);
        FavoriteDao favorites = FavoriteManager.getInstance();

        // Both scenes share "gw-1" and differ in sub-address, and both are listed below. Entries
        // are therefore told apart by UUID plus sub-address, not by UUID alone.
        favorites.insertOrReplace2(new FavoriteBean("gw-1", FavoriteBean.TYPE_SCENE, "lock-1"));
        favorites.insertOrReplace2(new FavoriteBean("gw-1", FavoriteBean.TYPE_SCENE, "lock-2"));
        favorites.insertOrReplace2(new FavoriteBean("cam-1", FavoriteBean.TYPE_DEVICE, "1"));

        assertTrue(favorites.existsByDevUUIDAndSubAddr("gw-1", "lock-1"));
        List<FavoriteBean> scenes = favorites.listByDevType(FavoriteBean.TYPE_SCENE);
        // The expected list has lock-1 before lock-2, the order in which they were inserted.
        assertEquals(Arrays.asList("lock-1", "lock-2"), FavoriteManager.getSubAddrs(scenes));
        assertEquals(Arrays.asList("cam-1"),
                FavoriteManager.getDevUUIDs(favorites.listByDevType(FavoriteBean.TYPE_DEVICE)));

        // This removes only the gw-1/lock-1 entry, so gw-1 still has lock-2 afterwards.
        favorites.deleteByDevUUIDAndSubAddr("gw-1", "lock-1");

        assertFalse(favorites.existsByDevUUIDAndSubAddr("gw-1", "lock-1"));
        assertEquals(Arrays.asList("lock-2"), FavoriteManager.getSubAddrs(favorites.listByDevUUID("gw-1")));
    }
}
