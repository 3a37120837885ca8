/*
 * Reads and writes simple values in the private "LOGININFO" SharedPreferences file, taking the
 * Context from GatewayCommander.getInstance() on every call, so that Context must be available
 * before any method here runs. Each write uses commit, which writes to disk synchronously on the
 * calling thread. getBoolean, getLong, getString, getPrefString and putValue are aliases that only
 * delegate to the numbered getters or the put methods.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {
    public static boolean hasKey(String key) {
        SharedPreferences sp;
        Context c = GatewayCommander.getInstance().getContext();
        sp = c.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
        // Tests presence only, so a key stored with any type counts.
        return sp.contains(key);
    }

    public static void removeKey(String key) {
        SharedPreferences sp;
        Context context = GatewayCommander.getInstance().getContext();
        sp = context.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit's success result is discarded.
        editor.commit();
    }

    public static boolean getBoolean2(String key, boolean defaultVal) {
        SharedPreferences sp;
        Context context = GatewayCommander.getInstance().getContext();
        sp = context.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);

        // A key stored with another type makes getBoolean throw ClassCastException.
        return sp.getBoolean(key, defaultVal);
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return getBoolean2(key, defaultVal);
    }

    public static long getLong(String key, long defaultVal) {
        // The boxed Long returned by getLong3 is unboxed into the long result.
        return getLong3(key, defaultVal);
    }

    public static String getString(String key, String defaultVal) {
        return getString3(key, defaultVal);
    }

    public static String getPrefString(String key, String defaultVal) {
        return getString3(key, defaultVal);
    }

    public static void putValue(String key, Boolean value) {
        putBoolean(key, value);
    }

    public static Long getLong3(String key, Long defaultVal) {
        SharedPreferences sp;
        Context context = GatewayCommander.getInstance().getContext();
        sp = context.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);

        // defaultVal is unboxed for sp.getLong, so a null default throws NullPointerException; the
        // primitive result is boxed again on return.
        return sp.getLong(key, defaultVal);
    }

    public static String getString3(String key, String defaultVal) {
        SharedPreferences sp;
        Context context = GatewayCommander.getInstance().getContext();
        sp = context.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);

        return sp.getString(key, defaultVal);
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences sp;
        Context c = GatewayCommander.getInstance().getContext();
        sp = c.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The Boolean is unboxed, so a null value throws NullPointerException before anything is
        // written.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(String key, Long value) {
        SharedPreferences sp;
        Context c = GatewayCommander.getInstance().getContext();
        sp = c.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The Long is unboxed in the same way, so null throws here too.
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences sp;
        Context c = GatewayCommander.getInstance().getContext();
        sp = c.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Editor.putString accepts null, which removes the key instead of storing a value.
        editor.putString(key, value);
        editor.commit();
    }
}
