// Stand-in (not app code) for the firmware-update service of GlobalIP gateways and the devices behind
// them (outdoor stations, indoor stations, ...). It answers the custom JSON commands the app sends a
// gateway (GatewayCommander -> WelcomeJni.gwGlobalipSendCustomerCmd -> GatewayStandIn, which hands
// them here as its CustomAnswerer; install it with GatewayStandIn.getInstance().setCustomAnswerer).
// Each device moves through its states from the commands it gets:
// - getupdatelist: {"cmd":"updatelist","upgradeinfo":"[{bcdid,sw_ver,hw_ver,new_ver,state,progress}]"}
//   for the devices of that gateway; a device that was updating (state 2) has finished by then: its
//   new version is now its own (state 3, or 4 when failUpdate was set);
// - getdetail: {"cmd":"senddetail","detail":<release notes of the new version>};
// - startdownload (one device) / startdownloadall (every device with a new version): download
//   starts (state 1, 0 %), reply {"cmd":"startdownloadnow","bcdid","domain"};
// - getdlprogress: the download moves on by downloadStep percent; at 100 % the device starts its
//   update by itself (autoupgrade, state 2) and the gateway pushes {"cmd":"startupdatenow","bcdid",
//   "domain","seq":0}; reply {"cmd":"downloadprogress","bcdid","percent"};
// - startupdate: state 2, reply {"cmd":"startupdatenow","bcdid","domain"};
// - checkresult: the updating devices of that gateway finish; the reply reports the first
//   ({"cmd":"reportdone","bcdid","domain","sw_ver"}, or "reportfailed"), the others are pushed;
//   nothing when no device is updating;
// - userack: a finished device (state 3 or 4) goes back to idle (state 0), no reply.
// Every reply carries the request's "seq", pushes carry seq 0. Unknown devices and commands get no reply.
package standin.device;

import com.zenrevo.welcome.api.GatewayStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GlobalIpGatewayStandin implements GatewayStandIn.CustomAnswerer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_UPDATING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;

    public static final class Device {
        public final String domain;
        public final String bcdid;
        public String swVer;
        public String hwVer = "1.0";
        public String newVer;
        public String releaseNotes;
        public int state = STATE_IDLE;
        public int percent;
        /** When set, the update ends in failure. */
        public boolean failUpdate;

        Device(String domain, String bcdid) {
            this.domain = domain;
            this.bcdid = bcdid;
        }
    }

    private final List<Device> devices = new ArrayList<>();
    /** How far one progress query moves a download (percent). */
    public int downloadStep = 50;

    /** A device behind the gateway of the SIP domain, at version swVer, offered newVer (may be empty). */
    public synchronized Device addDevice(String domain, String bcdid, String swVer, String newVer, String releaseNotes) {
        Device d = new Device(domain, bcdid);
        d.swVer = swVer;
        d.newVer = newVer;
        d.releaseNotes = releaseNotes;
        devices.add(d);
        return d;
    }

    public synchronized Device device(String domain, String bcdid) {
        for (Device d : devices) {
            if (d.domain.equals(domain) && d.bcdid.equals(bcdid)) return d;
        }
        return null;
    }

    private static String domainOf(String gatewayUri) {
        int at = gatewayUri.indexOf('@');
        String domain = at < 0 ? gatewayUri : gatewayUri.substring(at + 1);
        int semi = domain.indexOf(';');
        return semi < 0 ? domain : domain.substring(0, semi);
    }

    private void finishUpdate(Device d) {
        if (d.failUpdate) {
            d.state = STATE_FAILED;
        } else {
            d.swVer = d.newVer;
            d.newVer = "";
            d.state = STATE_DONE;
        }
        d.percent = 0;
    }

    @Override
    public synchronized String answer(String gatewayUri, JSONObject command) {
        String domain = domainOf(gatewayUri);
        String cmd = command.optString("cmd");
        int seq = command.optInt("seq");
        Device d = device(domain, command.optString("bcdid"));
        try {
            JSONObject reply = new JSONObject();
            reply.put("seq", seq);
            switch (cmd) {
                case "getupdatelist": {
                    JSONArray list = new JSONArray();
                    for (Device dev : devices) {
                        if (!dev.domain.equals(domain)) continue;
                        if (dev.state == STATE_UPDATING) finishUpdate(dev);
                        JSONObject o = new JSONObject();
                        o.put("bcdid", dev.bcdid);
                        o.put("sw_ver", dev.swVer);
                        o.put("hw_ver", dev.hwVer);
                        o.put("new_ver", dev.newVer == null ? "" : dev.newVer);
                        o.put("state", dev.state);
                        o.put("progress", dev.percent);
                        list.put(o);
                    }
                    reply.put("cmd", "updatelist");
                    reply.put("upgradeinfo", list.toString());
                    return reply.toString();
                }
                case "getdetail":
                    if (d == null) return null;
                    reply.put("cmd", "senddetail");
                    reply.put("bcdid", d.bcdid);
                    reply.put("detail", d.releaseNotes == null ? "" : d.releaseNotes);
                    return reply.toString();
                case "startdownload":
                    if (d == null || d.newVer == null || d.newVer.isEmpty()) return null;
                    d.state = STATE_DOWNLOADING;
                    d.percent = 0;
                    reply.put("cmd", "startdownloadnow");
                    reply.put("bcdid", d.bcdid);
                    reply.put("domain", domain);
                    return reply.toString();
                case "startdownloadall":
                    for (Device dev : devices) {
                        if (dev.domain.equals(domain) && dev.newVer != null && !dev.newVer.isEmpty() && dev.state == STATE_IDLE) {
                            dev.state = STATE_DOWNLOADING;
                            dev.percent = 0;
                        }
                    }
                    reply.put("cmd", "startdownloadnow");
                    reply.put("domain", domain);
                    return reply.toString();
                case "getdlprogress":
                    if (d == null) return null;
                    if (d.state == STATE_DOWNLOADING) {
                        d.percent = Math.min(100, d.percent + downloadStep);
                        if (d.percent >= 100) {
                            d.state = STATE_UPDATING;
                            JSONObject push = new JSONObject();
                            push.put("seq", 0);
                            push.put("cmd", "startupdatenow");
                            push.put("bcdid", d.bcdid);
                            push.put("domain", domain);
                            GatewayStandIn.getInstance().push(gatewayUri, push.toString());
                        }
                    }
                    reply.put("cmd", "downloadprogress");
                    reply.put("bcdid", d.bcdid);
                    reply.put("percent", d.state == STATE_UPDATING ? 100 : d.percent);
                    return reply.toString();
                case "startupdate":
                    if (d == null) return null;
                    d.state = STATE_UPDATING;
                    reply.put("cmd", "startupdatenow");
                    reply.put("bcdid", d.bcdid);
                    reply.put("domain", domain);
                    return reply.toString();
                case "checkresult": {
                    String first = null;
                    for (Device dev : devices) {
                        if (dev.domain.equals(domain) && dev.state == STATE_UPDATING) {
                            finishUpdate(dev);
                            JSONObject report = first == null ? reply : new JSONObject().put("seq", 0);
                            report.put("cmd", dev.state == STATE_DONE ? "reportdone" : "reportfailed");
                            report.put("bcdid", dev.bcdid);
                            report.put("domain", domain);
                            report.put("sw_ver", dev.swVer);
                            if (first == null) {
                                first = report.toString();
                            } else {
                                GatewayStandIn.getInstance().push(gatewayUri, report.toString());
                            }
                        }
                    }
                    return first;
                }
                case "userack":
                    if (d != null && (d.state == STATE_DONE || d.state == STATE_FAILED)) d.state = STATE_IDLE;
                    return null;
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
