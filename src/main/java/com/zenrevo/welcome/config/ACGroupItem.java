/*
 * Groups IAccessControlItem entries under a title, with item type and level both fixed at 1.
 */
package com.zenrevo.welcome.config;

import com.common.library.a.a.a.a;
import com.common.library.a.a.a.c_2;

public class ACGroupItem extends a<IAccessControlItem> implements c_2 {
    public String title;
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
