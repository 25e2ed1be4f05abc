// Stand-in for Firestore's document reference (com.google.firebase.firestore.DocumentReference) in the in-memory
// Firestore: writes and reads at once, results as completed Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return write(data, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(data, true);
    }

    public Task<Void> delete() {
        return write(null, false);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    private Task<Void> write(Object data, boolean merge) {
        try {
            firestore.apply(Collections.singletonList(new FirebaseFirestore.Write(path, data, merge)));
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseFirestoreException(String.valueOf(e.getMessage())));
        }
    }

    FirebaseFirestore getFirestore() {
        return firestore;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
