// Stand-in for Firestore's query result document (com.google.firebase.firestore.QueryDocumentSnapshot): a
// DocumentSnapshot that always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
