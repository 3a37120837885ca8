/*
 * Group row of a two-level expandable list that holds ACDeviceEntity children, with a title. It
 * reports its public type field as its view type and always sits at level 1.
 */
package com.zenrevo.welcome.config;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.common.library.adapter.base.entity.AbstractExpandableItem;
import com.common.library.adapter.base.entity.MultiItemEntity;

public class ACDevicelGroupItem extends AbstractExpandableItem<ACDeviceEntity> implements MultiItemEntity {
    public String title;
    public int type;

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
