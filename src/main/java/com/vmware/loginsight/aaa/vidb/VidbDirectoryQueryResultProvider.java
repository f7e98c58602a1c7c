/*
 * Asks the VIDB identity server who a token's user is and which groups the user is in (the
 * tenant's userinfo: preferred_username, domain, groups).
 */
package com.vmware.loginsight.aaa.vidb;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.aaa.DirectoryQueryResult;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vidb.VIDBProvider;

import java.util.ArrayList;
import java.util.List;

public class VidbDirectoryQueryResultProvider {
    private final VIDBConnector connector;

    public VidbDirectoryQueryResultProvider(VIDBConnector connector) {
        this.connector = connector;
    }

    public DirectoryQueryResult getDirectoryQueryResult(String hostname, int port, String tenant, String token)
            throws ApiProvidersException {
        JsonNode info = connector.getJson(hostname, port, VIDBProvider.tenantPath(tenant) + "/userinfo", "Bearer " + token);
        List<String> groups = new ArrayList<>();
        info.path("groups").forEach(group -> groups.add(group.asText()));
        return new DirectoryQueryResult(info.path("preferred_username").asText(), info.path("domain").asText(), groups);
    }
}
