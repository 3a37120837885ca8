// Stand-in for Firebase Instance ID (not served). The push service is not rebuilt: the instance
// hands the app its token as an already completed task. The token is made once per
// process from a random UUID, unless a run sets one with setToken.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token = "standin-fcm-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(new InstanceIdResult(token));
    }

    public void setToken(String token) {
        this.token = token;
    }
}
