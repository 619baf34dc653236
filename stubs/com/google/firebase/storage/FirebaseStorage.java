// Small working replacement for Firebase Storage: files are kept in a folder of the app's own
// storage (filesDir/storage/<path>) instead of a cloud bucket, and served over HTTP on this
// machine's loopback (127.0.0.1, a port the system picks, started on first use) for download URLs.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private int port = -1;

    /**
     * Any FirebaseApp setup is skipped here; the library's getInstance throws
     * IllegalStateException when no default FirebaseApp is initialized.
     */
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

    /** The loopback port of the server of stored files, started on first use. */
    synchronized int port() throws IOException {
        if (port < 0) {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            port = server.getLocalPort();
            Thread thread = new Thread(() -> serve(server), "storage-http");
            thread.setDaemon(true);
            thread.start();
        }
        return port;
    }

    /** Answers a GET of a stored path with 200 and the file's bytes, anything else with 404. */
    private void serve(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = String.valueOf(in.readLine()).split(" ");
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                byte[] body = null;
                if (request.length > 1 && request[0].equals("GET")) {
                    try {
                        String path = getReference().child(Uri.decode(request[1])).path;
                        File file = fileFor(path);
                        if (!path.isEmpty() && file.isFile()) body = Files.readAllBytes(file.toPath());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                OutputStream out = socket.getOutputStream();
                String status = body == null ? "404 Not Found" : "200 OK";
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (body == null ? 0 : body.length)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (body != null) out.write(body);
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
