/*
 * Describes a device as a multi-type list entry: address, ID, name, type (settable from a String
 * or an int), device UUID, gateway name, image resource, and relay-in-call, second-unlock and
 * authorization flags.
 */
package com.zenrevo.welcome.config;

import com.common.library.list.adapter.entity.MultiItemEntity;

public interface IDevice extends MultiItemEntity {
    String getAddress();
    void setAddress(String address);
    Long getId();

    @Override
    int getItemType();

    String getName();
    void setName(String name);
    void setType(String type);
    int getType();
    void setType(int type);

    String getDevUuid();
    void setDevUuid(String devUuid);

    String getGetwayName();
    void setGetwayName(String getwayName);

    int getImageResId();
    Boolean getIsRelayincall();
    Boolean Secondunlock();
    Boolean isAuthorized();
    void setId(Long id);
}
