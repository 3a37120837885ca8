/*
 * Stand-in for the SIP stack's Factory (liblinphone, not served): creates the Core with its
 * Config file, and parses SIP addresses.
 */
package org.linphone.core;

import android.content.Context;
import android.util.Log;

public class Factory {
    private static Factory instance;

    private LogCollectionState logCollection = LogCollectionState.Disabled;
    private boolean debugMode;
    private String debugTag = "Linphone";

    public static synchronized Factory instance() {
        if (instance == null) instance = new Factory();
        return instance;
    }

    /** configPath: the core's own settings file; factoryConfigPath is not read by this stand-in. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(new Config(configPath));
    }

    public Config createConfig(String path) {
        return new Config(path);
    }

    /** Returns null for text that is not a SIP address, as the real factory does. */
    public Address createAddress(String text) {
        if (text == null) return null;
        try {
            return new Address(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void enableLogCollection(LogCollectionState state) {
        logCollection = state;
    }

    public LogCollectionState getLogCollection() {
        return logCollection;
    }

    public void setDebugMode(boolean enable, String tag) {
        debugMode = enable;
        debugTag = tag;
        if (enable) Log.i(tag, "debug mode on");
    }
}
