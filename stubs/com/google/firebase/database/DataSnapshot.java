// Stand-in for the Firebase Realtime Database SDK (not served here): the data at one place.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        // Other types come back as stored; Firebase converts them.
        return (T) value;
    }
}
