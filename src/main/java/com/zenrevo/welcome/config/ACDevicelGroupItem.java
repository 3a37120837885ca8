/*
 * Groups ACDeviceEntity items under a title; getItemType returns whatever the public type field
 * holds, and getLevel is always 1.
 */
package com.zenrevo.welcome.config;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.common.library.a.a.a.a;
import com.common.library.a.a.a.c_2;

public class ACDevicelGroupItem extends a<ACDeviceEntity> implements c_2 {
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
