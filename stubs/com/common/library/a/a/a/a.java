// Stand-in for the non-served list-adapter library com.common.library, minified form of
// AbstractExpandableItem (a group row holding its sub items).
package com.common.library.a.a.a;

import com.common.library.adapter.base.entity.AbstractExpandableItem;

public abstract class a<T> extends AbstractExpandableItem<T> {
}
