/* Stand-in for Firebase Storage (not served): an upload copies the file to
   <standin.storage.dir>/<path>, and its download URL is <standin.storage.baseUrl><path>. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        File target = new File(System.getProperty("standin.storage.dir",
                System.getProperty("java.io.tmpdir") + "/standin-storage"), path);
        return new UploadTask(this, uri, target);
    }

    public Task<Uri> getDownloadUrl() {
        // Succeeds at once, even for a path that was never uploaded, where Firebase's
        // getDownloadUrl fails with object-not-found.
        return Tasks.forResult(Uri.parse(System.getProperty("standin.storage.baseUrl", "") + path));
    }
}
