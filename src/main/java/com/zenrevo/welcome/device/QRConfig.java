/*
 * Keeps a process-wide map of paired devices under caller-chosen keys, and posts a QRIsShowBean
 * flag on the default EventBus when entries are added, the map empties or is cleared. Entries are
 * stored only when their uuid matches a configured gateway. Reads rebuild each entry with that
 * gateway's name. Also checks strings against XML's allowed character ranges.
 */
package com.zenrevo.welcome.device;

import com.zenrevo.welcome.adaption.bean.DESPairedBean;
import com.zenrevo.welcome.adaption.bean.QRIsShowBean;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.config.ConfigParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class QRConfig {
    /**
     * Null until the first putDesDevice call, which getPairedDevices reports by returning null.
     */
    private static Map<String, DESPairedBean> desDevices;

    private static boolean isValidXmlChar(char c) {
        if (c == '\t' || c == '\n' || c == '\r') {
            return true;
        }
        if ((c < ' ' || c > 55295) && ((c < 57344 || c > 65533) && (c < 65536 || c > 1114111))) {
            return false;
        }
        return true;
    }

    public static boolean containsInvalidChar(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!isValidXmlChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static void putDesDevice(String key, DESPairedBean paired) {
        if (desDevices == null) {
            desDevices = new HashMap();
        }
        // If several configs share the uuid, the put repeats harmlessly and the true event posts
        // once per match.
        for (ConfigParser cp : ConfigParser.all()) {
            if (cp.getGatewayUuid().equals(paired.getUuid())) {
                desDevices.put(key, paired);
                EventBus.getDefault().post(new QRIsShowBean(true));
            }
        }
    }

    public static void removeDesDevice(String key) {
        if (desDevices == null) {
            return;
        }
        Logger.info("QRConfig", "remove des device==>" + key);
        desDevices.remove(key);
        if (desDevices.size() == 0) {
            EventBus.getDefault().post(new QRIsShowBean(false));
        }
    }

    public static void clearDesDevices() {
        if (desDevices != null) {
            Logger.info("QRConfig", "clear des device.");
            desDevices.clear();
        }
        // Posted even when the map was never created or was already empty.
        EventBus.getDefault().post(new QRIsShowBean(false));
    }

    public static List<DESPairedBean> getPairedDevices() {
        if (desDevices == null) {
            return null;
        }
        List<DESPairedBean> pairedBeans = new ArrayList();
        for (Map.Entry<String, DESPairedBean> entry : desDevices.entrySet()) {
            Logger.info("QRConfig", "des key= " + ((String) entry.getKey()) + " and value= " + new Gson().toJson(entry.getValue()));
            // An entry yields one bean per config with a matching uuid, and none if its gateway is
            // no longer configured.
            for (ConfigParser cp : ConfigParser.all()) {
                if (cp.getGatewayUuid().equals(((DESPairedBean) entry.getValue()).getUuid())) {
                    pairedBeans.add(new DESPairedBean(((DESPairedBean) entry.getValue()).getJid(), ((DESPairedBean) entry.getValue()).getUuid(), cp.getGatewayName(), ((DESPairedBean) entry.getValue()).isLine()));
                }
            }
        }
        return pairedBeans;
    }
}
