/*
 * Decides whether newVer is a higher dotted numeric version than oldVer; equal strings give false.
 */
package com.zenrevo.welcome.util;

public class VersionUtils {

    public static boolean isNewerVersion(String oldVer, String newVer) {
        if (oldVer.equals(newVer)) {
            return false;
        }
        String[] vals1 = oldVer.split("\\.");
        String[] vals2 = newVer.split("\\.");
        int i = 0;
        int diff = 0;
        while ((i < vals1.length) && (i < vals2.length)) {
            // Parts compare as integers, so "1.10" ranks above "1.9"; a non-numeric part throws
            // NumberFormatException.
            diff = Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]);
            if (diff != 0) {
                break;
            }

            i++;
        }

        // If the common prefix is equal, only non-zero extra parts count: "1.2" to "1.2.1" gives
        // true, and "1.2.0" to "1.2" gives false.
        if (diff == 0) {
            for (int j = i; j < vals1.length; j++) {
                if (Integer.parseInt(vals1[j]) > 0) {
                    return false;
                }
            }
            for (int j = i; j < vals2.length; j++) {
                if (Integer.parseInt(vals2[j]) > 0) {
                    return true;
                }
            }
            return false;
        }
        // A negative diff means newVer's part was larger.
        return diff < 0;
    }
}
