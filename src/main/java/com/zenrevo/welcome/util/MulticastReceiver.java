/*
 * Listens for UDP multicast announcements and, when one carries this device's local id from a new
 * sender address, rewrites the maddr parameter of the matching local SIP address and re-registers.
 * startListening opens a socket on port, joins groupAddress and starts a thread that blocks on
 * receive. That thread decodes each datagram through GatewayCommander into JSON and posts bcdid,
 * domain and sender IP to SipAddressUpdateHandler as message 291. The handler moves the config
 * lookup and registration onto ThreadPoolManager's background pool. The shared instance holds one
 * socket at a time, and stopListening leaves the group and closes it, which also ends the receive
 * thread.
 */
package com.zenrevo.welcome.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrevo.welcome.config.ConfigParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Core;

public class MulticastReceiver
{
    public static int port                    = 3333;
    public static String  groupAddress        = "239.0.0.1";
    /**
     * Static flag read by the receive loop on its own thread; startListening sets it true and
     * stopListening sets it false.
     */
    public static boolean running             = true;

    MulticastSocket       socket;
    DatagramPacket packet;
    private SipAddressUpdateHandler handler;

    static MulticastReceiver instance = null;

    /**
     * Synchronized so that concurrent first calls all get the same instance.
     */
    public synchronized static MulticastReceiver getInstance()
    {
        if ( instance == null ) {
            instance = new MulticastReceiver();
        }
        return instance;
    }

    public void startListening() throws IOException
    {
        // Closing any earlier socket first makes the earlier receive thread drop out of receive
        // and find its own socket closed, so only one loop keeps running even though running is
        // set back to true next.
        stopListening();
        MulticastReceiver.running = true;
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread, or construction throws.
        handler = new SipAddressUpdateHandler();
        final MulticastSocket listenSocket = new MulticastSocket( MulticastReceiver.port );
        socket = listenSocket;
        InetAddress address;
        try {
            socket.setLoopbackMode(true);
            address = InetAddress.getByName( groupAddress );

            socket.setBroadcast(true);
            socket.joinGroup( address );
        } catch ( IOException e ) {
            listenSocket.close();
            socket = null;
            throw e;
        }

        byte[] buffer = new byte[2048];
        // Datagrams longer than 2048 bytes are cut to the buffer size. The address given here is
        // replaced on each receive by the sender's address, which getAddress reads below.
        packet = new DatagramPacket( buffer, buffer.length, address, port);

        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run() {
                // Ends when running is cleared or when this thread's own socket is closed. Closing
                // the socket during a blocked receive raises an IOException, which is printed
                // before the condition is checked again.
                while ( running && !listenSocket.isClosed() ) {
                    try {
                        listenSocket.receive( packet );

                        // Only the received length is copied, so leftover bytes from a longer
                        // earlier datagram are excluded.
                        byte[] rawData = new byte[packet.getLength()];
                        System.arraycopy(buffer, 0 , rawData, 0, packet.getLength());
                        new HexEncoder(rawData).toString();
                        String result = GatewayCommander.getInstance().parseBroadcastData(rawData);
                        try {
                            if( result != null) {
                                JSONObject obj = new JSONObject(result);
                                // getString throws JSONException when either key is missing, so
                                // such packets are logged and dropped without a message.
                                String bcdid = obj.getString("bcdid");
                                String domain = obj.getString("domain");
                                String packIp = packet.getAddress().getHostAddress();
                                LogUtil.logWarning("***packet", ">>>get Strinng " + bcdid + " packIp:" + packIp + " domain:" + domain);
                                if ( handler != null ) {
                                    Message msg = handler.obtainMessage(291);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bcdid", bcdid);
                                    bundle.putString("domain", domain);
                                    bundle.putString("ip", packIp);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            } else {
                                LogUtil.logWarning("***packet", ">>>get Strinng 为空");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        } );

        thread.start();
    }

    public void stopListening()
    {
        MulticastReceiver.running = false;

        if ( socket != null ) {
            try {
                InetAddress address = InetAddress.getByName( groupAddress );
                socket.leaveGroup( address );
            } catch ( IOException e ) {
                e.printStackTrace();
            } finally {
                socket.close();
                socket = null;
            }
        }
    }

    /**
     * Runs on the Looper of the thread that called startListening and only unpacks the message
     * before handing the work to a background thread.
     */
    static class SipAddressUpdateHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == 291 ) {
                final Bundle data = msg.getData();
                // Missing values default to empty strings, which the isEmpty check rejects.
                final String bcdid = data.getString("bcdid", "");
                final String domain = data.getString("domain", "");
                final String ip = data.getString("ip", "");
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if((!TextUtils.isEmpty(bcdid)) && (!TextUtils.isEmpty(domain)) && (!TextUtils.isEmpty(ip))) {
                            ConfigParser config = ConfigParser.findByDomain(domain);
                            if(config != null) {
                                String sipAddr = config.getLocalSIPAddress();
                                if(!TextUtils.isEmpty(sipAddr)) {
                                    try {
                                        int maddrStart = sipAddr.indexOf("maddr=");
                                        int maddrEnd = sipAddr.indexOf(";", maddrStart);
                                        String sipIp = sipAddr.substring(maddrStart, maddrEnd < 0 ? sipAddr.length() : maddrEnd);
                                        String packIp = "maddr=" + ip;
                                        LogUtil.logInfo("***packet", "sipAddr:" + sipAddr + " sipIp:" + sipIp + " packIp:" + packIp);
                                        if(bcdid.equals(config.getlocalid()) && (!packIp.equals(sipIp))) {
                                            LogUtil.logInfo("***packet", " ip different");
                                            config.setLocalSIPAddress(sipAddr.replace(sipIp, packIp));
                                            Core core = org.linphone.LinphoneManager.getCoreOrNull();
                                            // The new address is stored either way, but
                                            // registration is sent only when a core exists and no
                                            // call is active.
                                            if ((core != null) && !core.inCall()) {
                                                LogUtil.logInfo("***packet", "getLocalSIPAddress ", config.getLocalSIPAddress());
                                                LogUtil.logInfo("***packet", " register");
                                                ConfigParser.registerAll(core);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.logDebug("***packet", "sipAddr substring error");
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                });

            }

        }

    }
}
