// Stand-in for Firestore's write options (com.google.firebase.firestore.SetOptions): merge() merges the given
// fields into the stored document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
