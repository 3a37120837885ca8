// Stand-in (not app code) for the XMPP servers the app connects to: the cloud XMPP server (STARTTLS,
// SASL EXTERNAL with the client certificate issued by the stand-in CA) and the local XMPP servers of
// a SmartAP, PC manager or Wi-Fi panel (STARTTLS, SASL PLAIN with the device's local account).
// It binds resources, serves the roster (the attached devices), sends their presence, answers
// pings and routes the app's jabber:iq:rpc calls to the attached device stand-ins, whose replies it
// sends back as jabber:iq:rpc methodResponse. Listens on 127.0.0.1 on a free port; the cloud domain is
// made to resolve there through StandinDns. Stops on close() or by itself after its lifetime.
package standin.xmpp;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class XmppStandinServer implements Closeable {
    private static final String NS_STREAM = "http://etherx.jabber.org/streams";
    private static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";

    private final String domain;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final long stopAt;
    private volatile boolean closed;
    /** Local accounts (SASL PLAIN): username -> password. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Devices by full jid, in attach order. */
    private final Map<String, StandinDevice> devices = new ConcurrentHashMap<>();
    private final List<String> deviceOrder = new CopyOnWriteArrayList<>();
    /** Answers calls to jids no device is attached on (a local device server answers them all). */
    private volatile StandinDevice defaultDevice;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Pushes made by a device while it answers a call on this thread. */
    private static final ThreadLocal<List<String>> PENDING = new ThreadLocal<>();

    /**
     * Starts a server for the given XMPP domain on a free 127.0.0.1 port. A domain that is not an IP
     * literal is pointed at that port through StandinDns (SRV _xmpp-client._tcp). Certificates are
     * read from the directory named by the system property standin.certs (default stubs/certs).
     */
    public static XmppStandinServer start(String domain) throws Exception {
        return new XmppStandinServer(domain, 10 * 60 * 1000L);
    }

    private XmppStandinServer(String domain, long lifetimeMillis) throws Exception {
        this.domain = domain;
        this.sslContext = serverContext(new File(System.getProperty("standin.certs", "stubs/certs")));
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        this.serverSocket.setSoTimeout(500);
        this.stopAt = System.currentTimeMillis() + lifetimeMillis;
        StandinDns.point(domain, serverSocket.getLocalPort());
        Thread accept = new Thread(this::acceptLoop, "xmpp-standin-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getDomain() {
        return domain;
    }

    /** Adds a local account for SASL PLAIN logins. */
    public XmppStandinServer addAccount(String username, String password) {
        accounts.put(username, password);
        return this;
    }

    /** Attaches a device on the given full jid; it is in every roster and online. */
    public <T extends StandinDevice> T attach(String fullJid, T device) {
        device.server = this;
        device.jid = fullJid;
        devices.put(fullJid, device);
        deviceOrder.add(fullJid);
        return device;
    }

    /** The device that answers calls to any jid without an attached device (local device servers). */
    public <T extends StandinDevice> T attachDefault(String jid, T device) {
        device.server = this;
        device.jid = jid;
        defaultDevice = device;
        return device;
    }

    /** Full jids of the client sessions bound now. */
    public List<String> getClients() {
        List<String> out = new ArrayList<>();
        for (Session s : sessions) {
            if (s.fullJid != null) {
                out.add(s.fullJid);
            }
        }
        return out;
    }

    /** True for a device's own local server (it has local accounts, SASL PLAIN). */
    public boolean isLocal() {
        return !accounts.isEmpty();
    }

    /**
     * Sends a device's unsolicited RPC reply (an IQ result with a jabber:iq:rpc methodResponse) to
     * one client. Made while the device answers a call, it goes out after that call's reply.
     */
    public void pushReply(String fromJid, String toFullJid, String json) {
        String xml = "<iq type='result' id='push-" + UUID.randomUUID() + "' from='" + XmlNode.esc(fromJid) + "' to='"
                + XmlNode.esc(toFullJid) + "'><query xmlns='jabber:iq:rpc'><methodResponse><params><param><value><string>"
                + XmlNode.esc(json) + "</string></value></param></params></methodResponse></query></iq>";
        List<String> pending = PENDING.get();
        if (pending != null) {
            pending.add(toFullJid + "\n" + xml);
            return;
        }
        deliver(toFullJid, xml);
    }

    private void deliver(String toFullJid, String xml) {
        for (Session s : sessions) {
            if (toFullJid.equals(s.fullJid)) {
                s.send(xml);
            }
        }
    }

    /** Sends a chat message from a device to every bound client session. */
    public void pushMessage(String fromJid, String body) {
        for (Session s : sessions) {
            if (s.fullJid != null) {
                s.send("<message type='chat' from='" + XmlNode.esc(fromJid) + "' to='" + XmlNode.esc(s.fullJid)
                        + "' id='" + UUID.randomUUID() + "'><body>" + XmlNode.esc(body) + "</body></message>");
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        StandinDns.remove(domain);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!closed && System.currentTimeMillis() < stopAt) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread t = new Thread(session, "xmpp-standin-session");
                t.setDaemon(true);
                t.start();
            } catch (SocketTimeoutException timeout) {
                // look at closed / lifetime again
            } catch (IOException e) {
                break;
            }
        }
        close();
    }

    private StandinDevice route(String to) {
        if (to == null) {
            return null;
        }
        StandinDevice device = devices.get(to);
        if (device == null) {
            for (String jid : deviceOrder) {
                if (StandinDevice.bare(jid).equals(to)) {
                    return devices.get(jid);
                }
            }
            return defaultDevice;
        }
        return device;
    }

    private static SSLContext serverContext(File dir) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate serverCert;
        X509Certificate caCert;
        try (InputStream in = new FileInputStream(new File(dir, "standin_server.pem"))) {
            serverCert = (X509Certificate) cf.generateCertificate(in);
        }
        try (InputStream in = new FileInputStream(new File(dir, "standin_ca.pem"))) {
            caCert = (X509Certificate) cf.generateCertificate(in);
        }
        String pem = new String(Files.readAllBytes(new File(dir, "standin_server.key").toPath()), StandardCharsets.US_ASCII);
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));

        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("server", key, new char[0], new Certificate[]{serverCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** One client connection. */
    private class Session implements Runnable {
        private Socket socket;
        private OutputStream out;
        private Reader reader;
        private boolean tls;
        private String user;          // authenticated localpart
        private String streamDomain;  // the domain the client asked for
        volatile String fullJid;      // bound jid

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                socket.setSoTimeout(0);
                out = socket.getOutputStream();
                reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                while (!closed) {
                    XmlPullParser parser = openStream();
                    if (parser == null) {
                        break;
                    }
                    if (!readStanzas(parser)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Reads the client's stream header and answers with ours and the features of this stage. */
        private XmlPullParser openStream() throws Exception {
            XmlPullParser parser = new MXParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
            int event;
            do {
                event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
            } while (event != XmlPullParser.START_TAG);
            if (!"stream".equals(parser.getName())) {
                return null;
            }
            streamDomain = parser.getAttributeValue(null, "to");
            if (streamDomain == null) {
                streamDomain = domain;
            }
            StringBuilder features = new StringBuilder("<stream:features>");
            if (!tls) {
                features.append("<starttls xmlns='").append(NS_TLS).append("'><required/></starttls>");
            } else if (user == null) {
                features.append("<mechanisms xmlns='").append(NS_SASL).append("'>");
                if (peerCertificate() != null) {
                    features.append("<mechanism>EXTERNAL</mechanism>");
                }
                if (!accounts.isEmpty()) {
                    features.append("<mechanism>PLAIN</mechanism>");
                }
                features.append("</mechanisms>");
            } else {
                features.append("<bind xmlns='").append(NS_BIND).append("'/>");
            }
            features.append("</stream:features>");
            send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='" + NS_STREAM
                    + "' id='" + UUID.randomUUID() + "' from='" + XmlNode.esc(streamDomain) + "' version='1.0' xml:lang='en'>"
                    + features);
            return parser;
        }

        /** Handles stanzas until the stream restarts (true) or ends (false). */
        private boolean readStanzas(XmlPullParser parser) throws Exception {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                    send("</stream:stream>");
                    return false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                XmlNode node = XmlNode.read(parser);
                switch (node.name) {
                    case "starttls":
                        send("<proceed xmlns='" + NS_TLS + "'/>");
                        startTls();
                        return true;
                    case "auth":
                        if (authenticate(node)) {
                            send("<success xmlns='" + NS_SASL + "'/>");
                            return true;
                        }
                        send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
                        break;
                    case "iq":
                        iq(node);
                        break;
                    case "presence":
                        presence(node);
                        break;
                    default:
                        // messages to the server and unknown nonzas are dropped
                        break;
                }
            }
        }

        private void startTls() throws IOException {
            SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                    socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.setWantClientAuth(true);
            ssl.startHandshake();
            socket = ssl;
            out = ssl.getOutputStream();
            reader = new InputStreamReader(ssl.getInputStream(), StandardCharsets.UTF_8);
            tls = true;
        }

        private X509Certificate peerCertificate() {
            if (!(socket instanceof SSLSocket)) {
                return null;
            }
            try {
                Certificate[] chain = ((SSLSocket) socket).getSession().getPeerCertificates();
                return chain.length > 0 ? (X509Certificate) chain[0] : null;
            } catch (SSLPeerUnverifiedException e) {
                return null;
            }
        }

        private boolean authenticate(XmlNode auth) {
            String mechanism = auth.attr("mechanism");
            if ("EXTERNAL".equals(mechanism)) {
                X509Certificate cert = peerCertificate();
                if (cert == null) {
                    return false;
                }
                Matcher m = Pattern.compile("CN=([^,]+)").matcher(cert.getSubjectX500Principal().getName());
                if (!m.find()) {
                    return false;
                }
                user = m.group(1).trim().toLowerCase().replaceAll("[\\s\"&'/:<>@]", "_");
                return true;
            }
            if ("PLAIN".equals(mechanism)) {
                String text = auth.text().trim();
                if (text.isEmpty() || text.equals("=")) {
                    return false;
                }
                String[] parts = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8).split("\u0000", -1);
                if (parts.length != 3) {
                    return false;
                }
                String password = accounts.get(parts[1]);
                if (password != null && password.equals(parts[2])) {
                    user = parts[1];
                    return true;
                }
            }
            return false;
        }

        private void iq(XmlNode iq) throws Exception {
            String id = iq.attr("id");
            String type = iq.attr("type");
            String to = iq.attr("to");
            XmlNode payload = iq.first();
            if ("result".equals(type) || "error".equals(type) || payload == null) {
                return;
            }
            String ns = payload.ns;
            if (NS_BIND.equals(ns)) {
                XmlNode resource = payload.child("resource");
                String res = resource != null && !resource.text().trim().isEmpty() ? resource.text().trim() : UUID.randomUUID().toString();
                fullJid = user + "@" + streamDomain + "/" + res;
                send("<iq type='result' id='" + XmlNode.esc(id) + "'><bind xmlns='" + NS_BIND + "'><jid>"
                        + XmlNode.esc(fullJid) + "</jid></bind></iq>");
                return;
            }
            if (fullJid == null) {
                error(iq, "not-authorized", "auth");
                return;
            }
            if ("jabber:iq:rpc".equals(ns)) {
                rpc(iq, payload);
                return;
            }
            boolean toServer = to == null || to.equals(streamDomain) || to.equals(StandinDevice.bare(fullJid));
            if ("jabber:iq:roster".equals(ns) && toServer) {
                StringBuilder items = new StringBuilder();
                for (String jid : deviceOrder) {
                    items.append("<item jid='").append(XmlNode.esc(StandinDevice.bare(jid))).append("' subscription='both'/>");
                }
                send("<iq type='result' id='" + XmlNode.esc(id) + "' to='" + XmlNode.esc(fullJid)
                        + "'><query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
            } else if ("urn:xmpp:ping".equals(ns) && (toServer || route(to) != null)) {
                send("<iq type='result' id='" + XmlNode.esc(id) + "'" + (to != null ? " from='" + XmlNode.esc(to) + "'" : "")
                        + " to='" + XmlNode.esc(fullJid) + "'/>");
            } else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
                send("<iq type='result' id='" + XmlNode.esc(id) + "'/>");
            } else if ("http://jabber.org/protocol/disco#info".equals(ns) && toServer) {
                send("<iq type='result' id='" + XmlNode.esc(id) + "' from='" + XmlNode.esc(streamDomain) + "' to='"
                        + XmlNode.esc(fullJid) + "'><query xmlns='http://jabber.org/protocol/disco#info'>"
                        + "<identity category='server' type='im' name='stand-in'/></query></iq>");
            } else {
                error(iq, "service-unavailable", "cancel");
            }
        }

        /** methodCall(methodName, params/param/value/string...) to a device; its reply goes back as methodResponse. */
        private void rpc(XmlNode iq, XmlNode query) throws Exception {
            StandinDevice device = route(iq.attr("to"));
            XmlNode call = query.child("methodCall");
            if (device == null || call == null) {
                error(iq, "service-unavailable", "cancel");
                return;
            }
            List<String> params = new ArrayList<>();
            XmlNode paramsNode = call.child("params");
            if (paramsNode != null) {
                for (XmlNode param : paramsNode.children) {
                    XmlNode value = param.child("value");
                    XmlNode string = value == null ? null : value.child("string");
                    params.add(string != null ? string.text() : value != null ? value.text() : "");
                }
            }
            String reply;
            List<String> pending = new ArrayList<>();
            PENDING.set(pending);
            try {
                synchronized (device) {
                    XmlNode session = call.child("session");
                    device.callSession = session != null ? session.text() : null;
                    reply = device.call(fullJid, params.toArray(new String[0]));
                }
            } finally {
                PENDING.remove();
            }
            if (reply != null) {
                String from = iq.attr("to");
                send("<iq type='result' id='" + XmlNode.esc(iq.attr("id")) + "' from='" + XmlNode.esc(from) + "' to='"
                        + XmlNode.esc(fullJid) + "'><query xmlns='jabber:iq:rpc'><methodResponse><params><param><value><string>"
                        + XmlNode.esc(reply) + "</string></value></param></params></methodResponse></query></iq>");
            }
            for (String push : pending) {
                int cut = push.indexOf('\n');
                deliver(push.substring(0, cut), push.substring(cut + 1));
            }
        }

        private void presence(XmlNode presence) {
            if (fullJid == null || presence.attr("type") != null || presence.attr("to") != null) {
                return;
            }
            // initial presence: every attached device is online
            for (String jid : deviceOrder) {
                send("<presence from='" + XmlNode.esc(jid) + "' to='" + XmlNode.esc(fullJid) + "'/>");
            }
            for (String jid : deviceOrder) {
                StandinDevice device = devices.get(jid);
                synchronized (device) {
                    device.clientOnline(fullJid);
                }
            }
        }

        private void error(XmlNode iq, String condition, String type) {
            String to = iq.attr("to");
            send("<iq type='error' id='" + XmlNode.esc(iq.attr("id")) + "'" + (to != null ? " from='" + XmlNode.esc(to) + "'" : "")
                    + (fullJid != null ? " to='" + XmlNode.esc(fullJid) + "'" : "") + "><error type='" + type + "'><" + condition
                    + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            fullJid = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
