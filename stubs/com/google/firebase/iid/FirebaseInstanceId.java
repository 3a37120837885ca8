// Stand-in for Firebase Instance ID (not served). The push service is not rebuilt: b() is the
// instance, c() hands the app its token as an already completed task. The token is made once per
// process from a random UUID, unless a run sets one with setToken.
package com.google.firebase.iid;

import c.d.a.b.d.h_2;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token = "standin-fcm-" + UUID.randomUUID();

    public static FirebaseInstanceId b() {
        return INSTANCE;
    }

    public h_2<a> c() {
        return h_2.forResult(new a(token));
    }

    public void setToken(String token) {
        this.token = token;
    }
}
