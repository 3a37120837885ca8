/*
 * Static helpers that read the device's network state: IPv4 interface names, the active connection
 * type, DNS servers of the active network and the Wi-Fi IPv4 address, plus a dotted-quad format
 * check. getTopInterfaceNames builds on getAllNetInterfaceNames, and getDnsServers2 builds on
 * getDnsServerArray. The remaining methods stand alone and query ConnectivityManager or
 * WifiManager through the Context they are given.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    private static final String TAG = "p";

    /**
     * 匹配ipv4地址
     */
    private static final String REGEX_IP = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";

    static {
        Pattern.compile(REGEX_IP);
    }

    /**
     * Always returns exactly three entries and pads with empty strings. For example,
     * {"wlan0","eth0"} gives {"wlan0","eth0",""}, and a null result gives three empty strings.
     */
    public static String[] getTopInterfaceNames(){
        String[] interfaceNames = getAllNetInterfaceNames();
        String[] topInterfaceNames = new String[3];
        for(int i = 0; i < topInterfaceNames.length; i++){
            if(interfaceNames == null || interfaceNames.length < i + 1){
                topInterfaceNames[i] = "";
            }else{
                topInterfaceNames[i] = interfaceNames[i];
            }
        }

        return topInterfaceNames;
    }

    /**
     * Adds one entry per IPv4 address, so an interface with two IPv4 addresses appears twice and
     * an IPv6-only interface not at all. Returns null rather than an empty array when nothing is
     * found or the interface list is unavailable. A SocketException is printed and the names
     * gathered so far are still returned.
     */
    public static String[] getAllNetInterfaceNames() {
        List<String> allInterfaceName = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return null;
            }
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    String address = inetAddress.getHostAddress();
                    Logger.info(TAG, "getAllNetInterface,available interface:" + intf.getName() + ",address:" + address);
                    // Loopback is excluded by exact text, so other 127.x addresses are kept.
                    if ("127.0.0.1".equals(address)) {
                        //ifconfig强制去掉127.0.0.1
                    } else {
                        allInterfaceName.add(intf.getName());
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        Logger.info(TAG, "all interface:" + allInterfaceName.toString());

        int num = allInterfaceName.size();
        String[] allInterfaceNames = null;
        if (num > 0) {
            allInterfaceNames = new String[num];
            for (int j = 0; j < num; j++) {
                allInterfaceNames[j] = allInterfaceName.get(j);
            }
        }
        return allInterfaceNames;
    }

    /**
     * 获取activate网络信息
     *
     * @param context context
     * @return #ConnectivityManager.TYPE_WIFI
     * #ConnectivityManager.TYPE_MOBILE
     * #ConnectivityManager.TYPE_WIMAX
     */
    public static int getActiveNetworkType(Context context) {
        // Stays -1 when context is null or no available active network exists; otherwise it is a
        // ConnectivityManager.TYPE_* value.
        int connectionType = -1;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                connectionType = activeNetworkInfo.getType();
            }
        }

        return connectionType;
    }


    public static List<String> getDnsServers2(Context context) {
        List<String> dnsServers = new ArrayList<String>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        String[] strings = getDnsServerArray(context);
        if (strings != null) {
            for (String dnsServer : strings) {
                dnsServers.add(dnsServer);
            }
        }

        if (dnsServers.size() == 0) {
            dnsServers.add("8.8.8.8");
        }
        Logger.info(TAG, "dns servers:" + dnsServers);

        return dnsServers;
    }

    /**
     * Never returns null; every miss yields an empty array. Below API 23 it collects servers from
     * all networks whose type matches the active one, because getActiveNetwork exists only from
     * API 23.
     */
    private static String[] getDnsServerArray(Context context) {
        if (context == null) {
            return new String[0];
        } else {
            String[] emptyServers = new String[0];
            LinkedList servers = new LinkedList();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < 23) {
                if (connectivityManager == null) {
                    return emptyServers;
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null) {
                        return emptyServers;
                    } else {
                        for (Network network : connectivityManager.getAllNetworks()) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            // Every network of the matching type contributes, so the same server
                            // can be listed more than once.
                            if (networkInfo != null && linkProperties != null && networkInfo.getType() == activeNetworkInfo.getType()) {
                                for (InetAddress dnsServer : linkProperties.getDnsServers()) {
                                    servers.add(dnsServer.getHostAddress());
                                }
                            }
                        }
                    }
                }
            } else {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return emptyServers;
                } else {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                    if (linkProperties == null) {
                        return emptyServers;
                    }
                    for (InetAddress dnsServer : linkProperties.getDnsServers()) {
                        servers.add(dnsServer.getHostAddress());
                    }
                }
            }

            // The raw LinkedList needs the cast to String[], and an empty list maps to the empty
            // array.
            return servers.isEmpty() ? emptyServers : (String[]) servers.toArray(new String[servers.size()]);
        }
    }

    /**
     * Returns null when Wi-Fi is off, no connection info exists, the address is 0 or the text
     * starts with "0". context must be non-null.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {

            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo == null){
            Log.d(NetworkUtils.TAG, "wifiInfo == null");
            return null;
        }
        int ipAddress = wifiInfo.getIpAddress();
        if(ipAddress == 0){
            Log.d(NetworkUtils.TAG, "ipAdd == 0");
            return null;
        }
        String ip = intToIp(ipAddress);
        // Only a first octet of 0 can produce a leading "0" here, since intToIp writes no leading
        // zeros.
        if(ip.startsWith("0")){
            Log.d(NetworkUtils.TAG, "ip startsWith 0");
            return null;
        }
        return ip;
    }
    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static boolean isValidIp(String ip) {
        if (ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        }

        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(ip);

        boolean ipAddress = mat.matches();

        return ipAddress;
    }

}
