// Stand-in for Firebase Storage (firebase-storage is not served here): one store per process, a
// new folder in the machine's temp directory, where each path's bytes are a file.
package com.google.firebase.storage;

import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final StorageReference root;

    private FirebaseStorage(StorageReference root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(new StorageReference(Files.createTempDirectory("firebase-storage").toFile()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return root;
    }
}
