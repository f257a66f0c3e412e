// Stand-in for com.google.firebase.storage.StorageReference (see FirebaseStorage). putBytes gives a
// plain Task of UploadTask.TaskSnapshot, which the real UploadTask is.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        synchronized (storage) {
            storage.files.put(path, bytes.clone());
        }
        // The task is already complete here, unlike the real SDK, which uploads over the network
        // in the background.
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        synchronized (storage) {
            byte[] bytes = storage.files.get(path);
            // A missing path fails with FileNotFoundException in this stub, unlike the real SDK's
            // StorageException.
            if (bytes == null || bytes.length > maxDownloadSizeBytes)
                return Tasks.forException(new FileNotFoundException(getPath()));
            return Tasks.forResult(bytes.clone());
        }
    }
}
