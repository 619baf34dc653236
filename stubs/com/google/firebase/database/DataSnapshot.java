// A small in-process replacement of Firebase Realtime Database, written for this project
// (the real library is not served by any registry here).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location (or query) when the event was raised. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;     // null, a leaf or a Map that is never changed
    private final String orderBy;  // the query's orderByChild path, for getChildren; null = key order

    DataSnapshot(DatabaseReference ref, Object node, String orderBy) {
        this.ref = ref;
        this.node = node;
        this.orderBy = orderBy;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.walk(node, FirebaseDatabase.split(path)), null);
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The children in the query's order (by key unless the query used orderByChild). */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (String key : Query.sortedKeys(node, orderBy)) {
            out.add(new DataSnapshot(ref.child(key), ((Map<String, Object>) node).get(key), null));
        }
        return out;
    }

    /** The data as String, Long, Double, Boolean, a HashMap of these, or null. */
    public Object getValue() {
        // Array-like children come back as a HashMap; Firebase returns them as an ArrayList.
        return plain(node);
    }

    /** Converts as Firebase does: e.g. a number read as String or a string read as Long fails. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        Object v = node;
        if (v == null) return null;
        if (type == String.class) {
            if (v instanceof String) return (T) v;
        } else if (type == Long.class || type == long.class) {
            if (v instanceof Long) return (T) v;
            if (v instanceof Double) {
                double d = (Double) v;
                if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) throw new DatabaseException("Numeric value out of 64-bit long range: " + d);
                return (T) Long.valueOf((long) d);
            }
        } else if (type == Integer.class || type == int.class) {
            if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) throw new DatabaseException("Numeric value out of 32-bit integer range: " + v);
                return (T) Integer.valueOf(((Number) v).intValue());
            }
        } else if (type == Double.class || type == double.class) {
            if (v instanceof Number) return (T) Double.valueOf(((Number) v).doubleValue());
        } else if (type == Boolean.class || type == boolean.class) {
            if (v instanceof Boolean) return (T) v;
        } else {
            // Any other class must match the plain value; Firebase instead fills a model class
            // through its public fields and setters.
            Object p = plain(v);
            if (type.isInstance(p)) return (T) p;
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
    }

    @SuppressWarnings("unchecked")
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
