// Stand-in for Firestore's write batch (com.google.firebase.firestore.WriteBatch): the writes are applied together
// by commit() to the in-memory Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        writes.add(new FirebaseFirestore.Write(document.getPath(), data, false));
        return this;
    }

    public Task<Void> commit() {
        try {
            firestore.apply(writes);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseFirestoreException(String.valueOf(e.getMessage())));
        }
    }
}
