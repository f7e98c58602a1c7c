/*
 * Client of another node's API, authenticated with a session scoped to one capability and signed
 * with the cluster's shared secret. HTTPS trusts only the product's truststore.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.rbac.Capability;

import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class ApiClient {
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    private final ApiServerConfig apiConfig;
    private final Capability capability;
    private final URL baseUrl;
    private String authorization;

    public ApiClient(ApiServerConfig apiConfig, Capability capability, URL baseUrl) {
        this.apiConfig = apiConfig;
        this.capability = capability;
        this.baseUrl = baseUrl;
    }

    /**
     * Sends this Authorization header (when not null) instead of a session of the cluster, for
     * a node that has no cluster secret yet.
     */
    public ApiClient withAuthorization(String authorization) {
        this.authorization = authorization;
        return this;
    }

    /**
     * Sends body to path (relative to the node's API root) and parses the JSON answer as
     * responseClass; an error status is thrown as ApiException.
     */
    @SuppressWarnings("unchecked")
    public <T> T request(Class<T> responseClass, String method, String path, byte[] body) throws ApiException {
        HttpResponse<byte[]> response;
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(baseUrl.toURI().resolve("/api/v1/").resolve(path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body))
                    .header("Content-Type", responseClass == byte[].class ? "application/octet-stream" : "application/json");
            String auth = authorization;
            if (auth == null && apiConfig != null && apiConfig.getSessionSecret() != null) {
                auth = Authentication.BEARER_PREFIX + new Session(capability, apiConfig.getSessionTimeout(),
                        apiConfig.getMaxSessionTimeout()).serialize(apiConfig);
            }
            if (auth != null) {
                request.header(Authentication.AUTHORIZATION_HEADER, auth);
            }
            HttpClient client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT)
                    .sslContext(CertificateProvider.getInstance().getSslContext()).build();
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApiException(503, "Interrupted while calling " + baseUrl);
        } catch (Exception e) {
            throw new ApiException(503, "Unable to call " + baseUrl + ": " + e);
        }
        if (response.statusCode() >= 300) {
            throw new ApiException(response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
        }
        if (responseClass == byte[].class) {
            return (T) response.body();
        }
        try {
            return ConfigWriter.SECTION_MAPPER.readValue(response.body(), responseClass);
        } catch (Exception e) {
            throw new ApiException(502, "Unexpected answer from " + baseUrl + ": " + e.getMessage());
        }
    }
}
