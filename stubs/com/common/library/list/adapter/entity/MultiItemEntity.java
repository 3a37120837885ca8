// Stand-in for the non-served list-adapter library com.common.library (BRVAH-like):
// the second package name of the same list-entry type; one type under both names.
package com.common.library.list.adapter.entity;

public interface MultiItemEntity extends com.common.library.adapter.base.entity.MultiItemEntity {
    int getItemType();
}
