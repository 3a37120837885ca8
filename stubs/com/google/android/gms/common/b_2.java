// Stand-in for Google Play services' availability check (not served; minified as
// com.google.android.gms.common.b_2 = GoogleApiAvailability). Play services are not rebuilt: the
// push stand-ins in com.google.firebase are what the app reaches, so e() reports them available (0)
// and g() (is the error user-resolvable) has nothing to resolve.
package com.google.android.gms.common;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 k() {
        return INSTANCE;
    }

    public int e(Context context) {
        return 0;
    }

    public boolean g(int status) {
        return false;
    }
}
