package com.zenrevo.welcome.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrevo.welcome.util.GatewayCommander;

/**
 * Feature checks derived from the system and sub types of all gateways in ConfigParser.all().
 * destoryInstance makes the next shareInstance build a fresh object.
 */
public class IPGWCompatibility {
    private static IPGWCompatibility instance;

    public static synchronized void destoryInstance() {
        instance = null;
    }

    public static synchronized IPGWCompatibility shareInstance() {
        if (instance == null)
            instance = new IPGWCompatibility();
        return instance;
    }

    /**
     * True if any gateway's sub type equals subType; a null subType matches gateways with no sub
     * type. An empty gateway list gives false.
     */
    private boolean findDeviceBySubType(String subType) {
        boolean result = false;
        for (ConfigParser cp : ConfigParser.all()) {
            if (subType == null)
                result = cp.getSubType() == null;
            else
                result = subType.equals(cp.getSubType());
            if (result)
                return true;
        }
        return false;

    }

    /**
     * Exact, case-sensitive match; each gateway's system type must be non-null.
     */
    private boolean findDeviceBySystemType(String type) {
        for (ConfigParser cp : ConfigParser.all()) {
            if (cp.getSystemType().equals(type))
                return true;
        }
        return false;
    }


    /**
     * Whether to support security.
     */
    public boolean isSupportGuard() {
        boolean a = findDeviceBySystemType("mrange");
        boolean b = findDeviceBySystemType("allegro");
        boolean c = findDeviceBySystemType("GlobalIP");
        return a || c;
    }

    /**
     * Whether to support other ringtone alarm mode: custom ringtone, ringtone intensity.
     */
    public boolean isSupportOtherRingtone() {
        boolean a = findDeviceBySystemType("mrange");
        boolean b = findDeviceBySystemType("allegro");
        boolean c = findDeviceBySystemType("GlobalIP");
        return a || c;
    }

    /**
     * Whether to support 'Blacklist' of alarm mode.
     */
    public boolean isSupportBlackList() {
        boolean a = findDeviceBySystemType("mrange");
        boolean b = findDeviceBySystemType("allegro");
        boolean c = findDeviceBySystemType("GlobalIP");
        return a || c;
    }

    /**
     * Whether to support sos pop mode.
     */
    public boolean isSupportSOS() {
        boolean a = findDeviceBySystemType("mrange");
        boolean b = findDeviceBySystemType("allegro");
        boolean c = findDeviceBySystemType("GlobalIP");
        return a || c;
    }

    /**
     * whether to Support 'switch to Commission Mode'
     * <p/>
     * old version upgraded version login: no support
     * old version upgraded version skip login: support
     * When a GlobalIP gateway is paired or nothing is paired: support
     */
    public boolean isSupportSwitch2ComissionMode() {

        // Skip-login overrides everything, including the upgrade check below.
        if (isSkipLogin()) {
            return true;
        }

        if (isOldVersionUpgradedVersion()) {
            return false;
        }

        boolean a = findDeviceBySystemType("mrange");
        boolean b = findDeviceBySystemType("allegro");
        boolean c = findDeviceBySystemType("GlobalIP");

        // Pairing a GlobalIP gateway, or pairing nothing, enables the switch.
        if (c) {
            return true;
        } else if (ConfigParser.all().size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * whether to Support CCTV.
     */
    public boolean isSupportCCTV() {
        // False only for an upgraded install that did not skip login.
        return isSkipLogin() || !isOldVersionUpgradedVersion();
    }

    /**
     * Whether to pair with wifi-ipgw.
     */
    public boolean hasPairedWithIPGW() {
        // A wifi-ipgw is recognised by having no sub type.
        return findDeviceBySubType(null);
    }

    /**
     * Whether to pair with wifi-panel.
     */
    public boolean hasPairedWithWifiPanel() {
        return findDeviceBySubType("panel");
    }

    /**
     * Is the old version upgrade version.
     */
    public boolean isOldVersionUpgradedVersion() {
        // A missing or empty login_version in LOGININFO both count as upgraded.
        SharedPreferences preferences = GatewayCommander.getInstance().getContext().getSharedPreferences("LOGININFO", 0);
        String loginVersion = preferences.getString("login_version", null);
        boolean result = TextUtils.isEmpty(loginVersion) ? true : false;
        return result;
    }

    /**
     * is skip login.
     */
    public boolean isSkipLogin() {
        SharedPreferences preferences = GatewayCommander.getInstance().getContext().getSharedPreferences("LOGININFO", 0);
        // Defaults to false when the key was never written.
        return preferences.getBoolean("skiplogin", false);
    }
}
