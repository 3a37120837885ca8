package com.zenrevo.welcome.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.activity.SplashActivity;
import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.config.ConfigParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MulticastReceiverTest {

    @After
    public void stop() {
        MulticastReceiver.getInstance().stopListening();
    }

    /**
     * D4: a gateway announces itself from a new address; the stored gateway of that domain and id
     * gets the sender's address as its local SIP maddr.
     */
    @Test
    public void gatewayAnnouncingANewAddressIsFollowed() throws Exception {
        // A gateway config as PollService stores it.
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-lan\nname=Lan\ndomain=lan.local\nlocalid=0001\n"
                + "local-address=sip:lan.local;maddr=10.0.0.5;transport=udp\nglobal-address=sip:lan.local\n");
        ConfigParser.updateStore(gateway);

        // The listening port is a setting: a free port of this machine.
        DatagramSocket sender = new DatagramSocket();
        DatagramSocket probe = new DatagramSocket(0);
        MulticastReceiver.port = probe.getLocalPort();
        probe.close();
        // The program started: its first activity brings the app to the foreground, which starts listening.
        new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        byte[] announce = GatewayStandIn.broadcastPacket("0001", "lan.local");
        sender.send(new DatagramPacket(announce, announce.length, InetAddress.getLoopbackAddress(), MulticastReceiver.port));
        sender.close();
        for (int i = 0; i < 50 && !gateway.getLocalSIPAddress().contains("127.0.0.1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("sip:lan.local;maddr=127.0.0.1;transport=udp", ConfigParser.findByDomain("lan.local").getLocalSIPAddress());
    }
}
