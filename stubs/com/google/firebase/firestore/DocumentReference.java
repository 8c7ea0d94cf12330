// Stand-in for the Cloud Firestore SDK (not served here): one document, read and written in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    DocumentSnapshot snapshot() {
        Map<String, Object> fields = firestore.documents.get(path);
        return new DocumentSnapshot(this, fields == null ? null : FirebaseFirestore.copy(fields));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Creates the document or replaces all its fields. */
    public Task<Void> set(Map<String, Object> fields) {
        firestore.documents.put(path, FirebaseFirestore.copy(fields));
        return Tasks.forResult(null);
    }

    /** Changes the named fields of an existing document, adding each increment to the stored number. */
    public Task<Void> update(Map<String, Object> fields) {
        Map<String, Object> document = firestore.documents.get(path);
        if (document == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        // A dotted name is kept as one key; Firestore reads it as a nested field path.
        for (Map.Entry<String, Object> field : FirebaseFirestore.copy(fields).entrySet()) {
            Object value = field.getValue();
            if (value instanceof FieldValue) {
                Object old = document.get(field.getKey());
                value = (old instanceof Number ? ((Number) old).longValue() : 0) + ((FieldValue) value).increment;
            }
            document.put(field.getKey(), value);
        }
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }
}
