// Stand-in for the non-served list-adapter library com.common.library, minified form of
// MultiItemEntity (a list entry that names its row layout type).
package com.common.library.a.a.a;

import com.common.library.adapter.base.entity.MultiItemEntity;

public interface c_2 extends MultiItemEntity {
}
