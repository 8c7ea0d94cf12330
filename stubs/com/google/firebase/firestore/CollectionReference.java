// Stand-in for the Cloud Firestore SDK (not served here): a collection or sub-collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    /** Every document directly in this collection, in the order they were first written. */
    public Task<QuerySnapshot> get() {
        // Firestore returns them ordered by document id instead.
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (String documentPath : firestore.documents.keySet()) {
            String id = documentPath.substring(documentPath.lastIndexOf('/') + 1);
            if (documentPath.equals(path + "/" + id)) {
                documents.add(document(id).snapshot());
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
