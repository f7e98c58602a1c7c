/*
 * Turns a user found by the VIDB identity server into a local user.
 */
package com.vmware.loginsight.aaa.vidb;

import com.vmware.loginsight.aaa.DirectoryQueryResult;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.db.data.User;
import com.vmware.loginsight.config.VIDBAuthenticationConfig;

public class VIDBAuthenticator {
    private final VIDBAuthenticationConfig config;

    public VIDBAuthenticator(VIDBAuthenticationConfig config) {
        this.config = config;
    }

    public User authenticate(DirectoryQueryResult directoryQueryResult) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
