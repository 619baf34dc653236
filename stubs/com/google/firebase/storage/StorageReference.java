// Part of the Firebase Storage replacement: names one path of the local store; its download URL
// is the path on the replacement's loopback HTTP server (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; pathString may hold several "/"-separated segments. */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid path segment: " + pathString);
            }
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(storage, sb.toString());
    }

    /** Copies the bytes behind uri (content: or file:) to this path; a failed copy fails the task. */
    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        // The copy runs on the calling thread, so the task is already complete on return, unlike
        // the library, whose upload finishes later in the background.
        UploadTask task = new UploadTask();
        File target = null;
        try {
            if (path.isEmpty()) throw new IllegalArgumentException("Cannot upload to the root");
            target = storage.fileFor(path);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            try (InputStream in = storage.context().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new FileNotFoundException("Cannot open " + uri);
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            task.succeed();
        } catch (Exception e) {
            if (target != null) target.delete();
            task.fail(e);
        }
        return task;
    }

    /** The stored file's http://127.0.0.1:<port>/<path> URL; fails when nothing is stored at this path. */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        try {
            File file = storage.fileFor(path);
            if (!path.isEmpty() && file.isFile()) {
                StringBuilder url = new StringBuilder("http://127.0.0.1:").append(storage.port());
                for (String segment : path.split("/")) url.append('/').append(Uri.encode(segment));
                return Tasks.forResult(Uri.parse(url.toString()));
            }
            // The library fails with a StorageException for a missing object, not
            // FileNotFoundException.
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
