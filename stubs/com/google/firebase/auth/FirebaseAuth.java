// Stand-in for Firebase Auth, a hosted sign-in service that is not rebuilt here. It starts signed
// out in each process (each application); only signIn(uid), called by a test or the app's start
// script, signs a user in.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Object instanceApp;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        Object app = null;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
        if (instance == null || instanceApp != app) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    /** The signed-in user, or null while signed out. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The stand-in's way for a test or the start script to sign a user in; the app itself never
     * calls it. The state lasts for the process, or until signOut().
     */
    public void signIn(@NonNull String uid) {
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("uid must not be empty");
        }
        currentUser = new FirebaseUser(uid);
    }

    public void signOut() {
        currentUser = null;
    }
}
