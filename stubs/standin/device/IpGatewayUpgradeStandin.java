// Stand-in (not app code) for the firmware-update side of IP gateways (non-GlobalIP). The app sends
// each gateway SIP MESSAGEs to sip:100000001@<gateway domain> ({"cmd","seq"}); this stand-in is that
// party on the SIP stand-in's network (Core.addNetworkPeer, see install) and answers through
// Core.receiveMessage from the same address, with the request's seq:
// - checkversion -> {"cmd":"updatenotify","nowver":<running version>[,"ver":<offered version>]}
//   ("ver" only while a newer version is offered);
// - startupdate  -> {"cmd":"startdownload"}: the gateway downloads and flashes (state UPDATING);
// - checkresult  -> while updating: the update ends, {"cmd":"updateresult","status":0,"nowver":<new>}
//   (status 2 and the old version when failUpdate is set); otherwise no reply.
package standin.device;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Core;

import java.util.ArrayList;
import java.util.List;

public class IpGatewayUpgradeStandin implements Core.MessagePeer {
    public static final String USER = "100000001";

    public final String domain;
    public String version;
    /** The version offered, null or empty when none. */
    public String newVersion;
    public boolean updating;
    /** When set, the update ends in failure. */
    public boolean failUpdate;
    private final List<String> commands = new ArrayList<>();

    public IpGatewayUpgradeStandin(String domain, String version, String newVersion) {
        this.domain = domain;
        this.version = version;
        this.newVersion = newVersion;
    }

    /** Puts the gateway on the SIP stand-in's network; Core.clearNetworkPeers takes it off. */
    public IpGatewayUpgradeStandin install() {
        Core.addNetworkPeer("sip:" + USER + "@" + domain, this);
        return this;
    }

    /** The commands received so far ("checkversion", ...). */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    @Override
    public void onMessage(Core core, String peerUri, String text) {
        String reply = answer(text);
        if (reply != null) core.receiveMessage(peerUri, reply);
    }

    synchronized String answer(String text) {
        try {
            JSONObject request = new JSONObject(text);
            String cmd = request.optString("cmd");
            commands.add(cmd);
            JSONObject reply = new JSONObject();
            reply.put("seq", request.optInt("seq"));
            switch (cmd) {
                case "checkversion":
                    reply.put("cmd", "updatenotify");
                    reply.put("nowver", version);
                    if (newVersion != null && !newVersion.isEmpty()) reply.put("ver", newVersion);
                    return reply.toString();
                case "startupdate":
                    if (newVersion == null || newVersion.isEmpty()) return null;
                    updating = true;
                    reply.put("cmd", "startdownload");
                    return reply.toString();
                case "checkresult":
                    if (!updating) return null;
                    updating = false;
                    if (!failUpdate) {
                        version = newVersion;
                        newVersion = null;
                    }
                    reply.put("cmd", "updateresult");
                    reply.put("status", failUpdate ? 2 : 0);
                    reply.put("nowver", version);
                    return reply.toString();
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }
}
