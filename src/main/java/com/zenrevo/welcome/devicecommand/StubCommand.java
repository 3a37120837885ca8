/*
 * Holds no state: the constructor accepts a PanelMarkerListener and ignores it, adding nothing to
 * WeakReferenceHolder.
 */
package com.zenrevo.welcome.devicecommand;

import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.PanelMarkerListener;

public class StubCommand extends WeakReferenceHolder {

    public StubCommand(PanelMarkerListener panelMarkerListener) {

    }

}
