// Stand-in for Google Play services' availability check (not served). Play services are not rebuilt: the push stand-ins in
// com.google.firebase are what the app reaches, so they are reported available (0) and no error is
// user-resolvable.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int status) {
        return false;
    }
}
