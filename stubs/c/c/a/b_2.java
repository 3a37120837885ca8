// Stand-in for a non-served UPnP discovery library (minified as c.c.a.b_2): an SSDP search. g() gives
// an Rx (served RxJava 1) observable that sends an M-SEARCH to 239.255.255.250:1900 from the given
// local address (any address without one; the group can be set through SSDP_HOST/SSDP_PORT, as MulticastReceiver's
// is), emits one device (c.c.a.a) for each distinct LOCATION
// that answers within the listening time, and then completes.
package c.c.a;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

public class b_2 {
    public static String SSDP_HOST = "239.255.255.250";
    public static int SSDP_PORT = 1900;
    private static final int LISTEN_MS = 5000;
    private final String localIp;

    public b_2() {
        this(null);
    }

    public b_2(String localIp) {
        this.localIp = localIp;
    }

    public Observable<a> g() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<a>() {
            @Override
            public void call(Subscriber<? super a> subscriber) {
                try {
                    search(subscriber);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    private void search(Subscriber<? super a> subscriber) throws IOException {
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: upnp:rootdevice\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        try (MulticastSocket socket = localIp == null ? new MulticastSocket()
                : new MulticastSocket(new InetSocketAddress(InetAddress.getByName(localIp), 0))) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
            Set<String> seen = new HashSet<>();
            long end = System.currentTimeMillis() + LISTEN_MS;
            byte[] buf = new byte[2048];
            while (!subscriber.isUnsubscribed()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Map<String, String> headers = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
                String location = headers.get("LOCATION");
                if (headers.isEmpty() || (location != null && !seen.add(location))) {
                    continue;
                }
                subscriber.onNext(new a(packet.getAddress().getHostAddress(), headers));
            }
        }
    }

    // Headers of an SSDP answer ("HTTP/1.1 200 OK" followed by "NAME: value" lines), names in upper case.
    private static Map<String, String> parse(String answer) {
        Map<String, String> headers = new HashMap<>();
        String[] lines = answer.split("\r?\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/1.1 200")) {
            return headers;
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }
}
