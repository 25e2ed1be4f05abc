// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), a Google service that
// can't be had here: getToken gives a registration token generated locally, the same for the whole process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder s = new StringBuilder("local:");
            for (int i = 0; i < 140; i++) s.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            token = s.toString();
        }
        return Tasks.forResult(token);
    }
}
