// Stand-in for the Cloud Storage for Firebase SDK (not served here): one file's place.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path + "/" + name);
    }

    /**
     * Gives a finished Task, not Firebase's UploadTask with progress.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        // Firebase fails with StorageException; this stub uses IllegalStateException.
        if (bytes == null) {
            return Tasks.forException(new IllegalStateException("Object does not exist at location: " + path));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IllegalStateException("The maximum allowed size was exceeded."));
        }
        return Tasks.forResult(bytes.clone());
    }
}
