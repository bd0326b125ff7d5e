// Stand-in for the Firebase Realtime Database: one database per process, kept in memory.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The database: a tree of maps whose leaves are the values written through references.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * The reference to the root of the tree.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
