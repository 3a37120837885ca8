// Stand-in (not app code) for a Wi-Fi indoor panel, reached on its own local XMPP server (the app
// logs in with the panel's account and calls qxmpp@device.example/desaprpc). It answers the panel
// methods (PanelRequests) from its state, in the {id, method, status, data} envelope (status 0 done,
// 1 accepted / still working, 2 refused): getDeviceInfo; pairClient / unpairClient /
// getPairedClients keep the paired apps; connectWiFi keeps the network it is told (status 1: it
// leaves to join it); loginPortal logs the panel in at the portal (PortalStandIn) with the account
// it is given, takes the uuid the portal gives it and keeps the account and name; getCIDevice /
// setCIDevice keep the camera list, searchCIDevice reports the cameras on its bus (busCameras); getProgrammableButton
// / setProgrammableButton keep the buttons; setOSPassword keeps the outdoor-station password;
// keepDeviceSettingAlive counts the keep-alives.
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalStandIn;

import standin.xmpp.StandinDevice;

public class WifiPanelStandin extends StandinDevice {
    /** Its portal uuid; empty until it has logged in at the portal. */
    public String uuid;
    public final String serialno;
    public String friendlyName;
    /** Paired apps [{uuid, friendlyName}]. */
    public final JSONArray clients = new JSONArray();
    /** The last connectWiFi data, null before. */
    public JSONObject wifi;
    /** The last loginPortal data, null before. */
    public JSONObject portal;
    /** CameraListBean {os, is}. */
    public JSONObject cameras;
    /** CameraListBean found on the bus by searchCIDevice. */
    public JSONObject busCameras;
    /** Programmable buttons. */
    public JSONArray buttons = new JSONArray();
    /** {enable, password} of the outdoor station. */
    public JSONObject outdoorPassword = new JSONObject();
    public int keepAlives;

    public WifiPanelStandin(String uuid, String serialno, String friendlyName) throws JSONException {
        this.uuid = uuid;
        this.serialno = serialno;
        this.friendlyName = friendlyName;
        cameras = new JSONObject().put("os", new JSONArray()).put("is", new JSONArray());
        busCameras = new JSONObject().put("os", new JSONArray().put(new JSONObject().put("id", 1).put("main", 1).put("sub", 0)
                .put("name", new JSONArray().put("Outdoor 1")).put("del", new JSONArray()))).put("is", new JSONArray());
    }

    @Override
    public String call(String fromJid, String[] params) throws JSONException {
        String method = param(params, 0);
        JSONObject req = json(param(params, 1));
        JSONObject in = req.optJSONObject("data") != null ? req.getJSONObject("data") : new JSONObject();
        JSONObject resp = new JSONObject().put("id", req.optString("id")).put("method", method).put("result", 0).put("status", 0);
        JSONObject data = new JSONObject();
        switch (method) {
            case "getDeviceInfo":
                data.put("uuid", uuid).put("serialno", serialno).put("friendlyName", friendlyName);
                break;
            case "pairClient":
                if (in.optString("uuid").isEmpty()) {
                    resp.put("status", 2);
                    break;
                }
                remove(in.optString("uuid"));
                clients.put(new JSONObject().put("uuid", in.optString("uuid")).put("friendlyName", bare(fromJid)));
                break;
            case "unpairClient":
                resp.put("status", remove(in.optString("uuid")) ? 0 : 2);
                break;
            case "getPairedClients":
                data.put("clients", clients);
                break;
            case "connectWiFi":
                wifi = in;
                resp.put("status", in.optString("ssid").isEmpty() ? 2 : 1);
                break;
            case "loginPortal":
                if (in.optString("username").isEmpty() || !loginAtPortal(in)) {
                    resp.put("status", 2);
                    break;
                }
                portal = in;
                if (!in.optString("friendlyName").isEmpty()) {
                    friendlyName = in.getString("friendlyName");
                }
                data.put("uuid", uuid).put("serialno", serialno);
                break;
            case "getCIDevice":
                data = cameras;
                break;
            case "setCIDevice":
                cameras = in;
                break;
            case "searchCIDevice":
                data = busCameras;
                break;
            case "getProgrammableButton":
                data.put("buttons", buttons);
                break;
            case "setProgrammableButton":
                buttons = in.optJSONArray("buttons") != null ? in.getJSONArray("buttons") : new JSONArray();
                break;
            case "setOSPassword":
                outdoorPassword = new JSONObject().put("enable", in.optBoolean("enable")).put("password", in.optString("password"));
                break;
            case "keepDeviceSettingAlive":
                keepAlives++;
                break;
            default:
                resp.put("status", 2);
                break;
        }
        resp.put("data", data);
        return resp.toString();
    }

    /** Logs in at the portal with the account in the request; false when the portal refuses it. */
    private boolean loginAtPortal(JSONObject in) {
        String portalUuid = PortalStandIn.getInstance().loginGateway(in.optString("username"), in.optString("password"),
                serialno, in.optString("friendlyName"));
        if (portalUuid == null) {
            return false;
        }
        uuid = portalUuid;
        return true;
    }

    private boolean remove(String clientUuid) throws JSONException {
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).optString("uuid").equals(clientUuid)) {
                clients.remove(i);
                return true;
            }
        }
        return false;
    }
}
