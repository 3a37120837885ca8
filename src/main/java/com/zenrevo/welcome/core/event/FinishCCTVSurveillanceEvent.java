package com.zenrevo.welcome.core.event;

/**
 * Asks the open CCTV surveillance screens (SDK and ONVIF) to finish.
 */
public class FinishCCTVSurveillanceEvent {
}
