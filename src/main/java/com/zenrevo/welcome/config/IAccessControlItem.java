/*
 * Defines an access-control list entry for a multi-type list adapter: device type, door and mode
 * classes, class ID and event date, with getItemType redeclared from MultiItemEntity.
 */
package com.zenrevo.welcome.config;

import com.common.library.list.adapter.entity.MultiItemEntity;

public interface IAccessControlItem extends MultiItemEntity {
    int getDeviceType();

    String getClassDoor();

    String getModeClass();

    @Override
    int getItemType();

    int getClassId();

    String getEventDate();


}
