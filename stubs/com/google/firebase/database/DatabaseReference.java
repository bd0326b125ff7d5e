// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A path such as "a/b/c" in the database; writes replace or remove the value there.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;

    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Stores value at this path, making the parent nodes it needs.
     */
    public void setValue(Object value) {
        synchronized (database) {
            String[] names = path.split("/");
            Map<String, Object> node = database.root;
            for (int i = 0; i < names.length - 1; i++) {
                Object next = node.get(names[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(names[i], next);
                }
                node = castNode(next);
            }
            node.put(names[names.length - 1], value);
        }
        Log.i("FirebaseDatabase", "set " + path + " = " + value);
    }

    /**
     * Removes the value at this path, if any.
     */
    public void removeValue() {
        synchronized (database) {
            String[] names = path.split("/");
            Map<String, Object> node = database.root;
            for (int i = 0; i < names.length - 1 && node != null; i++) {
                Object next = node.get(names[i]);
                node = next instanceof Map ? castNode(next) : null;
            }
            if (node != null) {
                node.remove(names[names.length - 1]);
            }
        }
        Log.i("FirebaseDatabase", "remove " + path);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castNode(Object node) {
        return (Map<String, Object>) node;
    }
}
