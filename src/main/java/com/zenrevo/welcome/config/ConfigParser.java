/*
 * Loads gateway provisioning files named config_<uuid>.ini into a process-wide store of
 * ConfigParser instances, each holding one gateway's SIP domain, addresses, password, devices and
 * users. init(context) must run first, because it sets the preferences, the provisioning
 * directory, the root CA path and the push sender id that the static methods read; it then calls
 * loadAllConfigs, which passes each file through parseConfigFile, parseRawContent and the section
 * parsers into updateStore. createAllConfigsInCore builds a local and an external proxy config for
 * each stored gateway in the Linphone core. onRegistrationStateChanged matches core events back to
 * a gateway by domain and sets its connectivity state, which getAllDevices copies onto devices.
 * resetApplication removes the proxies, files, store and preferences, then runs init again.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.text.EscapeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.linphone.abb.PortalManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSettings;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.LinphoneThreads;

public final class ConfigParser {
    /**
     * Values compared with the parsed systemtype: getSystemType falls back to DEV_TYPE_ALLEGO when
     * none was parsed, DEV_TYPE_GLOBAL sends registration success to GlobalUpgradeManager instead
     * of UpgradeManager, and DEV_TYPE_MRANGE makes getAllDevices keep every device.
     */
    public static final String DEV_TYPE_GLOBAL = "GlobalIP";
    public static final String DEV_TYPE_ALLEGO = "allegro";
    public static final String DEV_TYPE_MRANGE = "mrange";
    /**
     * Preference keys that resetApplication clears, strings to "" and sets to an empty set, except
     * resetapplication_key, which it sets to 1.
     */
    public static final String stored_discovery_payload_key = "stored_discovery_payload";
    public static final String resetapplication_key = "reset_key";
    public static final String last_processed_uuid_key = "last_history_update_uuid";
    public static final String last_processed_acl_uuid_key = "last_disco_or_acl_update_uuid";
    public static final String requested_gateway_uuids_key = "requested_gateway_uuids";
    public static final String current_gataway_uuid_key = "current_gataway_uuid_key";
    public static final String favority_uuids_key = "favority_uuids";
    public static final String blacklist_uuids_key = "blacklist_uuids";
    /**
     * Every gateway parsed so far. Only updateStore adds to it, after removing any entry with the
     * same gatewayUuid, so each uuid, null included, appears at most once. createAllConfigsInCore
     * and isSomeProxyNotConnect lock on this list.
     */
    private static final List<ConfigParser> store = new ArrayList<>();
    /**
     * Set by init; static methods that read prefs or appId depend on init having run.
     */
    private static SharedPreferences prefs;
    private static String appId;
    private static File rootcaFile;
    /**
     * Type of the last connected network seen by onConnectivityChanged; -1 together with an empty
     * extra means no connection is remembered.
     */
    private static int mLastConnectivityType = -1;
    private static String mLastConnectivityExtra = "";

    /**
     * Resolved by init; listConfigs and formatToConfigFile work relative to it.
     */
    private static File provisioningDirectory;
    /**
     * Replaced with a new list at the start of each parseRawContent call.
     */
    private List<AdapterDev> devices = new ArrayList<>();
    /**
     * Not reset between parses, so parsing a second time on the same instance appends to the users
     * already held.
     */
    private List<AdapterUser> userList = new ArrayList<>();
    /**
     * The parsed user whose username equals the stored SIP username, or null if no [user_N]
     * section matched.
     */
    private AdapterUser user;
    /**
     * Proxy configs created in the core by createConfigPairInCore. removeProxyConfigs sets them
     * back to null, and onRegistrationStateChanged identifies them by server address.
     */
    private ProxyConfig local = null;
    private ProxyConfig external = null;
    /**
     * getMissedCalls reports the sum of both counters; only terminatedCalls is increased here.
     */
    private int missedCalls = 0;
    private int terminatedCalls = 0;
    private String localSIPAddress;
    private String externalSIPAddress;
    private String sipDomain;
    private String gatewayUuid;
    private SSLContext sslContext;
    private String gatewayName;
    private String sipPassword;
    private String systemType;
    private String localid;
    private String programButton;
    private String levelPushbutton;
    private String subType;
    private List<AdapterDev> allDevices = new ArrayList<AdapterDev>();
    /**
     * Starts as TESTING and is recomputed on every registration event for this gateway's domain:
     * LOCAL if the local proxy is registered, else EXTERNAL if the external one is.
     */
    private ProxyConnectivity mProxyConState = ProxyConnectivity.TESTING;

    public ConfigParser() {
        missedCalls = terminatedCalls = 0;
    }

    /**
     * Returns a snapshot copy, so callers can keep iterating while the store changes.
     * resetApplication, for example, walks this copy and only then clears the store. The
     * unmodifiable wrapper stops callers from changing it.
     */
    public static List<ConfigParser> all() {
        List<ConfigParser> ret = new ArrayList<>();
        ret.addAll(store);
        return Collections.unmodifiableList(ret);
    }

    /**
     * Returns true as soon as any stored gateway has a matched user whose deletehistory entry was
     * "yes". It returns false for an empty store or when no gateway matched a user.
     */
    public static boolean canDeleteHistory(String username) {
        for (ConfigParser cp : ConfigParser.all()) {
            if (cp.getUser() != null && cp.getUser().isRemovehistoryAuthorized()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the part before the first underscore of each name. For example, a stored
     * "abc_1" and an argument "abc_2" both reduce to "abc" and match. An argument without an
     * underscore, or with one at index 0, is compared whole. An unset or empty stored name gives
     * false.
     */
    public static boolean compareUsername(String s) {
        String userName = prefs.getString("sip_username", null);
        if (userName == null || userName.isEmpty()) {
            return false;
        }
        userName = userName.substring(0, userName.indexOf('_'));
        String other = s.indexOf('_') > 0 ? s.substring(0, s.indexOf('_')) : s;
        return userName.equals(other);
    }

    /**
     * Splits at the first '=' only, so "address=sip:x=y" gives key "address" and value "sip:x=y",
     * and "key=" gives an empty value. The parsers that use split("=") instead skip both of those
     * lines, because their length check needs exactly two pieces.
     */
    private String[] configLineSplit(String line) {
        // e.g. key=value
        int indexOfSeparator = line.indexOf('=');
        if (indexOfSeparator == -1) return null;
        String key = line.substring(0, indexOfSeparator);
        String value = line.substring(indexOfSeparator + 1);
        return new String[]{key, value};
    }

    /**
     * Empties the core's proxy list, then for each gateway drops the references to the removed
     * configs and builds a new local/external pair. Holding the store lock keeps the set of
     * gateways fixed while the core is rebuilt.
     */
    public static void createAllConfigsInCore(Core lc) {
        LogUtil.logInfo("register call 955");
        LogUtil.logWarning("**createAllConfigsInCore");
        synchronized (ConfigParser.store) {
            LinphoneSettings lpSettings = LinphoneSettings.getInstance();
            lc.clearProxyConfig();
            LogUtil.logWarning("****store" + ConfigParser.store.size());
            for (ConfigParser cp : ConfigParser.all()) {
                // The core has already cleared its configs; this call mainly sets local and
                // external to null, so a failed save below leaves null instead of a stale
                // reference.
                cp.removeProxyConfigs(lc);
                cp.createConfigPairInCore(lc, lpSettings);
            }
        }
    }

    /**
     * Makes two passes, local first and then external, each saving a new account through
     * AccountBuilder and taking the last entry of the core's proxy list as the one just created.
     * Both accounts share the SIP username, domain, password, instance id and push parameters;
     * they differ only in server address and expiry.
     */
    private void createConfigPairInCore(Core lc, LinphoneSettings lpSettings) {
        LogUtil.logInfo("register call 971");
        lpSettings.setRegistrationEnabled(true);
        LogUtil.logWarning("***createConfigPairInCore");
        boolean[] states = {false, true}; //{local, external}
        for (boolean ext : states) {
            // The external registration lasts 15552000 seconds, which is 180 days (15552000 /
            // 86400); the local one lasts 1000 seconds.
            int expires = ext ? 15552000 : 1000;
            String addr = ext ? externalSIPAddress : localSIPAddress;
            LogUtil.logWarning("***Creating ", ext ? "external " : "local ", " lpc for ", sipDomain, ": ", addr);
            LinphoneSettings.AccountBuilder acc = new LinphoneSettings.AccountBuilder(lc);
            acc.setUsername(getSipUsername());
            acc.setDomain(sipDomain);
            acc.setPassword(sipPassword);
            acc.setRegisterEnabled(true);
            // Takes the instance id from the "uuid" entry of the core's "misc" config section; a
            // missing entry makes the text "instance=null;".
            String linphoneUniqueID = "instance=" + getLinphoneUniqueID() + ";";
            acc.addParameters(linphoneUniqueID);
            acc.setServerAddress(addr);
            acc.setExpires(String.valueOf(expires));
            acc.setPushEnabled(true);
            acc.setOutboundProxyEnabled(true);
            // Uses the app's push sender id and push token with type "google" by default, and the
            // Getui app id and token for Chinese accounts. Push parameters are added only when the
            // chosen token is non-null.
            String senderId = appId;
            String regId = lpSettings.getPushToken();
            String detectType = "google";
            if (PortalManager.getInstance().isChineseAccount()) {
                senderId = lpSettings.getGetuiAppId();
                regId = lpSettings.getGetuiToken();
                detectType = "getui";
            }
            LogUtil.logWarning("***regId " + regId);
            if (regId != null) {
                acc.addParameters("app-id=" + senderId + ";pn-type=" + detectType + ";pn-tok=" + regId);
            }
            try {
                LogUtil.logWarning("***saveNewAccount ");
                acc.save();
                // Relies on save() appending the new config at the end of the list. With an empty
                // list nIndex is -1 and the field for this pass stays as it was.
                int nIndex = lc.getProxyConfigList().length - 1;
                LogUtil.logWarning("***nIndex " + nIndex);
                if (nIndex >= 0) {
                    ProxyConfig lpc = lc.getProxyConfigList()[nIndex];
                    LogUtil.logWarning("***ext " + ext);
                    if (ext) {
                        external = lpc;
                        LogUtil.logInfo("setProxy set external " + lpc.getServerAddr());
                    } else {
                        local = lpc;
                        LogUtil.logInfo("setProxy set local " + lpc.getServerAddr());
                    }
                }
                // Clears the default proxy after each save, so no gateway proxy is left as the
                // core's default.
                lc.setDefaultProxyConfig(null);
            } catch (CoreException ex) {
                LogUtil.logDebug(ex.fillInStackTrace());
            }
        }
        LogUtil.logWarning("createConfigPairInCore finished ");
    }

    /**
     * Produces the section that parseCredentials reads back. For example, "p1" gives
     * "[credentials]\npassword=p1\n". A password that contains '=' is skipped when read back,
     * because that parser needs exactly one '='.
     */
    public static String createCredentialsSection(String password) {
        return "[credentials]\n"
                + "password=" + password + "\n";
    }

    /**
     * Strips the 7-character "config_" prefix and the 4-character ".ini" suffix, so
     * "config_ab12.ini" gives "ab12". Names that isConfigFile rejects give "".
     */
    public static String extractDestinationFromConfigFile(File file) {
        String configFileName = file.getName();
        if (!ConfigParser.isConfigFile(configFileName)) return "";
        return configFileName.substring(7, configFileName.length() - 4);
    }

    /**
     * Drops any port before comparing, so "gw.example:5060" is looked up as "gw.example". Returns
     * the first match or null. Because getSipDomain turns a null domain into "", a gateway without
     * a domain matches only an empty string.
     */
    public static ConfigParser findByDomain(String domain) {
        int domain_port_separator_index = domain.indexOf(":");
        if (domain_port_separator_index != -1) {
            domain = domain.substring(0, domain_port_separator_index);
        }
        for (ConfigParser cp : store)
            if (domain.equals(cp.getSipDomain())) return cp;
        return null;
    }

    /**
     * Linear search of the store for an equal gatewayUuid; null when none matches.
     */
    public static ConfigParser findByUuid(String uuid) {
        for (ConfigParser cp : store)
            if (cp.getGatewayUuid().equals(uuid)) return cp;
        return null;
    }

    /**
     * An empty uuid gives null. Otherwise "ab12" maps to provisioningDirectory/config_ab12.ini,
     * the same name that isConfigFile accepts and extractDestinationFromConfigFile reverses.
     */
    public static File formatToConfigFile(String gatewayUuid) {
        if (gatewayUuid.length() == 0) return null;
        return new File(provisioningDirectory, "config_" + gatewayUuid + ".ini");
    }

    /**
     * For mrange gateways every device is returned. For other gateways, devices of type 3 or 4 and
     * devices with an empty address are left out. Each returned device is the gateway's own
     * object, changed in place to carry the gateway name and a connect status: 1 for LOCAL, 2 for
     * EXTERNAL, 0 for TESTING.
     */
    public static List<IDevice> getAllDevices() {
        List<IDevice> devices = new ArrayList<>();
        devices.clear();
        for (ConfigParser p : ConfigParser.all()) {
            Boolean isMrange = p.getSystemType().equals(DEV_TYPE_MRANGE);
            ProxyConnectivity states = p.getProxyConState();
            LogUtil.logInfo("getAllDevices " + p.gatewayName + " p.getProxyConState() " + p.getProxyConState());
            for (IDevice device : p.getDevices()) {
                if (isMrange || (device.getType() != 3 && device.getType() != 4 && !TextUtils.isEmpty(device.getAddress()))) {
                    device.setGetwayName(p.getGatewayName());
                    ((AdapterDev) device).setConnectStatus(states == ProxyConnectivity.LOCAL ? 1 :
                            states == ProxyConnectivity.EXTERNAL ? 2 : 0);
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    private String getLinphoneUniqueID() {
        return LinphoneSettings.getInstance().getConfig().getString("misc", "uuid", null);
    }

    /**
     * Null until a username is stored; resetApplication sets it to "".
     */
    public static String getSipUsername() {
        String sipUserName = prefs.getString("sip_username", null);
        LogUtil.logDebug("getSipUserName = " + sipUserName);
        return sipUserName;
    }

    /**
     * Does nothing while the store holds gateways, so loading again needs an empty store, as
     * resetApplication arranges. It tries the configured path first, then that path's parent when
     * the path is not a directory, and then the app's files directory.
     */
    public static void init(Context context) {
        if (!ConfigParser.store.isEmpty()) return;
        LogUtil.logInfo("ConfigParser init start");
        String defaultPath = context.getString(ResourceUtil.getInstance().getStringId("provisioning_file_path"));
        provisioningDirectory = new File(defaultPath);
        LogUtil.logWarning("***provisioningDirectory" + provisioningDirectory);
        LogUtil.logInfo("ceshi", "provisioningDirectory=" + provisioningDirectory.getAbsolutePath());
        // The file initCertificates reads as the only trusted root.
        String pathToRootCA = context.getFilesDir().getAbsoluteFile() + "/rootca.pem";
        rootcaFile = new File(pathToRootCA);
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        appId = context.getString(ResourceUtil.getInstance().getStringId("push_sender_id"));
        LogUtil.logWarning("***appId" + appId);
        if (!provisioningDirectory.isDirectory()) {
            provisioningDirectory = provisioningDirectory.getParentFile();
        }
        // The configured path names the app's files directory (where the client key and
        // certificate of resetApplication lie); where it does not exist, that directory is used.
        if (provisioningDirectory == null || !provisioningDirectory.isDirectory()) {
            provisioningDirectory = context.getFilesDir();
        }
        LogUtil.logWarning("***provisioningDirectory2" + provisioningDirectory);
        ConfigParser.loadAllConfigs();
        LogUtil.logInfo("ConfigParser init end");
    }

    /**
     * Defaults to true when the core config has no app/always_active entry.
     */
    public static boolean isAlwaysActive() {
        return LinphoneSettings.getInstance().getConfig().getBool("app", "always_active", true);
    }

    /**
     * The length check requires at least one character between the 7-character prefix and the
     * 4-character suffix, so "config_.ini", which is 11 characters long, is rejected.
     */
    public static boolean isConfigFile(String configFileName) {
        return configFileName.startsWith("config_") && configFileName.endsWith(".ini") && configFileName.length() > 11;
    }

    /**
     * Defaults to false when the core config has no app/use_hands_free_speaker entry.
     */
    public static boolean isHandsFreeSpeakerActive() {
        return LinphoneSettings.getInstance().getConfig().getBool("app", "use_hands_free_speaker", false);
    }

    /**
     * Proxies are matched by server address. Either side being null gives false, so once
     * removeProxyConfigs has cleared the fields, events for the old configs match neither.
     */
    private static boolean isProxyEqual(ProxyConfig pA, ProxyConfig pB) {
        return pA != null && pB != null && pA.getServerAddr().equals(pB.getServerAddr());
    }

    /**
     * Returns true while any stored gateway is still in TESTING, meaning neither of its proxies
     * was registered at its last registration event. An empty store gives false.
     */
    public static Boolean isSomeProxyNotConnect(Core lc) {
        synchronized (ConfigParser.store) {
            for (ConfigParser p : store) {
                LogUtil.logWarning("sam p.getProxyConState() " + p.getProxyConState());
                if (ProxyConnectivity.TESTING == p.getProxyConState()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * File.listFiles returns null when the directory is missing or cannot be read; that case gives
     * an empty list.
     */
    public static List<File> listConfigs() {
        File[] configs = provisioningDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return isConfigFile(s);
            }
        });
        if (configs == null) return Collections.emptyList();
        return Arrays.asList(configs);
    }

    /**
     * Each file gets a fresh parser, which is stored whether or not parsing found domain, uuid and
     * name. It is stored even after an IOException, keeping whatever fields were read before the
     * failure. Two files that both yield a null uuid replace each other in the store.
     */
    private static void loadAllConfigs() {
        LogUtil.logInfo("loadAllConfigs start");
        for (File config_file : listConfigs()) {
            ConfigParser parser = new ConfigParser();
            try {
                LogUtil.logInfo("Loading config ", config_file);
                parser.parseConfigFile(config_file);
            } catch (IOException ioex) {
                LogUtil.logDebug("Very bad exception: ", "could not parse config from file", config_file);
            }
            updateStore(parser);
        }
        LogUtil.logInfo("loadAllConfigs end");
    }

    /**
     * Ignores events when no core exists. On any connected event it remembers the network type and
     * extra and re-enables registration on every proxy. A disconnect only forgets the last
     * network.
     */
    public static void onConnectivityChanged(Context context, NetworkInfo info, ConnectivityManager cm) {
        int connectivityType = -1;
        String connectivityExtra = "";
        if (info != null) LogUtil.logInfo("State: ", info);
        Core lc = LinphoneManager.getCore();
        if (lc == null) {
            LogUtil.logDebug("No lc, connectivity update skipped");
            return;
        }
        if (info != null && info.isConnected()) {
            connectivityType = info.getType();
            connectivityExtra = info.getExtraInfo();
            // A repeat of the same type and extra is only logged; registers are still reset below.
            if (connectivityType == mLastConnectivityType
                    && TextUtils.equals(mLastConnectivityExtra, connectivityExtra)) {
                LogUtil.logInfo("Already connected with this type and extra, nothing to do");
            }
            mLastConnectivityType = connectivityType;
            mLastConnectivityExtra = connectivityExtra;
            ConfigParser.resetProxyConfigRegisters();
        } else {
            LogUtil.logInfo("Not connected, ignoring connectivity changed event");
            // Forgetting the last network makes the next connection count as new.
            mLastConnectivityType = -1;
            mLastConnectivityExtra = "";
        }
    }

    /**
     * Finds the gateway by the proxy's domain. If the proxy is its local one and registered, or
     * its external one and registered, an upgrade check runs. The gateway's connectivity state is
     * then recomputed from both proxies. Example: local Failed and external Ok gives EXTERNAL;
     * both Ok gives LOCAL.
     */
    public static void onRegistrationStateChanged(Core lc, ProxyConfig lpc,
                                                  RegistrationState cstate, String message) {
        LogUtil.logInfo("register call 1039");
        LogUtil.logWarning("***Registration state for ", lpc.getDomain(), " / ", lpc.getServerAddr(), " changed to ", cstate.toString());
        ConfigParser parser = ConfigParser.findByDomain(lpc.getDomain());
        if (parser == null) {
            LogUtil.logDebug("Strange, could not find the ConfigParser associated with lpc");
            return;
        }
        LogUtil.logInfo("setProxy local " + (parser.local == null ? null : parser.local) + " external " + (parser.external == null ? null : parser.external));
        LogUtil.logInfo("setProxy lpc " + lpc.getServerAddr());
        if (isProxyEqual(parser.local, lpc)) {
            Logger.log(ConfigParser.class.getSimpleName(), "当前是在本地网络");
            if (cstate == RegistrationState.Failed) {
                Logger.log(ConfigParser.class.getSimpleName(), "当前是在本地网络   连接是失败的");
                LogUtil.logWarning(parser.gatewayName + ": Local reg failed -> local register = FALSE");
            } else if (cstate == RegistrationState.Ok) {
                Logger.log(ConfigParser.class.getSimpleName(), "当前是在本地网络   连接是成功的");
                LogUtil.logWarning("externalState " + parser.externalState() + " while local Ok");
                if (parser.externalState() == RegistrationState.Ok) {
                    LogUtil.logWarning(parser.gatewayName + ": Local reg success and external registered -> external register = FALSE");
                }
                // Global gateways query OTA devices for the SIP user. Other gateways get the IPGW
                // version check, which the external path calls with true as its second argument
                // instead of false.
                if (DEV_TYPE_GLOBAL.equals(parser.getSystemType())) {
                    Logger.log(ConfigParser.class.getSimpleName(), "当前是在本地网络   getAllOTADevice（）");
                    GlobalUpgradeManager.getInstance().getAllOTADevice(getSipUsername(), false);
                } else {
                    Logger.log(ConfigParser.class.getSimpleName(), "当前是在本地网络   检查IPGW升级版本");
                    UpgradeManager.getInstance().checkIPGWUpgradeVersion(parser, false, false);
                }
            }
        } else if (isProxyEqual(parser.external, lpc)) {
            Logger.log(ConfigParser.class.getSimpleName(), "当前是在外部网络");
            if (cstate == RegistrationState.Ok) {
                Logger.log(ConfigParser.class.getSimpleName(), "当前是在外部网络   连接是成功的");
                // Waits 2000 ms on the Linphone thread, then runs the upgrade check on the
                // background pool. It runs even if the state has changed during the wait.
                LinphoneThreads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPoolManager.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (DEV_TYPE_GLOBAL.equals(parser.getSystemType())) {
                                    Logger.log(ConfigParser.class.getSimpleName(), "当前是在外部网络   getAllOTADevice（）");
                                    GlobalUpgradeManager.getInstance().getAllOTADevice(getSipUsername(), false);
                                } else {
                                    Logger.log(ConfigParser.class.getSimpleName(), "当前是在外部网络   检查IPGW升级版本（）");
                                    UpgradeManager.getInstance().checkIPGWUpgradeVersion(parser, true, false);
                                }
                            }
                        });
                    }
                }, 2000L);
            }
            if (cstate == RegistrationState.Ok && parser.localState() == RegistrationState.Ok) {
                LogUtil.logWarning(parser.gatewayName + ": External reg success and local registered -> external register = FALSE");
            }
        }
        LogUtil.logInfo("setProxyConState " + parser.gatewayName + " TESTING");
        // Resetting to TESTING first lets a gateway whose proxies are no longer registered drop
        // out of LOCAL or EXTERNAL.
        parser.mProxyConState = ProxyConnectivity.TESTING;
        LogUtil.logInfo("p.localState() " + parser.localState());
        LogUtil.logInfo("p.externalState() " + parser.externalState());
        if (parser.localState() == RegistrationState.Ok) {
            parser.mProxyConState = ProxyConnectivity.LOCAL;
            LogUtil.logInfo("setProxyConState " + parser.gatewayName + " LOCAL");
        } else if (parser.externalState() == RegistrationState.Ok) {
            parser.mProxyConState = ProxyConnectivity.EXTERNAL;
            LogUtil.logInfo("setProxyConState " + parser.gatewayName + " EXTERNAL");
        }
    }

    /**
     * Reads key=value lines until a blank line or a header. Lines without exactly one '=' are
     * skipped. The file's username is ignored in favour of the stored SIP username; only the
     * password is kept.
     */
    private void parseCredentials(BufferedReader br) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            if (line.equals("") || line.startsWith("[")) return;
            if (line.split("=").length != 2) continue;
            String value = line.split("=")[1];
            if (line.startsWith("username")) {
                LogUtil.logInfo("skipping username = ", value, " using ", ConfigParser.getSipUsername());
            } else if (line.startsWith("password")) {
                LogUtil.logWarning("***** Remove this: '", "***", "'");
                sipPassword = value;
            }
        }
    }

    /**
     * Reads one device section into a new AdapterDev with the id from its header. It stops at a
     * blank line, a header or end of input. Keys are matched by prefix, and the first matching
     * branch wins.
     */
    private AdapterDev parseDev(BufferedReader br, int devId) throws IOException {
        LogUtil.logInfo("parseDev start");
        AdapterDev dev = new AdapterDev(devId);

        String line;
        while ((line = br.readLine()) != null) {
            if (line.length() == 0 || line.startsWith("[")) break;
            LogUtil.logInfo("Trying to parse: " + line);

            String[] pair = configLineSplit(line);
            if (pair == null) {
                LogUtil.logInfo("pair == null continue");
                continue;
            }
            String value = pair[1];

            if (line.startsWith("name")) {
                // Names are stored unescaped; the raw value is only logged.
                String unescape = EscapeUtils.unescape(value);
                dev.setName(unescape);
                LogUtil.logInfo("Name = " + value + " unescape:" + unescape);
            } else if (line.startsWith("address")) {
                dev.setAddress(value);
                LogUtil.logInfo("Address = " + value);
            } else if (line.startsWith("screenshot")) {
                // screenshot, surveillance and conversation count as true only for "yes";
                // relayincall and secondunlock count as true only for "1".
                dev.setScreenshot(value.equals("yes"));
                LogUtil.logInfo("Screenshot = " + value);
            } else if (line.startsWith("surveillance")) {
                dev.setSurveillance(value.equals("yes"));
                LogUtil.logInfo("Surveillance = " + value);
            } else if (line.startsWith("conversation")) {
                dev.setConversation(value.equals("yes"));
            } else if (line.startsWith("type")) {
                dev.setType(value);
                LogUtil.logInfo("Type = " + value);
            } else if (line.startsWith("relayincall")) {
                dev.setRelayincall(value.equals("1"));
                LogUtil.logInfo("relayincall = " + value);
            } else if (line.startsWith("secondunlock")) {
                dev.setSecondunlock(value.equals("1"));
                LogUtil.logInfo("secondunlock = " + value);
            }
        }

        // Only logged when the section ended before the end of the input
        if (line != null) {
            LogUtil.logInfo("configLine.length() == 0 :" + line.length() != "0 configLine.startsWith(\"[\")" + line.startsWith("[") + " break" ? false : true);
        }
        return dev;
    }

    /**
     * Fills the gateway-wide fields from the [network] section, matching keys by prefix. A
     * repeated key overwrites the earlier value. Lines without '=' are skipped.
     */
    private void parseGeneralSettings(BufferedReader br) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            if (line.equals("") || line.startsWith("[")) return;
            LogUtil.logInfo("Trying to parse: " + line);

            String[] pair = configLineSplit(line);
            if (pair == null) {
                continue;
            }
            String value = pair[1];

            if (line.startsWith("domain")) {
                sipDomain = value;
                LogUtil.logInfo("Domain = " + sipDomain);
            } else if (line.startsWith("uuid")) {
                gatewayUuid = value;
                LogUtil.logInfo("UUID = " + gatewayUuid);
            } else if (line.startsWith("name")) {
                gatewayName = value;
                LogUtil.logInfo("Gateway name = " + gatewayName);
            } else if (line.startsWith("local-address")) {
                localSIPAddress = value;
                LogUtil.logInfo("Local adapter IP = " + localSIPAddress);
            } else if (line.startsWith("global-address")) {
                externalSIPAddress = value;
                LogUtil.logInfo("Global adapter IP = " + externalSIPAddress);
            } else if (line.startsWith("systemtype")) {
                systemType = value;
                LogUtil.logInfo("systemtype = " + systemType);
            } else if (line.startsWith("localid")) {
                localid = value;
                LogUtil.logInfo("localid = " + localid);
            } else if (line.startsWith("ProgramButton")) {
                programButton = value;
                LogUtil.logInfo("ProgramButton = " + value);
            } else if (line.startsWith("subtype")) {
                subType = value;
                LogUtil.logInfo("subtype = " + subType);
            }
        }
    }

    /**
     * Keeps only the name entry; a later [levelpushbutton] section overwrites an earlier one.
     */
    private void parseLevelpushbutton(BufferedReader br) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            if (line.equals("") || line.startsWith("[")) return;
            LogUtil.logInfo("Trying to parse: " + line);
            if (line.split("=").length != 2) continue;
            String value = line.split("=")[1];
            if (line.startsWith("name")) {
                levelPushbutton = value;
                LogUtil.logInfo("Name = " + value);
            }
        }
    }

    /**
     * Reads one [user_N] section into a new AdapterUser. Permission flags are true only for the
     * value "yes". The "user" prefix is tested first, so any key starting with "user" sets the
     * username.
     */
    private AdapterUser parseUser(BufferedReader br, int userId) throws IOException {
        AdapterUser userSettings = new AdapterUser(userId);
        String line;
        while ((line = br.readLine()) != null) {
            if (line.equals("") || line.startsWith("[")) break;
            LogUtil.logInfo("Trying to parse: " + line);
            if (line.split("=").length != 2) continue;
            String value = line.split("=")[1];
            if (line.startsWith("user")) {
                userSettings.setUsername(value);
                LogUtil.logInfo("User = " + value);
            } else if (line.startsWith("opendoor")) {
                userSettings.setOpenDoor(value.equals("yes"));
                LogUtil.logInfo("Open door = " + value);
            } else if (line.startsWith("surveillance")) {
                userSettings.setSurveillance(value.equals("yes"));
                LogUtil.logInfo("Surveillance = " + value);
            } else if (line.startsWith("switchlight")) {
                userSettings.setSwitchlight(value.equals("yes"));
                LogUtil.logInfo("Switch light = " + value);
            } else if (line.startsWith("switching")) {
                userSettings.setSwitching(value.equals("yes"));
                LogUtil.logInfo("Switching = " + value);
            } else if (line.startsWith("accesshistory")) {
                userSettings.setAccesshistory(value.equals("yes"));
                LogUtil.logInfo("AccessHistory = " + value);
            } else if (line.startsWith("deletehistory")) {
                userSettings.setRemovehistory(value.equals("yes"));
                LogUtil.logInfo("RemoveHistory = " + value);
            } else if (line.startsWith("conversation")) {
                userSettings.setConversation(value.equals("yes"));
            } else if (line.startsWith("updatenotify")) {
                userSettings.setUpgradeipgw(value.equals("yes"));
            }
        }
        // When several sections name the SIP user, the last one parsed becomes this gateway's
        // user.
        if (userSettings.getUsername() != null && userSettings.getUsername().equals(ConfigParser.getSipUsername())) {
            user = userSettings;
        }
        return userSettings;
    }

    /**
     * Turns registration on, rebuilds every gateway's proxy pair and then clears the STUN server
     * on the core.
     */
    public static void registerAll(Core lc) {
        LogUtil.logInfo("register call 826");
        LinphoneSettings.getInstance().setRegistrationEnabled(true);
        LogUtil.logInfo("test createAllConfigsInCore registerAll");
        ConfigParser.createAllConfigsInCore(lc);
        lc.setStunServer(null);
    }

    /**
     * Deletes the gateway's devices from the device database, drops the gateway from the store,
     * removes its proxies from the core and deletes its config file. It then has UpgradeManager
     * reload its gateway list. An unknown uuid does nothing.
     */
    public static void removeByUuid(String gatewayUuid) {
        ConfigParser goodbye = ConfigParser.findByUuid(gatewayUuid);
        if (goodbye == null) return;
        List<AdapterDev> goodbyeDevices = goodbye.getDevices();
        if (null != goodbyeDevices && !goodbyeDevices.isEmpty()) {
            DESDeviceDAO deviceDAO = DESDeviceDAO.getInstance();
            deviceDAO.deleteDevices(goodbyeDevices);
        }
        LogUtil.logWarning("Removing IPGW id " + gatewayUuid + " (" + goodbye.getGatewayName() + ") from IPGW list.");
        store.remove(goodbye);
        goodbye.removeProxyConfigs(LinphoneManager.requireCore());
        // The file path comes from formatToConfigFile, so it depends on provisioningDirectory
        // having been set by init.
        goodbye.getStorageConfFile().delete();
        UpgradeManager.getInstance().loadAllIPGWs();
        UpgradeManager.getInstance().getAllIPGWs();
    }

    /**
     * The order matters. Proxies are removed while the store still holds the references to them,
     * the files are deleted before init runs again, and the store is cleared so that init does not
     * return early. The parameter shadows the static provisioningDirectory and is used only to
     * locate the client certificate and key. The result is true unless deleting an existing
     * certificate or key failed; a missing file leaves it true.
     */
    public static boolean resetApplication(File provisioningDirectory, Context context, boolean resetRingtone) {
        Core mLc = LinphoneManager.getCore();
        for (ConfigParser p : ConfigParser.all()) {
            p.removeProxyConfigs(mLc);
        }
        for (File config : ConfigParser.listConfigs()) {
            config.delete();
        }
        ConfigParser.store.clear();
        HistoryManager.getInstance().resetHistory();
        boolean r = true;
        File clientCert = new File(PortalManager.getClientCertFilename(provisioningDirectory));
        File clientKey = new File(PortalManager.getClientKeyFilename(provisioningDirectory));
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(ConfigParser.stored_discovery_payload_key, "");
        ed.putString(ConfigParser.last_processed_acl_uuid_key, "");
        ed.putString(ConfigParser.last_processed_uuid_key, "");
        ed.putStringSet(ConfigParser.requested_gateway_uuids_key, new HashSet<String>());
        ed.putString(ConfigParser.current_gataway_uuid_key, "");
        ed.putStringSet(ConfigParser.favority_uuids_key, new HashSet<String>());
        ed.putStringSet(ConfigParser.blacklist_uuids_key, new HashSet<String>());
        ed.putInt(ConfigParser.resetapplication_key, 1);
        ed.putString("sip_username", "");
        ed.putString("friendly_name", "");
        ed.putString("own_portal_uuid", "");
        // commit writes synchronously, so the cleared values are in place before init reloads.
        ed.commit();
        if (resetRingtone) {
            String defaultPath = context.getFilesDir().getAbsolutePath() + "/ringtone_01_1600.wav";
            LinphoneSettings lpSettings = LinphoneSettings.getInstance();
            lpSettings.setRingtonePath(defaultPath);
            lpSettings.getConfig().setString("app", "level_push_button_ringtone", defaultPath);
            lpSettings.setNotificationSound(defaultPath);
        }
        // Resets the stored "LicenseDialog" value to 0.
        LoginPrefs.putLong("LicenseDialog", 0L);
        if (clientCert.exists()) {
            r &= clientCert.delete();
            LogUtil.logInfo("resetApplication delete cert " + r);
        } else {
            LogUtil.logDebug("No client certificate at " + clientCert.getAbsolutePath());
        }
        if (clientKey.exists()) {
            r &= clientKey.delete();
            LogUtil.logInfo("resetApplication delete key " + r);
        } else {
            LogUtil.logDebug("No client key at " + clientKey.getAbsolutePath());
        }
        // With the store empty and the config files deleted, this reloads an empty store and sets
        // the paths and preferences again.
        ConfigParser.init(context);
        if (LinphoneManager.isCoreReady())
            LinphoneManager.getCallManager().resetState();
        return r;
    }

    /**
     * Re-enables registration on every gateway's local and external proxy that exists. The
     * edit/done pair applies the change to the core.
     */
    public static void resetProxyConfigRegisters() {
        LogUtil.logInfo("register call 886");
        for (ConfigParser p : ConfigParser.all()) {
            if (p.local != null) {
                p.local.edit();
                p.local.enableRegister(true);
                p.local.done();
            }
            if (p.external != null) {
                p.external.edit();
                p.external.enableRegister(true);
                p.external.done();
            }
        }
    }

    /**
     * Removes the gateway's external proxy and saves a replacement account for the same external
     * address with an expiry of 0. In SIP an expiry of 0 asks the registrar to drop the binding.
     * Apart from the expiry, its parameters are the same as in createConfigPairInCore.
     */
    public static void unRegister(ConfigParser cPaser, Core lc) {
        LinphoneSettings.getInstance();
        if (cPaser.external != null) {
            lc.removeProxyConfig(cPaser.external);
            LinphoneSettings.AccountBuilder acc = new LinphoneSettings.AccountBuilder(lc);
            acc.setUsername(getSipUsername());
            acc.setDomain(cPaser.getSipDomain());
            acc.setPassword(cPaser.sipPassword);
            acc.setRegisterEnabled(true);
            String linphoneUniqueID = "instance=" + cPaser.getLinphoneUniqueID() + ";";
            acc.addParameters(linphoneUniqueID);
            acc.setServerAddress(cPaser.externalSIPAddress);
            acc.setExpires(String.valueOf(0));
            acc.setPushEnabled(true);
            acc.setOutboundProxyEnabled(true);
            String senderId = appId;
            String regId = LinphoneSettings.getInstance().getPushToken();
            String detectType = "google";
            if (PortalManager.getInstance().isChineseAccount()) {
                senderId = LinphoneSettings.getInstance().getGetuiAppId();
                regId = LinphoneSettings.getInstance().getGetuiToken();
                detectType = "getui";
            }
            LogUtil.logWarning("***regId " + regId);
            if (regId != null) {
                acc.addParameters("app-id=" + senderId + ";pn-type=" + detectType + ";pn-tok=" + regId);
            }
            try {
                LogUtil.logWarning("***saveNewAccount ");
                acc.save();
            } catch (CoreException ex) {
                LogUtil.logDebug(ex.fillInStackTrace());
            }
        }
    }

    /**
     * Disables registration on the external proxy; external must be non-null.
     */
    public static void unRegisterExtral(ConfigParser cPaser) {
        cPaser.external.edit();
        cPaser.external.enableRegister(false);
        cPaser.external.done();
    }

    /**
     * Rebuilds every proxy when the core's configs do not form matching local/external pairs, as
     * judged by LPCFinder. Otherwise it re-enables registration only when forceRegister is set.
     */
    public static void updateConfigsRegistrationStateInCore(Core lc, boolean forceRegister) {
        LogUtil.logInfo("register call 928");
        LogUtil.logWarning("updateConfigsRegistrationStateInCore");
        if (!new LPCFinder(lc).isValid()) {
            LogUtil.logWarning("Invalid proxy config state: recreating");
            LogUtil.logInfo("test createAllConfigsInCore updateConfigsRegistrationStateInCore");
            ConfigParser.createAllConfigsInCore(lc);
        } else if (forceRegister) {
            ConfigParser.resetProxyConfigRegisters();
        }
    }

    /**
     * Replaces any stored gateway with the same uuid and appends cp at the end. TextUtils.equals
     * treats two null uuids as equal.
     */
    public static void updateStore(ConfigParser cp) {
        Iterator<ConfigParser> it = ConfigParser.store.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().gatewayUuid, cp.gatewayUuid)) it.remove();
        }
        ConfigParser.store.add(cp);
    }

    public void clearMissedCalls() {
        missedCalls = terminatedCalls = 0;
    }

    /**
     * Returns None when no external proxy exists, as after removeProxyConfigs.
     */
    public RegistrationState externalState() {
        return external != null ? external.getState() : RegistrationState.None;
    }

    /**
     * Arguments above 0 are reduced by one before matching, so camera 3 looks up the device with
     * id 2; 0 and negative values are used unchanged. All devices are searched, not only those of
     * type 2.
     */
    public AdapterDev getCameraByID(int cameraId) {
        if (cameraId > 0) cameraId--;
        for (AdapterDev dev : devices)
            if (dev.getId() == cameraId) return dev;
        return null;
    }

    /**
     * Stamps this gateway's uuid on every device, then returns a new list holding only those of
     * the given type.
     */
    public List<AdapterDev> getDevices(int type) {
        List<AdapterDev> devices = new ArrayList<>();
        for (AdapterDev dev : this.devices) {
            dev.setGatewayUuid(gatewayUuid);
            if (dev.getType() == type) devices.add((dev));
        }
        return devices;
    }

    public ProxyConfig getExternal() {
        return external != null ? external : null;
    }

    public String getExternalSIPAddress() {
        return externalSIPAddress;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public String getLevelPushbutton() {
        return levelPushbutton;
    }

    public String getLocalIPAddress() {
        String ipAddress = null;
        if (localSIPAddress == null) {
            return null;
        }
        Pattern p = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");
        Matcher m = p.matcher(localSIPAddress);
        if (m.find())
            ipAddress = m.group(1);
        return ipAddress;
    }

    public String getLocalSIPAddress() {
        return localSIPAddress;
    }

    /**
     * Sum of missed and terminated calls; clearMissedCalls sets both back to 0.
     */
    public int getMissedCalls() {
        return missedCalls + terminatedCalls;
    }

    public String getProgramButton() {
        return programButton == null ? "" : programButton;
    }

    public ProxyConnectivity getProxyConState() {
        return mProxyConState;
    }

    public String getSipDomain() {
        return sipDomain == null ? "" : sipDomain;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public File getStorageConfFile() {
        return ConfigParser.formatToConfigFile(gatewayUuid);
    }

    public String getSubType() {
        return subType;
    }

    /**
     * Gateways whose file had no systemtype are treated as allegro.
     */
    public String getSystemType() {
        return systemType == null ? DEV_TYPE_ALLEGO : systemType;
    }

    public AdapterUser getUser() {
        return user;
    }

    public List<AdapterUser> getUserList() {
        return userList != null ? userList : null;
    }

    public ProxyConfig getlocal() {
        return local != null ? local : null;
    }

    public String getlocalid() {
        return localid == null ? "" : localid;
    }

    /**
     * Builds an empty keystore that trusts only the certificate in rootca.pem and stores the
     * resulting SSL context in sslContext. Any failure, including a missing file or an expired
     * certificate (checkValidity throws), is logged, and sslContext keeps its previous value.
     */
    public void initCertificates() {
        try {
            LogUtil.logDebug("Initialize SSL context ");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null);
            X509Certificate cert;
            try (FileInputStream f = new FileInputStream(rootcaFile)) {
                CertificateFactory tf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) tf.generateCertificate(f);
            }
            cert.checkValidity();
            ks.setEntry("VendorRootCA", new KeyStore.TrustedCertificateEntry(cert), null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ks);
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            LogUtil.logInfo(e);
        }
    }

    public RegistrationState localState() {
        return local != null ? local.getState() : RegistrationState.None;
    }

    /**
     * Reads the whole file into memory and hands it to parseRawContent. A read error propagates
     * after both streams are closed; the boolean result of parsing is not passed on.
     */
    public void parseConfigFile(File file) throws IOException {
        FileReader fileIS = null;
        StringWriter fileWriter = null;
        try {
            fileIS = new FileReader(file);
            fileWriter = new StringWriter();
            CallUtils.copyStream(fileIS, fileWriter);
            String content = fileWriter.toString();
            LogUtil.logWarning("***content length " + content.length());
            parseRawContent(content);
        } finally {
            if (fileIS != null) {
                try {
                    fileIS.close();
                } catch (IOException ignore) {
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Returns true only when domain, uuid and name are all set. Since fields are not cleared
     * first, values left from an earlier parse on the same instance also count. An IOException
     * gives false.
     */
    public boolean parseRawContent(String content) {
        BufferedReader br = null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new StringReader(content));

            // Put an empty line before every section header, e.g. [XXX_1] becomes \n[XXX_1]
            StringBuffer allFile = new StringBuffer();
            String l = null;
            // Section parsers return at the first blank line they read, so a blank line inserted
            // before each header leaves the header itself unread for the dispatch loop below.
            // Without it, a section that directly follows another would be consumed by the first
            // section's parser and then skipped.
            while ((l = r.readLine()) != null) {
                if (l.startsWith("[") && l.endsWith("]")) {
                    l = "\n" + l;
                }
                allFile.append(l + "\n");
            }
            String filedata = allFile.toString();

            content = filedata;
            br = new BufferedReader(new StringReader(content));

            String line;

            devices = new ArrayList<>();
            // The default Authenticator is JVM-wide. Each parse replaces it, so the gateway parsed
            // most recently answers every HTTP authentication challenge with the SIP username and
            // its password, read at challenge time. A null password gives no credentials.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (sipPassword == null) return null;
                    return new PasswordAuthentication(ConfigParser.getSipUsername(), sipPassword.toCharArray());
                }
            });
            while ((line = br.readLine()) != null) {
                LogUtil.logWarning("***br.readLine()   :" + line);
                if (line.equals("[network]")) {
                    LogUtil.logWarning("***Parsing Network");
                    parseGeneralSettings(br);
                } else if (line.startsWith("[outdoorstation_")) {
                    LogUtil.logWarning("***Parsing Outdoor Station");
                    // The id is the text after the first underscore with the bracket removed, so
                    // "[outdoorstation_3]" gives 3.
                    int devId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterDev outdoorstation = parseDev(br, devId);
                    // Outdoor, indoor, guard and camera devices use their address as device uuid.
                    // Devices without an address are parsed but not kept.
                    outdoorstation.setDevUuid(outdoorstation.getAddress());
                    if (!TextUtils.isEmpty(outdoorstation.getAddress())) {
                        devices.add(outdoorstation);
                    }
                } else if (line.startsWith("[indoorstation_")) {
                    LogUtil.logWarning("***Parsing Indoor Station");
                    int devId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterDev outdoorstation = parseDev(br, devId);
                    outdoorstation.setDevUuid(outdoorstation.getAddress());
                    // Indoor stations are always marked as supporting surveillance, whatever the
                    // file says.
                    outdoorstation.setSurveillance(true);
                    if (!TextUtils.isEmpty(outdoorstation.getAddress())) {
                        devices.add(outdoorstation);
                    }
                } else if (line.startsWith("[relay_")) {
                    LogUtil.logWarning("***Parsing relay_");
                    int devId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterDev relay = parseDev(br, devId);
                    // Relay uuids combine address and gateway uuid. For example, address 2 and
                    // uuid ab12 give "[relay_2@ab12". If [network] has not been read yet, the uuid
                    // part is "null".
                    relay.setDevUuid("[relay_" + relay.getAddress() + "@" + gatewayUuid);
                    // The fixed types override any type entry: relays become 5 and cameras 2.
                    relay.setType(5);
                    if (!TextUtils.isEmpty(relay.getAddress())) {
                        devices.add(relay);
                    }
                } else if (line.startsWith("[guard_")) {
                    LogUtil.logWarning("***Parsing guard");
                    int devId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterDev guard = parseDev(br, devId);
                    guard.setDevUuid(guard.getAddress());
                    if (!TextUtils.isEmpty(guard.getAddress())) {
                        devices.add(guard);
                    }
                } else if (line.startsWith("[camera_")) {
                    LogUtil.logWarning("***Parsing camera");
                    int devId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterDev camera = parseDev(br, devId);
                    camera.setDevUuid(camera.getAddress());
                    camera.setType(2);
                    if (!TextUtils.isEmpty(camera.getAddress())) {
                        devices.add(camera);
                    }
                } else if (line.startsWith("[levelpushbutton]")) {
                    LogUtil.logWarning("***Parsing Levelpushbutton");
                    parseLevelpushbutton(br);
                } else if (line.startsWith("[user_")) {
                    LogUtil.logWarning("***Parsing User");
                    int userId = Integer.parseInt(line.split("_")[1].replace("]", ""));
                    AdapterUser userSettings = parseUser(br, userId);
                    // Every user section is added, whether or not it matches the SIP user.
                    userList.add(userSettings);
                } else if (line.equals("[credentials]")) {
                    LogUtil.logWarning("***Parsing credentials");
                    parseCredentials(br);
                }
            }

            if (sipDomain != null && gatewayUuid != null && gatewayName != null) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            LogUtil.logWarning("***IOException", e);
            e.printStackTrace();
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {
                }
            }
            if (r != null) {
                try {
                    r.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * A null core leaves both fields untouched. Otherwise each existing proxy is removed from the
     * core and its field set to null, which the next createConfigPairInCore relies on.
     */
    public void removeProxyConfigs(Core mLc) {
        if (mLc == null) return;
        LogUtil.logInfo("un register call 898");
        if (local != null) {
            LogUtil.logInfo("Removing internal proxy config from LC for IPGW " + getGatewayName());
            mLc.removeProxyConfig(local);
            local = null;
            LogUtil.logInfo("setProxy set local null");
        }
        if (external != null) {
            LogUtil.logInfo("Removing external proxy config from LC for IPGW " + getGatewayName());
            mLc.removeProxyConfig(external);
            external = null;
            LogUtil.logInfo("setProxy set external null");
        }
    }

    public void setExternal(ProxyConfig external) {
        this.external = external;
    }

    public void setExternalSIPAddress(String externalSIPAddress) {
        this.externalSIPAddress = externalSIPAddress;
    }

    public void setLocal(ProxyConfig local) {
        this.local = local;
    }

    public void setLocalSIPAddress(String localSIPAddress) {
        this.localSIPAddress = localSIPAddress;
    }

    public void setProxyConState(ProxyConnectivity proxyConState) {
        mProxyConState = proxyConState;
    }

    public void setTerminatedCall() {
        LogUtil.logInfo("Missed terminated");
        terminatedCalls += 1;
    }

    /**
     * Stamps the gateway uuid on each device and returns the live list, so callers that change its
     * devices change this gateway's devices.
     */
    public List<AdapterDev> getDevices() {
        for (AdapterDev dev : devices) {
            dev.setGatewayUuid(gatewayUuid);
        }
        return devices;
    }

    /**
     * TESTING means neither proxy is registered; LOCAL is preferred over EXTERNAL when both are.
     */
    public enum ProxyConnectivity {
        TESTING, LOCAL, EXTERNAL
    }

    /**
     * Sorts the core's proxies into local and external by comparing each server address with the
     * stored gateways' external addresses. Entries are keyed by domain, so duplicates for one
     * domain collapse to one.
     */
    private static class LPCFinder {
        final Map<String, ProxyConfig> localConfigs = new HashMap<>();
        final Map<String, ProxyConfig> externalConfigs = new HashMap<>();

        /**
         * With an empty store both maps stay empty, and isValid is false. A core proxy is classed
         * as external when its server address equals any stored gateway's external SIP address,
         * and as local otherwise.
         */
        LPCFinder(Core lc) {
            if (ConfigParser.all().size() == 0) return;
            HashSet<String> externalAddresses = new HashSet<>();
            for (ConfigParser cp : ConfigParser.all()) externalAddresses.add(cp.externalSIPAddress);
            for (ProxyConfig lpc : lc.getProxyConfigList()) {
                Map<String, ProxyConfig> map = externalAddresses.contains(lpc.getServerAddr()) ? externalConfigs : localConfigs;
                map.put(lpc.getDomain(), lpc);
            }
        }

        /**
         * Valid only for equal, non-zero counts. For example, two gateways with 2 local and 2
         * external domains pass; if one external config is missing, 2 against 1 fails.
         */
        public boolean isValid() {
            return localConfigs.size() == externalConfigs.size() && localConfigs.size() > 0 && externalConfigs.size() > 0;
        }
    }

    public static class QRData {
        public final String url;
        public final String password;
        public final String domain;
        public final String uuid;

        /**
         * Splits the scanned text on spaces and reads the URL=, PW=, DOMAIN= and UUID= tokens;
         * later duplicates win and unknown tokens are ignored. Without PW, the password comes from
         * the preference "password_" plus the lower-cased uuid, so that fallback needs a UUID
         * token.
         */
        public QRData(String raw, SharedPreferences prefs) {
            String[] type = raw.split(" ");
            String localUrl = null;
            String localPassword = null;
            String localUuid = null;
            String localDomain = null;
            for (String s : type) {
                if (s.startsWith("URL=")) {
                    localUrl = s.replace("URL=", "");
                } else if (s.startsWith("PW=")) {
                    localPassword = s.replace("PW=", "");
                } else if (s.startsWith("DOMAIN=")) {
                    localDomain = s.replace("DOMAIN=", "");
                } else if (s.startsWith("UUID=")) {
                    localUuid = s.replace("UUID=", "");
                }
            }
            url = localUrl;
            password = localPassword == null ? prefs.getString("password_" + localUuid.toLowerCase(), null) : localPassword;
            domain = localDomain;
            uuid = localUuid;
        }

        /**
         * "http" as a prefix accepts both http and https URLs; a password, given or from
         * preferences, is also required.
         */
        public boolean isValid() {
            return url != null && url.startsWith("http") && password != null;
        }
    }
}
