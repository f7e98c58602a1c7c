/*
 * Answers the server's version, with less detail to unauthenticated callers.
 */
package com.vmware.loginsight.api.providers.version;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class VersionProvider {
    private static final VersionProvider instance = new VersionProvider();

    public static VersionProvider getInstance() {
        return instance;
    }

    public VersionResponse getVersion() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public VersionResponse getVersionUnauthenticated() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
