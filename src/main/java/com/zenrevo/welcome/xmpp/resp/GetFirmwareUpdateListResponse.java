package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the CCTV getFirmwareUpdateList reply: uuid, client and firmwares, as in the
 * progress-info reply.
 */
public class GetFirmwareUpdateListResponse extends GetFirmwareUpdateProgressInfoResponse {
}
