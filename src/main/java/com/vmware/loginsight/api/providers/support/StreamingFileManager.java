/*
 * Runs the support bundle streams: starts one per request and stops one by bundle name.
 */
package com.vmware.loginsight.api.providers.support;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class StreamingFileManager {
    private static final StreamingFileManager instance = new StreamingFileManager();

    public static StreamingFileManager getInstance() {
        return instance;
    }

    /**
     * Starts building the bundle and completes the context's result future with its stream.
     */
    public void startStream(StreamingFileContext context) throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * Stops the stream of bundleName; false if no such stream runs.
     */
    public boolean stopStream(String bundleName) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
