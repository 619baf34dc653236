// A small in-process replacement of Firebase Realtime Database, written for this project
// (the real library is not served by any registry here). The whole tree lives in this process
// and starts empty; listeners and write completions are posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private static Object instanceApp;

    // null, a leaf (String, Long, Double, Boolean) or a non-empty TreeMap ordered by KEYS.
    // Nodes are never changed once stored (a write copies the maps along its path), so
    // snapshots can hold them as they are.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private Handler main;

    private FirebaseDatabase() {
    }

    /** One database a process: a new application (a new process) starts with an empty tree. */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseDatabase();
            instanceApp = app;
        }
        return instance;
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- tree helpers ----

    private static Integer asInt(String s) {
        if (!s.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(s);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEYS);
    }

    /** Splits a path such as "a/b/c" into checked segments; empty segments are dropped. */
    static List<String> split(String path) {
        if (path == null) throw new NullPointerException("path must not be null");
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            checkKey(s, path);
            out.add(s);
        }
        return out;
    }

    private static void checkKey(String key, String where) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path: " + where
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value stored at path[i..]; emptied maps vanish. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map) && value == null) return node;
        TreeMap<String, Object> m = newMap();
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        String key = path.get(i);
        Object child = put(m.get(key), path, i + 1, value);
        if (child == null) m.remove(key);
        else m.put(key, child);
        return m.isEmpty() ? null : m;
    }

    /** Converts a written value to a node: ints become Long, Maps and Lists become children. */
    private static Object toNode(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        List<Map.Entry<?, ?>> entries = new ArrayList<>();
        if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            // Only the timestamp server value is resolved; an increment such as
            // {".sv":{"increment":1}} fails the key check below, while Firebase adds to the stored
            // number.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            entries.addAll(map.entrySet());
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                entries.add(new java.util.AbstractMap.SimpleEntry<Object, Object>(String.valueOf(i), list.get(i)));
            }
        } else {
            throw new DatabaseException("Values of type " + v.getClass().getName()
                    + " can't be written; use String, Long, Double, Boolean, Map or List");
        }
        TreeMap<String, Object> m = newMap();
        for (Map.Entry<?, ?> e : entries) {
            if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be Strings: " + e.getKey());
            String key = (String) e.getKey();
            checkKey(key, key);
            Object child = toNode(e.getValue(), now);
            if (child != null) m.put(key, child);
        }
        return m.isEmpty() ? null : m;
    }

    // ---- writes and listeners (called by Query and DatabaseReference) ----

    /** Stores each value at base + its relative path (key "" is base itself) and posts the events. */
    Task<Void> write(List<String> base, Map<String, ?> updates) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            Object tree = root;
            // Overlapping keys such as "a" and "a/b" are applied in map order here; Firebase
            // rejects such an update with a DatabaseException.
            for (Map.Entry<String, ?> e : updates.entrySet()) {
                List<String> path = new ArrayList<>(base);
                path.addAll(split(e.getKey()));
                tree = put(tree, path, 0, toNode(e.getValue(), now));
            }
            root = tree;
            for (Registration r : registrations) r.update(tree, childEvents, valueEvents);
        }
        childEvents.addAll(valueEvents);
        post(childEvents, done);
        return done.getTask();
    }

    void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            r.last = query.view(root);
            if (!once) registrations.add(r);
        }
        if (child != null) r.childEvents(null, r.last, events);
        if (value != null) r.valueEvent(r.last, events);
        post(events, null);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (listener != null && (r.value == listener || r.child == listener) && r.query.spec().equals(query.spec())) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void post(final List<Runnable> events, final TaskCompletionSource<Void> done) {
        Handler handler;
        synchronized (this) {
            if (main == null) main = new Handler(Looper.getMainLooper());
            handler = main;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) event.run();
                if (done != null) done.setResult(null);
            }
        });
    }

    /** One listener on one query, with the data it saw last. */
    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        void update(Object tree, List<Runnable> childEvents, List<Runnable> valueEvents) {
            Object now = query.view(tree);
            if (Objects.equals(now, last)) return;
            Object before = last;
            last = now;
            if (child != null) childEvents(before, now, childEvents);
            if (value != null) valueEvent(now, valueEvents);
        }

        void valueEvent(Object node, List<Runnable> out) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), node, query.orderBy);
            out.add(new Runnable() {
                @Override
                public void run() {
                    if (active) value.onDataChange(snapshot);
                }
            });
        }

        /**
         * Events that turn the old ordered child list into the new one when applied in turn:
         * removals, then walking the new order, an add or a move puts a child right after the
         * previous one (moves only for children whose ordering value changed).
         */
        @SuppressWarnings("unchecked")
        void childEvents(Object before, Object now, List<Runnable> out) {
            Map<String, Object> o = before instanceof Map ? (Map<String, Object>) before : newMap();
            Map<String, Object> n = now instanceof Map ? (Map<String, Object>) now : newMap();
            DatabaseReference ref = query.getRef();
            List<String> by = query.orderBy == null ? null : split(query.orderBy);
            for (String key : Query.sortedKeys(o, query.orderBy)) {
                if (!n.containsKey(key)) out.add(event(3, new DataSnapshot(ref.child(key), o.get(key), null), null));
            }
            String prev = null;
            for (String key : Query.sortedKeys(n, query.orderBy)) {
                Object nv = n.get(key);
                DataSnapshot s = new DataSnapshot(ref.child(key), nv, null);
                if (!o.containsKey(key)) {
                    out.add(event(0, s, prev));
                } else {
                    Object ov = o.get(key);
                    if (by != null && Query.compareValues(walk(ov, by), walk(nv, by)) != 0) out.add(event(2, s, prev));
                    if (!Objects.equals(ov, nv)) out.add(event(1, s, prev));
                }
                prev = key;
            }
        }

        private Runnable event(final int kind, final DataSnapshot s, final String prev) {
            return new Runnable() {
                @Override
                public void run() {
                    if (!active) return;
                    if (kind == 0) child.onChildAdded(s, prev);
                    else if (kind == 1) child.onChildChanged(s, prev);
                    else if (kind == 2) child.onChildMoved(s, prev);
                    else child.onChildRemoved(s);
                }
            };
        }
    }
}
