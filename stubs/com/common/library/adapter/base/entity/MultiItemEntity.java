// Stand-in for the non-served list-adapter library com.common.library (BRVAH-like):
// a list entry that names its row layout type.
package com.common.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
