// Stand-in for the Firebase Realtime Database SDK (not served here): a place in the tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    /** Writes the value here, then tells every listener of the tree what stands where it was added. */
    public Task<Void> setValue(Object value) {
        try {
            JSONObject parent = database.root;
            for (String name : path.subList(0, path.size() - 1)) {
                if (parent.optJSONObject(name) == null) {
                    parent.put(name, new JSONObject());
                }
                parent = parent.getJSONObject(name);
            }
            parent.put(path.get(path.size() - 1), value);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        // Every listener is called, even where nothing under it changed; Firebase calls only those
        // whose data changed.
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : new ArrayList<>(database.listeners.entrySet())) {
            entry.getValue().notify(entry.getKey());
        }
        return Tasks.forResult(null);
    }

    /** Calls the listener with the current data on the main thread, and again after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // A listener added at a second place moves there, since the map holds one place per
        // listener.
        database.listeners.put(listener, this);
        notify(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    private void notify(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value = database.root;
                for (String name : path) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
