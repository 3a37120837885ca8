/*
 * Stand-in for the cloud portal and its native client library (behind the native methods of
 * PortalManager, AbbRequest, AbbResponse, AbbEvent and AbbRequestFactory; the library can't be had
 * here). Not a rebuild: under Robolectric, shadows forward those native methods to this class
 * (src/test/resources/robolectric.properties). Every answer is computed from the request and the
 * portal's state: accounts, a stand-in CA that signs the login and renew CSRs (BouncyCastle), the
 * gateways paired with this app, and the events recorded for them.
 */
package org.linphone.abb;

import com.zenrevo.welcome.api.OpenSSLJni;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PortalStandIn {
    private static PortalStandIn instance;

    public static synchronized PortalStandIn getInstance() {
        if (instance == null) instance = new PortalStandIn();
        return instance;
    }

    /** Forgets everything (between tests). */
    public static synchronized void reset() {
        instance = null;
    }

    private static final class Request {
        String type;
        String belongsTo = "";
        String path = "";
        String username;
        String password;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final List<String> args = new ArrayList<>();
    }

    private static final class Response {
        int code;
        String message = "";
        String body = "";
        String ownPortalUuid = "";
        final List<Map<String, String>> events = new ArrayList<>();
    }

    private static final class Gateway {
        String uuid;
        String name;
        String clientType;
        String config;
        String password;
    }

    private final AtomicLong ids = new AtomicLong(1);
    private final Map<Long, Request> requests = new HashMap<>();
    private final Map<Long, Response> responses = new HashMap<>();
    private final Map<AbbEvent, Map<String, String>> eventData = new WeakHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Gateway> knownGateways = new HashMap<>();
    private final Map<String, Gateway> paired = new LinkedHashMap<>();
    private final List<Map<String, String>> history = new ArrayList<>();
    private final List<Map<String, String>> aclEvents = new ArrayList<>();
    private final List<String> deviceInfos = new ArrayList<>();
    /** Gateways (Wi-Fi panels) logged in with an account: uuid -> name. */
    private final Map<String, String> loggedInGateways = new LinkedHashMap<>();
    private String portalUrl = "https://127.0.0.1";
    private String filesDir;
    private String[] dnsServers = new String[0];
    private Object logHandler;
    private KeyPair caKey;
    private X509Certificate caCert;
    private String ownPortalUuid;
    private boolean revoked;
    private long certValidityDays = 365;

    // ---- what the portal knows (set by a run or a test)

    public synchronized void addAccount(String username, String password) {
        accounts.put(username, password);
    }

    /** How long the client certificates the portal signs from now on stay valid (365 days unless set). */
    public synchronized void setCertificateValidityDays(long days) {
        certValidityDays = days;
    }

    /** A gateway that can be paired with its pairing code; config is its config_<uuid>.ini text. */
    public synchronized void addGateway(String pairingCode, String uuid, String name, String clientType, String config, String sipPassword) {
        Gateway g = new Gateway();
        g.uuid = uuid;
        g.name = name;
        g.clientType = clientType;
        g.config = config;
        g.password = sipPassword;
        knownGateways.put(pairingCode, g);
    }

    /** An event a paired gateway reports (ring, missed call, door open ...). */
    public synchronized String recordEvent(String belongsTo, String type, String payload) {
        Map<String, String> e = event(type, belongsTo, payload);
        history.add(e);
        return e.get("id");
    }

    public synchronized List<String> getDeviceInfos() {
        return new ArrayList<>(deviceInfos);
    }

    /**
     * A gateway (a Wi-Fi panel) logs in with the account it was given: its portal uuid (from its
     * serial number), or null when the account's password doesn't match.
     */
    public synchronized String loginGateway(String username, String password, String serialno, String name) {
        String expected = accounts.get(username);
        if (expected == null || !expected.equals(password)) return null;
        String uuid = UUID.nameUUIDFromBytes(("gateway/" + serialno).getBytes(StandardCharsets.UTF_8)).toString();
        loggedInGateways.put(uuid, name);
        return uuid;
    }

    public synchronized Map<String, String> getLoggedInGateways() {
        return new LinkedHashMap<>(loggedInGateways);
    }

    public synchronized boolean isPaired() {
        return ownPortalUuid != null && !revoked;
    }

    /** The portal's operator revokes this phone's client certificate: its requests are denied from now on. */
    public synchronized void revokeClientCertificate() {
        revoked = true;
    }

    public synchronized List<String> getPairedGatewayUuids() {
        return new ArrayList<>(paired.keySet());
    }

    // ---- PortalManager

    public synchronized void init(String path) {
        filesDir = path;
    }

    public synchronized void setDNSServers(String[] servers) {
        dnsServers = servers == null ? new String[0] : servers.clone();
    }

    public synchronized void setLogHandler(Object handler) {
        logHandler = handler;
    }

    public synchronized void setPortalURL(String url) {
        portalUrl = url;
    }

    public synchronized String getPortalURL() {
        return portalUrl;
    }

    public void sendRequest(AbbRequest req, final PortalManager.AbbResponseListener listener) {
        final Response r;
        synchronized (this) {
            Request q = requests.get(req.ptr);
            r = q == null ? null : handle(q);
        }
        final AbbRequest request = req;
        pending.add(new Runnable() {
            @Override
            public void run() {
                if (r == null) {
                    listener.onError(request);
                    return;
                }
                long id = ids.getAndIncrement();
                synchronized (PortalStandIn.this) {
                    responses.put(id, r);
                }
                listener.onResponse(new AbbResponse(id));
            }
        });
    }

    /** The portal client's scheduler tick: hands the answers over to their listeners. */
    public void sleep(int maxMillis) {
        Runnable r;
        while ((r = pending.poll()) != null) {
            r.run();
        }
    }

    public void forceStopAllChannels() {
        pending.clear();
    }

    public String generateValidationCode() {
        return String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
    }

    private X509Certificate clientCert() {
        if (filesDir == null) return null;
        File f = new File(filesDir, "rsa_cert.pem");
        if (!f.isFile()) return null;
        try (PEMParser p = new PEMParser(new FileReader(f))) {
            Object o = p.readObject();
            return o instanceof X509CertificateHolder ? new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** SHA-1 of the client certificate, hex; null without one. */
    public String getFingerprint() {
        X509Certificate cert = clientCert();
        if (cert == null) return null;
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getCertExpireDateAsString() {
        X509Certificate cert = clientCert();
        return cert == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cert.getNotAfter());
    }

    public boolean certIsValidAtTime(long timestamp) {
        X509Certificate cert = clientCert();
        return cert != null && !cert.getNotBefore().after(new Date(timestamp)) && !cert.getNotAfter().before(new Date(timestamp));
    }

    public String decodeBase64(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public byte[] encryptData(byte[] bytes, String password) {
        return crypt(Cipher.ENCRYPT_MODE, bytes, password);
    }

    public byte[] decryptData(byte[] bytes, String password) {
        return crypt(Cipher.DECRYPT_MODE, bytes, password);
    }

    public String encryptb64(String data) {
        return Base64.getEncoder().encodeToString(encryptData(data.getBytes(StandardCharsets.UTF_8), portalUrl));
    }

    public String decryptb64(String data) {
        byte[] b = decryptData(Base64.getMimeDecoder().decode(data), portalUrl);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] bytes, String password) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- AbbRequestFactory / AbbRequest

    public synchronized AbbRequest createRequest(String type, String belongsTo, String path, String... args) {
        Request q = new Request();
        q.type = type;
        q.belongsTo = belongsTo == null ? "" : belongsTo;
        q.path = path == null ? "" : path;
        q.args.addAll(Arrays.asList(args));
        long id = ids.getAndIncrement();
        requests.put(id, q);
        return new AbbRequest(id);
    }

    public synchronized void addField(AbbRequest req, String name, String... values) {
        Request q = requests.get(req.ptr);
        if (q != null) q.fields.put(name, new ArrayList<>(Arrays.asList(values)));
    }

    public synchronized void setCredentials(AbbRequest req, String username, String password) {
        Request q = requests.get(req.ptr);
        if (q == null) return;
        if (username != null) q.username = username;
        if (password != null) q.password = password;
    }

    public synchronized void release(AbbRequest req) {
        requests.remove(req.ptr);
    }

    // ---- AbbResponse / AbbEvent

    private synchronized Response response(AbbResponse r) {
        // A response handed out before a reset() (a late callback of an earlier run) reads as empty.
        Response res = responses.get(r.ptr);
        return res != null ? res : new Response();
    }

    public int getCode(AbbResponse r) {
        return response(r).code;
    }

    public String getMessage(AbbResponse r) {
        return response(r).message;
    }

    public String getRawBody(AbbResponse r) {
        return response(r).body;
    }

    public String getOwnPortalUuid(AbbResponse r) {
        return response(r).ownPortalUuid;
    }

    public int getEventsLen(AbbResponse r) {
        return response(r).events.size();
    }

    public synchronized AbbEvent getEvent(AbbResponse r, int pos) {
        Map<String, String> data = responses.get(r.ptr).events.get(pos);
        AbbEvent e = new AbbEvent(Long.parseLong(data.get("id")));
        eventData.put(e, data);
        return e;
    }

    public synchronized String getEventString(AbbEvent e, String key) {
        Map<String, String> d = eventData.get(e);
        return d == null ? null : d.get(key);
    }

    // ---- the portal

    private Map<String, String> event(String type, String belongsTo, String payload) {
        Map<String, String> e = new HashMap<>();
        e.put("id", String.valueOf(ids.getAndIncrement()));
        e.put("type", type);
        e.put("belongsto", belongsTo == null ? "" : belongsTo);
        e.put("destination", belongsTo == null ? "" : belongsTo);
        e.put("sender", belongsTo == null ? "" : belongsTo);
        e.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        e.put("payload", payload == null ? "" : payload);
        return e;
    }

    private static Response reply(int code, String body) {
        Response r = new Response();
        r.code = code;
        r.body = body;
        return r;
    }

    private static Response denied() {
        return reply(401, "{\"ssl_client_verify\":\"false\"}");
    }

    private String field(Request q, String name) {
        List<String> v = q.fields.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private Response handle(Request q) {
        switch (q.type) {
            case "pairing":
                return pairWithCsr(q);
            case "renew":
                return renew(q);
            case "revoke":
                if (!isPaired()) return denied();
                revoked = true;
                paired.clear();
                return reply(200, "{}");
            case "polling":
                return isPaired() ? poll(q.args.get(0), q.args.get(1), q.args.get(2)) : denied();
            case "gateway-pairing":
                return pairGateway(q.args.get(0));
            default:
                return generic(q);
        }
    }

    private Response generic(Request q) {
        if (!isPaired()) return denied();
        if (AbbEvent.ECHO.equals(q.type)) return reply(200, "{}");
        if (AbbEvent.DEVICE_INFO.equals(q.type)) {
            deviceInfos.add(new String(Base64.getDecoder().decode(field(q, "payload")), StandardCharsets.UTF_8));
            return reply(201, "{}");
        }
        if (AbbEvent.DELETE_EVENT.equals(q.type)) {
            // A delete is an event posted like the others (201 Created): it belongs to the event it
            // removes and reaches every client in the history it polls.
            String target = field(q, "belongsto");
            boolean known = false;
            for (Map<String, String> e : history) {
                known |= target.equals(e.get("id"));
            }
            if (!known) return reply(404, "{\"error\":\"unknown event\"}");
            Map<String, String> e = event(AbbEvent.DELETE_EVENT, target, "");
            history.add(e);
            return reply(201, "{\"id\":\"" + e.get("id") + "\"}");
        }
        if (AbbEvent.ACL_REVOKE.equals(q.type)) {
            List<String> dests = q.fields.get("destinations");
            int n = 0;
            for (String d : dests == null ? new ArrayList<String>() : dests) {
                if (paired.remove(d) != null) {
                    n++;
                    aclEvents.add(event(AbbEvent.ACL_UPDATE, d, ""));
                }
            }
            return n > 0 ? reply(201, "{}") : reply(404, "{}");
        }
        return reply(400, "{\"error\":\"unknown event type " + q.type + "\"}");
    }

    private Response pairWithCsr(Request q) {
        String expected = q.username == null ? null : accounts.get(q.username);
        if (expected == null || !expected.equals(q.password)) {
            return reply(401, "{\"ssl_client_verify\":\"true\",\"error\":\"bad credentials\"}");
        }
        try {
            String cert = sign(q.args.get(0));
            Response r = reply(201, cert);
            ownPortalUuid = UUID.nameUUIDFromBytes((q.username + "/" + q.args.get(1)).getBytes(StandardCharsets.UTF_8)).toString();
            revoked = false;
            r.ownPortalUuid = ownPortalUuid;
            return r;
        } catch (Exception e) {
            return reply(400, "{\"error\":\"bad csr\"}");
        }
    }

    /** args: the subject "<user>@portal" and the directory for the new key pair. */
    private Response renew(Request q) {
        if (!isPaired()) return denied();
        String subject = q.args.get(0);
        String user = subject.contains("@") ? subject.substring(0, subject.indexOf('@')) : subject;
        File dir = new File(q.args.get(1));
        dir.mkdirs();
        String csr = new OpenSSLJni().genCSR(new File(dir, "rsa_priv.pem").getPath(), new File(dir, "rsa_pub.pem").getPath(), user, "portal");
        try {
            return reply(201, sign(csr));
        } catch (Exception e) {
            return reply(500, "{}");
        }
    }

    private Response pairGateway(String code) {
        if (!isPaired()) return denied();
        Gateway g = knownGateways.get(code);
        if (g == null) return reply(404, "{\"error\":\"unknown pairing code\"}");
        paired.put(g.uuid, g);
        try {
            JSONObject payload = new JSONObject();
            payload.put("password", g.password);
            payload.put("content", Base64.getEncoder().encodeToString(g.config.getBytes(StandardCharsets.UTF_8)));
            aclEvents.add(event(AbbEvent.ACL_UPDATE, g.uuid, payload.toString()));
        } catch (JSONException e) {
            return reply(500, "{}");
        }
        return reply(201, "{\"uuid\":\"" + g.uuid + "\"}");
    }

    private Response poll(String gwUuid, String types, String query) {
        List<String> wanted = Arrays.asList(types.split(","));
        Map<String, String> params = new HashMap<>();
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) params.put(p.substring(0, eq), p.substring(eq + 1));
        }
        List<Map<String, String>> found = new ArrayList<>();
        if (wanted.contains(AbbEvent.DISCOVERY)) {
            JSONObject gws = new JSONObject();
            try {
                // every gateway the account can see: the paired ones and those it may pair with
                for (Gateway g : knownGateways.values()) {
                    gws.put(g.uuid, new JSONObject().put("type", g.clientType).put("name", g.name));
                }
            } catch (JSONException e) {
                return reply(500, "{}");
            }
            found.add(event(AbbEvent.DISCOVERY, "", gws.toString()));
        }
        List<Map<String, String>> source = new ArrayList<>(aclEvents);
        source.addAll(history);
        // An acl-update or discovery poll's first argument is the id of the last event the app
        // handled (the events after it come back); a history poll's is the gateway they belong to.
        boolean cursor = wanted.contains(AbbEvent.ACL_UPDATE) || wanted.contains(AbbEvent.DISCOVERY);
        for (Map<String, String> e : source) {
            if (!wanted.contains(e.get("type"))) continue;
            if (!gwUuid.isEmpty() && (cursor ? Long.parseLong(e.get("id")) <= Long.parseLong(gwUuid)
                    : !gwUuid.equals(e.get("belongsto")))) continue;
            found.add(e);
        }
        if ("desc".equals(params.get("order"))) {
            found.sort((a, b) -> Long.compare(Long.parseLong(b.get("id")), Long.parseLong(a.get("id"))));
        }
        String olderThan = params.get("older_than_id");
        if (olderThan != null) {
            long limitId = Long.parseLong(olderThan);
            found.removeIf(e -> Long.parseLong(e.get("id")) >= limitId);
        }
        if (params.containsKey("pagination_limit")) {
            int limit = Integer.parseInt(params.get("pagination_limit"));
            if (found.size() > limit) found = new ArrayList<>(found.subList(0, limit));
        }
        Response r = reply(200, "{}");
        r.events.addAll(found);
        return r;
    }

    private synchronized void ensureCa() throws Exception {
        if (caCert != null) return;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        caKey = g.generateKeyPair();
        X500Name name = new X500Name("CN=Portal Stand-in CA");
        Date now = new Date();
        X509CertificateHolder h = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now,
                new Date(now.getTime() + 3650L * 86400000L), name, caKey.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));
        caCert = new JcaX509CertificateConverter().getCertificate(h);
    }

    /** Signs a PEM CSR with the stand-in CA for one year; returns the certificate as PEM. */
    private String sign(String csrPem) throws Exception {
        ensureCa();
        PKCS10CertificationRequest csr;
        try (PEMParser p = new PEMParser(new StringReader(csrPem))) {
            csr = (PKCS10CertificationRequest) p.readObject();
        }
        Date now = new Date();
        X509CertificateHolder h = new org.bouncycastle.cert.X509v3CertificateBuilder(
                new X500Name(caCert.getSubjectX500Principal().getName()), BigInteger.valueOf(ids.getAndIncrement()),
                now, new Date(now.getTime() + certValidityDays * 86400000L), csr.getSubject(), csr.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));
        StringWriter out = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(out)) {
            w.writeObject(h);
        }
        return out.toString();
    }
}
