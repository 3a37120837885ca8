/*
 * Receives MultiItemEntity lists for an adapter, plus connected and disconnected notices, and
 * inherits isValid.
 */
package com.zenrevo.welcome.callback;

import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public interface LoadListener extends Validatable {
    void onItems(List<MultiItemEntity> list);
    void onDisconnected();
    void onConnected();
}
