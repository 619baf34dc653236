// A small in-process replacement of Firebase Realtime Database, written for this project
// (the real library is not served by any registry here).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null);
    }

    /** The reference at a relative path, which may hold "/" (e.g. "uid/Family Members/key"). */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, p);
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here; Maps become children, ints become Long, null deletes. */
    public Task<Void> setValue(Object value) {
        // Writes only plain values, Maps and Lists; Firebase also writes an object's public fields
        // and getters.
        return db.write(path, Collections.singletonMap("", value));
    }

    /** Sets only the named children; keys may be relative paths, null values delete. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return db.write(path, update);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (String key : path) s.append('/').append(key);
        return s.length() == 0 ? "/" : s.toString();
    }
}
