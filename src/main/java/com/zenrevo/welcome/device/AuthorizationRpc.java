/*
 * Builds JSON bodies for interim-authorization calls and hands each to sendRpc, which forwards the
 * method name and body to CommonInterface.sendStringRequest through the Rooster service API. Each
 * builder nests its fields under a "data" object. If building the JSON throws, the error is logged
 * and the partly filled body is still sent. buildDiscoveryRequest is the exception: it only
 * returns the method and body pair, read from default shared preferences, and sends nothing.
 */
package com.zenrevo.welcome.device;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrevo.welcome.adaption.bean.DeleteBean;
import com.zenrevo.welcome.adaption.bean.RequestDeletePwdBean;
import com.zenrevo.welcome.codec.NameEncoder;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService.RoosterServiceApi;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationRpc {
    private static final String logTag;

    static {
        logTag = "b";
    }

    /**
     * Reads the portal uuid (default "0") and sip username (default "") through GatewayCommander's
     * context. It returns {method, body}, the same two-element shape that sendRpc passes as
     * arguments.
     */
    public static String[] buildDiscoveryRequest() {
        String uuid = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().context).getString("own_portal_uuid", "0");
        String account = PreferenceManager.getDefaultSharedPreferences(GatewayCommander.getInstance().context).getString("sip_username", "");
        JSONObject obj2 = new JSONObject();
        JSONObject obj1 = new JSONObject();
        try {
            obj1.put("client", uuid);
            obj1.put("account", account);
            obj2.put("data", obj1);
            // The id is a fixed literal, so every discovery request carries the same id.
            obj2.put("id", "uuid-to-identify-unique-rpc-call");
            obj2.put("ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{"discovery", obj2.toString()};
    }

    /**
     * With a null api nothing is sent, and the callback, if present, gets onException instead.
     * Otherwise the call goes to jid with the arguments {method, data}, routed through
     * GatewaySelector.serverHost.
     */
    public static void sendRpc(RoosterServiceApi api, String method, String data, String jid, ResponseCallback res) {
        if (api == null) {
            Logger.warn(logTag, "service is null.");
            if (res != null) {
                res.onException(new Exception("RoosterConnectionService.IServic is null"));
                return;
            }
            return;
        }
        api.sendIQMessageWithResponseCallback(jid, "CommonInterface.sendStringRequest", new String[]{method, data}, res, GatewaySelector.serverHost);
    }

    /**
     * Sends a fixed body with the password in "name", timeprofile 1, type 2 and lockno 1.
     */
    public static void createBasicInterimAuthorization(RoosterServiceApi service, String jid, String password, ResponseCallback res) {
        JSONObject data2 = new JSONObject();
        JSONObject data1 = new JSONObject();
        try {
            data1.put("name", password);
            data1.put("timeprofile", 1);
            data1.put("type", 2);
            data1.put("lockno", 1);
            data2.put("data", data1);
        } catch (JSONException e) {
            Logger.warn(logTag, "createInterimAuthorization json exception.");
            e.printStackTrace();
        }
        sendRpc(service, "createInterimAuthorization", data2.toString(), jid, res);
    }

    /**
     * The numeric strings are parsed with Integer.valueOf, so a non-numeric or null value throws
     * NumberFormatException, which the JSONException handler does not catch, and nothing is sent.
     * For example, timeProfile "0", type "2" and max "" produce data with only name, timeprofile
     * 0, type 2 and lockno.
     */
    public static void createInterimAuthorization(RoosterServiceApi service, String name, String timeProfile, String from,
                                                  String to, String password, String max, String type, String door, String jid, ResponseCallback res) {
        JSONObject data2 = new JSONObject();
        JSONObject data1 = new JSONObject();
        try {
            data1.put("name", NameEncoder.encode(name));
            data1.put("timeprofile", Integer.valueOf(timeProfile));
            // from and to are included only for time profile 1.
            if (timeProfile.equals("1")) {
                data1.put("from", Integer.valueOf(from));
                data1.put("to", Integer.valueOf(to));
            }
            if (type.equals("1")) {
                data1.put("password", password);
            }
            // max is left out entirely when it is null or empty.
            if (!TextUtils.isEmpty(max)) {
                data1.put("max", Integer.valueOf(max));
            }
            data1.put("type", Integer.valueOf(type));
            data1.put("lockno", Integer.valueOf(door));
            data2.put("data", data1);
        } catch (JSONException e) {
            Logger.warn(logTag, "createInterimAuthorization json exception.");
            e.printStackTrace();
        }
        sendRpc(service, "createInterimAuthorization", data2.toString(), jid, res);
    }

    /**
     * Gson serializes the whole bean, so the body's shape follows RequestDeletePwdBean's fields.
     */
    public static void deleteInterimAuthorization(RoosterServiceApi service, List<DeleteBean> _data, String jid, ResponseCallback res) {
        RequestDeletePwdBean bean = new RequestDeletePwdBean();
        bean.setData(_data);
        sendRpc(service, "deleteInterimAuthorization", new Gson().toJson(bean), jid, res);
    }

    public static void queryInterimAuthorizationList(RoosterServiceApi service, int type, int pgNum, String jid, ResponseCallback res) {
        JSONObject data2 = new JSONObject();
        JSONObject data1 = new JSONObject();
        try {
            data1.put("pagenum", pgNum);
            data1.put("type", type);
            data2.put("data", data1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRpc(service, "queryInterimAuthorizationList", data2.toString(), jid, res);
    }
}
