// Stand-in (not app code) for the cloud's device-sharing API (the geo "api" host). A user who shares
// an access point (SmartAP) opens a session with an invitation code; the sharer's app shows the
// session's URL as a QR code. The scanning app reads the session there (GET, client certificate):
// {session_id, token, public_key (the access point's certificate), access_point_id, timestamp}, then
// acknowledges it: POST /device-sharing/client/acknowledge {validation_payload, timestamp, session_id,
// token} with header X-DeviceSharing-Signature. The payload is RSA-encrypted (PKCS#1, in blocks) with
// the access point's key and holds the invitation code (second_factor), the session timestamp, the
// user's identity, certificate, friendly name, jid and cloud account, and its signature of the
// request timestamp. The stand-in holds the access point's key (stubs/certs standin_server, the
// certificate it hands out), decrypts, checks the certificate against the stand-in CA, both
// SHA512withRSA/PSS signatures, token, session timestamp and code, and records the accepted user.
package standin.http;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class DeviceSharingStandinServer extends StandinHttpsServer {
    private static final String SESSION_PATH = "/device-sharing/client/session/";

    /** One shared access point waiting for (or accepted by) the invited user. */
    public static class Share {
        public String sessionId;
        public String token;
        public String accessPointId;
        public String secondFactor;
        public long timestamp;
        /** The decrypted validation payload of the accepted acknowledgement, or null. */
        public volatile JSONObject acceptedBy;
    }

    public final Map<String, Share> sessions = new ConcurrentHashMap<>();
    private final String apCertificate;
    private final PrivateKey apKey;
    private final X509Certificate ca;
    private final SecureRandom random = new SecureRandom();

    public static DeviceSharingStandinServer start() throws Exception {
        return new DeviceSharingStandinServer(new File(System.getProperty("standin.certs", "stubs/certs")));
    }

    private DeviceSharingStandinServer(File certs) throws Exception {
        super();
        apCertificate = new String(Files.readAllBytes(new File(certs, "standin_server.pem").toPath()), StandardCharsets.US_ASCII);
        String pem = new String(Files.readAllBytes(new File(certs, "standin_server.key").toPath()), StandardCharsets.US_ASCII);
        apKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""))));
        try (InputStream in = new FileInputStream(new File(certs, "standin_ca.pem"))) {
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** A user shares the access point with the invitation code; returns the URL the sharer's QR code carries. */
    public String share(String accessPointId, String secondFactor) {
        Share s = new Share();
        s.sessionId = UUID.randomUUID().toString();
        s.token = Long.toHexString(random.nextLong());
        s.accessPointId = accessPointId;
        s.secondFactor = secondFactor;
        s.timestamp = System.currentTimeMillis() / 1000;
        sessions.put(s.sessionId, s);
        return url() + SESSION_PATH + s.sessionId;
    }

    @Override
    protected String[] answer(String method, String path, Map<String, String> query) {
        if (!"GET".equals(method) || !path.startsWith(SESSION_PATH)) {
            return new String[]{"404", "{\"error\":\"not found\"}"};
        }
        Share s = sessions.get(path.substring(SESSION_PATH.length()));
        if (s == null || s.acceptedBy != null) {
            return new String[]{"404", "{\"error\":\"no open session\"}"};
        }
        try {
            return new String[]{"200", new JSONObject().put("session_id", s.sessionId).put("token", s.token)
                    .put("public_key", apCertificate).put("access_point_id", s.accessPointId).put("timestamp", s.timestamp).toString()};
        } catch (JSONException e) {
            return new String[]{"500", "{\"error\":\"" + e + "\"}"};
        }
    }

    @Override
    protected String[] answer(String method, String path, Map<String, String> query, String body) {
        if (!"POST".equals(method) || !"/device-sharing/client/acknowledge".equals(path)) {
            return answer(method, path, query);
        }
        try {
            JSONObject req = new JSONObject(body);
            Share s = sessions.get(req.optString("session_id"));
            if (s == null || s.acceptedBy != null) {
                return new String[]{"404", "{\"result\":404}"};
            }
            if (!s.token.equals(req.optString("token"))) {
                return new String[]{"403", "{\"result\":403}"};
            }
            JSONObject payload = new JSONObject(decrypt(req.getString("validation_payload")));
            X509Certificate user = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(payload.getString("remote_user_publickey").getBytes(StandardCharsets.US_ASCII)));
            user.verify(ca.getPublicKey());
            String signature = requestHeaders.getFirst("X-DeviceSharing-Signature");
            if (signature == null || !verify(body, signature, user.getPublicKey())
                    || !verify(String.valueOf(req.getLong("timestamp")), payload.getString("timestamp_signature"), user.getPublicKey())) {
                return new String[]{"401", "{\"result\":401}"};
            }
            if (!String.valueOf(s.timestamp).equals(payload.optString("timestamp_start"))
                    || !s.secondFactor.equalsIgnoreCase(payload.optString("second_factor"))) {
                return new String[]{"403", "{\"result\":403}"};
            }
            s.acceptedBy = payload;
            return new String[]{"200", new JSONObject().put("result", 0).toString()};
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            return new String[]{"400", "{\"result\":400}"};
        }
    }

    private String decrypt(String base64) throws GeneralSecurityException {
        byte[] in = Base64.getMimeDecoder().decode(base64);
        int block = (((RSAKey) apKey).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, apKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            byte[] part = cipher.doFinal(in, i, Math.min(block, in.length - i));
            out.write(part, 0, part.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean verify(String text, String base64, PublicKey key) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA512withRSA/PSS", new BouncyCastleProvider());
        s.initVerify(key);
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getMimeDecoder().decode(base64));
    }
}
