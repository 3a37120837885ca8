// Stand-in (not app code) for the LAN UPnP side of SmartAP devices: answers an SSDP M-SEARCH sent to
// it (UDP on 127.0.0.1, a free port) with one answer per announced device, whose LOCATION points at
// its own small HTTP server (127.0.0.1) serving that device's description (deviceType,
// friendlyName, serialNumber). A run points the search at host()/port() and closes it when done
// (its threads are daemons, so they also end with the run).
package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SsdpStandin implements Closeable {
    public static final String SMARTAP_TYPE = "urn:schemas-upnp-org:device:smartap:1";

    private final DatagramSocket socket;
    private final HttpServer http;
    private final List<String[]> devices = Collections.synchronizedList(new ArrayList<String[]>());
    /** M-SEARCH requests received. */
    public final List<String> searches = Collections.synchronizedList(new ArrayList<String>());

    public SsdpStandin() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        socket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] device = find(exchange.getRequestURI().getPath());
                byte[] body = device == null ? new byte[0] : description(device).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/xml");
                exchange.sendResponseHeaders(device == null ? 404 : 200, device == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        http.start();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        }, "SsdpStandin");
        t.setDaemon(true);
        t.start();
    }

    /** Announces a SmartAP with this serial number and name. */
    public SsdpStandin announce(SmartApStandin smartAp) {
        return announce(SMARTAP_TYPE, smartAp.name, smartAp.serialNumber);
    }

    public SsdpStandin announce(String deviceType, String friendlyName, String serialNumber) {
        devices.add(new String[]{deviceType, friendlyName, serialNumber});
        return this;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return socket.getLocalPort();
    }

    private String[] find(String path) {
        synchronized (devices) {
            for (String[] device : devices) {
                if (path.equals("/" + device[2] + ".xml")) {
                    return device;
                }
            }
        }
        return null;
    }

    private static String description(String[] device) {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + device[0] + "</deviceType>"
                + "<friendlyName>" + device[1] + "</friendlyName>"
                + "<serialNumber>" + device[2] + "</serialNumber>"
                + "</device></root>";
    }

    private void answer() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            if (!request.startsWith("M-SEARCH")) {
                continue;
            }
            searches.add(request);
            List<String[]> now;
            synchronized (devices) {
                now = new ArrayList<>(devices);
            }
            // Every announced device replies at once to every M-SEARCH with ST upnp:rootdevice,
            // whatever ST and MX the search carries, whereas a UPnP device answers only a matching
            // search target, after a random delay of up to MX seconds.
            for (String[] device : now) {
                String reply = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "ST: upnp:rootdevice\r\n"
                        + "USN: uuid:" + device[2] + "::upnp:rootdevice\r\n"
                        + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/" + device[2] + ".xml\r\n\r\n";
                byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
                try {
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
        http.stop(0);
    }
}
