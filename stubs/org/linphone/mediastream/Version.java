/* Stand-in for the media streamer's Version (linphone SDK, not served): answers from android.os.Build. */
package org.linphone.mediastream;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Version {
    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }

    public static List<String> getCpuAbis() {
        List<String> abis = new ArrayList<>();
        if (Build.SUPPORTED_ABIS != null) abis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        return abis;
    }

    public static boolean isVideoCapable() {
        return sdkAboveOrEqual(9);
    }

    public static void dumpCapabilities() {
        android.util.Log.i("Linphone", "Capabilities: sdk " + Build.VERSION.SDK_INT + ", abis " + getCpuAbis()
                + ", video " + isVideoCapable());
    }
}
