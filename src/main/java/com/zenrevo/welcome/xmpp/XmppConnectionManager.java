/*
 * Manages one XMPP client connection. It reaches either a gateway addressed by IP, using a
 * password login and a bundled server certificate, or a domain, using client-certificate TLS with
 * SASL EXTERNAL and host names read from a stored geo JSON. connect2 guards against overlapping
 * attempts with connectLock and isConnecting, then on a pool thread runs connectLocal or
 * connectByGeoDomain; these build the Smack configuration, connect, register the stanza listener,
 * log in, and then attach chat handling and automatic reconnection. Incoming RPC responses and
 * chat messages go to the response receivers, while roster loads and presence changes send
 * discovery RPCs to devices. Outgoing requests are RpcRequest IQs, sent either fire-and-forget or
 * with a filter and callback, and a main-looper Handler repeats pings every 20 seconds for each
 * jid and JWT pair in pendingPings. Connection state changes are announced both as package-local
 * broadcast intents and as EventBus events.
 */
package com.zenrevo.welcome.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.request.ACParseDataIntentService;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.adaption.bean.DESPairedBean;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.model.TwoStringHolder;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.DeviceUuidUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.device.AuthorizationRpc;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.zenrevo.welcome.xmpp.resp.IQResponseReceiver;
import com.zenrevo.welcome.xmpp.resp.MessageResponseReceiver;
import com.zenrevo.welcome.xmpp.result.XmppConnectionEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.minidns.dnsserverlookup.android21.AndroidUsingLinkProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.provided.SASLExternalMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalManager;

/**
 * 每个服务连接对应一个实例
 */
public class XmppConnectionManager implements ConnectionListener, ReconnectionListener {

    /**
     * Log tag shared by every Logger call in this class and its nested classes.
     */
    private static final String L_T = "RoosterConnection";

    /**
     * Holds the application context taken in the constructor, so a long-lived manager does not
     * keep an Activity alive.
     */
    private final Context context;

    /**
     * Stored by setSessionJwtAndPing and returned by getSessionJwt; nothing else in this class
     * reads it.
     */
    private String sessionJwt;
    /**
     * The current Smack connection. It is null until connectToServer or connectToServerByDomain
     * creates one and again after disconnectAndCleanup, and it is replaced on every new attempt.
     */
    private XMPPTCPConnection connection;
    /**
     * Local mirror of the roster. rosterLoadedListener refills it, the listener from initRoster
     * keeps it current, and cleanup clears it.
     */
    private List<RosterEntry> rosterEntries = new ArrayList<RosterEntry>();

    /**
     * Reconnection manager for the current connection; enableReconnection disables any previous
     * one before replacing it.
     */
    private ReconnectionManager reconnectionManager;

    //PING相关
    private Handler pingHandler;   //ping handler
    /**
     * The key is the target jid with the JWT appended and the value is the JWT. A key with a
     * non-empty value keeps the repeating ping for that pair alive, and removing it stops the loop
     * at its next tick.
     */
    private Map<String, String> pendingPings = Collections.synchronizedMap(new HashMap<String, String>());  //ping的jid和jwt

    /**
     * Set during each connect: "device_android_" plus the device UUID for IP hosts, plain
     * "device_android" for domain hosts. It is also handed to MessageResponseReceiver with every
     * chat message.
     */
    private String resource;                //设备号
    /**
     * Compared with GatewaySelector.serverHost to decide whether roster loading and Smack pings
     * apply to this connection.
     */
    private String host;                    //域名或IP地址
    private String serviceName;             //域名
    private String username;                //角色名
    private String password;                //密码
    /**
     * Read only by connectToServer: 1 and 0 select different bundled certificates, and any other
     * value keeps Smack's default SSL context.
     */
    private int certType;                      //证书类型
    /**
     * Always equal to host in both constructors. It is sent with every broadcast, passed to the
     * receivers, and decides the local or domain path through CommonUtils.isIpAddress.
     */
    private String hostName;                //域名或IP地址

    /**
     * Set to true in connect2 under connectLock. The worker clears it after its attempt, and so
     * does every sendBroadcast call.
     */
    private boolean isConnecting;
    /**
     * True only while disconnect() runs. Both connect methods check it just before creating a
     * connection and return instead of opening one.
     */
    private boolean isDisconnecting;
    /**
     * Guards only the check-and-set of isConnecting in connect2.
     */
    private Object connectLock = new Object();

    /**
     * Registered only on the domain path, before login. The roster fetch at login fires it, and it
     * acts only when this manager's host is the selected server host.
     */
    private RosterLoadedListener rosterLoadedListener = new RosterLoadedListener() {
        @Override
        public void onRosterLoaded(Roster roster) {
            if (!TextUtils.equals(host, GatewaySelector.serverHost)) {
                return;
            }

            Logger.i(L_T, "onRosterLoaded");
            Collection<RosterEntry> entries = roster.getEntries();
            Logger.i(L_T, "number of roster entries: " + entries.size());
            // Rebuilds the mirror from the freshly loaded roster instead of merging into old
            // entries.
            rosterEntries.clear();
            rosterEntries.addAll(entries);

            List<String> localpartList = new ArrayList<String>();

            Logger.i(L_T, "===send discovery to each roster START===");
            for (RosterEntry rosterEntry : rosterEntries) {
                Localpart localpart = rosterEntry.getJid().getLocalpartOrNull();
                if (localpart != null) {
                    Logger.i(L_T, "localpart:" + localpart.toString());
                    localpartList.add(localpart.toString());
                }

                Logger.i(L_T, rosterEntry.toString());
                sendCctvDiscovery(rosterEntry.getJid().toString() + "/sunell"); //查询CCTV设备
            }
            Logger.i(L_T, "===send discovery to each roster END===");
            // Passes the collected localparts so that stored discovery records for devices no
            // longer in the roster are removed; entries without a localpart add nothing to the
            // list.
            ACParseDataIntentService.startDeleteDiscoveryNotInRoster(context, localpartList);
        }

        @Override
        public void onRosterLoadingFailed(Exception exception) {
            // A failed roster load is only logged; the mirror keeps whatever it held before.
            Logger.i(L_T, "onRosterLoadingFailed " + Log.getStackTraceString(exception));
        }
    };


    /**
     * Registered with an accept-all filter, so it sees every incoming stanza, including replies
     * that response callbacks also handle. Only RpcResponse results are forwarded.
     */
    private StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
            // toXML(null) serialises without an enclosing namespace; a stanza that yields no XML
            // is dropped.
            if (packet == null || packet.toXML(null) == null) {
                Logger.i(L_T, "packet == null");
                return;
            }

            // Incoming RPC requests are only logged and never answered here.
            if (packet instanceof RpcRequest) {
                Logger.i(L_T, " jabber rpc = JabberRPCIQ--" + packet.toString());
            }
            else if (packet instanceof RpcResponse) {
                RpcResponse jabberRpc = (RpcResponse) packet;
                // Error replies are logged and never reach IQResponseReceiver.
                if (jabberRpc.getError() != null) {
                    Logger.e(L_T, "IQ error " + jabberRpc.getError());
                    return;
                }
                // Forwards the raw result string with the sender's full jid and this connection's
                // hostName, so the receiver can tell which server it came from.
                IQResponseReceiver.getInstance().parseJson(jabberRpc.getResult(), packet.getFrom().toString(), hostName);
            }
        }
    };

    public XmppConnectionManager(Context context, String jid, String password, String host, int certType) {
        disableSmackDebug();
        initPingHandler();
        Logger.i(L_T, host + " RoosterConnection Constructor called.");
        this.context = context.getApplicationContext();
        this.password = password;

        if (jid == null || jid.equals("")) {
            this.username = "";
            this.serviceName = "";
        } else {
            this.username = jid.split("@")[0];
            this.serviceName = jid.split("@")[1];
        }

        this.host = host;
        this.hostName = host;
        this.certType = certType;

        // Using an XMPP-defined IQProvider
        ProviderManager.addIQProvider("query", "jabber:iq:rpc", new RpcResponseProvider());
    }

    /**
     * ChatManager is per connection, so each new connection gets a fresh listener. Each incoming
     * chat message's body, sender, hostName and resource are passed to MessageResponseReceiver.
     */
    private void initChatManager2() throws XmppStringprepException {
        Logger.i(L_T, "initChatManager() mConnection = " + connection);

        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        chatManager.addIncomingListener(new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                MessageResponseReceiver.getInstance().parseJson(message.getBody(), message.getFrom().toString(), hostName, resource);
            }
        });
    }


    private void initPingHandler() {
        // The handler runs on the main looper, so ping scheduling and its checks happen on the UI
        // thread.
        pingHandler = new PingHandler(this);
    }


    private void disableSmackDebug() {
        // This is Smack's process-wide debug switch, so every connection in the app is affected.
        SmackConfiguration.DEBUG = false;
    }

    /**
     * Runs after connect and before login on the domain path, so the roster settings below take
     * effect for the login that follows.
     */
    private void initRoster() {
        Logger.i(L_T, "add mRosterEntryList = " + rosterEntries.toString());
        final Roster roster = Roster.getInstanceFor(connection);
        Collection<RosterGroup> groups = roster.getGroups();
        for (RosterGroup rosterGroup : groups) {
            Logger.i(L_T, "groupName=" + rosterGroup.getName());
        }
        // Makes the login fetch the roster, which fires rosterLoadedListener.
        roster.setRosterLoadedAtLogin(true);
        // Incoming subscription requests are accepted without asking.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {
                for (Jid address : addresses) {
                    Logger.i(L_T, "Roster entriesAdded " + address);
                    // Roster addresses are bare jids, hence the cast; the entry looked up at this
                    // moment is what gets added to the mirror.
                    RosterEntry entry = roster.getEntry((BareJid) address);
                    rosterEntries.add(entry);
                }
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
                Logger.i(L_T, "entriesDeleted");
                Set<RosterEntry> entries = roster.getEntries();
                for (RosterEntry rosterEntry : entries) {
                    Logger.i(L_T, "entry=" + rosterEntry.toString());
                }
                // Keeps only the entries the server roster still holds, which drops the deleted
                // ones.
                rosterEntries.retainAll(roster.getEntries());
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
                List<RosterEntry> updatedEntries = new ArrayList<RosterEntry>();
                for (Jid address : addresses) {
                    Logger.i(L_T, "Roster entriesUpdated " + address);
                    updatedEntries.add(roster.getEntry((BareJid) address));
                }
                // Removing and then re-adding swaps stale entry objects for current ones, as far
                // as RosterEntry equality matches them.
                rosterEntries.removeAll(updatedEntries);
                rosterEntries.addAll(updatedEntries);
            }

            @Override
            public void presenceChanged(Presence presence) {
                Logger.i(L_T, "Presence changed: " + presence.getFrom() + " " + presence);
                // On IP-address (local) connections, presence never triggers discovery.
                if (CommonUtils.isIpAddress(hostName)) {
                    Logger.i(L_T, "local connect not send discovery");
                    return;
                }

                // An available presence picks a discovery type from the sender's resource: the
                // CCTV resource, "wipap" for DESAP, and "DES" or "des" for DES. Any other resource
                // gets no request.
                if (presence.isAvailable()) {
                    if ("sunell".equals(presence.getFrom().getResourceOrEmpty().toString())) {
                        sendCctvDiscovery(presence.getFrom().toString());
                    } else if ("wipap".equals(presence.getFrom().getResourceOrEmpty().toString())) {
                        sendDesapDiscovery(presence.getFrom().toString());
                    } else if ("DES".equals(presence.getFrom().getResourceOrEmpty().toString())
                            || "des".equals(presence.getFrom().getResourceOrEmpty().toString())) {
                        sendDesDiscovery(presence.getFrom().toString());
                    }
                } else {
                    Logger.i(L_T, "不在线的jid = " + presence);
                    // Any unavailable presence marks the stored discovery record for that full jid
                    // as unavailable.
                    new DiscoveryDeviceDAO().setAvailableByJid(presence.getFrom().toString(), false);
                }
            }
        });
        Logger.i(L_T, "end mRosterEntryList = " + rosterEntries.size());
    }

    /**
     * Every broadcast also clears isConnecting. The intent carries the host and is limited to this
     * app's package, and the same action is posted on EventBus.
     */
    private void sendBroadcast(String action) {
        isConnecting = false;
        final Intent intent = new Intent(action);
        intent.putExtra("host", hostName);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        EventBus.getDefault().post(new XmppConnectionEvent(hostName, action));
    }

    private void broadcastAuthenticated() {
        sendBroadcast("com.zenrevo.welcome.uiauthenticated");
        Logger.i(L_T, "Sent the broadcast that we are authenticated");
    }

    private void broadcastConnectionClosed() {
        sendBroadcast("com.zenrevo.welcome.uiconnectclosed");
        Logger.i(L_T, "Sent the broadcast that connection closed");
    }

    private void broadcastConnectionException() {
        sendBroadcast("com.zenrevo.welcome.uiconnectexception");
        Logger.i(L_T, "Sent the broadcast that connection closed");
    }

    /**
     * Builds {"data":{"client":<own portal uuid, or "0" if unset>},"id":<fixed string>,"ver":1}
     * and sends it as params ["discovery", json] without waiting for a reply.
     */
    private void sendCctvDiscovery(String jid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String ownPortalGuid = pref.getString("own_portal_uuid", "0");

        JSONObject cctvDiscovery = new JSONObject();
        JSONObject cctvDiscoveryData = new JSONObject();
        try {
            cctvDiscoveryData.put("client", ownPortalGuid);
            cctvDiscovery.put("data", cctvDiscoveryData);
            cctvDiscovery.put("id", "uuid-to-identify-unique-rpc-call");
            cctvDiscovery.put("ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] params = new String[2];
        params[0] = "discovery";
        params[1] = cctvDiscovery.toString();

        Logger.i(L_T, "discovery CCTV ---sent to jid :" + jid);
        sendStringRequest(jid, "CommonInterface.sendStringRequest", params); //第一个参数是要发送的jid
    }

    private void sendDesapDiscovery(String jid) {
        // The DESAP discovery arguments come entirely from RequestBuilder; only the target jid
        // varies.
        String[] params = RequestBuilder.discoveryArgs();

        Logger.i(L_T, "discovery DESAP ---sent to jid :" + jid);
        sendStringRequest(jid, "CommonInterface.sendStringRequest", params);
    }

    private void sendDesDiscovery(String jid) {
        String[] params = AuthorizationRpc.buildDiscoveryRequest();
        String uuid = jid.split("@")[0];
        Logger.i(L_T, "discovery DES ---sent to jid :" + jid);
        Logger.i(L_T, "save uuid==>" + uuid);
        // Records the device in QRConfig under its uuid, with a null third field and a false flag,
        // before the request goes out.
        QRConfig.putDesDevice(uuid, new DESPairedBean(jid, uuid, null, false));
        sendStringRequest(jid, "CommonInterface.sendStringRequest", params);
    }

    private void sendLocalDiscovery() {
        // Only IP-address connections request the full device list, from a fixed RPC jid.
        if (CommonUtils.isIpAddress(hostName)) {
            requestAllDevices("qxmpp@xmpp.example/desaprpc", true);
        }
    }

    /**
     * The reply and any failure are ignored here. A reply still passes the accept-all
     * stanzaListener, which forwards it to IQResponseReceiver.
     */
    private void sendIqPing(String toJid, String sessionJwt) {
        Logger.i(L_T, host + " Sending IQPing to :" + toJid);
        String[] params = RequestBuilder.pingArgs(toJid, sessionJwt, CommonUtils.isIpAddress(host));
        sendIqWithResponse(toJid, "CommonInterface.sendStringRequest", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * getInstanceFor returns the manager bound to this connection. setEnabledPerDefault(true) is
     * static and also applies to connections created later, and this instance receives
     * reconnectingIn and reconnectionFailed.
     */
    private void enableReconnection(XMPPTCPConnection connection) {
        if (reconnectionManager != null) {
            reconnectionManager.disableAutomaticReconnection();
            reconnectionManager = null;
        }

        reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        ReconnectionManager.setEnabledPerDefault(true);
        reconnectionManager.enableAutomaticReconnection();
        reconnectionManager.addReconnectionListener(this);
    }

    /**
     * Synchronized on this, the same monitor as the connect methods and cleanupIfCurrent.
     * Listeners are detached and pings cleared before disconnecting, but the connection listener
     * is removed only after disconnect. The resulting connectionClosed callback therefore still
     * fires, and its pool task waits for this monitor; by the time it runs, connection no longer
     * matches, so it only broadcasts.
     */
    private synchronized void disconnectAndCleanup() {
        Logger.i(L_T, hostName + " cleanup mConnection=" + connection);

        if (connection != null) {
            Logger.i(L_T, hostName
                    + " cleanup connection isConnected="
                    + connection.isConnected() + " isAuthenticated="
                    + connection.isAuthenticated());
            connection.removeAsyncStanzaListener(stanzaListener);
            Roster roster = Roster.getInstanceFor(connection);
            roster.removeRosterLoadedListener(rosterLoadedListener);
            rosterEntries.clear();

            // Stops all scheduled pings, because they would be sent through a connection that is
            // going away.
            clearPings();

            if (connection.isConnected()) {
                Logger.i(L_T, hostName + " disconnect xmpp connection START");
                connection.disconnect();
                Logger.i(L_T, hostName + " disconnect xmpp connection END");
            }

            if (connection != null) {
                connection.removeConnectionListener(this);
            }

            // After this, isConnected2 returns false, fire-and-forget sends are skipped, and
            // callback sends report "not ready".
            connection = null;
        }
    }

    /** Cleans up after a closed connection only while it is still the current one, not one opened since. */
    private synchronized void cleanupIfCurrent(XMPPTCPConnection closed) {
        // Comparing the objects themselves means that a close event from an old connection cannot
        // tear down a connection created after it.
        if (connection == closed) {
            disconnectAndCleanup();
        }
    }

    /**
     * 通过互联网连接
     */
    private synchronized void connectByGeoDomain() {
        // The method holds this monitor for the whole attempt, so close cleanup and disconnect()
        // wait until it finishes.
        connectToServerByDomain();

        // A null connection means the attempt failed and was cleaned up, or was skipped because
        // disconnect() was running.
        if (connection == null) {
            Logger.e(L_T, "XMPP Connection is null");
            return;
        }

        // Reached with a non-null connection only when login succeeded or an authenticated
        // connection already existed, since every failure path nulls it.
        try {
            initChatManager2();
            enableReconnection(connection);
        } catch (Exception e) {
            Logger.e(L_T, "init chat failed" + e.getMessage());
        }
    }

    /**
     * 本地连接
     */
    private synchronized void connectLocal() {
        // The same sequence as the domain path, but using password login against an IP host.
        connectToServer();
        if (connection != null) {
            try {
                initChatManager2();
                enableReconnection(connection);
            } catch (Exception e) {
                Logger.e(L_T, "enable automatic reconnection failed. " + e.getMessage());
            }
        }
    }

    /**
     * Order matters here: configure, drop any leftover connection, create, attach this listener,
     * connect, register the stanza listener, then log in.
     */
    private void connectToServer() {
        Logger.i(L_T, "Connecting to server host=" + host + " service=" + serviceName + " mConnection=" + connection);

        // An authenticated connection is reused as it is, and no new configuration is built.
        if (connection != null && connection.isAuthenticated()) {
            Logger.i(L_T, "Already connected to " + hostName);
            return;
        }

        try {
            // serviceName must be a valid XMPP domain; the empty string left by an empty jid fails
            // here and ends in the generic exception broadcast.
            DomainBareJid xmppDomain = JidCreate.domainBareFrom(serviceName);
            HostnameVerifier hosnameVerifier = (s, sslSession) -> {
                    return true;
            };

            // Sets up MiniDNS to take DNS servers from Android's link properties.
            AndroidUsingLinkProperties.setup(context);

            XMPPTCPConnectionConfiguration.Builder builder;
            Logger.i(L_T, "Username : " + username);
            Logger.i(L_T, "Server : " + serviceName);

            // Uses username and password login with compression off. InetAddress.getByName on an
            // IP literal parses it without a DNS lookup, and the port comes from GatewaySelector.
            builder = XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(username, password).setXmppDomain(xmppDomain)
                    .setKeystoreType(null).setCompressionEnabled(false).setHostAddress(InetAddress.getByName(host))
                    .setPort(GatewaySelector.serverPort);
            // With required security, connect fails if the server does not offer TLS.
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            // The resource is unique per device, so two phones on one account do not displace each
            // other.
            resource = "device_android_" + DeviceUuidUtil.getDeviceUuid(context);
            builder.setResource(resource);


            Logger.i(L_T, "请求参数=" + username + " " + xmppDomain + " " + InetAddress.getByName(host));

            // Each certType loads a different bundled CA from the APK assets; an IOException from
            // a missing asset lands in the first catch.
            if (certType == 1) {
                builder.setCustomSSLContext(createServerCertContext(true, context.getAssets().open("hourse_ca.der")));
                builder.setEnabledSSLProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
            } else if (certType == 0) {
                builder.setCustomSSLContext(createServerCertContext(true, context.getAssets().open("xmpp_cert.crt")));
                builder.setEnabledSSLProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
            }

            builder.setHostnameVerifier(hosnameVerifier);

            // 如果存在，先清理
            if (connection != null) {
                // Reached only when a connection exists but is not authenticated, because the
                // authenticated case returned earlier.
                Logger.w(L_T, "connectToServer mConnection is not null");
                disconnectAndCleanup();
            }

            Logger.i(L_T, hostName + " XMPP before create XMPPTCPConnection, isDisconnecting:" + isDisconnecting);
            // If disconnect() is in progress, no new connection is created and connection stays
            // null.
            if (isDisconnecting) {
                return;
            }

            connection = new XMPPTCPConnection(builder.build());
            // The listener is attached before connect so that connected and authenticated
            // callbacks reach this instance.
            connection.addConnectionListener(this);


            Logger.i(L_T, "Calling connect() 2");
            Logger.i(L_T, "XMPP Connect before connect "+hostName);

            connection.connect();

            Logger.i(L_T, "XMPP Connect to server: After connect "+hostName);

            // The stanza listener is registered before login so that replies arriving right after
            // authentication are not missed.
            registerStanzaListener();
            // A successful login fires authenticated(), which runs local discovery and broadcasts
            // success.
            connection.login();

            Logger.i(L_T, "XMPP Connect to server: After login "+hostName);

        } catch (SmackException | IOException | InterruptedException e) {
            // Every failure path tears down the partial connection first and then broadcasts,
            // which also clears isConnecting.
            Logger.e(L_T, "xmpp connect failed 1 " + host + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();
            broadcastConnectionException();
        } catch (XMPPException e) {
            Logger.e(L_T, "xmpp connect failed 2 " + host + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();

            String error = Log.getStackTraceString(e);
            // A SASL rejection is detected by searching the stack trace text. Only that case gets
            // the not-authorized action; every other XMPP error gets the generic exception action.
            if (e instanceof SASLErrorException && error.contains("not-authorized"))
                sendBroadcast("com.zenrevo.welcome.not-authorized");
            else
                broadcastConnectionException();
        } catch (Exception e) {
            // Any other Exception, for example a GeneralSecurityException from building the SSL
            // context, ends in the generic exception broadcast.
            Logger.e(L_T, "xmpp connect failed 3 " + host + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();
            broadcastConnectionException();
        }
    }

    /**
     * Same overall order as connectToServer, except that the roster is wired between connect and
     * login and login uses the client certificate.
     */
    private void connectToServerByDomain() {
        Logger.i(L_T, "Connecting to server By domain  " + serviceName);

        if (connection != null && connection.isAuthenticated()) {
            Logger.i(L_T, "already connected to " + hostName);
            return;
        }

        // Gson returns null for an empty or null JSON string, which leaves an empty host list, so
        // the verifier below falls back to the platform check for every name.
        String geoJson = CallUtils.getGeoJson(context);
        Type arrayListType = new TypeToken<GEOBean>() {
        }.getType();
        GEOBean geoBean = new Gson().fromJson(geoJson, arrayListType);
        List<String> xmppUrls = new ArrayList<>();
        if (geoBean != null) {
            xmppUrls = geoBean.getXmpp();
        }

        // The hosts are copied into an effectively final array so the anonymous verifier can
        // capture them.
        String[] xmppHosts = new String[xmppUrls.size()];
        for (int i = 0; i < xmppUrls.size(); i++) {
            xmppHosts[i] = xmppUrls.get(i);
            Logger.i(L_T, "geourl = " + xmppUrls.get(i));
        }

        // A host name is accepted only if it exactly equals a geo entry; any other name goes to
        // the platform default verifier. For example, with the list ["x1.example"], "x1.example"
        // passes directly, while "x2.example" must match the certificate.
        HostnameVerifier hosnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {

                if (Arrays.asList(xmppHosts).contains(hostname)) {
                    return true;
                } else {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            }
        };

        AndroidUsingLinkProperties.setup(context);

        XMPPTCPConnectionConfiguration.Builder builder;
        try {
            // A fixed resource, unlike the per-device one on the local path.
            resource = "device_android";
            DomainBareJid xmppDomain = JidCreate.domainBareFrom(serviceName);

            Integer port = GatewaySelector.serverPort;
            Logger.i(L_T, "参数==>XmppDomain=" + xmppDomain +"\n"+ "port=" + port +"\n"+ "resource=" + resource +"\n"+ "mServiceName=" + serviceName);

            // No credentials are set: allowEmptyOrNullUsernames lets the configuration build
            // without a username, and login authenticates with the client certificate through SASL
            // EXTERNAL. Compression is enabled on this path.
            builder = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(xmppDomain)
                    .setPort(port)
                    .setKeystoreType(null)
                    .setResource(resource)
                    .setCompressionEnabled(true)
                    .allowEmptyOrNullUsernames();
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

            // This is a static Smack registration for all connections, repeated on every attempt.
            SASLAuthentication.registerSASLMechanism(new SASLExternalMechanism());

            // test=false makes the context present the client key from the PKCS12 file.
            builder.setCustomSSLContext(createMutualTlsContext(false, context.getAssets().open("ca.crt")));
            // The handler only logs how many callbacks were requested; it fills none of them.
            builder.setCallbackHandler(new CallbackHandler() {
                @Override
                public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                    Logger.i(L_T,"Callback[]:"+callbacks.length);
                }
            });
            // TLS versions are limited to 1.0 through 1.2, as on the local path.
            builder.setEnabledSSLProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});

            builder.setHostnameVerifier(hosnameVerifier);

            // 如果存在，先清理
            if (connection != null) {
                Logger.w(L_T, "connectToServerByDomain mConnection is not null");
                disconnectAndCleanup();
            }

            Logger.i(L_T, hostName + " XMPP before create XMPPTCPConnection, isDisconnecting:" + isDisconnecting);
            if (isDisconnecting) {
                return;
            }

            connection = new XMPPTCPConnection(builder.build());
            connection.addConnectionListener(this);

            // Synchronous replies on this connection, including the login exchange, time out after
            // 15 seconds.
            connection.setReplyTimeout(15000);

            Logger.i(L_T, "XMPP Connect before connect "+hostName);
            connection.connect();

            // Roster listeners are attached after connect and before login, so the roster fetch at
            // login fires rosterLoadedListener.
            Roster roster = Roster.getInstanceFor(connection);
            roster.addRosterLoadedListener(rosterLoadedListener);
            initRoster();

            registerStanzaListener();

            Logger.i(L_T, "XMPP Connect to server: After connect "+hostName);

            // This login has no password; it succeeds only if the server accepts the client
            // certificate.
            connection.login();

            Logger.i(L_T, "XMPP Connect to server: After login "+hostName);
        } catch (SmackException | IOException | InterruptedException e) {
            Logger.e(L_T, "XMPP Connect failed 1 " + hostName + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();
            broadcastConnectionException();
        } catch (XMPPException e) {
            Logger.e(L_T, "XMPP Connect failed 2 " + hostName + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();

            String error = Log.getStackTraceString(e);
            if (e instanceof SASLErrorException && error.contains("not-authorized"))
                sendBroadcast("com.zenrevo.welcome.not-authorized");
            else
                broadcastConnectionException();
        } catch (Throwable e) {
            // Catching Throwable means that errors as well as exceptions still lead to cleanup and
            // a broadcast.
            Logger.e(L_T, "XMPP Connect failed 3 " + hostName + " e:" + e.toString());
            e.printStackTrace();
            disconnectAndCleanup();
            broadcastConnectionException();
        }
    }

    /**
     * Builds a client-side TLS context that trusts only chains signed with the given CA's key and,
     * unless test is true, presents the client certificate.
     */
    private SSLContext createMutualTlsContext(boolean test, InputStream crtFile) throws GeneralSecurityException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The first X.509 certificate in the stream becomes the only trust anchor; a stream that
        // does not parse throws CertificateException to the caller.
        final X509Certificate caCert = (X509Certificate) cf.generateCertificate(crtFile);

        if (crtFile != null) {
            try {
                crtFile.close();
            } catch (IOException e) {
            }
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                // A null or empty chain raises IllegalArgumentException rather than
                // CertificateException.
                if (x509Certificates == null) {
                    throw new IllegalArgumentException("check server X509Certificate is null");
                }
                if (x509Certificates.length == 0) {
                    throw new IllegalArgumentException("check server X509Certificate is empty");
                }
                // Every certificate in the chain, not just the leaf, must be inside its validity
                // period and must verify against the bundled CA's public key. A single-certificate
                // chain signed directly by that CA passes.
                for (X509Certificate x509Certificate : x509Certificates) {
                    //检验证书是否过期或者生效
                    x509Certificate.checkValidity();
                    try {
                        //用上级证书的公钥验签
                        PublicKey publicKey = caCert.getPublicKey();
                        x509Certificate.verify(publicKey);
                    } catch (NoSuchAlgorithmException e) {
                        throw new CertificateException(e);
                    } catch (InvalidKeyException e) {
                        throw new CertificateException(e);
                    } catch (NoSuchProviderException e) {
                        throw new CertificateException(e);
                    } catch (SignatureException e) {
                        throw new CertificateException(e);
                    }
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};

        // The client identity comes from a PKCS12 file whose path PortalManager derives from the
        // app's files directory. A missing file raises FileNotFoundException, which
        // connectToServerByDomain treats as an IOException.
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        //加载客户端证书
        String clientP12Filename = PortalManager.getClientP12Filename(GatewayCommander.getInstance().getContext().getFilesDir());
        // try-with-resources closes the file even when loading fails.
        try (FileInputStream p12Stream = new FileInputStream(new File(clientP12Filename))) {
            keystore.load(p12Stream, "123".toCharArray());
        }

        // The key manager factory uses the platform default algorithm, and the same password
        // unlocks the keys that loaded the store.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keystore, "123".toCharArray());

        // With test false, the client key managers and a fresh SecureRandom are used; with test
        // true, no client certificate is offered and the default randomness is used.
        sslContext.init(test ? null : keyManagerFactory.getKeyManagers(), trustManagers, test ? null : new SecureRandom());

        return sslContext;
    }

    /**
     * The same trust check as createMutualTlsContext, but no client key store is loaded.
     */
    private SSLContext createServerCertContext(boolean test, InputStream crtFile) throws GeneralSecurityException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The bundled CA becomes the only key that server certificates are checked against.
        final X509Certificate caCert = (X509Certificate) cf.generateCertificate(crtFile);
        if (crtFile != null) {
            try {
                crtFile.close();
            } catch (IOException e) {
            }
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                if (x509Certificates == null) {
                    throw new IllegalArgumentException("check server X509Certificate is null");
                }
                if (x509Certificates.length == 0) {
                    throw new IllegalArgumentException("check server X509Certificate is empty");
                }
                for (X509Certificate x509Certificate : x509Certificates) {
                    //检验证书是否过期或者生效
                    x509Certificate.checkValidity();
                    try {
                        //用上级证书的公钥验签
                        PublicKey publicKey = caCert.getPublicKey();
                        x509Certificate.verify(publicKey);
                    } catch (NoSuchAlgorithmException e) {
                        throw new CertificateException(e);
                    } catch (InvalidKeyException e) {
                        throw new CertificateException(e);
                    } catch (NoSuchProviderException e) {
                        throw new CertificateException(e);
                    } catch (SignatureException e) {
                        throw new CertificateException(e);
                    }
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};


        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, trustManagers, null);

        return sslContext;
    }

    /**
     * The listener is asynchronous, so processStanza runs on Smack's executor rather than the main
     * thread. disconnectAndCleanup removes it.
     */
    private void registerStanzaListener() {
        if (connection == null) {
            Log.e(L_T, hostName + " addAsyncStanzaListener, but mConnection is null");
            return;
        }

        connection.addAsyncStanzaListener(stanzaListener, new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                return true;
            }
        });
    }

    private void disableReconnection() {
        // Called after cleanup in disconnect(), so a closed connection is not reopened
        // automatically.
        Logger.i(L_T, "this.mReconnectionManager " + reconnectionManager);
        if (reconnectionManager != null) {
            reconnectionManager.disableAutomaticReconnection();
            reconnectionManager = null;
        }
    }

    /**
     * The getSentMessages flag is passed straight into RequestBuilder's arguments.
     */
    private void requestAllDevices(String jid, boolean getSentMessages) {
        Logger.i(L_T, "getAll " + jid + " " + hostName);
        String[] params = RequestBuilder.getAllArgs(jid, getSentMessages);
        sendStringRequest(jid, "CommonInterface.sendStringRequest", params);
    }


    /**
     * Returns the full jid, including the resource, after login, and null before login or when
     * there is no connection.
     */
    public String getUserJid() {
        if (connection == null) {
            Logger.e(L_T, "XMPP Connection is null");
            return null;
        }

        if (connection.getUser() != null) {
            return connection.getUser().toString();
        }

        return null;
    }

    public String getSessionJwt() {
        return sessionJwt;
    }

    /**
     * True only after authentication; a TCP connection that is open but not yet logged in counts
     * as not connected.
     */
    public boolean isConnected2() {
        if (connection != null) {
            return connection.isAuthenticated();
        }

        Logger.e(L_T, hostName + " get isConnected(), but mConnection is null");
        return false;
    }

    /**
     * The flag is also cleared by any broadcast, so false does not prove the worker thread has
     * finished.
     */
    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Fire-and-forget: no reply is awaited. params[0] is read for the log line, so params must
     * contain at least one element. With no connection the stanza is built and then dropped, and
     * failures are only logged.
     */
    public void sendIqMessage(String xmppJid, String methodName, String jwtString, String[] params) {
        Logger.i(L_T, host + " sendIQMessage " + params[0] + " to :" + xmppJid);

        RpcRequest iqMessage = null;
        try {
            iqMessage = createIqMessage(xmppJid, methodName, jwtString, params);
            if (connection != null) {
                connection.sendStanza(iqMessage);
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            Logger.e(L_T, host + " sendIQMessage XmppStringprepException:" + e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.e(L_T, host + " sendIQMessage InterruptedException:" + e.toString());
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            Logger.e(L_T, host + " sendIQMessage NotConnectedException:" + e.toString());
        }
    }


    /**
     * Sends without a JWT.
     */
    public void sendStringRequest(String xmppJid, String methodName, String[] params) {
        sendIqMessage(xmppJid, methodName, null, params);
    }

    /**
     * The callback gets the raw result string on the thread Smack uses for its listeners.
     * Failures, including a missing connection, a bad jid, a send error or a timeout after timeout
     * milliseconds, are posted to the main executor instead.
     */
    public void sendIqWithResponseCallback(final String toJid, String methodName, final String[] params,
                                           final ResponseCallback callback, long timeout) {

        RpcRequest stanza;
        try {
            stanza = createIqMessage(toJid, methodName, null, params);
        } catch (XmppStringprepException e) {
            if (callback != null) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException(e);
                    }
                });
            }
            return;
        }

        final String stanzaId = stanza.getStanzaId();

        StanzaFilter filter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                String recvStanzaID = stanza.getStanzaId();
                Logger.i(L_T, "recvStanzaID " + recvStanzaID + " respect " + stanzaId);

                // 固定id "rpc1" 的响应按JSON中的id匹配
                if ("rpc1".equalsIgnoreCase(recvStanzaID)) {
                    // Replies carrying the fixed stanza id "rpc1" are matched by JSON "id"
                    // instead, case-insensitively. For example, a request params[1] of
                    // {"id":"abc"} accepts a result of {"id":"ABC"} and rejects {"id":"q9"}, which
                    // keeps waiting. With fewer than two params, any rpc1 RpcResponse is accepted,
                    // and JSON without an "id" is rejected.
                    if (!(stanza instanceof RpcResponse)) {
                        return false;
                    }
                    if (params.length > 1) {
                        String strRequest = params[1];
                        String strResult = ((RpcResponse) stanza).getResult();

                        try {
                            JSONObject jsonObjReq = new JSONObject(strRequest);
                            JSONObject jsonObjRes = new JSONObject(strResult);

                            String sendID = jsonObjReq.getString("id");
                            String recvID = jsonObjRes.getString("id");
                            Logger.i(L_T, "json: sendID " + sendID + " recvID: " + recvID);
                            if (sendID == null || recvID == null) {
                                return false;
                            } else {
                                return sendID.equalsIgnoreCase(recvID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return true;
                }

                // Otherwise the reply's stanza id must equal the request's id, ignoring case; a
                // reply with a null id is never accepted.
                return recvStanzaID != null && recvStanzaID.equalsIgnoreCase(stanzaId);
            }
        };

        StanzaListener callbackStanzaListener = new StanzaListener() {
            @Override
            public void processStanza(final Stanza stanza) {
                Logger.i(L_T, "XMPP结果回调  " + "\n"
                        + "jabber callback rpc" + stanza.toXML(null));

                String result = ((RpcResponse) stanza).getResult();
                callback.onResponse(result);
            }
        };

        try {
            // Even with no connection, the error is reported asynchronously on the main executor,
            // never from inside this call.
            if (connection == null) {
                Log.e(L_T, "");
                Logger.e(L_T, hostName + " sendIQMessageWithResponseCallback "
                        + params[0] + ",but mConnection is null");


                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onException(new Exception("XMPP connection not ready"));
                        }
                    }
                });
                return;
            }


            // Smack removes the filter after the first match or when the timeout expires, so the
            // response listener and the exception callback between them run at most once.
            connection.sendStanzaWithResponseCallback(stanza, filter, callbackStanzaListener, new ExceptionCallback() {
                @Override
                public void processException(final Exception e) {
                    Logger.e(L_T, hostName + " sendIQMessageWithResponseCallback "
                            + params[0] + ",but processException error " + e.toString());

                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onException(e);
                            }
                        }
                    });

                }
            }, timeout);
        } catch (Exception ex) {
            // Send-time failures, such as a dropped connection, also reach the callback on the
            // main executor.
            Logger.e(L_T, hostName + " sendIQMessageWithResponseCallback "
                    + params[0] + ",but error, " + ex.toString());

            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onException(ex);
                    }
                }
            });
        }

    }

    /**
     * The filter here is stricter: the sender's string must equal the target jid exactly, the
     * reply must be an RpcResponse, and the stanza id must match exactly. For example, a request
     * to "d1@gw/r" accepts a reply from "d1@gw/r" but not one from the bare "d1@gw". The timeout
     * is fixed at 15 seconds.
     */
    public void sendIqWithResponse(String xmppJid, String methodName, String[] params, ResponseCallback callback) {
        RpcRequest stanza;

        try {
            // Any failure to build the stanza, including a malformed jid, is reported to the
            // callback on the main executor.
            stanza = createIqMessage(xmppJid, methodName, null, params);
        } catch (Exception e) {
            Logger.e(L_T, hostName + " sendIQMessageWithResponseCallback "
                    + params[0] + ",but, createIQMessage error " + e.toString());

            if (callback != null) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException(e);
                    }
                });
            }
            return;
        }

        final String stanzaId = stanza.getStanzaId();

        StanzaFilter filter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (stanza.getFrom() != null && stanza.getFrom().toString().equals(xmppJid)
                        && stanza instanceof RpcResponse &&
                        stanzaId.equals(stanza.getStanzaId())) {
                    Logger.i(L_T, "accept true");
                    return true;
                } else {
                    Logger.i(L_T, "accept false");
                    return false;
                }
            }
        };


        // Unlike the other send method, a success here also passes through CallbackStanzaListener,
        // which can post an EventBus event before the callback runs.
        final StanzaListener callbackStanzaListener = new CallbackStanzaListener(this, callback);

        try {

            if (connection == null) {
                Log.e(L_T, "mConnection is null");


                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onException(new Exception("XMPP connection not ready"));
                        }
                    }
                });

                return;
            }

            // Errors raised during the wait go through ExceptionForwarder, which hides
            // NotConnected and Interrupted exceptions; the same two exceptions thrown while
            // sending are still reported by the catch below.
            connection.sendStanzaWithResponseCallback(stanza, filter, callbackStanzaListener,
                    new ExceptionForwarder(this, callback), 15000);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onException(e);
                    }
                }
            });
        }
    }

    /**
     * @param jid         目标jid
     * @param sessionJwt 校验码
     */
    public void sendIqPingMessage(String jid, String sessionJwt) {
        // The key is the jid with the JWT appended: "a@gw/rpc" with "t1" gives "a@gw/rpct1", and a
        // repeat call with the same pair returns early. The first ping goes out 20 seconds later
        // and then repeats every 20 seconds. A null or empty JWT is stored with an empty value, so
        // the handler drops it and no ping is ever sent.
        Logger.i(L_T, "sendIQPingMessage toJid:" + jid);

        // Locking the synchronized map makes the check and the put one atomic step, so two callers
        // cannot both schedule the same pair.
        synchronized (pendingPings) {
            String ping = pendingPings.get(jid + sessionJwt);
            if (!TextUtils.isEmpty(ping)) {
                Logger.i(L_T, "sendIQPingMessage this device alrealy send ping");
                return;
            }
            pendingPings.put(jid + sessionJwt, sessionJwt);
        }

        // Message code 273 is the only case PingHandler acts on; clearPings removes queued
        // messages by this same code.
        android.os.Message message = pingHandler.obtainMessage(273);
        Bundle bundle = new Bundle();
        bundle.putString("to_jid", jid);
        bundle.putString("session_jwt", sessionJwt);
        message.setData(bundle);
        pingHandler.sendMessageDelayed(message, 20 * 1000);
    }

    /**
     * Stores the JWT and starts the repeating ping toward a fixed RPC jid.
     */
    public void setSessionJwtAndPing(String jwtString) {
        this.sessionJwt = jwtString;
        sendIqPingMessage("qxmpp@xmpp.example/rpc", jwtString);
    }

    /**
     * Builds a "set" IQ addressed to the parsed jid. The sender is filled in only when a
     * connection exists, and getUser() is still null before login. JidCreate throws
     * XmppStringprepException for malformed jids.
     */
    public RpcRequest createIqMessage(String xmppJid, String methodName, String jwtString, String[] paramValueMap) throws XmppStringprepException {
        Jid jid = JidCreate.from(xmppJid);
        RpcRequest iq = new RpcRequest(methodName, jwtString, paramValueMap);
        iq.setType(IQ.Type.set);
        iq.setTo(jid);
        if (connection != null) {
            iq.setFrom(connection.getUser());
        }

        Logger.i(L_T, "发送请求  host:" + host + "\n" + "请求方法： " + Arrays.asList(paramValueMap).toString() + "\n"
                + " createIQMessage RPCXML:" + iq.toXML(null));

        return iq;
    }

    /**
     * isDisconnecting stays true while cleanup runs, so a connect attempt that reaches its check
     * meanwhile returns without opening anything. cleanup waits for any attempt that holds the
     * monitor, and reconnection is switched off afterwards.
     */
    public void disconnect() {
        Logger.i(L_T, "Disconnecting from server " + serviceName + " " + host);
        isDisconnecting = true;
        disconnectAndCleanup();
        disableReconnection();
        isDisconnecting = false;
    }


    /**
     * For credential-less domain connections: host, serviceName and hostName are all the given
     * domain, and username and password stay null.
     */
    public XmppConnectionManager(Context context, String domain, int certType) {
        disableSmackDebug();
        initPingHandler();
        Logger.i(L_T, domain + " RoosterConnection Constructor called.");
        this.context = context.getApplicationContext();
        this.host = domain;
        this.password = null;
        this.username = null;

        this.serviceName = domain;
        this.hostName = domain;
        this.certType = certType;
        // Using an XMPP-defined IQProvider
        ProviderManager.addIQProvider("query", "jabber:iq:rpc", new RpcResponseProvider());
    }

    /**
     * Changes only the credentials, the service name and certType; host and hostName stay fixed.
     * The next connectToServer reads these fields when it builds its configuration. A non-empty
     * account must contain "@", as in the constructor.
     */
    public void updateServer(String xmppAccount, String xmppPassword, int certificateType) {
        if (xmppAccount == null || xmppAccount.equals("")) {
            this.username = "";
            this.serviceName = "";
        } else {
            this.username = xmppAccount.split("@")[0];
            this.serviceName = xmppAccount.split("@")[1];
        }

        this.password = xmppPassword;
        this.certType = certificateType;

    }

    /**
     * Clearing the keys makes any ping already running stop at its next check, and removeMessages
     * drops the queued ones.
     */
    public void clearPings() {
        pendingPings.clear();
        pingHandler.removeMessages(273);
    }

    /**
     * The jid and JWT must be exactly the pair that was scheduled. The loop ends at its next tick,
     * without pinging or rescheduling.
     */
    public void removePing(String jid, String jwtString) {
        pendingPings.remove(jid + jwtString);
    }

    /**
     * Smack also calls this after an automatic reconnect logs in again, so discovery and the
     * success broadcast run again then. It reads the field rather than the parameter.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Logger.i(L_T, host + " Authenticated Successfully resumed:" + resumed);

        Logger.i(L_T, "myJid:" + this.connection.getUser());

        // Only the selected server host gets Smack's keep-alive ping, every 10 seconds.
        if (TextUtils.equals(host, GatewaySelector.serverHost)) {
            PingManager
                    .getInstanceFor(this.connection)
                    .setPingInterval(10);

            Roster roster = Roster.getInstanceFor(this.connection);
            Logger.i(L_T, "获取好友列表数量：" + roster.getEntries().size());
        }

        // Local discovery does nothing unless hostName is an IP address.
        sendLocalDiscovery();

        broadcastAuthenticated();
    }

    @Override
    public void connected(XMPPConnection connection) {
        Logger.i(L_T, host + " Connected Successfully");
    }

    @Override
    public void connectionClosed() {
        Logger.i(L_T, hostName + " connectionClosed()");
        final XMPPTCPConnection closed = connection;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cleanupIfCurrent(closed);
                broadcastConnectionClosed();
            }
        });

    }

    @Override
    public void connectionClosedOnError(final Exception e) {
        Logger.e(L_T, hostName + " connectionClosedOnError() " + e.getMessage());
        final XMPPTCPConnection closed = connection;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cleanupIfCurrent(closed);
                broadcastConnectionClosed();
            }
        });


        if (e instanceof XMPPException.StreamErrorException) {
            if (e.getMessage().contains("conflict")) {
                //conflict断线重连
                Logger.i(L_T, "server report conflict. reconnect ...");
                // The delay is posted on the main-looper handler, and the connect itself then runs
                // on the pool, so the UI thread never blocks on the network.
                final int delayMills = 1000;
                pingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                connect2();
                            }
                        });
                    }
                }, delayMills);
            }
        }

    }

    /**
     * Returns at once while an attempt is marked in progress. Otherwise it marks one and, on a
     * pool thread, takes the password path for IP-address hosts or the client-certificate path for
     * domains.
     */
    public void connect2() {
        Logger.i(L_T, "enter connect " + hostName + ", and isConnecting:" + isConnecting);
        synchronized (connectLock) {
            Logger.i(L_T, "start connect " + hostName + ", and isConnecting:" + isConnecting);
            if (isConnecting) {
                return;
            }

            isConnecting = true;

            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //XMPP连接支持localGW 和 落地环境
                    if (CommonUtils.isIpAddress(hostName)) {
                        connectLocal();
                    } else {
                        connectByGeoDomain();
                    }
                    isConnecting = false;
                }
            });
        }
    }

    @Override
    public void reconnectingIn(int s) {
        // The argument is the number of seconds until Smack's next automatic attempt; it is only
        // logged.
        Logger.i(L_T, "reconnectingIn:" + s);
    }

    @Override
    public void reconnectionFailed(Exception connectionException) {
        // A failed automatic reconnect is only logged; nothing is broadcast and no manual retry
        // starts.
        Logger.i(L_T, "reconnectionFailed:" + connectionException);

    }

    /**
     * Runs the repeating ping loop on the main looper. Each code-273 message carries the jid and
     * JWT; if the pair is still pending, it sends one ping and reposts the same bundle 20 seconds
     * later.
     */
    private class PingHandler extends Handler {
        private XmppConnectionManager owner;

        private PingHandler(XmppConnectionManager owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }


        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Logger.i(L_T, "start receive ping");
            // The constructor always sets owner, so this branch only logs.
            if (owner == null) {
                Log.e(L_T, "receive ping，but connection is null");
                return;
            }
            Logger.i(L_T, "receive ping，msg.what=" + msg.what);
            switch (msg.what) {
                case 273:
                    Bundle dataBundle = msg.getData();
                    String jid = dataBundle.getString("to_jid");
                    String jwt = dataBundle.getString("session_jwt");
                    Logger.i(L_T, "receive ping，toJid:" + jid);

                    // This check is what ends the loop: once the key is removed or cleared,
                    // neither a ping nor a new message is sent.
                    if (TextUtils.isEmpty(owner.pendingPings.get(jid + jwt))) {
                        Logger.i(L_T, "receive ping already unbind，so no send ping");
                        return;
                    }


                    owner.sendIqPing(jid, jwt);

                    android.os.Message pingMessageRelay = obtainMessage(273);
                    pingMessageRelay.setData(dataBundle);

                    // The loop reschedules itself only after a ping was sent, so stopping it needs
                    // no handle beyond the key.
                    sendMessageDelayed(pingMessageRelay, 20 * 1000);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the result as JSON with an integer "status" and a "data" object. For status 0x0101
     * (257), it posts a TwoStringHolder with the sender, status, uuid and serial number, each
     * field null when absent. The callback receives the raw result whether or not parsing
     * succeeded.
     */
    static class CallbackStanzaListener implements StanzaListener {
        final ResponseCallback callback;

        CallbackStanzaListener(XmppConnectionManager xmppConnectionManager, ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void processStanza(Stanza packet) {
            String strResult = ((RpcResponse) packet).getResult();

            try {
                JSONObject jsonObject = new JSONObject(strResult);
                int status = jsonObject.getInt("status");
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String uuid = null;
                try {
                    // A missing "uuid" leaves it null without aborting the rest of the parse.
                    uuid = dataJsonObject.getString("uuid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status == 0x0101) {
                    String serialNo = null;
                    try {
                        serialNo = dataJsonObject.getString("serialno");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new TwoStringHolder(packet.getFrom() != null ? packet.getFrom().toString() : null, status, uuid, serialNo));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The response is posted to the main executor, so UI code can handle it directly.
            if (callback != null) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new CallbackResponseRunnable(this, strResult));
            }
        }
    }

    /**
     * Delivers a result string to the listener's callback; it is created only when that callback
     * is non-null.
     */
    static class CallbackResponseRunnable implements Runnable {
        final CallbackStanzaListener stanzaListener;
        final String strResult;

        CallbackResponseRunnable(CallbackStanzaListener stanzaListener, String strResult) {
            this.stanzaListener = stanzaListener;
            this.strResult = strResult;
        }

        @Override
        public void run() {
            stanzaListener.callback.onResponse(strResult);
        }
    }

    /**
     * Logs the error and hands it to the main executor, where ExceptionCallbackRunnable decides
     * whether the callback sees it.
     */
    static class ExceptionForwarder implements ExceptionCallback {
        final ResponseCallback callback;

        ExceptionForwarder(XmppConnectionManager owner, ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void processException(Exception e) {

            Logger.e(L_T, e.getMessage());

            ThreadPoolManager.getInstance().getMainExecutor().execute(new ExceptionCallbackRunnable(this, e));
        }
    }

    static class ExceptionCallbackRunnable implements Runnable {
        final ExceptionForwarder exceptionForwarder;
        final Exception e;

        ExceptionCallbackRunnable(ExceptionForwarder exceptionForwarder, Exception e) {
            this.exceptionForwarder = exceptionForwarder;
            this.e = e;
        }


        @Override
        public void run() {
            // NotConnected and Interrupted exceptions are silently dropped here, and a null
            // callback is skipped; every other exception reaches onException.
            if (exceptionForwarder.callback != null &&
                    !(e instanceof SmackException.NotConnectedException || e instanceof InterruptedException)) {
                exceptionForwarder.callback.onException(e);
            }
        }
    }
}
