/*
 * Client of another node's API, authenticated with a session scoped to one capability and signed
 * with the cluster's shared secret.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.rbac.Capability;

import java.net.URL;

public class ApiClient {
    private final ApiServerConfig apiConfig;
    private final Capability capability;
    private final URL baseUrl;

    public ApiClient(ApiServerConfig apiConfig, Capability capability, URL baseUrl) {
        this.apiConfig = apiConfig;
        this.capability = capability;
        this.baseUrl = baseUrl;
    }

    /**
     * Sends body to path (relative to the node's API root) and parses the JSON answer as
     * responseClass; an error status is thrown as ApiException.
     */
    public <T> T request(Class<T> responseClass, String method, String path, byte[] body) throws ApiException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
