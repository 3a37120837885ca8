package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the uploadDevices reply; the upload reads only the envelope's status and result.
 */
public class AddDevicesResponse {
}
