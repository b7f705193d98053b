/*
 * POST to an existing resumable upload's URI with the query command, which asks the server for the
 * upload's current status. The headers are set after the superclass constructor has run.
 */
package net.zallario.request;

import android.net.Uri;

import config.AppOptions;
import storage.StorageTarget;

public final class QueryUploadRequest extends UploadRequest {
    public final Uri uri;

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    public QueryUploadRequest(StorageTarget uploader, AppOptions options, Uri uri) {
        super(uploader, options);
        this.uri = uri;
        setHeader("X-Goog-Upload-Protocol", "resumable");
        setHeader("X-Goog-Upload-Command", "query");
    }
}
