// A small in-process replacement of Firebase Realtime Database, written for this project
// (the real library is not served by any registry here).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final String orderBy;   // child path the children are ordered by; null orders by key
    final boolean filtered; // equalTo was called
    final String equal;

    Query(FirebaseDatabase db, List<String> path, String orderBy, boolean filtered, String equal) {
        this.db = db;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    public Query orderByChild(String path) {
        if (path == null) throw new NullPointerException("Key can't be null");
        FirebaseDatabase.split(path);
        // A second orderByChild replaces the first here; the library throws
        // IllegalArgumentException when two orderBy calls are combined.
        return new Query(db, this.path, path, filtered, equal);
    }

    /** Keeps the children whose ordering value (the orderByChild child, else the key) equals value. */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    String spec() {
        return path + "|" + orderBy + "|" + (filtered ? "=" + equal : "");
    }

    /** The node this query sees in the given tree: the node at its path, filtered by equalTo. */
    @SuppressWarnings("unchecked")
    Object view(Object tree) {
        Object node = FirebaseDatabase.walk(tree, path);
        if (!filtered) return node;
        if (!(node instanceof Map)) return null;
        List<String> by = orderBy == null ? null : FirebaseDatabase.split(orderBy);
        TreeMap<String, Object> out = FirebaseDatabase.newMap();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            // With no orderByChild this filter matches keys, unlike the library, whose default
            // order is by priority, so equalTo there compares priorities.
            Object v = by == null ? e.getKey() : FirebaseDatabase.walk(e.getValue(), by);
            if (compareValues(v, equal) == 0) out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    /** Child keys of node in query order: by key, or by the orderBy child's value, ties by key. */
    @SuppressWarnings("unchecked")
    static List<String> sortedKeys(Object node, String orderBy) {
        if (!(node instanceof Map)) return new ArrayList<>();
        final Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet()); // already in key order
        if (orderBy != null) {
            final List<String> by = FirebaseDatabase.split(orderBy);
            Collections.sort(keys, new Comparator<String>() { // stable, so ties stay in key order
                @Override
                public int compare(String a, String b) {
                    return compareValues(FirebaseDatabase.walk(map.get(a), by), FirebaseDatabase.walk(map.get(b), by));
                }
            });
        }
        return keys;
    }

    /** Firebase value order: missing, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
