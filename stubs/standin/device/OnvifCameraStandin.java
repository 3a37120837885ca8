// Stand-in (not app code) for an ONVIF camera on the LAN: a device, not rebuilt. It answers a
// WS-Discovery Probe sent to its UDP port with a ProbeMatch naming its service URL, and serves
// SOAP on HTTP at that URL: GetProfiles (each profile with its token attribute and the video it
// streams: 1920x1080 at 25 fps unless setVideo says otherwise) and GetStreamUri (the stream URI
// built from the profile token it is sent), each only with a WS-Security UsernameToken whose digest
// Base64(SHA-1(nonce + created + password)) matches its account; otherwise a NotAuthorized fault.
// Listens on 127.0.0.1 only, on free ports; a run points the app's "onvif_discovery_address"
// setting at discoveryAddress() and closes it when done (daemon threads).
package standin.device;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnvifCameraStandin implements Closeable {
    private final String uuid;
    private final String name;
    private final String username;
    private final String password;
    private final String[] profiles;
    private final Map<String, int[]> videos = new HashMap<>();
    private final HttpServer http;
    private final DatagramSocket udp;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> usedNonces = Collections.synchronizedList(new ArrayList<String>());

    public OnvifCameraStandin(String uuid, String name, String username, String password, String... profileTokens) throws IOException {
        this.uuid = uuid;
        this.name = name;
        this.username = username;
        this.password = password;
        this.profiles = profileTokens.length == 0 ? new String[]{"Profile_1"} : profileTokens;
        for (String p : profiles) {
            videos.put(p, new int[]{1920, 1080, 25});
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/onvif/device_service", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            String request = new String(body, StandardCharsets.UTF_8);
            int[] status = new int[1];
            byte[] reply = answer(request, status).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
            exchange.sendResponseHeaders(status[0], reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        udp = new DatagramSocket(new InetSocketAddress(local, 0));
        Thread t = new Thread(this::answerProbes, "OnvifCameraStandin-discovery");
        t.setDaemon(true);
        t.start();
    }

    public String serviceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/onvif/device_service";
    }

    /** The value for the app's "onvif_discovery_address" setting. */
    public String discoveryAddress() {
        return "127.0.0.1:" + udp.getLocalPort();
    }

    /** The profile streams video of that size and frame rate. */
    public OnvifCameraStandin setVideo(String token, int width, int height, int frameRate) {
        videos.put(token, new int[]{width, height, frameRate});
        return this;
    }

    /** The SOAP actions answered, as "GetStreamUri ok" / "GetStreamUri NotAuthorized". */
    public List<String> getRequests() {
        return requests;
    }

    private void answerProbes() {
        byte[] buffer = new byte[16 * 1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String probe = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // The probe is matched on its text alone and answered whatever its Types or Scopes
                // ask for; under WS-Discovery, a device answers only probes whose types and scopes
                // it matches.
                if (!probe.contains("Probe>") && !probe.contains("Probe ")) {
                    continue;
                }
                String relatesTo = find(probe, "MessageID>\\s*([^<\\s]+)");
                // The ProbeMatch carries no MessageID or AppSequence header of its own, which
                // WS-Discovery gives every ProbeMatch; only RelatesTo links it to the probe.
                String match = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
                        + " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                        + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
                        + "<e:Header><w:RelatesTo>" + relatesTo + "</w:RelatesTo>"
                        + "<w:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</w:Action></e:Header>"
                        + "<e:Body><d:ProbeMatches><d:ProbeMatch>"
                        + "<w:EndpointReference><w:Address>urn:uuid:" + uuid + "</w:Address></w:EndpointReference>"
                        + "<d:Types>dn:NetworkVideoTransmitter</d:Types>"
                        + "<d:Scopes>onvif://www.onvif.org/name/" + name.replace(" ", "%20") + "</d:Scopes>"
                        + "<d:XAddrs>" + serviceUrl() + "</d:XAddrs>"
                        + "</d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>";
                byte[] reply = match.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Every operation, including the media service's GetProfiles and GetStreamUri, is answered at
     * the one device_service URL. Any other action, including device-management calls such as
     * GetCapabilities or GetServices that ONVIF devices support, gets the ActionNotSupported fault
     * below.
     */
    private String answer(String request, int[] status) {
        String action = find(request, "<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
        if (!authorized(request)) {
            requests.add(action + " NotAuthorized");
            status[0] = 400;
            return envelope("<e:Fault><e:Code><e:Value>e:Sender</e:Value><e:Subcode><e:Value>ter:NotAuthorized</e:Value>"
                    + "</e:Subcode></e:Code><e:Reason><e:Text xml:lang=\"en\">Sender not Authorized</e:Text></e:Reason></e:Fault>");
        }
        status[0] = 200;
        if ("GetStreamUri".equals(action)) {
            String token = find(request, "ProfileToken>\\s*([^<\\s]*)\\s*<");
            String profile = token == null || token.isEmpty() ? profiles[0] : token;
            boolean known = false;
            for (String p : profiles) {
                known |= p.equals(profile);
            }
            if (!known) {
                requests.add(action + " NoProfile");
                status[0] = 400;
                return envelope("<e:Fault><e:Code><e:Value>e:Sender</e:Value></e:Code>"
                        + "<e:Reason><e:Text xml:lang=\"en\">No such profile</e:Text></e:Reason></e:Fault>");
            }
            requests.add(action + " ok");
            return envelope("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://127.0.0.1:554/" + profile
                    + "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false"
                    + "</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>");
        }
        if ("GetProfiles".equals(action)) {
            requests.add(action + " ok");
            StringBuilder sb = new StringBuilder("<trt:GetProfilesResponse>");
            for (String p : profiles) {
                int[] video = videos.get(p);
                sb.append("<trt:Profiles token=\"").append(p).append("\" fixed=\"true\"><tt:Name>").append(p).append("</tt:Name>")
                        .append("<tt:VideoEncoderConfiguration token=\"VE_").append(p).append("\"><tt:Encoding>H264</tt:Encoding>")
                        .append("<tt:Resolution><tt:Width>").append(video[0]).append("</tt:Width><tt:Height>").append(video[1])
                        .append("</tt:Height></tt:Resolution><tt:RateControl><tt:FrameRateLimit>").append(video[2])
                        .append("</tt:FrameRateLimit></tt:RateControl></tt:VideoEncoderConfiguration></trt:Profiles>");
            }
            return envelope(sb.append("</trt:GetProfilesResponse>").toString());
        }
        requests.add(action + " unsupported");
        status[0] = 400;
        // This Receiver fault is sent with HTTP 400, unlike the SOAP 1.2 HTTP binding, which maps
        // Receiver faults to 500.
        return envelope("<e:Fault><e:Code><e:Value>e:Receiver</e:Value><e:Subcode><e:Value>ter:ActionNotSupported</e:Value>"
                + "</e:Subcode></e:Code><e:Reason><e:Text xml:lang=\"en\">Action not supported</e:Text></e:Reason></e:Fault>");
    }

    /** The UsernameToken names the account and its digest is made with the account's password and a new nonce. */
    private boolean authorized(String request) {
        String user = field(request, "Username");
        String digest = field(request, "Password");
        String nonce = field(request, "Nonce");
        String created = field(request, "Created");
        if (user == null || digest == null || nonce == null || created == null || !username.equals(user)) {
            return false;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getMimeDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            String expected = Base64.getEncoder().encodeToString(sha1.digest());
            if (!expected.equals(digest) || usedNonces.contains(nonce)) {
                return false;
            }
            usedNonces.add(nonce);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The text of the element of that local name (any prefix, any attributes). */
    private static String field(String text, String name) {
        return find(text, "<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>\\s*([^<]*?)\\s*<");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tt=\"http://www.onvif.org/ver10/schema\""
                + " xmlns:ter=\"http://www.onvif.org/ver10/error\"><e:Body>" + body + "</e:Body></e:Envelope>";
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        udp.close();
        http.stop(0);
    }
}
