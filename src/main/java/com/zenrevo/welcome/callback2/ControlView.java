/*
 * View callbacks for visibility and loading changes, loaded status and settings responses, and
 * address lookup outcomes.
 */
package com.zenrevo.welcome.callback2;

import org.linphone.abb.AbbResponse;

public interface ControlView {
    void onShown();

    void onLoading();

    void onHidden();

    void onStatusLoaded(AbbResponse response);

    void onSettingsLoaded(AbbResponse response);

    void onAddressFound(String hostAddress);

    void onAddressFailed(String addr);
}
