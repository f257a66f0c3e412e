// Stand-in for com.google.firebase.database.DatabaseReference (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, 0);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts.toArray(new String[0]);
    }

    public DatabaseReference child(String pathString) {
        List<String> parts = new ArrayList<>(Arrays.asList(path));
        Collections.addAll(parts, split(pathString));
        return new DatabaseReference(database, parts.toArray(new String[0]));
    }

    /** A child with a new key: 8 characters of time, then 12 of a counter, so keys sort by creation. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            // In this stub the 12 trailing characters are a counter reset to zero each new
            // millisecond, whereas Firebase makes them random and only increments them within one
            // millisecond.
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(encode(now, 8) + encode(pushCounter, 12));
        }
    }

    private static String encode(long value, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(out);
    }

    /** null deletes; a model object is stored as the map of its properties. */
    public Task<Void> setValue(Object value) {
        Map<String[], Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        database.write(writes);
        // The task is already complete here, whereas Firebase completes it only after the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    /** Each key is a path below this reference, such as "/likes/post/user". */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String[], Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) writes.put(child(entry.getKey()).path, entry.getValue());
        database.write(writes);
        return Tasks.forResult(null);
    }
}
