/*
 * Stores int and long values in the file named after the package plus "_preferences", the name
 * Android's default preferences use, so values here and there share one file. Reads return 0 for
 * missing keys. Writes go through ApplyCompat, which calls Editor.apply when reflection finds it
 * and otherwise falls back to commit.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefs {

    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static int getInt2(Context c, String key) {
        SharedPreferences sp;
        // Mode 0 is Context.MODE_PRIVATE.
        sp = c.getSharedPreferences(getPrefsName(c), 0);
        return sp.getInt(key, 0);
    }

    public static long getLong2(Context c, String key) {
        SharedPreferences sp;
        sp = c.getSharedPreferences(getPrefsName(c), 0);
        return sp.getLong(key, 0);
    }

    public static void putInt(Context c, String key, int value) {
        SharedPreferences sp;
        sp = c.getSharedPreferences(getPrefsName(c), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        ApplyCompat.applyOrCommit(editor);
    }

    public static void putLong(Context c, String key, long value) {
        SharedPreferences sp;
        sp = c.getSharedPreferences(getPrefsName(c), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        ApplyCompat.applyOrCommit(editor);
    }

    public void init(Context c) {
    }

    // Uses Editor.apply() via reflection when available, otherwise falls back to commit()
    private static class ApplyCompat {

        /**
         * Looked up once, when ApplyCompat is first used; it is null when apply is absent.
         */
        private final static Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply updates memory at once and writes to disk in the background, without
                    // reporting success.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
                // ignored
            }
            // Reached when apply is missing or invoking it threw, so the change is still written,
            // synchronously.
            editor.commit();
        }
    }
}
