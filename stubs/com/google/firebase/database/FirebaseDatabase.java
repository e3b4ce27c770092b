// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, served only by
// Google's Maven repository, not Maven Central): a plain stand-in with the members the app calls.
// It keeps the written values in memory and sends nothing to any server.
package com.google.firebase.database;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Written values by their slash-separated path. */
    final Map<String, Object> values = new ConcurrentHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
