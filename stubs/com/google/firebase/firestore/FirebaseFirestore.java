// Stand-in for the Cloud Firestore SDK (not served here): documents kept in memory by path,
// starting from the "firestore" part of firebase-data.json.
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path ("collection/id/collection/id") to a copy of its fields. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            JSONObject seed = readDataFile("firestore");
            for (Iterator<String> paths = seed.keys(); paths.hasNext(); ) {
                String path = paths.next();
                JSONObject fields = seed.optJSONObject(path);
                Map<String, Object> document = new HashMap<>();
                for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // Nested objects stay JSONObject values, where Firestore hands back Maps.
                    document.put(name, fields.opt(name));
                }
                instance.documents.put(path, copy(document));
            }
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** Reads one part of the back end's content, firebase-data.json on the classpath. */
    public static JSONObject readDataFile(String part) {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firebase-data.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next()).getJSONObject(part);
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("firebase-data.json cannot be read", e);
        }
    }

    /** Firestore keeps whole numbers as 64-bit integers. */
    static Map<String, Object> copy(Map<String, ?> fields) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            Object value = field.getValue();
            // Floats stay as stored, though Firestore keeps them as 64-bit doubles.
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                value = ((Number) value).longValue();
            }
            copy.put(field.getKey(), value);
        }
        return copy;
    }
}
