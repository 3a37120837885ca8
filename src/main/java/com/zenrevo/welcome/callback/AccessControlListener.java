/*
 * Receives access control devices already split into six typed subsets, all delivered together in
 * a single call.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.config.IAccessControlItem;

import java.util.List;

public interface AccessControlListener extends Validatable {
    /**
     * The lists may hold any IAccessControlItem subtype, and callers must keep this parameter
     * order: intercoms, gateways, elevator, SIP intercoms, 4G intercoms, ABB call monitors.
     */
    void updateAccessControlDeviceList(List<? extends IAccessControlItem> subSetIntercoms,
                                  List<? extends IAccessControlItem> subSetGateways,
                                  List<? extends IAccessControlItem> subSetElevator,
                                  List<? extends IAccessControlItem> subSetIntercomsSIP,
                                  List<? extends IAccessControlItem> subSetIntercoms4G,
                                  List<? extends IAccessControlItem> subSetIndoorMonitorsAbbCall
                    );
}
