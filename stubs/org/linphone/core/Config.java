/*
 * Stand-in for the SIP stack's Config (liblinphone, not served): the core's settings in INI form
 * ([section] key=value). Read from its file when created, written back on every change.
 */
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Config {
    private final String path;
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    Config(String path) {
        this.path = path;
        if (path != null && new File(path).isFile()) {
            load();
        }
    }

    private void load() {
        String section = "";
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0) section(section).put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            sections.clear();
        }
    }

    private void save() {
        if (path == null) return;
        try (FileWriter w = new FileWriter(path)) {
            for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
                w.write("[" + s.getKey() + "]\n");
                for (Map.Entry<String, String> e : s.getValue().entrySet()) {
                    w.write(e.getKey() + "=" + e.getValue() + "\n");
                }
                w.write("\n");
            }
        } catch (IOException e) {
            // the values stay in memory
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> s = sections.get(name);
        if (s == null) {
            s = new LinkedHashMap<>();
            sections.put(name, s);
        }
        return s;
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        Map<String, String> s = sections.get(section);
        String v = s == null ? null : s.get(key);
        return v == null ? defaultValue : v;
    }

    public synchronized void setString(String section, String key, String value) {
        if (value == null) {
            Map<String, String> s = sections.get(section);
            if (s != null) s.remove(key);
        } else {
            section(section).put(key, value);
        }
        // Every change rewrites the whole file at once, whereas the SIP stack's Config keeps
        // changes in memory until sync() writes them.
        save();
    }

    public int getInt(String section, String key, int defaultValue) {
        String v = getString(section, key, null);
        if (v == null) return defaultValue;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, String.valueOf(value));
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        String v = getString(section, key, null);
        if (v == null) return defaultValue;
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    public void setBool(String section, String key, boolean value) {
        setString(section, key, value ? "1" : "0");
    }
}
