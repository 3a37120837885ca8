/*
 * Static helpers for a SIP intercom client. They classify SIP addresses by the two characters
 * after the scheme colon, and keep address sets such as the blacklist and favorites in
 * SharedPreferences, where entries match on user part and host. They read the Linphone core's call
 * state, using the current call or else the first listed call, and build a caller display name
 * from gateway configs, device lists and DeviceConfig labels. Geo JSON and the geo URL live in the
 * default preferences, and getXmppServer reads its server from that stored JSON. The only shared
 * state is those preference keys and the deviceTypeIds table built when the class loads.
 */
package com.zenrevo.welcome.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.CallInfoModel;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.DeviceConfig;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.linphone.LinphoneManager;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.PortalManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

public class CallUtils {
    public static boolean geoLoaded = false;
    /**
     * String resource ids indexed by a leading address digit minus one in getDefaultDeviceName, so
     * '1' picks dt_door_station and '5' picks dt_camera. They are resolved through ResourceUtil
     * when the class loads, so ResourceUtil must be usable before any CallUtils member is first
     * touched.
     */
    private static final int[] deviceTypeIds = {
            ResourceUtil.getInstance().getStringId("dt_door_station"),
            ResourceUtil.getInstance().getStringId("dt_guard_unit"),
            ResourceUtil.getInstance().getStringId("dt_guard_station"),
            ResourceUtil.getInstance().getStringId("dt_indoor_station"),
            ResourceUtil.getInstance().getStringId("dt_camera")
    };
    public static void saveGeoJson(Context context, String json) {
        // apply() writes asynchronously and returns at once. getGeoJson returns an empty string
        // until something has been saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GEO_JSON", json).apply();
    }
    public static String getGeoJson(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("GEO_JSON", "");
    }

    public static void saveGeoUrl(Context context, String url) {
        // commit() writes synchronously and blocks the calling thread, unlike the apply() in
        // saveGeoJson.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GEO", url).commit();
    }

    public static String getGeoUrl(Context context) {
        // The built-in default is returned whenever the "GEO" key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("GEO", "https://geo.intercom.example");
    }

    /**
     * True for any prefix starting with '1' and for exactly 73, 74 or 76, so "sip:7400123@h" gives
     * prefix "74" and true. A null address throws in getTypePrefix.
     */
    public static boolean isDoorDeviceAddress(String sipAddress) {
        boolean b = false;
        String prefix = getTypePrefix(sipAddress);
        if (prefix.startsWith("1")) {
            return true;
        }
        switch (prefix) {
            case "73":
            case "76":
            case "74":
                b = true;
                break;
        }
        return b;
    }

    /**
     * True when the first prefix digit is 1, 3, 4 or 5, or the prefix is 73 to 76. Prefixes
     * starting with 2, and 71, 72 and the other 7x values, give false.
     */
    public static boolean isCallableAddress(String sipAddress) {
        boolean b = false;
        String prefix = getTypePrefix(sipAddress);
        if (prefix.startsWith("4")) {
            return true;
        }
        if (prefix.startsWith("1")) {
            return true;
        }
        if (prefix.startsWith("3")) {
            return true;
        }
        if (prefix.startsWith("5")) {
            return true;
        }

        switch (prefix) {
            case "75":
            case "73":
            case "76":
            case "74":
                b = true;
                break;
        }
        return b;
    }

    /**
     * Only this classifier checks for null, returning false. It is true for any 4x prefix and for
     * exactly 71, 72 and 75.
     */
    public static boolean isSpecialDeviceAddress(String sipAddress) {
        boolean b = false;
        if (sipAddress == null) {
            return false;
        }
        String prefix = getTypePrefix(sipAddress);
        if (prefix.startsWith("4")) {
            return true;
        }
        switch (prefix) {
            case "75":
            case "71":
            case "72":
                b = true;
                break;
        }
        return b;
    }

    /**
     * 71 and 72 count as indoor here and also as guard in isGuardAddress, so the two checks
     * overlap.
     */
    public static boolean isIndoorAddress(String sipAddress) {
        String prefix = getTypePrefix(sipAddress);
        return prefix.startsWith("2") || prefix.equals("71") || prefix.equals("72");
    }

    public static boolean isGuardAddress(String sipAddress) {
        String prefix = getTypePrefix(sipAddress);
        return prefix.equals("71") || prefix.equals("72");
    }

    public static boolean isIpgwAddress(String sipAddress) {
        String prefix = getTypePrefix(sipAddress);
        // The prefix has at most two characters unless the input was short, so this acts as an
        // equality test on "75".
        if (prefix.startsWith("75")) {
            return true;
        }
        return false;
    }

    /**
     * Any 2x or 4x prefix, plus exactly 71 or 72, counts as external.
     */
    public static boolean isExternalAddress(String sipAddress) {
        String prefix = getTypePrefix(sipAddress);
        boolean ret = prefix.startsWith("4") || prefix.startsWith("2");
        switch (prefix) {
            case "71":
            case "72":
                ret = true;
                break;
        }
        return ret;
    }

    public static boolean isPointInRect(float p1, float p2, float left, float up, float right, float down) {
        // The comparisons are strict, so a point exactly on an edge counts as outside. The check
        // expects up < down, as in screen coordinates where y grows downward.
        if (p1 > left && p1 < right && p2 > up && p2 < down) {
            //点击位置在按钮区域之内
            return true;
        }
        return false;
    }

    /**
     * Returns the two characters after the first colon, or the first two when there is no colon.
     * For "sip:7501@h" the colon is at 3, so the result is "75". When fewer than three characters
     * follow the start, the whole input comes back: "sip:75" returns "sip:75", and then no prefix
     * case matches. A null address throws NullPointerException.
     */
    public static String getTypePrefix(String sipAddress) {
        int sipIdstart = sipAddress.indexOf(":");
        if (sipIdstart == -1) {
            sipIdstart = 0;
        } else {
            sipIdstart++;
        }
        if (sipAddress.length() > sipIdstart + 2)
            return sipAddress.substring(sipIdstart, sipIdstart + 2);
        return sipAddress;
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void addUuidToStringSet(SharedPreferences settings, String settingName,
                                          String address) {
        // The stored set is copied into a fresh HashSet before the add, because Android forbids
        // changing the instance that getStringSet returns. Duplicates collapse only on exact
        // string equality, not through isSameUuid.
        Set<String> disturbing = settings.getStringSet(settingName, null);
        Set<String> newSet = new HashSet<String>();
        if (disturbing != null) {
            newSet.addAll(disturbing);
        }
        newSet.add(address);
        boolean b = settings.edit().putStringSet(settingName, newSet).commit();
        System.out.printf("putStringSet =" + b);
    }

    public static Set<String> getFavoriteUuids(SharedPreferences settings) {
        // Returns null when nothing has been saved. The key string must match the one in
        // saveFavoriteUuids.
        return settings.getStringSet("favority_uuids", null);
    }

    public static void saveStringSet(SharedPreferences settings, String settingName, Set<String> newSet) {
        // The given set is stored as passed, with a blocking commit. Its success flag is only
        // printed.
        boolean b = settings.edit().putStringSet(settingName, newSet).commit();
        System.out.printf("putStringSet =" + b);
    }

    public static void saveFavoriteUuids(SharedPreferences settings, Set<String> newSet) {
        saveStringSet(settings, "favority_uuids", newSet);
    }

    /**
     * Removes at most one entry, the first that isSameUuid matches, so the port and parameters of
     * the stored entry don't matter.
     */
    public static void removeUuidFromStringSet(SharedPreferences settings, String settingName, String address) {
        Set<String> disturbing = settings.getStringSet(settingName, null);
        if (disturbing != null) {
            for (String uuidAddress : disturbing) {
                if (isSameUuid(uuidAddress, address)) {
                    disturbing.remove(uuidAddress);
                    // Leaving the loop right after remove keeps the for-each from advancing over a
                    // modified set, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        Set<String> newSet = new HashSet<String>();
        if (disturbing != null) {
            newSet.addAll(disturbing);
        }
        // Two blocking commits follow: first an empty set, then the copy. A reader in between sees
        // an empty set, and a key that was absent ends up holding an empty set.
        settings.edit().putStringSet(settingName, new HashSet<String>()).commit();
        settings.edit().putStringSet(settingName, newSet).commit();

    }

    private static String getUuidPart(String sipAddressId) {
        int sipIdstart = sipAddressId.indexOf(":");
        int ipAddressStart = sipAddressId.indexOf("@");
        if (sipIdstart < 0) {
            sipIdstart = 0;
        } else {
            sipIdstart++;
        }
        String uuid = sipAddressId.substring(sipIdstart,
                ipAddressStart);
        return uuid;
    }

    private static String getDomainPart(String sipAddressId) {
        int ipAddressStart = sipAddressId.indexOf("@");
        if (ipAddressStart < 0) {
            return "";
        } else {
            ipAddressStart++;
        }
        String ip = sipAddressId.substring(ipAddressStart);
        int ipEnd = ip.indexOf(";");
        if (ipEnd < 0) {
            ipEnd = ip.length();
        }
        ip = ip.substring(0, ipEnd);
        int portEnd = ip.indexOf(":");
        if (portEnd < 0) {
            portEnd = ip.length();
        }
        ip = ip.substring(0, portEnd);
        return ip;
    }

    public static boolean isSameUuid(String sipAddressId1, String sipAddressId2) {
        String uuid1 = getUuidPart(sipAddressId1);
        String ip1 = getDomainPart(sipAddressId1);

        String uuid2 = getUuidPart(sipAddressId2);
        String ip2 = getDomainPart(sipAddressId2);

        if (uuid1.equals(uuid2) &&
                ip1.equals(ip2)) {
            return true;
        }
        return false;
    }


    public static boolean isOutgoingState(Call.State callState) {
        return (callState == Call.State.OutgoingEarlyMedia
                || callState == Call.State.OutgoingInit
                || callState == Call.State.OutgoingProgress
                || callState == Call.State.OutgoingRinging);
    }

    /**
     * Paused, pausing, resuming and updating calls all count as active, as well as connected or
     * streaming ones.
     */
    public static boolean isActiveState(Call.State callState) {
        return (callState == Call.State.Connected
                || callState == Call.State.Updating
                || callState == Call.State.UpdatedByRemote
                || callState == Call.State.Paused
                || callState == Call.State.PausedByRemote
                || callState == Call.State.StreamsRunning
                || callState == Call.State.Pausing
                || callState == Call.State.Resuming
        );
    }

    public static boolean isEndedState(Call.State callState) {
        // Idle counts as ended, so a call that has not started yet also reads as ended.
        return (callState == Call.State.Error
                || callState == Call.State.Idle
                || callState == Call.State.End
        );
    }

    public static boolean isOutgoingEarlyMediaState(Call.State callState) {
        return (callState == Call.State.OutgoingEarlyMedia);
    }

    public static boolean isIncomingEarlyMediaState(Call.State callState) {
        return (callState == Call.State.IncomingEarlyMedia);
    }

    public static boolean isIncomingReceivedState(Call.State callState) {
        return callState == Call.State.IncomingReceived;
    }

    /**
     * The core's current call decides alone whenever one exists, even if other calls are listed.
     * Only without a current call is the first entry of getCalls() checked. A missing core, no
     * calls or a null first entry give false. The same pattern is used by the checks that follow.
     */
    public static boolean isCurrentCallOutgoing() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();

            if (callState == Call.State.OutgoingEarlyMedia
                    || callState == Call.State.OutgoingInit
                    || callState == Call.State.OutgoingProgress
                    || callState == Call.State.OutgoingRinging) {
                return true;
            } else {
                return false;
            }
        }

        Call[] calls = mLc.getCalls();
        if (calls != null && calls.length != 0) {
            Call call = mLc.getCalls()[0];
            if (call == null) {
                return false;
            }
            Call.State callState = call.getState();
            if (callState == Call.State.OutgoingEarlyMedia
                    || callState == Call.State.OutgoingInit
                    || callState == Call.State.OutgoingProgress
                    || callState == Call.State.OutgoingRinging) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same selection as isCurrentCallOutgoing, testing only for IncomingEarlyMedia.
     */
    public static boolean isCurrentCallIncomingEarlyMedia() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();

            if (callState == Call.State.IncomingEarlyMedia) {
                return true;
            } else {
                return false;
            }
        }

        Call[] calls = mLc.getCalls();
        if (calls != null && calls.length != 0) {
            Call call = mLc.getCalls()[0];
            if (call == null) {
                return false;
            }
            Call.State callState = call.getState();
            if (callState == Call.State.IncomingEarlyMedia) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same selection as isCurrentCallOutgoing, testing only for OutgoingEarlyMedia.
     */
    public static boolean isCurrentCallOutgoingEarlyMedia() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();

            if (callState == Call.State.OutgoingEarlyMedia) {
                return true;
            } else {
                return false;
            }
        }

        Call[] calls = mLc.getCalls();
        if (calls != null && calls.length != 0) {
            Call call = mLc.getCalls()[0];
            if (call == null) {
                return false;
            }
            Call.State callState = call.getState();
            if (callState == Call.State.OutgoingEarlyMedia) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same state list as isActiveState, applied to the current call or else the first
     * listed call.
     */
    public static boolean isCallActive() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();

            if (callState == Call.State.Connected
                    || callState == Call.State.Updating
                    || callState == Call.State.UpdatedByRemote
                    || callState == Call.State.Paused
                    || callState == Call.State.PausedByRemote
                    || callState == Call.State.StreamsRunning
                    || callState == Call.State.Pausing
                    || callState == Call.State.Resuming) {
                return true;
            } else {
                return false;
            }
        }

        Call[] calls = mLc.getCalls();
        if (calls != null && calls.length != 0) {
            Call call = mLc.getCalls()[0];
            if (call == null) {
                return false;
            }
            Call.State callState = call.getState();
            if (callState == Call.State.Connected
                    || callState == Call.State.Updating
                    || callState == Call.State.UpdatedByRemote
                    || callState == Call.State.Paused
                    || callState == Call.State.PausedByRemote
                    || callState == Call.State.StreamsRunning
                    || callState == Call.State.Pausing
                    || callState == Call.State.Resuming) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The defaults are reversed here: a missing core, an empty call list or a null first call all
     * report the call as ended (true).
     */
    public static boolean isCallEnded() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return true;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();

            if (callState == Call.State.Error
                    || callState == Call.State.Idle
                    || callState == Call.State.End) {
                return true;
            } else {
                return false;
            }
        }

        Call[] calls = mLc.getCalls();
        if (calls != null && calls.length != 0) {
            Call call = mLc.getCalls()[0];
            if (call == null) {
                return true;
            }
            Call.State callState = call.getState();
            if (callState == Call.State.Error
                    || callState == Call.State.Idle
                    || callState == Call.State.End) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static Set<String> getStringSet(SharedPreferences settings, String settingName) {

        // Returns null, not an empty set, when the key is absent.
        return settings.getStringSet(settingName, null);

    }

    /**
     * Picks the current call, or else the first listed call, and acts only when its state is
     * IncomingReceived or IncomingEarlyMedia. It checks getCore() for null but counts calls
     * through getCoreInstance(), so both must return a core with a non-null call array. Any other
     * state returns false without a blacklist lookup.
     */
    public static boolean rejectBlacklistedIncomingCall(SharedPreferences settings) {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        if (LinphoneManager.getCoreInstance().getCalls().length == 0) {
            return false;
        }
        Call currentCall;
        if (mLc.getCurrentCall() == null) {
            currentCall = mLc.getCalls()[0];
        } else {
            currentCall = mLc.getCurrentCall();
        }
        Call.State callState = currentCall.getState();
        if (callState == Call.State.IncomingReceived || callState == Call.State.IncomingEarlyMedia) {
            // Blacklist entries match through isSameUuid, so port and parameters are ignored. The
            // call terminated is the one checked here. This returns true even when the
            // core reports no calls to terminate.
            if (isUuidInStringSet(settings, "blacklist_uuids", currentCall.getRemoteAddress()
                    .asStringUriOnly())) {
                //current is blacklisted call, refuse it
                if (mLc.getCallsNb() > 0) {
                    mLc.terminateCall(currentCall);
                }
                return true;
            } else {
                return false;
            }

        } else
            return false;
    }

    public static boolean rejectBlacklistedCall(SharedPreferences settings, String remoteAddress) {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return false;
        }
        if (LinphoneManager.getCoreInstance().getCalls().length == 0) {
            return false;
        }
        // This acts only when at least one call exists, and the call terminated is the one from
        // remoteAddress.
        if (isUuidInStringSet(settings, "blacklist_uuids", remoteAddress)) {
            //current is blacklisted call, refuse it
            for (Call call : mLc.getCalls()) {
                // Termination needs exact string equality with the call's URI-only form, while the
                // blacklist match above goes through isSameUuid. So an address that differs only
                // by a port matches the set and returns true, but ends no call.
                if (remoteAddress.equals(call.getRemoteAddress().asStringUriOnly())) {
                    mLc.terminateCall(call);
                    break;
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Creates the file if missing, then overwrites it: FileOutputStream without append truncates.
     * The text is encoded with the platform default charset. The result is false when creation,
     * opening or writing fails. A failure on close is ignored.
     */
    public static boolean writeStringToFile(File f, String string) {
        boolean result = true;
        boolean createError = false;
        if (!f.exists()) {
            try {
                LogUtil.logDebug("Creating "
                        + f);
                f.createNewFile();
            } catch (IOException ioe) {
                createError = true;
                result = false;
            }
        }

        if (!createError) {
            OutputStreamWriter out = null;
            try {
                out = new OutputStreamWriter(new FileOutputStream(f));
            } catch (FileNotFoundException e) {
                LogUtil.logDebug("no ", f, "not possible");
                result = false;
            }
            if (out != null) {
                try {
                    out.write(string);
                } catch (IOException e) {
                    result = false;
                    LogUtil.logDebug("Could not write to " + f);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Classifies a SIP address.
     *
     * @return 0 unknown
     * 1     door station
     * 4     IPA
     * <p>
     * 769 / 770 indoor station (769 when the address contains "400000000")
     */
    public static int getDeviceTypeCode(String sipAddressId) {
        String linphoneAddressStr = sipAddressId;
        int intDeviceId = 0;
        int start = linphoneAddressStr.indexOf(":");
        if (start < 0) {
            start = 0;
        } else {
            start++;
        }
        linphoneAddressStr = linphoneAddressStr.substring(start);
        // The first character gives the base code: '2' becomes 4, '4' becomes 3 (split later into
        // 769 or 770), '1' becomes 1, and anything else stays 0. This line is outside the try, so
        // an address with nothing after the colon throws here.
        char f = linphoneAddressStr.charAt(0);
        switch (f) {
            case '2':
                intDeviceId = 4;
                break;
            case '4':
                intDeviceId = 3;
                break;
            case '1':
                intDeviceId = 1;
                break;
        }
        try {
            // Without an '@', the [1] index throws. The catch below then keeps the code taken from
            // the first character.
            String sipId = linphoneAddressStr.split("@")[0];
            String domain = linphoneAddressStr.split("@")[1];
            String prefix = linphoneAddressStr.substring(0, 2);
            // 75030000@10.30.1.240
            // 75 0100003314@10.30.1.240
            int ipGatewayType = -1;
            // Two-character prefixes override the first-digit code. For "sip:7101@h" the first
            // digit '7' gives 0, then prefix "71" turns it into 4.
            switch (prefix) {
                case "75":
                    ipGatewayType = 0;
                    break;
                case "71":
                    ipGatewayType = 1;
                    break;
                case "72":
                    ipGatewayType = 2;
                    break;
                case "73":
                    ipGatewayType = 3;
                    break;
                case "74":
                    ipGatewayType = 4;
                    break;
                case "76":
                    ipGatewayType = 5;
                    break;
            }
            switch (ipGatewayType) {
                // For prefix 75, the first config whose SIP domain equals the address domain
                // decides. If the first 10 user-part characters differ from that config's local
                // id, the code becomes 3 and later 769 or 770. When they match, or no config
                // matches, the code stays 0. A user part shorter than 10 characters throws and is
                // caught, which also leaves 0.
                case 0:
                    //IPGW
                    Iterator<ConfigParser> iterator = ConfigParser.all().iterator();
                    while (iterator.hasNext()) {
                        ConfigParser configParser = iterator.next();
                        if (domain.equals(configParser.getSipDomain())) {
                            if (!sipId.substring(0, 10).equals(configParser.getlocalid().substring(0, 10))) {
                                intDeviceId = 3;
                            }
                            break;
                        }
                    }
                    break;
                case 1:
                case 2:
                    intDeviceId = 4;
                    break;
                case 3:
                case 4:
                case 5:
                    intDeviceId = 1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intDeviceId == 3) {
            // split the indoor stations by their address
            if (linphoneAddressStr.contains("400000000")) {
                intDeviceId = 769;
            } else {
                intDeviceId = 770;
            }
        }

        return intDeviceId;
    }

    /**
     * If any colon is present, exactly four characters are dropped, which assumes a "sip:" scheme.
     * The index is then the digits from position 6 up to '@'. For "sip:1000000012@h" the rest is
     * "1000000012@h", '@' sits at 10, and "0012" parses to 12. Non-digits throw
     * NumberFormatException, and text shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    public static int parseDeviceIndex(String sipAddress) {
        String address = sipAddress;
        if (address == null) {
            return 0;
        }
        int start = address.indexOf(":");
        if (start >= 0) {
            address = address.substring(4);
        }
        int end = address.indexOf("@");
        if (end > 0) {
            address = address.substring(6, end);
        } else {
            address = address.substring(6);
        }
        int index = Integer.parseInt(address);
        return index;
    }

    /**
     * Uses the same slicing as parseDeviceIndex. The leading digit 1 to 5 picks the label from
     * deviceTypeIds, and the index is appended unless it is 0 or the label is the guard unit.
     * "sip:3000000002@h" gives the dt_guard_station text followed by "2". A digit 0 or 6 to 9, or
     * a non-digit, ends in the catch and gives "device_Unknown". An empty remainder throws at the
     * substring before the try.
     */
    public static String getDefaultDeviceName(Context context, String sipAddress) {
        String name = null;
        if (sipAddress == null) {
            return name;
        }
        String address = sipAddress;
        int start = address.indexOf(":");
        if (start >= 0) {
            address = address.substring(4);
        }
        String type = address.substring(0, 1);
        try {
            int intDeviceId = Integer.parseInt(type);
            int index = 0;
            int end = address.indexOf("@");

            if (end > 0) {
                address = address.substring(6, end);
            } else {
                address = address.substring(6);
            }
            index = Integer.parseInt(address);
            name = context.getString(deviceTypeIds[intDeviceId - 1]);
            if (deviceTypeIds[intDeviceId - 1] != ResourceUtil.getInstance().getStringId("dt_guard_unit") && index != 0) {
                name += index;
            }
        } catch (Exception e) {
            name = "device_Unknown";
        }

        return name;
    }

    /**
     * ipString is the preference key being searched. Matching goes through isSameUuid, so port and
     * parameters are ignored. An absent key gives false.
     */
    public static boolean isUuidInStringSet(SharedPreferences settings, String ipString, String uuidString) {
        boolean result = false;
        Set<String> disturbing = CallUtils.getStringSet(settings, ipString);
        if (disturbing != null) {
            for (String uuid : disturbing) {
                if (CallUtils.isSameUuid(uuid, uuidString)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies in 512-char chunks until read returns -1. Neither stream is flushed or closed, so the
     * caller keeps ownership of both.
     */
    public static void copyStream(InputStreamReader in, Writer out) throws IOException {
        char buffer[] = new char[512];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    public static boolean isUpgradeNoticeDue(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored time defaults to 0 when never set, so diff becomes the current epoch millis,
        // far more than 30 days, and the result is false.
        final long notshowTime = mPref.getLong("upgrade_notshowtime", 0);
        final long current = System.currentTimeMillis();
        final long diff = current - notshowTime;

        // The 30L forces long arithmetic: 30 days is 2,592,000,000 ms, which is above
        // Integer.MAX_VALUE (2,147,483,647) and would overflow in int. Returns true while less
        // than 30 days have passed since the stored time. A clock set before that time gives a
        // negative diff and also true.
        final long oneMonth = 30L * 24 * 60 * 60 * 1000;
        final boolean isLessthanOneMonth = diff < oneMonth;

        Logger.log("onemon", "notshowTime:" + notshowTime + " current:" + current +
                " diff:" + diff + " oneMonth:" + oneMonth + " isLessthanOneMonth:" + isLessthanOneMonth);
        return isLessthanOneMonth;
    }
    public static String lastFifteenChars(String str) {
        // A 20-character string returns its characters 5 to 19. Null, empty or strings of 15
        // characters or fewer come back unchanged.
        if (!TextUtils.isEmpty(str)&&str.length() > 15) {
            return str.substring(str.length() - 15);
        } else {
            return str;
        }
    }
    public static void sendPortalRequestAsync(final AbbRequest request, final PortalManager.AbbResponseListener listener) {
        // Moves sendRequest off the calling thread. Each call creates and runs a new AsyncTask.
        // The Boolean result is always true and onPostExecute is empty, so completion reaches the
        // caller only through whatever sendRequest does with listener.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                PortalManager.getInstance().sendRequest(request, listener);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    /**
     * From API 14 to 21 this adds the FLAG_NEEDS_MENU_KEY window flag, read by reflection. Above
     * 21 it calls Window's hidden setNeedsMenuKey with the value of NEEDS_MENU_SET_FALSE. Any
     * reflection failure is printed and swallowed, leaving the window unchanged. Below API 14 it
     * does nothing.
     */
    public static void enableMenuKey(Activity activity) {
        if (Build.VERSION.SDK_INT >= 14) {
            if (Build.VERSION.SDK_INT <= 21) {
                try {
                    int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
                    activity.getWindow().addFlags(flag);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Method setNeedsMenuKey = Window.class.getDeclaredMethod("setNeedsMenuKey", int.class);
                    setNeedsMenuKey.setAccessible(true);
                    int flagReset = WindowManager.LayoutParams.class.getField("NEEDS_MENU_SET_FALSE").getInt(null);
                    setNeedsMenuKey.invoke(activity.getWindow(), flagReset);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prefers the current call, or else the first listed call. Error stands for a null core, an
     * empty call list or a null first entry, so callers can't tell those cases from a call really
     * in the Error state. A null call array would throw at length.
     */
    public static Call.State getCallState(Core mLc) {
        if (mLc == null) {
            return Call.State.Error;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();
            return callState;

        }

        if (mLc.getCalls().length == 0) {
            return Call.State.Error;
        }
        Call call = mLc.getCalls()[0];
        if (call == null) {
            return Call.State.Error;
        }
        Call.State callState = call.getState();
        return callState;
    }

    /**
     * Behaves exactly like getCallState(LinphoneManager.getCore()).
     */
    public static Call.State getCurrentCallState() {
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return Call.State.Error;
        }
        Call currentCall = mLc.getCurrentCall();
        if (currentCall != null) {
            Call.State callState = currentCall.getState();
            return callState;

        }

        if (mLc.getCalls().length == 0) {
            return Call.State.Error;
        }
        Call call = mLc.getCalls()[0];
        if (call == null) {
            return Call.State.Error;
        }
        Call.State callState = call.getState();
        return callState;
    }

    /**
     * Name of the paired gateway whose domain an "uuid@domain[:port]" entry names, or null.
     */
    public static String getDetail(String uuidAndDomain) {
        if (uuidAndDomain == null || !uuidAndDomain.contains("@")) {
            return null;
        }
        ConfigParser config = ConfigParser.findByDomain(uuidAndDomain.split("@")[1].split(":")[0]);
        return config == null ? null : config.getGatewayName();
    }

    public static String getDeviceNameByAddress(Context context, String address) {
        if (address == null) {
            return null;
        }
        // Matches on exact address text, not isSameUuid. When no configured device matches, the
        // name comes from the address digits through getDefaultDeviceName.
        for (IDevice adapterDev : ConfigParser.getAllDevices()) {
            if (adapterDev.getAddress().equals(address)) {
                return adapterDev.getName();
            }
        }
        return CallUtils.getDefaultDeviceName(context, address);
    }

    public static String getIpgwSystemType(CallInfoModel info) {
        // "mrange" is the fallback whenever info or its current gateway parser is null. Otherwise
        // the parser's value is returned as is, possibly null.
        String systemType = "mrange";
        if (info == null) {
            LogUtil.logWarning("***当前IPGWP为空");
            LogUtil.logWarning("***当前系统：", systemType);
            return systemType;
        }
        ConfigParser currentIPGWParser = info.getCurrentIPGWParser();
        if (currentIPGWParser == null) {
            LogUtil.logWarning("***当前IPGWP为空");
            LogUtil.logWarning("***当前系统：", systemType);
            return systemType;
        }
        systemType = currentIPGWParser.getSystemType();
        LogUtil.logWarning("***当前系统：", systemType + "");

        return systemType;
    }

    /**
     * Names the first call in the core's list, not the current call. It parses the device number
     * from the remote URI and picks a gateway config: for a numeric IP host, the first GlobalIP
     * config whose proxy state reads LOCAL; otherwise the lookup by domain. It then updates info
     * and notifies listener, and tries the config's device names. Only then does it build a name
     * from DeviceConfig labels. It returns "" when info, the core, calls or the remote address are
     * missing, or when the address can't be parsed.
     */
    public static String resolveCallerName(CallInfoModel info, CallInfoListener listener) {
        if (info == null) {
            return "";
        }
        Core mLc = LinphoneManager.getCore();
        if (mLc == null) {
            return "";
        }

        Call[] calls = mLc.getCalls();
        if (calls.length == 0) {
            return "";
        }

        Address remoteAddress = calls[0].getRemoteAddress();
        if (remoteAddress == null) {
            return "";
        }

        remoteAddress.getUsername();
        String domain = remoteAddress.getDomain();

        String deviceNumber = null;
        int deviceType = 0;
        String locationCode;
        String ipaLocationCode = null;
        try {
            deviceNumber = remoteAddress.asStringUriOnly().split("@")[0].split(":")[1];
            ipaLocationCode = deviceNumber.substring(0, 2);
            deviceType = Integer.valueOf(deviceNumber.substring(0, 1));
            locationCode = deviceNumber.substring(3, 6);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            locationCode = null;
        } catch (IndexOutOfBoundsException e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.onAddressError("error address " + remoteAddress.asStringUriOnly());
            }
            return "";
        }

        ConfigParser configParser;
        String remoteCompleteAddress = remoteAddress.asStringUriOnly();
        String remoteUserName = remoteCompleteAddress.split("@")[0];
        // The port is cut off for the IP test. The domain-based lookup below uses getDomain()
        // instead.
        String remoteDomain = remoteCompleteAddress.split("@")[1].split(":")[0];
        if (NetworkUtils.isValidIp(remoteDomain)) {
            configParser = null;
            List<ConfigParser> configParserList = ConfigParser.all();
            for (ConfigParser configParserOne : configParserList) {
                if ("GlobalIP".equals(configParserOne.getSystemType())) {
                    if (configParserOne.getProxyConState().toString().equals("LOCAL")) {
                        configParser = configParserOne;
                        break;
                    }
                }
            }
        } else {
            configParser = ConfigParser.findByDomain(domain);
        }
        LogUtil.logInfo("osname setCurrentAddress " + remoteCompleteAddress);
        // The address must be set before getCurrentDev(), which reads the device chosen from it.
        // The listener gets that device even when it is null.
        info.setCurrentAddress(remoteCompleteAddress, false);
        AdapterDev adapterDev = info.getCurrentDev();
        if (listener != null) {
            listener.onDeviceResolved(adapterDev);
        }
        String deviceName = null, deviceAddress = null;
        String name = "";
        if (adapterDev != null) {
            deviceName = adapterDev.getName();
            // deviceType is still 0 only when the first-digit parse failed or the digit was '0'.
            // The number is then parsed again from the matched device's stored address, and on a
            // format error the raw device number becomes the fallback name. Index errors here are
            // not caught.
            if (deviceType == 0) {
                try {
                    deviceAddress = adapterDev.getAddress();
                    String deviceNumberTemp = deviceAddress.split("@")[0];
                    deviceNumber = deviceNumberTemp.split(":")[1];
                    ipaLocationCode = deviceNumber.substring(0, 2);
                    deviceType = Integer.valueOf(deviceNumber.substring(0, 1));
                    locationCode = deviceNumber.substring(3, 6);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // an unparsable device number stands as the name
                    name = deviceNumber;
                }
            }
        }
        boolean isDirectIP = NetworkUtils.isValidIp(remoteDomain);
        // remoteUserName still carries the "sip:" scheme, but isSameUuid compares only user part
        // and host. So it matches device entries stored under the config's SIP domain.
        if ((isDirectIP && configParser != null)) {
            List<AdapterDev> devList = configParser.getDevices();
            String addressIPTmp = remoteUserName + "@" + configParser.getSipDomain();
            for (AdapterDev adb : devList) {
                boolean sameAddress = CallUtils.isSameUuid(adb.getAddress(), addressIPTmp);
                if (sameAddress) {
                    String nameTmp = adb.getName();
                    return nameTmp;
                }
            }
        } else if (configParser != null) {
            // For a named domain, a device matches when its address contains "number@domain", so
            // trailing ports or parameters still match.
            List<AdapterDev> devList = configParser.getDevices();

            String addressTmp = deviceNumber + "@" + domain;
            for (AdapterDev adb : devList) {
                if (adb.getAddress().contains(addressTmp)) {
                    String nameTmp = adb.getName();
                    return nameTmp;
                }
            }
        }
        // name is empty unless the catch above set it, so this fallback runs in most cases. It
        // also runs when the resolved device's name is the "device_Unknown" placeholder.
        if (name == null || "".equals(name) || name.length() == 0 || "device_Unknown".equals(deviceName)) {
            String systemType = getIpgwSystemType(info);
            if ("GlobalIP".equals(systemType)) {
                if (listener != null) {
                    listener.onGlobalIpDetected();
                }
                // Each prefix appends fixed slices of the device number to a DeviceConfig label.
                // For example, 74 with "7412345678" appends "78". The slices need up to 12
                // characters (76 and 82 read 10 to 12), and a shorter number throws an uncaught
                // StringIndexOutOfBoundsException.
                if (ipaLocationCode.equals("76")) {
                    String locateCode = deviceNumber.substring(10, 12);
                    name = DeviceConfig.getInstance().DEV_NAME_SECOND_DOOR
                            + locateCode;
                }
                if (ipaLocationCode.equals("74")) {
                    String locateCode = deviceNumber.substring(8, 10);
                    name = DeviceConfig.getInstance().DEV_NAME_OUTDOOT_STATION
                            + locateCode;
                }
                if (ipaLocationCode.equals("73")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    name = DeviceConfig.getInstance().DEV_NAME_DOOR_WALL
                            + locateCode;
                }
                if (ipaLocationCode.equals("70")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    name = DeviceConfig.getInstance().DEV_NAME_PC_GUARD
                            + locateCode;
                }
                if (ipaLocationCode.equals("71")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    name = DeviceConfig.getInstance().DEV_NAME_PHONE_GUARD
                            + locateCode;
                }
                if (ipaLocationCode.equals("80")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    name = DeviceConfig.getInstance().DEV_NAME_IPA_NETWORK
                            + locateCode;
                }
                if (ipaLocationCode.equals("81")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    String unitCode = deviceNumber.substring(8, 10);
                    name = DeviceConfig.getInstance().DEV_NAME_IPA_UNIT
                            + locateCode + unitCode;
                }
                if (ipaLocationCode.equals("82")) {
                    String locateCode = deviceNumber.substring(4, 6);
                    String publicCode = deviceNumber.substring(10, 12);
                    name = DeviceConfig.getInstance().DEV_NAME_IPA_PRIVATE
                            + locateCode + publicCode;
                }
                // indoor
                if (ipaLocationCode.equals("75")) {
                    // For "7500100203" the last two characters are "03". When the first 10
                    // characters equal the gateway's local id prefix, the name is the indoor label
                    // plus "03", with "00" dropped. Otherwise it is the label plus locationCode,
                    // "-" and characters 6 to 9, giving "010-0203".
                    String locateCode = deviceNumber.substring(deviceNumber.length() - 2, deviceNumber.length());
                    if (info.getCurrentIPGWParser() != null) {
                        if ("GlobalIP".equals(info.getCurrentIPGWParser().getSystemType())) {

                            String localIdTempPrefixStation = deviceNumber.substring(0, 10);
                            String localIdTempPrefixIpgw = info.getCurrentIPGWParser().getlocalid().substring(0, 10);

                            if (localIdTempPrefixStation.equals(localIdTempPrefixIpgw)) {
                                if (locateCode == null || locateCode.equals("") || locateCode.equals("00")) {
                                    locateCode = "";
                                }
                                name = DeviceConfig.getInstance().DEV_NAME_INDOOR
                                        + locateCode;
                            } else {
                                if (locateCode == null || locateCode.equals("")) {

                                } else {
                                    locateCode.equals("00");
                                }
                                locateCode = deviceNumber.substring(6, 10);
                                name = DeviceConfig.getInstance().DEV_NAME_INDOOR
                                        + locationCode + "-" + locateCode;
                            }
                        }
                    }
                }
            } else {
                // Outside GlobalIP, only the leading digit counts: 1 is an outdoor station, 2 a
                // guard, and 4 an intercom. An intercom is external only when it starts with "40"
                // and lacks "400000000", as in "4012345678". Other digits leave the name empty.
                switch (deviceType) {
                    case 1:
                        name = DeviceConfig.getInstance().DEV_NAME_OUTDOOT_STATION;
                        break;
                    case 2:
                        name = DeviceConfig.getInstance().DEV_NAME_GUARD;
                        break;
                    case 4:
                        if (ipaLocationCode.equals("40") && !deviceNumber.contains("400000000")) {
                            name = DeviceConfig.getInstance().DEV_NAME_EXTERNAL_INTERCOM;
                        } else {
                            name = DeviceConfig.getInstance().DEV_NAME_INTERNAL_INTERCOM;
                        }
                        break;
                }
            }
        }
        LogUtil.logInfo("osname return " + name);

        return name;
    }

    public static String getXmppServer(Context context) {
        // With no saved JSON, Gson returns null for the empty string and the fallback host is
        // used. Malformed JSON throws JsonSyntaxException to the caller. Only the first XMPP entry
        // is used.
        String geoJson = getGeoJson(context);
        Type type = new TypeToken<GEOBean>() {
        }.getType();
        GEOBean bean = new Gson().fromJson(geoJson, type);
        if (bean != null) {
            List<String> xmpp = bean.getXmpp();
            if (xmpp != null && !xmpp.isEmpty()) {
                return xmpp.get(0);
            }
        }
        return GatewaySelector.serverHost;
    }

    /**
     * Called synchronously from resolveCallerName on the caller's thread. onAddressError is called
     * when the remote URI cannot be split into user and domain, or its user part is too short.
     */
    public interface CallInfoListener {
        /**
         * Receives info.getCurrentDev() right after the current address is set, and may receive
         * null.
         */
        void onDeviceResolved(AdapterDev adapterDev);

        void onAddressError(String cause);

        /**
         * Fires only in the fallback naming path, when the current gateway's system type is
         * GlobalIP, before the name is built.
         */
        void onGlobalIpDetected();
    }
}
