package com.zenrevo.welcome.config;

import com.common.library.a.a.a.a;
import com.common.library.a.a.a.c_2;

/**
 * Group header of the device grid: item type 1 at level 0, its devices are the sub items.
 */
public class GroupItem extends a<IDevice> implements c_2 {
    public String title;

    public GroupItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
