// Stand-in for Firebase Instance ID, which can't be reached here: the token is made on this
// device from a random UUID and kept until deleteInstanceId() drops it.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Returns the current token, making a new one when there is none.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * Drops the token, so the next getToken() hands out a new one. Declared like the real call,
     * which fails with IOException when the service can't be reached; this one never does.
     */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
