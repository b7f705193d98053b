/*
 * Turns a bucket and an object path into the URI that BaseRequest.getUri sends to.
 */
package storage;

import android.net.Uri;

/**
 * Where a stored object lives: the storage service's base address, the bucket and the object's
 * path in it.
 */
public final class StorageTarget {
    private final Uri baseUri;
    private final String bucket;
    private final String path;

    public StorageTarget(Uri baseUri, String bucket, String path) {
        this.baseUri = baseUri;
        this.bucket = bucket;
        this.path = path;
    }

    /**
     * base/b/bucket/o/path, the path as one segment (its slashes encoded).
     */
    public Uri getHttpUri() {
        // For bucket pics and path u/1.png, the URI ends in b/pics/o/u%2F1.png; appendPath also
        // encodes spaces and other reserved characters in the bucket.
        return baseUri.buildUpon()
                .appendPath("b").appendPath(bucket).appendPath("o").appendPath(path).build();
    }
}
