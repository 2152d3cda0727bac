// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is served only at androidx
// versions, without this API): the push token of this install. The token is made once per process
// unless one is handed in with setToken (as the push service would).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }

    public String getId() {
        return getToken();
    }

    public void setToken(String token) {
        this.token = token;
    }

}
