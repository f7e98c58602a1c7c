/*
 * JSON over HTTPS to an integrated server (virtualization manager, operations manager), trusting
 * only the product's truststore. Failures become ApiProvidersExceptions that tell the reason: an
 * untrusted certificate answers SSL_CERTIFICATE_ERROR with the certificate's details.
 */
package com.vmware.loginsight.api.providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import controllers.APIController;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.net.ssl.SSLException;

/**
 * Each instance serves one target server and keeps its login token and a lazily built HTTP client,
 * so later calls reuse both; the instance does no locking of its own.
 */
public class IntegrationClient {
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Bounds both the TCP connect and each whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final String serverName;
    private final URI root;
    /**
     * Null until login; once set, every call sends it as "Authorization: Token <token>".
     */
    private String token;
    private HttpClient client;

    /**
     * hostname: host or host:port (443 when none); serverName names the server in messages.
     */
    public IntegrationClient(String serverName, String hostname) throws ApiProvidersException {
        this.serverName = serverName;
        try {
            // The host name is parsed as the authority of an https URI. For example,
            // vc.example.com:8443 gives host vc.example.com and port 8443. A name with a path,
            // such as vc.example.com/sdk, has the raw path /sdk and is rejected. Text URI.create
            // cannot parse throws IllegalArgumentException, which is caught below.
            root = URI.create("https://" + hostname);
            if (root.getHost() == null || root.getRawPath() == null || !root.getRawPath().isEmpty()) {
                throw new IllegalArgumentException("not a host name");
            }
        } catch (IllegalArgumentException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Invalid " + serverName + " host name: " + hostname);
        }
    }

    /** The host this log server is reached at, as named to integrated servers. */
    public static String logServerHost() {
        // The host string of the daemon service's registered address.
        return ThriftStubsRegistry.getAddress(ServiceName.DAEMON_SERVICE).getHostString();
    }

    /** Writes the section through APIController.setConfig (the daemon merges it into the configuration file). */
    public static void writeSection(IConfigSectionHandler section) throws ApiProvidersException {
        try {
            // setConfig is reached through the nested APIController subclass ConfigAccess; any
            // failure becomes a 500 carrying its message.
            ConfigAccess.write(section);
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to write the configuration: " + e.getMessage());
        }
    }

    /** Logs in at path with the user name and password; later calls carry the token answered. */
    public IntegrationClient login(String path, String username, String password) throws ApiProvidersException {
        // The answer's token field is kept for later calls, and the client is returned so a call
        // can follow, as in login(...).call(...).
        token = call("POST", path, mapper.createObjectNode().put("username", username).put("password", password))
                .path("token").asText();
        return this;
    }

    /** Sends body (none when null) and answers the JSON answer (null when empty). */
    public JsonNode call(String method, String path, Object body) throws ApiProvidersException {
        HttpResponse<String> response;
        try {
            // Paths resolve against the https root, so only the scheme, host and port come from
            // the constructor.
            HttpRequest.Builder request = HttpRequest.newBuilder(root.resolve(path)).timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body)));
            if (token != null) {
                request.header("Authorization", "Token " + token);
            }
            // Built on first use and then reused; its TLS context reads the product truststore at
            // that moment, so certificates trusted later reach only clients built afterwards.
            if (client == null) {
                client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(TIMEOUT)
                        .sslContext(CertificateProvider.getInstance().getSslContext()).build();
            }
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (SSLException e) {
            // A handshake failure arrives either as an SSLException or wrapped with one as its
            // cause; both lead to untrusted, and every other failure leads to unreachable.
            throw untrusted(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before the interrupt is reported as a 502.
            Thread.currentThread().interrupt();
            throw unreachable(e);
        } catch (Exception e) {
            if (e.getCause() instanceof SSLException) {
                throw untrusted(e);
            }
            throw unreachable(e);
        }
        JsonNode answer = parse(response.body());
        // Any status below 300 returns the parsed answer, which is null for an empty or non-JSON
        // body.
        if (response.statusCode() < 300) {
            return answer;
        }
        // The server's message field is preferred as the reason; without one, the raw body is
        // shown.
        String reason = answer != null && answer.hasNonNull("message") ? answer.get("message").asText() : response.body();
        // A rejected login is reported as 400 naming the server, not passed on as 401.
        if (response.statusCode() == 401) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Login to " + serverName + " " + root.getAuthority() + " failed: " + reason);
        }
        // Only 404 and 409 keep their own status; every other failing status becomes 502, so a 503
        // or a 400 from the server answers BAD_GATEWAY.
        ApiProvidersException.HttpResponseCode code = response.statusCode() == 404 || response.statusCode() == 409
                ? ApiProvidersException.HttpResponseCode.fromStatusCode(response.statusCode())
                : ApiProvidersException.HttpResponseCode.BAD_GATEWAY;
        throw new ApiProvidersException(code, serverName + " " + root.getAuthority() + " answered: " + reason);
    }

    private ApiProvidersException untrusted(Exception e) {
        // getPort gives -1 when no port was given, so the https default 443 is probed.
        int port = root.getPort() < 0 ? 443 : root.getPort();
        try {
            // The presented certificate's details go into errorDetails with no error code; when
            // the certificate cannot be fetched, the plain connection error is answered instead.
            return new ApiProvidersException(ApiProvidersException.HttpResponseCode.SSL_CERTIFICATE_ERROR, null,
                    CertificateProvider.describe(CertificateProvider.getInstance().fetchServerCertificate(root.getHost(), port)),
                    "The certificate of " + serverName + " " + root.getAuthority() + " is not trusted");
        } catch (ApiProvidersException fetchFailure) {
            return unreachable(e);
        }
    }

    private ApiProvidersException unreachable(Exception e) {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_GATEWAY,
                "Unable to connect to " + serverName + " " + root.getAuthority() + ": " + e);
    }

    private static JsonNode parse(String body) {
        try {
            // Blank bodies and bodies that are not JSON both give null.
            return body == null || body.isBlank() ? null : mapper.readTree(body);
        } catch (IOException e) {
            return null;
        }
    }

    private static class ConfigAccess extends APIController {
        static void write(IConfigSectionHandler section) throws Exception {
            setConfig(section);
        }
    }
}
