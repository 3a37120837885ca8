// Stand-in for Firebase Instance ID (not served; minified as com.google.firebase.iid.a =
// InstanceIdResult): a() gives the token.
package com.google.firebase.iid;

public class a {
    private final String token;

    a(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
