/*
 * Holds one process-wide ConfigParser choice in the static selectedConfig, picked from
 * ConfigParser.all() by gateway UUID, by SIP domain, or as a GlobalIP config in LOCAL state. All
 * three selectors write that same field, so the last successful call decides it, and a call that
 * matches nothing keeps the earlier choice.
 */
package com.zenrevo.welcome.k.config;

import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.util.LogUtil;

import java.util.List;

public class GatewaySelector {
    public static ConfigParser selectedConfig;
    public static String serverHost = "stage.xmpp.example";
    public static final Integer SIP_PORT = 5222;
    /** Port of the XMPP server; SIP_PORT unless a run points it elsewhere. */
    public static Integer serverPort = SIP_PORT;
    /**
     * A null uuid returns at once and leaves the current selection as it is.
     */
    public static void selectByGatewayUuid(String uuid) {
        if (uuid == null)
            return;
        List<ConfigParser> configs = ConfigParser.all();
        String[] entries = new String[configs.size()];
        int i = 0;
        for (ConfigParser p : configs) {
            entries[i++] = p.getGatewayName();
            // There is no break, so if several configs share the uuid, the last one in list order
            // wins.
            if (uuid != null && uuid.equals(p.getGatewayUuid())) {
                selectedConfig = p;
                selectedConfig = selectedConfig;
            }
        }
        // Falls back to the first config only while nothing is selected yet, and an empty list
        // leaves the field null.
        if (selectedConfig == null && configs.size() > 0)
            selectedConfig = configs.get(0);
    }


    public static void selectBySipDomain(String SipDomain) {
        if (SipDomain == null)
            return;
        List<ConfigParser> configs = ConfigParser.all();
        String[] entries = new String[configs.size()];
        int i = 0;
        for (ConfigParser p : configs) {
            entries[i++] = p.getGatewayName();
            LogUtil.logWarning("***IP 所有的配置文件  p.getSipDomain()"+p.getSipDomain());
            // Matches on SIP domain the same way the uuid selector matches on uuid, and logs every
            // domain it checks.
            if (SipDomain != null && SipDomain.equals(p.getSipDomain())) {
                LogUtil.logWarning("***IP   p.getSipDomain()"+p.getSipDomain());
                selectedConfig = p;
                selectedConfig = selectedConfig;
            }
        }
        if (selectedConfig == null && configs.size() > 0)
            selectedConfig = configs.get(0);
    }


    public static void selectGlobalIp(String SipDomain) {
        if (SipDomain == null)
            return;
        List<ConfigParser> configs = ConfigParser.all();
        for (ConfigParser p : configs) {
            LogUtil.logWarning("***IP 所有配置文件注册State","p.localState()"+p.localState().toString().equals("LOCAL"));
            // A config needs both a GlobalIP system type and a LOCAL state, and unlike the other
            // two selectors this one has no fallback.
            if(p.getSystemType().equals("GlobalIP")){
                if (p.localState().toString().equals("LOCAL")) {
                    selectedConfig = p;
                    LogUtil.logWarning("***IP 注册State","p.localState()"+p.localState().toString().equals("LOCAL"));
                    selectedConfig = selectedConfig;
                }
            }
        }
    }

}
