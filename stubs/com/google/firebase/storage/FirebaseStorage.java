// Small working replacement for Firebase Storage: files are kept in a folder of the app's own
// storage (filesDir/storage/<path>) instead of a cloud bucket.
package com.google.firebase.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the store; use child(path) to name a file. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The application context, found without the app's help (also works under Robolectric). */
    Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) return (Context) app;
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("No application context");
    }

    /** Where the object at path is kept; resolved per call as the application may change. */
    File fileFor(String path) {
        return new File(new File(context().getFilesDir(), "storage"), path);
    }
}
