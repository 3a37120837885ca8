package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the uploadBuildings reply; the upload reads only the envelope's status and result.
 */
public class AddBuildingResponse {
}
