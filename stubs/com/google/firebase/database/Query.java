// Stand-in for com.google.firebase.database.Query (see FirebaseDatabase): key order only.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String endAt;
    private final int limitToLast;

    Query(FirebaseDatabase database, String[] path, String endAt, int limitToLast) {
        this.database = database;
        this.path = path;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Query orderByKey() {
        return this;
    }

    public Query endAt(String value) {
        return new Query(database, path, value, limitToLast);
    }

    /**
     * Here zero means no limit, whereas Firebase throws unless the limit is positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, endAt, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(new Listener(this, listener, true));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(new Listener(this, listener, false));
    }

    /** The value at the path with this query's bounds applied to its children. */
    @SuppressWarnings("unchecked")
    Object value() {
        Object value = database.read(path);
        if (!(value instanceof Map) || (endAt == null && limitToLast == 0)) return value;
        TreeMap<String, Object> children = (TreeMap<String, Object>) value;
        // Keys compare as strings here, so "10" comes before "9", whereas Firebase orders
        // integer-like keys first, numerically.
        if (endAt != null) children = new TreeMap<>(children.headMap(endAt, true));
        while (limitToLast > 0 && children.size() > limitToLast) children.pollFirstEntry();
        return children.isEmpty() ? null : children;
    }

    static class Listener {
        final Query query;
        final ValueEventListener callback;
        final boolean keep;

        Listener(Query query, ValueEventListener callback, boolean keep) {
            this.query = query;
            this.callback = callback;
            this.keep = keep;
        }
    }
}
