/*
 * Abstract parent of the upload-session requests; it only passes its arguments on to BaseRequest.
 */
package net.zallario.request;

import config.AppOptions;
import storage.StorageTarget;

public abstract class UploadRequest extends BaseRequest {

    public UploadRequest(StorageTarget uploader, AppOptions options) {
        super(uploader, options);
    }
}
