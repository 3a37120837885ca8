/*
 * Singleton that routes every settings read and write to one Config: while LinphoneManager holds a
 * core, the core's own config, otherwise one opened from the file under the app's files directory
 * and cached until a core appears. Without any config, getters return their default and setters do
 * nothing. Several public methods are aliases of one another for the same key. The nested
 * AccountBuilder gathers SIP account fields fluently and, in save(), turns them into a proxy
 * config added to the given core, failing with CoreException on bad input.
 */
package org.linphone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenrevo.welcome.application.MyApp;

import org.linphone.core.Address;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;

/**
 * Reads and writes the SIP settings kept in the core's config ("app" section): push tokens,
 * ringtones and service switches. Before the core exists the same config file is read directly.
 */
public class LinphoneSettings {
    /**
     * The file name getConfigPath appends to the files directory.
     */
    public static final String CONFIG_FILE = ".linphonerc";

    private static LinphoneSettings instance;

    private Context context;
    private Config fileConfig;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized LinphoneSettings getInstance() {
        if (instance == null) {
            instance = new LinphoneSettings();
        }
        return instance;
    }

    public static LinphoneSettings instance() {
        return getInstance();
    }

    public static String getConfigPath(Context context) {
        // The same path LinphoneManager passes to createCore, so the file config read before the
        // core exists and the core's config are one file.
        return context.getFilesDir().getAbsolutePath() + "/" + CONFIG_FILE;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the object passed in.
        this.context = context.getApplicationContext();
    }

    private Context getContext() {
        // Falls back to the application-wide context when setContext has not been called.
        return context != null ? context : MyApp.appContext;
    }

    /**
     * The core's config while the core runs, otherwise the config file; null without a context.
     */
    public synchronized Config getConfig() {
        // Checked on every call, so reads switch from the file config to the core's config as soon
        // as the core exists.
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null) {
            // Dropping the cached file config means that once the core is gone the file is opened
            // afresh instead of reusing an old object.
            fileConfig = null;
            return core.getConfig();
        }
        if (fileConfig == null) {
            Context ctx = getContext();
            // Neither a stored context nor MyApp.appContext yet: callers get null and fall back to
            // their defaults.
            if (ctx == null) {
                return null;
            }
            // Opened once and reused until a core exists.
            fileConfig = Factory.instance().createConfig(getConfigPath(ctx));
        }
        return fileConfig;
    }

    private String getString(String key, String defaultValue) {
        Config config = getConfig();
        // Every getter returns defaultValue when no config is available.
        return config == null ? defaultValue : config.getString("app", key, defaultValue);
    }

    private void setString(String key, String value) {
        Config config = getConfig();
        // Without a config the write is dropped, with no error.
        if (config != null) {
            config.setString("app", key, value);
        }
    }

    private void setBool(String key, boolean value) {
        Config config = getConfig();
        if (config != null) {
            config.setBool("app", key, value);
        }
    }

    // ---- push

    public void setPushToken(String token) {
        setString("push_notification_regid", token);
    }

    public String getPushToken() {
        return getString("push_notification_regid", null);
    }

    public String getPushId() {
        // Alias of getPushToken; getGetuiPushId, getGetuiSenderId, setRingtonePath and
        // setNotificationSound likewise only forward to their named counterpart.
        return getPushToken();
    }

    public void setGetuiToken(String clientId) {
        setString("getui_client_id", clientId);
    }

    public String getGetuiToken() {
        return getString("getui_client_id", null);
    }

    public String getGetuiPushId() {
        return getGetuiToken();
    }

    /** The Getui app id of the manifest meta-data PUSH_APPID. */
    public String getGetuiAppId() {
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        try {
            // GET_META_DATA is needed for metaData to be filled; the value goes through toString,
            // so a numeric meta-data entry also comes back as text.
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object id = info.metaData.get("PUSH_APPID");
                if (id != null) {
                    return id.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is treated like a missing key.
            return null;
        }
        return null;
    }

    public String getGetuiSenderId() {
        return getGetuiAppId();
    }

    // ---- ringtones

    public String getRingtone(String defaultValue) {
        return getString("ringtone", defaultValue);
    }

    public void setRingtone(String path) {
        setString("ringtone", path);
    }

    public void setRingtonePath(String path) {
        setRingtone(path);
    }

    public String getMessageRingtone(String defaultValue) {
        return getString("message_ringtone", defaultValue);
    }

    public void setMessageRingtone(String path) {
        setString("message_ringtone", path);
    }

    public void setNotificationSound(String path) {
        setMessageRingtone(path);
    }

    // ---- switches

    public void setEnabled(boolean enabled) {
        setBool("enabled", enabled);
    }

    public void setServiceEnabled(boolean enabled) {
        setBool("background_service", enabled);
    }

    public void setAutoStartEnabled(boolean enabled) {
        setBool("auto_start", enabled);
    }

    public void setRegistrationEnabled(boolean enabled) {
        setBool("registration_enabled", enabled);
    }

    /**
     * Builds one SIP account (proxy config) and adds it to the core on save().
     */
    public static class AccountBuilder {
        private final Core core;
        private String username;
        private String domain;
        private String password;
        private String serverAddress;
        private String expires;
        /**
         * Starts empty rather than null, so addParameters and save can call string methods on it
         * without a check.
         */
        private String parameters = "";
        /**
         * The three switches default to false, so an account neither registers nor keeps push
         * parameters unless they are set.
         */
        private boolean registerEnabled;
        private boolean pushEnabled;
        private boolean outboundProxyEnabled;

        public AccountBuilder(Core core) {
            this.core = core;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        public AccountBuilder setRegisterEnabled(boolean enabled) {
            this.registerEnabled = enabled;
            return this;
        }

        public AccountBuilder setPushEnabled(boolean enabled) {
            this.pushEnabled = enabled;
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            this.outboundProxyEnabled = enabled;
            return this;
        }

        /** Contact parameters, joined with ';'. */
        public AccountBuilder addParameters(String params) {
            // Null or empty input leaves the parameters unchanged, so no stray ';' is added.
            if (params == null || params.isEmpty()) {
                return this;
            }
            // A separator is added only between entries: "a=1" plus "b=2" gives "a=1;b=2", while
            // "a=1;" plus "b=2" gives "a=1;b=2" without a doubled ';'.
            if (!parameters.isEmpty() && !parameters.endsWith(";")) {
                parameters += ";";
            }
            parameters += params;
            return this;
        }

        public void save() throws CoreException {
            if (core == null) {
                // Checked first, so a builder made with a null core fails before any address is
                // built.
                throw new CoreException("no core");
            }
            Address identity = Factory.instance().createAddress("sip:" + username + "@" + domain);
            // createAddress can return null for text it cannot parse, which is turned into a
            // CoreException naming the identity.
            if (identity == null) {
                throw new CoreException("bad identity " + username + "@" + domain);
            }
            String server = serverAddress;
            if (server != null && !server.startsWith("sip:") && !server.startsWith("<sip:")) {
                server = "<sip:" + server + ">";
            }
            ProxyConfig cfg = core.createProxyConfig();
            cfg.setIdentityAddress(identity);
            cfg.setServerAddr(server);
            // With the outbound proxy switched on, the same server string is also set as the
            // route.
            if (outboundProxyEnabled) {
                cfg.setRoute(server);
            }
            // Null leaves the proxy config's own expiry; a non-numeric value such as "3600s" is
            // turned into a CoreException.
            if (expires != null) {
                try {
                    cfg.setExpires(Integer.parseInt(expires));
                } catch (NumberFormatException e) {
                    throw new CoreException("bad expires " + expires);
                }
            }
            // Drops one trailing ';', e.g. "a=1;" becomes "a=1".
            String contact = parameters.endsWith(";") ? parameters.substring(0, parameters.length() - 1) : parameters;
            // Without push, each app-id, pn-type or pn-tok entry is removed with its leading ';',
            // e.g. "foo=1;pn-tok=t;app-id=b" becomes "foo=1".
            cfg.setContactUriParameters(pushEnabled ? contact : contact.replaceAll("(^|;)(app-id|pn-type|pn-tok)=[^;]*", ""));
            cfg.enableRegister(registerEnabled);
            // The account reaches the core only here, so nothing is added if an earlier step
            // threw.
            core.addProxyConfig(cfg);
        }
    }
}
