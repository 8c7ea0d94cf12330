// Stand-in for the Firebase Realtime Database SDK (not served here): one JSON tree kept in memory,
// starting from the "database" part of firebase-data.json.
package com.google.firebase.database;

import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final JSONObject root;
    /** Each listener with the place where it was added. */
    final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(JSONObject root) {
        // Writes stay in memory and end with the process.
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(FirebaseFirestore.readDataFile("database"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }
}
