// Stand-in (not app code) for the DNS the XMPP client asks for the cloud server: answers the SRV
// record _xmpp-client._tcp.<domain> of each domain a stand-in XMPP server was started for with
// 127.0.0.1 and that server's port, and nothing for other names, so no run asks a real DNS server.
// Installed into smack (DNSUtil) by the first XmppStandinServer started.
package standin.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration.DnssecMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smack.util.dns.SRVRecord;
import org.minidns.dnsname.DnsName;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandinDns extends DNSResolver {
    private static final StandinDns INSTANCE = new StandinDns();
    private static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();

    private StandinDns() {
        super(false);
    }

    /** Makes domain resolve (SRV) to 127.0.0.1:port. */
    public static synchronized void point(String domain, int port) {
        PORTS.put(domain.toLowerCase(), port);
        // smack's start-up installs its own resolver; let it run first, then take its place
        SmackConfiguration.getVersion();
        DNSUtil.setDNSResolver(INSTANCE);
    }

    public static synchronized void remove(String domain) {
        PORTS.remove(domain.toLowerCase());
    }

    @Override
    protected List<SRVRecord> lookupSRVRecords0(DnsName name, List<HostAddress> failedAddresses, DnssecMode dnssecMode) {
        String text = name.toString().toLowerCase();
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        String prefix = "_xmpp-client._tcp.";
        Integer port = text.startsWith(prefix) ? PORTS.get(text.substring(prefix.length())) : null;
        if (port == null) {
            return Collections.emptyList();
        }
        try {
            return Collections.singletonList(new SRVRecord(DnsName.from("127.0.0.1"), port, 0, 0,
                    Collections.singletonList(InetAddress.getByName("127.0.0.1"))));
        } catch (UnknownHostException e) {
            return Collections.emptyList();
        }
    }

    @Override
    protected List<InetAddress> lookupHostAddress0(DnsName name, List<HostAddress> failedAddresses, DnssecMode dnssecMode) {
        String text = name.toString();
        if (text.matches("[0-9.]+") || "localhost".equalsIgnoreCase(text) || PORTS.containsKey(text.toLowerCase())) {
            try {
                return Collections.singletonList(InetAddress.getByName("127.0.0.1"));
            } catch (UnknownHostException e) {
                return Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }
}
