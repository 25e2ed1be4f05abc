// Stand-in for Firebase Auth's user (com.google.firebase.auth.FirebaseUser): a local user with an id.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
