/*
 * Declares an interface with no methods, usable only as a type marker.
 */
package com.zenrevo.welcome.pairing.listener;

public interface PanelMarkerListener {
}
