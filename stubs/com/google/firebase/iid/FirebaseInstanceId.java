/*
 * Stand-in for Firebase instance-id (com.google.firebase:firebase-iid), which needs Google Play
 * services, Google's servers and a Firebase project's keys, none of which exist here. It makes one
 * random token the first time it is asked and keeps it for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
