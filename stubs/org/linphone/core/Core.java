/*
 * Stand-in for the SIP stack's Core (liblinphone, not served; a host, not rebuilt). It keeps the
 * proxy configs, calls and chat rooms it is given, moves calls through their states and tells the
 * registered listeners. State changes are queued and delivered by iterate(), the way the real core
 * reports from its iterate loop. No network: a registration succeeds when the proxy config names a
 * server address, an outgoing call is answered when the callee's domain belongs to a registered
 * proxy config, otherwise it fails with Reason.NotFound. A message sent to an address that a device
 * stand-in registered with addNetworkPeer is handed to it once delivered.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Core {
    private static final AtomicLong nextPtr = new AtomicLong(1);

    private final long nativePtr = nextPtr.getAndIncrement();
    private final Config config;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, ChatRoom> chatRooms = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final PayloadType[] videoPayloadTypes = {new PayloadType("H264"), new PayloadType("VP8")};
    private ProxyConfig defaultProxyConfig;
    private boolean micEnabled = true;
    private boolean videoCaptureEnabled = true;
    private boolean videoPreviewEnabled = true;
    private int incTimeout = 30;
    private int missedCallsCount;
    private Object nativeVideoWindow;
    private String stunServer;

    Core(Config config) {
        this.config = config;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public Config getConfig() {
        return config;
    }

    /** Delivers the state changes queued since the last call, on the calling thread. */
    public void iterate() {
        Runnable r;
        while ((r = pending.poll()) != null) {
            r.run();
        }
    }

    void post(Runnable r) {
        pending.add(r);
    }

    public void addListener(CoreListenerStub listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    List<CoreListenerStub> listeners() {
        return listeners;
    }

    // ---- other parties on the SIP network (device stand-ins)

    /** A party on the SIP network that gets the MESSAGEs sent to its address; it answers through receiveMessage. */
    public interface MessagePeer {
        void onMessage(Core core, String peerUri, String text);
    }

    private static final Map<String, MessagePeer> networkPeers = new java.util.concurrent.ConcurrentHashMap<>();

    public static void addNetworkPeer(String uri, MessagePeer peer) {
        networkPeers.put(Factory.instance().createAddress(uri).asStringUriOnly(), peer);
    }

    public static void clearNetworkPeers() {
        networkPeers.clear();
    }

    /** A message sent in a room reached its peer. */
    void delivered(ChatRoom room, ChatMessage message) {
        String uri = room.getPeerAddress().asStringUriOnly();
        MessagePeer peer = networkPeers.get(uri);
        if (peer != null) peer.onMessage(this, uri, message.getText());
    }

    // ---- proxy configs and registrations

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public void addProxyConfig(ProxyConfig cfg) throws CoreException {
        if (cfg == null || cfg.getIdentityAddress() == null) {
            throw new CoreException("proxy config without identity");
        }
        if (!proxyConfigs.contains(cfg)) proxyConfigs.add(cfg);
        cfg.attach(this);
        if (cfg.registerEnabled()) cfg.register();
    }

    public void removeProxyConfig(ProxyConfig cfg) {
        if (cfg == null) return;
        if (proxyConfigs.remove(cfg)) {
            cfg.unregister();
        }
        if (cfg == defaultProxyConfig) defaultProxyConfig = null;
    }

    public void clearProxyConfig() {
        for (ProxyConfig cfg : proxyConfigs) removeProxyConfig(cfg);
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** Registers again every proxy config that has registration enabled and is not registered. */
    public void ensureRegistered() {
        for (ProxyConfig cfg : proxyConfigs) {
            if (cfg.registerEnabled() && cfg.getState() != RegistrationState.Ok) cfg.register();
        }
    }

    public void refreshRegisters() {
        for (ProxyConfig cfg : proxyConfigs) {
            if (cfg.registerEnabled()) cfg.register();
        }
    }

    void notifyRegistration(final ProxyConfig cfg, final RegistrationState state, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                cfg.setState(state);
                for (CoreListenerStub l : listeners) l.onRegistrationStateChanged(Core.this, cfg, state, message);
            }
        });
    }

    ProxyConfig findRegisteredProxyForDomain(String domain) {
        for (ProxyConfig cfg : proxyConfigs) {
            if (cfg.getState() == RegistrationState.Ok && domain != null && domain.equals(cfg.getDomain())) return cfg;
        }
        return null;
    }

    // ---- calls

    public Call inviteAddress(Address to) {
        if (to == null) return null;
        final Call call = new Call(this, to, Call.Dir.Outgoing);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        if (findRegisteredProxyForDomain(to.getDomain()) == null) {
            call.fail(Reason.NotFound);
        } else {
            call.setState(Call.State.OutgoingRinging, "Remote ringing");
            call.setState(Call.State.Connected, "Connected");
            call.setState(Call.State.StreamsRunning, "Streams running");
        }
        return call;
    }

    public Call invite(String url) {
        return inviteAddress(Factory.instance().createAddress(url));
    }

    /** Entry of the stand-in for a call that arrives from the network (door station, gateway). */
    public Call receiveCall(String fromUri) {
        Call call = new Call(this, Factory.instance().createAddress(fromUri), Call.Dir.Incoming);
        calls.add(call);
        missedCallsCount++;
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    public void acceptCall(Call call) {
        if (call != null) call.accept();
    }

    public void acceptEarlyMedia(Call call) {
        if (call != null) call.acceptEarlyMedia();
    }

    public void terminateCall(Call call) {
        if (call != null) call.terminate();
    }

    public void terminateAllCalls() {
        for (Call c : calls) c.terminate();
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /**
     * The newest call that has media: not ringing unanswered (IncomingReceived), paused or ended.
     */
    public Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            Call.State s = c.target();
            if (!c.isEnding() && s != Call.State.Idle && s != Call.State.IncomingReceived
                    && s != Call.State.Paused && s != Call.State.PausedByRemote) return c;
        }
        return null;
    }

    public boolean inCall() {
        return getCurrentCall() != null;
    }

    public void resetMissedCallsCount() {
        missedCallsCount = 0;
    }

    public int getMissedCallsCount() {
        return missedCallsCount;
    }

    void callAnswered() {
        if (missedCallsCount > 0) missedCallsCount--;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public void setIncTimeout(int seconds) {
        incTimeout = seconds;
    }

    public int getIncTimeout() {
        return incTimeout;
    }

    public void setNativeVideoWindowId(Object window) {
        nativeVideoWindow = window;
    }

    public Object getNativeVideoWindowId() {
        return nativeVideoWindow;
    }

    public void enableVideoCapture(boolean enable) {
        videoCaptureEnabled = enable;
    }

    public void enableVideoPreview(boolean enable) {
        videoPreviewEnabled = enable;
    }

    public boolean videoCaptureEnabled() {
        return videoCaptureEnabled;
    }

    public PayloadType[] getVideoPayloadTypes() {
        return videoPayloadTypes;
    }

    public void setStunServer(String server) {
        stunServer = server;
    }

    public String getStunServer() {
        return stunServer;
    }

    // ---- chat

    public synchronized ChatRoom getChatRoomFromUri(String uri) {
        Address peer = Factory.instance().createAddress(uri);
        String key = peer.asStringUriOnly();
        ChatRoom room = chatRooms.get(key);
        if (room == null) {
            room = new ChatRoom(this, peer);
            chatRooms.put(key, room);
        }
        return room;
    }

    public synchronized ChatRoom[] getChatRooms() {
        return chatRooms.values().toArray(new ChatRoom[0]);
    }

    /** Entry of the stand-in for a SIP MESSAGE that arrives from the network. */
    public ChatMessage receiveMessage(String fromUri, String text) {
        final ChatRoom room = getChatRoomFromUri(fromUri);
        final ChatMessage message = room.receive(text);
        post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) l.onMessageReceived(Core.this, room, message);
            }
        });
        return message;
    }

    /** Entry of the stand-in for a DTMF digit that the remote party of a call sends. */
    public void receiveDtmf(final Call call, final int dtmf) {
        post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) l.onDtmfReceived(Core.this, call, dtmf);
            }
        });
    }
}
