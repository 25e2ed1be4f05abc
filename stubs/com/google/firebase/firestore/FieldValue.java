// Stand-in for Firestore's sentinel values (com.google.firebase.firestore.FieldValue): serverTimestamp() is
// replaced by the time of the write when the in-memory Firestore stores the document.
package com.google.firebase.firestore;

public abstract class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
        @Override
        public String toString() {
            return "FieldValue.serverTimestamp()";
        }
    };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
