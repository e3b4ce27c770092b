// Stand-in for Firebase Realtime Database's node reference (com.google.firebase.database, not on
// Maven Central): child paths, setValue and removeValue over the in-memory FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No path check is made here, while Firebase throws on names holding '.', '#', '$', '[' or
        // ']'.
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public void setValue(Object value) {
        if (value == null) {
            removeValue();
        } else {
            database.values.put(path, value);
        }
    }

    public void removeValue() {
        String prefix = path + "/";
        database.values.keySet().removeIf(key -> key.equals(path) || key.startsWith(prefix));
    }
}
