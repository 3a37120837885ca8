/*
 * Runs as a background service that keeps one XMPP connection per server host and lets bound
 * clients send IQ requests through them. Hosts written as IP addresses are treated as local
 * servers and all other hosts as remote ones, and that split decides which credentials are used
 * and which bind map is touched. Intents and binder calls start, rebuild or drop connections;
 * connection creation, removal and binder reconnects run on the shared thread pool while holding
 * the service's monitor. EventBus events fill and prune two maps from device serial number to
 * KeyInfo (id, host, session token), and those entries drive the starting and stopping of
 * per-device IQ pings.
 */
package com.zenrevo.welcome.xmpp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.request.KeyInfo;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.result.AddressEvent;
import com.zenrevo.welcome.xmpp.result.AddressPair;
import com.zenrevo.welcome.xmpp.result.GetAllEvent;
import com.zenrevo.welcome.xmpp.result.NamePair;
import com.zenrevo.welcome.xmpp.result.XmppConnectionEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.R;

public class RoosterConnectionService extends BaseXMPPService {

    private static final String TAG = "RoosterService";

    /**
     * Returned by onBind and used by the event handlers. It is an inner class with no fields of
     * its own, so every instance acts on the service's maps and replacing it loses nothing.
     */
    private RoosterBinder binder = new RoosterBinder();
    // stores all the open connections to the server. The key is server name
    private ConcurrentMap<String, XmppConnectionManager> connections = new ConcurrentHashMap<>();
    /**
     * Maps a device serial number to the KeyInfo learned from a local (IP-address) server; keyName
     * holds that server's host, which removeBindByNetAddress matches on.
     */
    private ConcurrentMap<String, KeyInfo> localBinds = new ConcurrentHashMap<>();
    /**
     * Same layout as localBinds, filled from events whose server host is not an IP address.
     */
    private ConcurrentMap<String, KeyInfo> remoteBinds = new ConcurrentHashMap<>();
    /**
     * Decides which bind map getKeyInfo checks first. It starts as true and nothing in this class
     * assigns it.
     */
    private boolean localPriority = true;
    /**
     * Cached large icon for the foreground notification, decoded again only if it is null or has
     * been recycled.
     */
    Bitmap notificationIcon = null;

    public RoosterConnectionService() {
        super("RoosterConnectionService");
    }

    /**
     * Creates or reuses the connection for host and starts it, off the calling thread. Holding the
     * service monitor means the lookup and put cannot interleave with stopConnection or a binder
     * reconnect, so two quick calls for the same host end up sharing one manager.
     */
    private void connectTo(final String userJid, final String password, final String host, final int connectType) {
        Logger.info(TAG, "connect jid=" + userJid + " server=" + host + " connectType=" + connectType);
        ThreadPoolManager.getInstance().execute(new Runnable() {
             @Override
             public void run() {
                 synchronized (RoosterConnectionService.this) {
                     XmppConnectionManager connection;
                     // Local servers are built with the caller's JID and password and refresh them
                     // on reuse. Remote servers are built from host and connect type only, and an
                     // existing remote manager is reused without changing it.
                     if (CommonUtils.isIpAddress(host)) {
                         connection = connections.get(host);
                         if (connection == null) {
                             // if the connection does not exist, build a new one
                             connection = new XmppConnectionManager(RoosterConnectionService.this, userJid, password, host, connectType);
                             connections.put(host, connection);
                         } else {
                             // if the connection already exists, update the user credentials
                             connection.updateServer(userJid, password, connectType);
                         }
                     } else {
                         connection = connections.get(host);
                         if (connection == null) {
                             // if the connection does not exist, build a new one
                             connection = new XmppConnectionManager(RoosterConnectionService.this, host, connectType);
                             connections.put(host, connection);
                         }
                     }
                     // connect
                     connection.connect2();
                 }
             }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if(intent == null) {
            Logger.info(TAG, "intent null");
            action = null;
        }else {
            action = intent.getAction();
        }

        // we only handle valid data
        if (action == null) {
            Logger.error(TAG, "action null");
            return;
        }
        XmppConnectionManager connection;
        Set<String> hostList;
        switch (action) {
            case "login": {
                String userJid = intent.getStringExtra("jid");
                String password = intent.getStringExtra("password");
                String host = intent.getStringExtra("host");
                int connectType = intent.getIntExtra("Connect_Type", 0);
                Logger.info(TAG, "ACTION_LOGIN " + host);
                // A host with no entry yet counts as not connecting, so the first login for a host
                // always reaches connectTo.
                connection = connections.get(host);
                if (connection == null || !connection.isConnecting()) {
                    // start the connection only if it is not in progress.
                    // otherwise check the status so that you do not start the connection
                    // again before the current one is established or fails
                    connectTo(userJid, password, host, connectType);
                } else
                    Logger.info(TAG, "ACTION_LOGIN, but " + host + " isConnecting");
                break;
            }

            // Rebuilds only remote connections: keys that are IP addresses are skipped, and a
            // connection that is still connecting is left alone.
            case "reconnect_remote":
                // This is a live view of a ConcurrentHashMap, so iterating it does not throw if
                // entries are added or removed meanwhile. A key seen here may already be gone on
                // the get below, which is why null is checked.
                hostList = connections.keySet();
                Logger.info(TAG, "ACTION_RECONNECT_REMOTE number of connections=" + hostList.size());
                for (String hostHandle : hostList) {
                    if (!CommonUtils.isIpAddress(hostHandle)) {
                        Logger.info(TAG, "ACTION_RECONNECT_REMOTE reconnect host:" + hostHandle);
                        connection = connections.get(hostHandle);
                        if (connection == null) {
                            Logger.info(TAG, "ACTION_RECONNECT_REMOTE but " + hostHandle + " connection = null");
                        } else {
                            if (connection.isConnecting()) {
                                Logger.info(TAG, "ACTION_RECONNECT_REMOTE but " + hostHandle + " isConnecting");
                            } else {
                                // Disconnecting first drops the old session before connect2 starts
                                // a fresh one on the same manager.
                                connection.disconnect();
                                connection.connect2();
                            }
                        }
                    }
                }
                break;
            case "disconnect_all":
                Logger.info(TAG, "ACTION_DISCONNECT_ALL");
                disconnectAll();
                break;
            // Disconnects remote servers but leaves their entries in connections, so a later
            // reconnect_all or reconnect_host can bring them back. The log text says "reconnect"
            // although nothing is reconnected here.
            case "disconnect_remote":
                Logger.info(TAG, "ACTION_DISCONNECT_REMOTE");
                for (String hostHandle : connections.keySet()) {
                    if (!CommonUtils.isIpAddress(hostHandle)) {
                        Logger.info(TAG, "ACTION_DISCONNECT_REMOTE reconnect host:" + hostHandle);
                        connection = connections.get(hostHandle);
                        if (connection == null) {
                            Logger.info(TAG, "ACTION_DISCONNECT_REMOTE, but" + hostHandle + " connection = null");
                        } else {
                            connection.disconnect();
                        }
                    }
                }
                break;
            // Same as reconnect_remote but for every host, local or remote.
            case "reconnect_all":
                hostList = connections.keySet();
                Logger.info(TAG, "ACTION_RECONNECT_ALL number of connections=" + hostList.size());
                for (String hostHandle : hostList) {
                    Logger.info(TAG, "ACTION_RECONNECT_ALL current host:" + hostHandle);
                    connection = connections.get(hostHandle);
                    if (connection == null) {
                        Logger.info(TAG, "ACTION_RECONNECT_ALL but " + hostHandle + " connection = null");
                    } else {
                        if(connection.isConnecting()) {
                            Logger.info(TAG, "ACTION_RECONNECT_ALL but " + hostHandle + " isConnecting");
                        }else {
                            connection.disconnect();
                            connection.connect2();
                        }
                    }
                }
                break;
            // Reads the host from the "host" extra. A null host makes the get below throw, because
            // ConcurrentHashMap rejects null keys.
            case "reconnect_host":
                String hostHandle = intent.getStringExtra("host");
                connection = connections.get(hostHandle);
                if (connection == null) {
                    Logger.info(TAG, "ACTION_RECONNECT_HOST but " + hostHandle + " connection = null");
                } else {
                    if(connection.isConnecting()) {
                        Logger.info(TAG, "ACTION_RECONNECT_HOST but " + hostHandle + " isConnecting");
                    }else {
                        connection.disconnect();
                        connection.connect2();
                    }
                }
                break;
            default:

        }

    }

    /** Disconnect all the opened XMPP Connection */
    public void disconnectAll() {
        stopConnection(null, true);
    }

    /**
     * An empty or null serverHost disconnects every manager (if needDisconnect is set) and clears
     * connections plus both bind maps. A named host removes only that connection and leaves the
     * bind maps as they are. The work runs later on the thread pool, so the map may still hold the
     * host right after this returns.
     */
    public void stopConnection(final String serverHost, final boolean needDisconnect) {
        Logger.info(TAG, "stopConnection serverHost:" +
                serverHost + "   needDisconnect:" + needDisconnect);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RoosterConnectionService.this) {
                    if (TextUtils.isEmpty(serverHost)) {
                        if (needDisconnect) {
                            for (Map.Entry<String, XmppConnectionManager> entry : connections.entrySet()) {
                                XmppConnectionManager connection = entry.getValue();
                                connection.disconnect();
                            }
                        }
                        connections.clear();
                        localBinds.clear();
                        remoteBinds.clear();
                    } else {
                        if (connections.containsKey(serverHost)) {
                            if (needDisconnect) {
                                XmppConnectionManager connection = connections.get(serverHost);
                                // Guards against a concurrent removal between containsKey and get,
                                // since this map is also read without the lock.
                                if (connection != null)
                                    connection.disconnect();
                            }
                            connections.remove(serverHost);
                        }
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind gets a fresh binder that replaces the field used by the event handlers.
        binder = new RoosterBinder();
        return binder;
    }

    /**
     * Implements RoosterServiceApi for bound clients. Every method looks the host up in
     * connections and does nothing useful when it is absent. Callbacks for errors found here are
     * posted to the main executor, so callers get them on that thread and never inline.
     */
    class RoosterBinder extends Binder implements RoosterServiceApi {
        @Override
        public void sendIQMessageWithTimeout(String xmlns, String queryName, String[] args,
                                 final ResponseCallback callback, final String serverHost, long timeout) {
            if (connections.containsKey(serverHost)) {
                XmppConnectionManager connection = connections.get(serverHost);
                if (connection == null || !connection.isConnected2()) {
                    if (callback != null) {
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onException(new Exception("RoosterConnection is null or RoosterConnection is not connect"));
                            }
                        });

                    }
                    Logger.error(TAG, "RoosterConnection is null or RoosterConnection is not connect");
                    return;
                }
                // From here on, delivering the response or timeout to the callback is up to the
                // connection manager.
                connection.sendIqWithResponseCallback(xmlns, queryName, args, callback, timeout);
            } else {
                Logger.error(TAG, "ERROR xmpp connection to server not found. server=" + serverHost);
            }
        }
        @Override
        public void sendIQMessageToSession(String xmlns, String queryName, String resource, String[] args, String host) {
            Logger.info(TAG, "sendIQMessage " + args[0] + " from " + host);
            if(host == null)return;
            XmppConnectionManager connection;
            if (connections.containsKey(host)) {
                connection = connections.get(host);
                if (connection == null || !connection.isConnected2()) {
                    Logger.error(TAG, "sendIQMessage session, " + args[0] + " RoosterConnection is null or RoosterConnection is not connect");
                    return;
                }
                // send the message
                connection.sendIqMessage(xmlns, queryName, resource, args);
            } else
                Logger.error(TAG, "sendIQMessage session, " + args[0] + " ERROR xmpp connection to server not found. server=" + host);

        }


        @Override
        public void connect(String jid, String password, String host, int connectType) {
            Logger.info(TAG, "connect to " + host + " " + jid + " connectType=" + connectType);
            // A null host is dropped here because connectTo would otherwise try to key the map
            // with it.
            if(host == null)return;
            connectTo(jid, password, host, connectType);
        }

        /**
         * Drops and rebuilds an existing connection, as the "reconnect_host" action does. An
         * unknown host or one still connecting is only logged.
         */
        @Override
        public void reconnect(final String host) {
            Logger.info(TAG, "reconnect " + host);
            if(host == null)return;
            // Checked outside the lock so a call for a missing or still-connecting host returns at
            // once without queuing a task.
            final XmppConnectionManager connection = connections.get(host);
            if (connection == null) {
                Logger.info(TAG, "reconnect but " + host + " connection = null");
            } else if (connection.isConnecting()) {
                Logger.info(TAG, "reconnect but " + host + " isConnecting");
            } else {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (RoosterConnectionService.this) {
                            // The task may run after stopConnection removed this host or connectTo
                            // replaced its manager. Comparing identities means a manager that has
                            // been taken out of the map is not reconnected. For example, if a
                            // disconnect for the host is queued first, the removal wins and this
                            // task returns.
                            if (connections.get(host) != connection) return;
                            connection.disconnect();
                            connection.connect2();
                        }
                    }
                });
            }
        }

        @Override
        public void disconnect(String host) {
            Logger.info(TAG, "disconnect from " + host);
            if(host == null)return;
            if(host != null && connections.containsKey(host)) {
                stopConnection(host, true);
            }else {
                Logger.error(TAG, "disconnect server do not exist: " + host);
            }
        }

        @Override
        public void sendIQMessage(String xmlns, String queryName, String[] args, String host) {
            Logger.info(TAG, "sendIQMessage " + args[0] + " from " + host);
            if(host == null)return;
            XmppConnectionManager connection;
            if (connections.containsKey(host)) {
                connection = connections.get(host);
                if(connection == null || !connection.isConnected2()) {
                    Logger.error(TAG, "sendIQMessage " + args[0] + " RoosterConnection is null or RoosterConnection is not connect");
                    return;
                }
                // send the message
                connection.sendStringRequest(xmlns, queryName, args);
            } else
                Logger.error(TAG, "sendIQMessage " + args[0] + " ERROR xmpp connection to server not found. server=" + host);
        }

        @Override
        public void sendIQMessageDefaultTimeout(String xmlns, String queryName, String[] args,
                                         final ResponseCallback callback, final String serverHost) {
            // Same as sendIQMessageWithTimeout with a fixed timeout of 15000, so an unknown host
            // is likewise only logged.
            sendIQMessageWithTimeout(xmlns, queryName, args, callback, serverHost, 15000L);
        }

        @Override
        public boolean isConnected(String host) {
            Logger.info(TAG, "isConnected from " + host);
            if(host == null)return false;
            XmppConnectionManager connection = connections.get(host);
            if(connection != null) {
                return connection.isConnected2();
            }
            return false;
        }

        @Override
        public String getMyFullJid(String host) {
            Logger.info(TAG, "getMyFullJid from " + host);
            if(host == null)return null;
            XmppConnectionManager connection = connections.get(host);
            if(connection != null) {
                // Returns the JID the connection manager holds. For remote hosts that manager was
                // built without a JID argument, so the value comes from the manager itself.
                return connection.getUserJid();
            }
            return null;
        }

        @Override
        public KeyInfo getKeyInfo(String optSN) {
            Logger.info(TAG, "getKeyInfo isLocalPriority:" + localPriority +
                    " mLocalBinds:" + localBinds.size() + " mRemoteBinds:" + remoteBinds.size());
            Logger.info(TAG, "getKeyInfo from " + optSN);
            if(optSN == null)return null;
            if(localPriority) {
                if(localBinds.containsKey(optSN)) {
                    return localBinds.get(optSN);
                }else if(remoteBinds.containsKey(optSN)) {
                    return remoteBinds.get(optSN);
                }
            }else {
                if(remoteBinds.containsKey(optSN)) {
                    return remoteBinds.get(optSN);
                }else if(localBinds.containsKey(optSN)) {
                    return localBinds.get(optSN);
                }
            }

            return null;
        }

        @Override
        public void sendIQMessageWithResponseCallback(String xmlns, String queryName, String[] args,
                                                      final ResponseCallback callback, final String serverHost) {
            Logger.info(TAG, "sendIQMessageWithResponseCallback " + args[0] + " from " + serverHost);
            if(serverHost == null) {
                if (callback != null) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(new Exception("serverHost is null"));
                        }
                    });
                }
                return;
            }
            XmppConnectionManager connection;
            if (connections.containsKey(serverHost)) {
                connection = connections.get(serverHost);
                if(connection == null || !connection.isConnected2()) {
                    if (callback != null) {
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onException(new Exception("RoosterConnection is null or RoosterConnection is not connect"));
                            }
                        });
                    }
                    Logger.error(TAG, serverHost + " sendIQMessageWithResponseCallback " + args[0] + ", but RoosterConnection is null or RoosterConnection is not connect");
                    return;
                }
                // send the message
                connection.sendIqWithResponse(xmlns, queryName, args, callback);
            }else {
                Logger.error(TAG, serverHost + " sendIQMessageWithResponseCallback " + args[0] + ", but ERROR xmpp connection to server not found. server=" + serverHost);
                // Copied into a local so the Runnable below can capture it.
                String errorMsg = "ERROR xmpp connection to server not found. server=" + serverHost;
                if(callback != null) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(new Exception(errorMsg));
                        }
                    });
                }
            }
        }

        @Override
        public String getPCManagementSession(String host) {
            Logger.info(TAG, "getPCManagementSession from " + host);
            if(host == null)return null;
            XmppConnectionManager connection = connections.get(host);
            if(connection != null) {
                return connection.getSessionJwt();
            }
            return null;
        }


        @Override
        public boolean isLoginPCManagement(String host) {
            Logger.info(TAG, "isLoginPCManagement from " + host);
            if(host == null)return false;
            XmppConnectionManager connection = connections.get(host);
            if(connection != null) {
                return !TextUtils.isEmpty(connection.getSessionJwt());
            }
            return false;
        }

        @Override
        public void clearRemoteBinds() {
            remoteBinds.clear();
            XmppConnectionManager connection = connections.get(GatewaySelector.serverHost);
            if(connection != null)
                connection.clearPings();
        }

        @Override
        public void resetLocalBinds(String host) {
            localBinds.clear();
            XmppConnectionManager connection = connections.get(host);
            if(connection != null) {
                connection.clearPings();
            }
        }

        @Override
        public KeyInfo getRemoteKeyInfo(String optSN) {
            Logger.info(TAG, "getRemoteKeyInfo from " + optSN);
            if(optSN == null)return null;
            return remoteBinds.get(optSN);
        }

        @Override
        public void clearCacheAfterRemoteUnpaired(String wipapSn) {
            Logger.info(TAG, "clearCacheAfterRemoteUnpaired from " + wipapSn);
            if(wipapSn == null)return;
            Logger.info(TAG, "clearCacheAfterRemoteUnpaired wipapSn:" + wipapSn);
            XmppConnectionManager connection = connections.get(GatewaySelector.serverHost);
            KeyInfo keyInfo = remoteBinds.get(wipapSn);
            if(connection != null && keyInfo != null)
                connection.removePing(keyInfo.getKeyId(), keyInfo.keyValue);
            remoteBinds.remove(wipapSn);
        }

        /**
         * Drops the bind created for a server that is no longer authenticated, choosing the map by
         * host type, as onBindAddressEvent does. It stops at the first entry whose keyName
         * matches, so only one device per call is removed. Removing during iteration does not
         * throw with ConcurrentHashMap.
         */
        public void removeBindByNetAddress(String serverHost) {
            Logger.info(TAG, "removeBindByNetAddress serverHost:" +
                    serverHost +  "\n mLocalBinds:" + localBinds.size() + "\n mRemoteBinds:" + remoteBinds.size());
            Logger.info(TAG, "removeBindByDisconnectXmpp from " + serverHost);
            if(serverHost == null)return;
            if (CommonUtils.isIpAddress(serverHost)) {
                for (Map.Entry<String, KeyInfo> entry : localBinds.entrySet()) {
                    if (entry.getValue().keyName.equals(serverHost)) {
                        Logger.info(TAG, "removeBindByNetAddress mLocalBinds.remove serverHost:" + serverHost + " sn:" + entry.getKey());
                        localBinds.remove(entry.getKey());
                        break;
                    }
                }
            } else {
                for (Map.Entry<String, KeyInfo> entry : remoteBinds.entrySet()) {
                    if (entry.getValue().keyName.equals(serverHost)) {
                        Logger.info(TAG, "removeBindByNetAddress mRemoteBinds.remove sn:" + entry.getKey());
                        remoteBinds.remove(entry.getKey());
                        break;
                    }
                }
            }
        }

        /**
         * Stops the ping for one device after its session expired. The host type picks the map
         * that wipapSn is looked up in, so a local host only finds local binds. An unknown host,
         * missing bind or missing connection leaves everything unchanged.
         */
        public void stopIQPingAfterSessionExpired(String serverHost, String wipapSn) {
            Logger.info(TAG, "stopIQPingAfterSessionExpired serverHost:" + serverHost + " wipapSn:" + wipapSn);
            Logger.info(TAG, "stopIQPingAfterSessionExpired from " + serverHost);
            if(serverHost == null)return;
            if(connections.containsKey(serverHost)) {
                KeyInfo keyInfo;
                if(CommonUtils.isIpAddress(serverHost))
                    keyInfo = localBinds.get(wipapSn);
                else
                    keyInfo = remoteBinds.get(wipapSn);
                if(keyInfo == null) {
                    Logger.error(TAG, "stopIQPingAfterSessionExpired, but keyInfo is null");
                    return;
                }
                XmppConnectionManager connection = connections.get(serverHost);
                if(connection == null) {
                    Logger.error(TAG, "stopIQPingAfterSessionExpired, but connection is null");
                    return;
                }
                connection.removePing(keyInfo.getKeyId(), keyInfo.keyValue);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindAddressEvent(AddressEvent addressEvent) {
        String optSN = addressEvent.key;
        Logger.info(TAG, "onBindAddressEvent serverHost:" + addressEvent.serverHost);
        if (CommonUtils.isIpAddress(addressEvent.serverHost)) {
            KeyInfo keyInfo = localBinds.get(optSN);
            if (keyInfo != null) {
                keyInfo.setKeyId(addressEvent.sn);
                keyInfo.setKeyName(addressEvent.serverHost);
                keyInfo.setKeyValue(addressEvent.sessionJwt);
            } else {
                keyInfo = new KeyInfo(addressEvent.sn, addressEvent.serverHost, addressEvent.sessionJwt);
                localBinds.put(optSN, keyInfo);
            }
        } else {
            KeyInfo keyInfo = remoteBinds.get(optSN);
            if (keyInfo != null) {
                keyInfo.setKeyId(addressEvent.sn);
                keyInfo.setKeyName(addressEvent.serverHost);
                keyInfo.setKeyValue(addressEvent.sessionJwt);
            } else {
                keyInfo = new KeyInfo(addressEvent.sn, addressEvent.serverHost, addressEvent.sessionJwt);
                remoteBinds.put(optSN, keyInfo);
            }
        }
    }

    @Override
    public void onCreate() {
        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        super.onCreate();
        Logger.info(TAG, "onCreate");
        EventBus.getDefault().register(this);
        Class<?> intentClass = null;
        try {
            // The activity is loaded by name. If it is not found, the exception is only printed
            // and the intent is built with a null class.
            intentClass = Class.forName("com.zenrevo.welcome.activity.MainActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent notificationIntent = new Intent(this, intentClass);
        // Extra that marks the launch as coming from this notification.
        notificationIntent.putExtra("Notification", true);
        // FLAG_UPDATE_CURRENT keeps one pending intent and refreshes its extras on each create.
        PendingIntent pendingIntent = PendingIntent. getActivity(this,  0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (SDK_INT>= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = null;
            if (SDK_INT>= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this);
            }
            try {
                // Decoding failures are swallowed, so the notification can go out with a null
                // large icon.
                if(notificationIcon == null || notificationIcon.isRecycled())
                    notificationIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            }catch (Exception e) {
                // ignore
            }

            builder.setContentTitle(getString(R.string.service_name))
                    .setContentText("")
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(notificationIcon)
                    .setAutoCancel(true);


            // since Android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel IDs are required from Oreo onward. The channel itself is not created in
                // this class.
                builder.setChannelId("Silent Channel");
            }

            notification = builder.build();
            // Id 1 identifies this ongoing notification. Below Oreo this block is skipped and the
            // service never enters the foreground.
            startForeground(1, notification);
        }

    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        stopConnection(null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXMPPConnectionEvent(XmppConnectionEvent xmppEvent) {
        Logger.info(TAG, "onXMPPConnectionEvent server=" + xmppEvent.server + " action=" + xmppEvent.type);
        if (!"com.zenrevo.welcome.uiauthenticated".equals(xmppEvent.type)) {
            binder.removeBindByNetAddress(xmppEvent.server);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPCManagementBindSessionEvent(NamePair event) {
        Logger.info(TAG, "event.ip = " + event.first);
        if (connections.containsKey(event.first)) {
            XmppConnectionManager connection = connections.get(event.first);
            connection.setSessionJwtAndPing(event.second);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSessionExpiredEvent(AddressPair addressPair) {
        Logger.info(TAG, "onReceiveSessionExpiredEvent wipapSn:" + addressPair.first);
        boolean isLocalIP = false;
        DeviceBean wipap = null;
        if(addressPair.second.endsWith("wipap")) {
            DiscoveryDeviceDAO wipapDAO = new DiscoveryDeviceDAO();
            DiscoveryDeviceEntity wipapObj = wipapDAO.getDiscoveryDeviceSerialNo(addressPair.first);
            if(wipapObj != null) {
                wipap = wipapObj.toDeviceBean();
            }
        }else {
            wipap = ACGatewayDAO.getDeviceBySerialNo(addressPair.first);
        }
        if(wipap == null)return;
        isLocalIP = wipap.isLocal();
        String serverHost;
        // Local devices are reached through their own IP and remote ones through
        // GatewaySelector.serverHost, which matches how binds and connections are keyed.
        if(isLocalIP) {
            serverHost = wipap.getIp();
        }else {
            serverHost = GatewaySelector.serverHost;
        }
        Logger.info(TAG, "onReceiveSessionExpiredEvent host:" + serverHost);
        // The old ping is stopped before a fresh get-all request is sent, so the expired session
        // is not pinged while a new one is obtained.
        binder.stopIQPingAfterSessionExpired(serverHost, addressPair.first);
        String[] args = RequestBuilder.getAllArgs(addressPair.second, isLocalIP);
        binder.sendIQMessage(addressPair.second, "CommonInterface.sendStringRequest", args, serverHost);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartIQPingEvent(GetAllEvent getAllEvent) {
        // Sends a ping for the given JID and ping id on the event's host. An event for a host with
        // no connection is logged and dropped.
        XmppConnectionManager connection = connections.get(getAllEvent.serverHost);
        if(connection == null) {
            Logger.info(TAG, "onStartIQPingEvent connection null");
            return;
        }
        connection.sendIqPingMessage(getAllEvent.jid, getAllEvent.pingId);
    }

    /**
     * Contract that bound clients use through the IBinder returned by onBind. RoosterBinder
     * implements every method, and hosts are the same keys used in the service's connection map.
     */
    public interface RoosterServiceApi {
        boolean isConnected(String host);
        void disconnect(String host);
        void reconnect(String host);
        void clearRemoteBinds();
        void connect(String jid, String password, String host, int connectType);
        boolean isLoginPCManagement(String host);
        void sendIQMessage(String xmlns, String queryName, String[] args, String host);
        void clearCacheAfterRemoteUnpaired(String wipapSn);
        KeyInfo getRemoteKeyInfo(String optSN);
        void resetLocalBinds(String host);
        String getPCManagementSession(String host);
        void sendIQMessageWithResponseCallback(String xmlns, String queryName, String[] args, ResponseCallback callback, String serverHost);
        void sendIQMessageDefaultTimeout(String xmlns, String queryName, String[] args, ResponseCallback callback, String serverHost);
        void sendIQMessageWithTimeout(String xmlns, String queryName, String[] args, ResponseCallback callback, String serverHost, long timeout);
        KeyInfo getKeyInfo(String optSN);
        void sendIQMessageToSession(String xmlns, String queryName, String resource, String[] args, String host);
        String getMyFullJid(String host);
    }
}
