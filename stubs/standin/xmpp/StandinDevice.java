// Stand-in (not app code): base of the device stand-ins (SmartAP, door gateway, camera, Wi-Fi panel)
// that sit behind the XMPP server stand-in and answer the app's jabber:iq:rpc calls
// CommonInterface.sendStringRequest [method, json, token..., session].
package standin.xmpp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StandinDevice {
    /** The server the device is attached to; set by XmppStandinServer.attach. */
    protected XmppStandinServer server;
    /** The full jid the device answers on (set by attach). */
    protected String jid;
    /** The session element of the call being answered (RpcRequest's session), or null. */
    protected String callSession;

    /**
     * Answers one call. params[0] is the method, params[1] its JSON text, the rest tokens. Returns
     * the reply JSON text, or null when the device sends no reply.
     */
    public abstract String call(String fromJid, String[] params) throws JSONException;

    /** Called when a client session presents itself (initial presence); devices may push messages. */
    public void clientOnline(String clientJid) {
    }

    public String getJid() {
        return jid;
    }

    protected static JSONObject json(String text) {
        try {
            return text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    protected static String param(String[] params, int index) {
        return params.length > index ? params[index] : null;
    }

    protected static String bare(String jid) {
        int slash = jid == null ? -1 : jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
