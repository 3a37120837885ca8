/*
 * Each public method fills a data object through data(), adds its own fields and passes it to
 * send. send wraps the data in the request envelope through args and hands it to the service. A
 * JSONException while filling the data, or a null service, goes to the callback's onException when
 * a callback is given. Several public methods only delegate to another one under a second name, so
 * both names send the same request.
 */
package com.zenrevo.welcome.rpc;

import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the jabber:iq:rpc calls to the CCTV devices (jids ending /sunell). Every call is
 * CommonInterface.sendStringRequest [method, {"data":{...},"id":...,"ver":1}] on the remote
 * server connection; data always carries the app's portal uuid as "client". The replies come back
 * through the callback and through IQResponseReceiver.
 */
public class RpcRequestBuilder {

    private static final String TAG = "RpcRequestBuilder";

    /**
     * client is always put; uuid, serialno and channelid are put only when non-null, so a null
     * argument leaves its key out.
     */
    private static JSONObject data(String uuid, String serialno, String channelid, String client) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("client", client);
        if (uuid != null)
            data.put("uuid", uuid);
        if (serialno != null)
            data.put("serialno", serialno);
        if (channelid != null)
            data.put("channelid", channelid);
        return data;
    }

    /**
     * Returns the two call arguments: the method name and the request JSON text. Each call gets a
     * new random id, so two identical requests still differ in id. A JSONException here is only
     * printed, and the text built so far is still returned.
     */
    private static String[] args(String method, JSONObject data) {
        JSONObject request = new JSONObject();
        try {
            request.put("data", data);
            request.put("id", UUID.randomUUID().toString());
            request.put("ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{method, request.toString()};
    }

    /**
     * With a null service nothing is sent; the warning is logged and the callback, if any, gets an
     * exception.
     */
    private static void send(RoosterConnectionService.RoosterServiceApi service, String method, JSONObject data, String jid, ResponseCallback callback) {
        if (service == null) {
            Logger.warn(TAG, method + ", but service is null");
            if (callback != null)
                callback.onException(new Exception("RoosterConnectionService.IServic is null"));
            return;
        }
        // The request is sent to the jid through the host in GatewaySelector.serverHost, and the
        // reply goes to callback.
        service.sendIQMessageWithResponseCallback(jid, "CommonInterface.sendStringRequest", args(method, data), callback, GatewaySelector.serverHost);
    }

    /**
     * Prints the exception and passes it on to the callback when one is given.
     */
    private static void fail(ResponseCallback callback, JSONException e) {
        e.printStackTrace();
        if (callback != null)
            callback.onException(e);
    }

    /**
     * The data holds only client and, when given, uuid.
     */
    public static void sendDeviceList(RoosterConnectionService.RoosterServiceApi service, String jid, String uuid, String client, ResponseCallback callback) {
        try {
            send(service, "getDeviceList", data(uuid, null, null, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    /**
     * Asks the device for access; name is the app's friendly name shown on the device.
     */
    public static void aclRequest(RoosterConnectionService.RoosterServiceApi service, String jid, String name, String client, ResponseCallback callback) {
        // The data holds client and name; no device uuid is sent.
        try {
            JSONObject data = data(null, null, null, client);
            data.put("name", name);
            send(service, "aclRequest", data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void sendAclBind(RoosterConnectionService.RoosterServiceApi service, String jid, String friendlyName, String client, ResponseCallback callback) {
        // Sends the same aclRequest, with friendlyName as the name.
        aclRequest(service, jid, friendlyName, client, callback);
    }

    public static void sendAclRevoke(RoosterConnectionService.RoosterServiceApi service, String uuid, String jid, String client, ResponseCallback callback) {
        try {
            // Sends client and uuid to revoke the device's access.
            send(service, "aclRevoke", data(uuid, null, null, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void sendLiveStreamRequest(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, String streamid,
                                             String jid, String client, ResponseCallback callback) {
        try {
            // For example, uuid "u", serialno "s", channel "1" and stream "0" give data with
            // client, uuid, serialno, channelid "1" and streamid "0".
            JSONObject data = data(uuid, serialno, channelid, client);
            data.put("streamid", streamid);
            send(service, "reqLiveStream", data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void surveillanceRequest(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, String streamid,
                                           String jid, String client, ResponseCallback callback) {
        // The same reqLiveStream request as sendLiveStreamRequest.
        sendLiveStreamRequest(service, uuid, serialno, channelid, streamid, jid, client, callback);
    }

    public static void sendStopLiveStream(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, String streamid,
                                          String jid, String client, ResponseCallback callback) {
        try {
            // Carries the same fields as the live request, so a stream is stopped with the values
            // used to start it.
            JSONObject data = data(uuid, serialno, channelid, client);
            data.put("streamid", streamid);
            send(service, "stopLiveStream", data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    /**
     * PTZ / zoom control; value is +1, -1 or 0 (stop). No reply callback: the result arrives as a
     * StreamControlResult event.
     */
    public static void sendStreamCtrl(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, String jid,
                                      String client, int value, String streamid, int streamtype, String type) {
        try {
            // The data is built before the service check. With a null service the method only
            // logs; with a JSON error it only prints, since there is no callback to tell.
            JSONObject data = data(uuid, serialno, channelid, client);
            data.put("value", value);
            data.put("streamid", streamid);
            data.put("streamtype", streamtype);
            data.put("type", type);
            if (service == null) {
                Logger.warn(TAG, "reqStreamCtrl, but service is null");
                return;
            }
            // Sent with sendIQMessage, which takes no response callback.
            service.sendIQMessage(jid, "CommonInterface.sendStringRequest", args("reqStreamCtrl", data), GatewaySelector.serverHost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every extra value is sent as text through String.valueOf: streamtype 1 becomes "1", and a
     * null becomes "null".
     */
    private static JSONObject recordData(String uuid, String serialno, String channelid, Object streamtype, Object recordingId,
                                         Object start, Object end, String client) throws JSONException {
        JSONObject data = data(uuid, serialno, channelid, client);
        data.put("streamtype", String.valueOf(streamtype));
        data.put("recordingId", String.valueOf(recordingId));
        data.put("start", String.valueOf(start));
        data.put("end", String.valueOf(end));
        return data;
    }

    public static void sendViewRecord(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, Object streamtype,
                                      Object recordingId, Object start, Object end, String jid, String client, ResponseCallback callback) {
        try {
            // Starts playback of a recording with the fields from recordData.
            send(service, "reqViewRecord", recordData(uuid, serialno, channelid, streamtype, recordingId, start, end, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void replayRecord(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, Object streamtype,
                                    Object recordingId, Object start, Object end, String jid, String client, ResponseCallback callback) {
        // The same reqViewRecord request as sendViewRecord.
        sendViewRecord(service, uuid, serialno, channelid, streamtype, recordingId, start, end, jid, client, callback);
    }

    public static void sendStopViewRecord(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, Object streamtype,
                                          Object recordingId, Object start, Object end, String jid, String client, ResponseCallback callback) {
        try {
            // Takes the same fields as sendViewRecord, so the arguments used to start a record
            // also stop it.
            send(service, "stopViewRecord", recordData(uuid, serialno, channelid, streamtype, recordingId, start, end, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void stopRecord(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, Object streamtype,
                                  Object recordingId, Object start, Object end, String jid, String client, ResponseCallback callback) {
        // The same stopViewRecord request as sendStopViewRecord.
        sendStopViewRecord(service, uuid, serialno, channelid, streamtype, recordingId, start, end, jid, client, callback);
    }

    /**
     * Restarts playback of the record between start and end at position (seconds).
     */
    public static void seekRecord(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String channelid, String position,
                                  String jid, String client, String start, String end, Object streamtype, Object streamid, ResponseCallback callback) {
        try {
            // Sends reqViewRecord like sendViewRecord, but with position added and streamid in
            // place of recordingId. start and end go as given; streamtype and streamid are turned
            // into text.
            JSONObject data = data(uuid, serialno, channelid, client);
            data.put("position", position);
            data.put("start", start);
            data.put("end", end);
            data.put("streamtype", String.valueOf(streamtype));
            data.put("streamid", String.valueOf(streamid));
            send(service, "reqViewRecord", data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    /** A query of one channel over a period (start to end); streamtype only where the method takes one. */
    private static void sendPeriod(RoosterConnectionService.RoosterServiceApi service, String method, String uuid, String serialno, String start,
                                   String end, String channelid, Integer streamtype, String jid, String client, ResponseCallback callback) {
        try {
            JSONObject data = data(uuid, serialno, channelid, client);
            data.put("start", start);
            data.put("end", end);
            // The alarm queries pass null and so send no streamtype. Unlike recordData, a given
            // streamtype is sent as a number.
            if (streamtype != null) {
                data.put("streamtype", streamtype);
            }
            send(service, method, data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void sendRecordList(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String start, String end,
                                      String channelid, int streamtype, String jid, String client, ResponseCallback callback) {
        // The int streamtype is boxed, so it is always sent.
        sendPeriod(service, "getRecordList", uuid, serialno, start, end, channelid, streamtype, jid, client, callback);
    }

    public static void sendRecordTimeline(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String start, String end,
                                          String channelid, int streamtype, String jid, String client, ResponseCallback callback) {
        // Same fields as getRecordList, under the timeline method.
        sendPeriod(service, "getRecordTimeline", uuid, serialno, start, end, channelid, streamtype, jid, client, callback);
    }

    public static void sendAlarmList(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String start, String end,
                                     String channelid, String jid, String client, ResponseCallback callback) {
        // The null streamtype leaves that key out of the alarm query.
        sendPeriod(service, "getAlarmList", uuid, serialno, start, end, channelid, null, jid, client, callback);
    }

    public static void sendAlarmCount(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String start, String end,
                                      String channelid, String jid, String client, ResponseCallback callback) {
        // Same fields as getAlarmList, under the count method.
        sendPeriod(service, "getAlarmCount", uuid, serialno, start, end, channelid, null, jid, client, callback);
    }

    public static void sendFirmwareUpdateList(RoosterConnectionService.RoosterServiceApi service, String uuid, String jid, String client, ResponseCallback callback) {
        try {
            // Asks for the update list for the device uuid; only client and uuid are sent.
            send(service, "getFirmwareUpdateList", data(uuid, null, null, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void sendSetFirmwareUpdate(RoosterConnectionService.RoosterServiceApi service, String uuid, String serialno, String curfwver, String newfwver,
                                             String jid, String client, int fwsize, ResponseCallback callback) {
        try {
            // No channelid is sent here; fwsize goes as a number and the version fields as text.
            JSONObject data = data(uuid, serialno, null, client);
            data.put("curfwver", curfwver);
            data.put("newfwver", newfwver);
            data.put("fwsize", fwsize);
            send(service, "setFirmwareUpdateList", data, jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }

    public static void sendFirmwareUpdateProgress(RoosterConnectionService.RoosterServiceApi service, String uuid, String jid, String client, ResponseCallback callback) {
        try {
            // Queries the progress of an update on the device uuid; only client and uuid are sent.
            send(service, "getFirmwareUpdateProgressInfo", data(uuid, null, null, client), jid, callback);
        } catch (JSONException e) {
            fail(callback, e);
        }
    }
}
