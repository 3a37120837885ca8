package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the CCTV setFirmwareUpdateList reply: uuid, client and firmwares, as in the
 * progress-info reply.
 */
public class SetFirmwareUpdateListResponse extends GetFirmwareUpdateProgressInfoResponse {
}
