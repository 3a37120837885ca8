package com.zenrevo.welcome.config;

import com.common.library.adapter.base.entity.AbstractExpandableItem;
import com.common.library.adapter.base.entity.MultiItemEntity;

/**
 * Group header of the device grid: item type 1 at level 0, its devices are the sub items.
 */
public class GroupItem extends AbstractExpandableItem<IDevice> implements MultiItemEntity {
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
