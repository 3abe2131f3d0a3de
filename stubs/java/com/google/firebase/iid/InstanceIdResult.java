// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (push service): holds the
// token that FirebaseInstanceId's stand-in hands out.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
