// Stand-in for Firebase's instance-id service: the FCM token service can't be had here, so this
// issues a token of its own, one per sender id and scope for the life of the process.
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken(String senderId, String scope) {
        String key = senderId + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            // Made locally, where Firebase asks its servers and can throw IOException.
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
