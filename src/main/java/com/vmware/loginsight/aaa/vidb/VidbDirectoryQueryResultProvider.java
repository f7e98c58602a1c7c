/*
 * Asks the VIDB identity server who a token's user is and which groups the user is in.
 */
package com.vmware.loginsight.aaa.vidb;

import com.vmware.loginsight.aaa.DirectoryQueryResult;
import com.vmware.loginsight.api.providers.ApiProvidersException;

public class VidbDirectoryQueryResultProvider {
    private final VIDBConnector connector;

    public VidbDirectoryQueryResultProvider(VIDBConnector connector) {
        this.connector = connector;
    }

    public DirectoryQueryResult getDirectoryQueryResult(String hostname, int port, String tenant, String token)
            throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
