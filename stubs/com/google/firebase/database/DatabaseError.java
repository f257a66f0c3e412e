// Stand-in for com.google.firebase.database.DatabaseError (see FirebaseDatabase); the in-memory
// tree never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
