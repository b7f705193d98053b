/* Stand-in for Firebase Storage (not served): an upload copies the file to
   <standin.storage.dir>/<path>, and its download URL is <standin.storage.baseUrl><path>. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies the file on a worker thread; listeners are called on the main thread. Never pauses. */
public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();

    public class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }

    UploadTask(StorageReference reference, Uri uri, File target) {
        new Thread(() -> {
            Exception error = null;
            try (InputStream in = FirebaseApp.getInstance().getApplicationContext()
                    .getContentResolver().openInputStream(uri)) {
                target.getParentFile().mkdirs();
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                error = e;
            }
            if (error == null) result.setResult(new TaskSnapshot(reference));
            else result.setException(error);
        }).start();
    }

    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        // The listener is dropped; Firebase's UploadTask calls it whenever the upload pauses.
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }
}
