// A small in-process replacement of Firebase Realtime Database, written for this project
// (the real library is not served by any registry here).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
