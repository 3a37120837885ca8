/*
 * View contract for a device list screen, covering loading state, the list, typed messages and one
 * device's display.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.util.List;

public interface DeviceListView {

    void setLoading(boolean isForce);

    void showDeviceList(List<DeviceBean> devices);

    void showMessage(String message, int type);

    boolean isActive();

    void showDevice(DeviceBean dev, boolean toggle, boolean change);

}
