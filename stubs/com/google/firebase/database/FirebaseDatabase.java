// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which no registry
// serves: an in-memory tree with the members this project calls. See README.md.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The whole tree: nested maps sorted by key, leaves of String, Long, Double or Boolean. */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Query.Listener> listeners = new ArrayList<>();

    /**
     * This stub works without any setup, whereas Firebase throws unless the default FirebaseApp
     * has been initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /**
     * Any string is split on slashes here, whereas Firebase rejects paths containing characters
     * such as '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Applies several writes at once, then tells each listener whose value changed. */
    synchronized void write(Map<String[], Object> writes) {
        List<Object> before = new ArrayList<>();
        for (Query.Listener listener : listeners) before.add(listener.query.value());
        for (Map.Entry<String[], Object> entry : writes.entrySet()) put(entry.getKey(), normalize(entry.getValue()));
        for (int i = 0; i < before.size(); i++) {
            Query.Listener listener = listeners.get(i);
            Object now = listener.query.value();
            if (!Objects.equals(before.get(i), now)) deliver(listener, now);
        }
    }

    synchronized void listen(Query.Listener listener) {
        if (listener.keep) listeners.add(listener);
        deliver(listener, listener.query.value());
    }

    synchronized void unlisten(ValueEventListener callback) {
        // This removes the callback from every query it was added to, whereas Firebase's
        // removeEventListener drops it only from the query it is called on.
        for (int i = listeners.size() - 1; i >= 0; i--)
            if (listeners.get(i).callback == callback) listeners.remove(i);
    }

    private void deliver(final Query.Listener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback.onDataChange(new DataSnapshot(listener.query.getKey(), value));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void put(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.length - 1; i++) {
            parents.add(node);
            Object child = node.get(path[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new TreeMap<String, Object>();
                node.put(path[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(path[path.length - 1]);
        else node.put(path[path.length - 1], value);
        // an emptied node no longer exists
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path[i]);
            node = parents.get(i);
        }
    }

    /** Models become maps of their properties; numbers become Long or Double; empty maps null. */
    @SuppressWarnings("unchecked")
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = value instanceof Map ? (Map<String, Object>) value : MAPPER.convertValue(value, Map.class);
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) out.put(entry.getKey(), child);
        }
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) out.put(entry.getKey(), copy(entry.getValue()));
        return out;
    }
}
