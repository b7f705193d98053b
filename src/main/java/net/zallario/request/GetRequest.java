/*
 * Request that uses GET, with all other setup taken from BaseRequest and the given target and
 * options.
 */
package net.zallario.request;

import config.AppOptions;
import storage.StorageTarget;

public final class GetRequest extends BaseRequest {
    @Override
    public final String getMethod() {
        return "GET";
    }

    public GetRequest(StorageTarget uploader, AppOptions options) {
        super(uploader, options);
    }
}
