/*
 * Talks to the identity servers (VIDB, VIDM) over HTTPS: a host name is reached at
 * https://host:port, a host name given as a URL keeps its scheme. Certificates are checked against
 * the product's truststore.
 */
package com.vmware.loginsight.aaa.vidb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.net.ssl.SSLException;

public class VIDBConnector {
    private static final VIDBConnector INSTANCE = new VIDBConnector();
    private static final Duration TIMEOUT = Duration.ofSeconds(5);
    private static final ObjectMapper mapper = new ObjectMapper();

    public static VIDBConnector getInstance() {
        return INSTANCE;
    }

    /**
     * The answer of the server at path: a GET, or a form POST when form is not null.
     *
     * @param authorization the Authorization header, or null
     * @throws ApiProvidersException BAD_REQUEST when the server cannot be reached,
     *         SSL_CERTIFICATE_ERROR when its certificate is not trusted
     */
    public HttpResponse<String> call(String hostname, int port, String path, String authorization, String form)
            throws ApiProvidersException {
        String server = (hostname.contains("://") ? hostname : "https://" + hostname) + ":" + port;
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server + path)).timeout(TIMEOUT);
            if (authorization != null) {
                request.header("Authorization", authorization);
            }
            if (form != null) {
                request.header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form));
            }
            return HttpClient.newBuilder().connectTimeout(TIMEOUT).sslContext(CertificateProvider.getInstance().getSslContext())
                    .build().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (SSLException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.SSL_CERTIFICATE_ERROR,
                    "The certificate of " + server + " is not trusted: " + e.getMessage());
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Unable to reach " + server + ": " + e);
        }
    }

    /** The JSON body of a GET answered with 200; BAD_REQUEST with the server's answer otherwise. */
    public JsonNode getJson(String hostname, int port, String path, String authorization) throws ApiProvidersException {
        HttpResponse<String> response = call(hostname, port, path, authorization, null);
        try {
            if (response.statusCode() == 200) {
                return mapper.readTree(response.body());
            }
        } catch (Exception e) {
            // Not JSON: reported below as the server's answer.
        }
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                "The identity server answered " + response.statusCode() + ": " + response.body());
    }
}
