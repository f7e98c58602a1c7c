/*
 * Stands in for the identity servers the API server talks to over HTTP: VIDM (OAuth tokens for a
 * tenant's client credentials, and health) and VIDB (a tenant's OpenID discovery document). It
 * serves one tenant and one OAuth client, given at start; tokens are granted only to that client.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import play.libs.Json;

public class IdentityStandIn {
    private final String tenant;
    private final String client;

    private IdentityStandIn(String tenant, String clientId, String clientSecret) {
        this.tenant = tenant;
        this.client = clientId + ":" + clientSecret;
    }

    /** Usage: IdentityStandIn PORT TENANT CLIENT_ID CLIENT_SECRET; serves until killed. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("Identity stand-in serving tenant " + args[1] + " on http://127.0.0.1:" + args[0]);
    }

    /** Starts serving on 127.0.0.1:port in background threads. */
    public static HttpServer start(int port, String tenant, String clientId, String clientSecret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new IdentityStandIn(tenant, clientId, clientSecret)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String vidm = "/SAAS/t/" + tenant;
        if (path.equals(vidm + "/auth/oauthtoken") && exchange.getRequestMethod().equals("POST")) {
            if (auth == null || !auth.startsWith("Basic ")
                    || !client.equals(new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8))) {
                answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Bad client credentials\"}");
            } else if (!body.contains("grant_type=client_credentials")) {
                answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            } else {
                answer(exchange, 200, Json.newObject().put("access_token", UUID.randomUUID().toString())
                        .put("token_type", "Bearer").put("expires_in", 3600).toString());
            }
        } else if (path.equals(vidm + "/health")) {
            answer(exchange, 200, Json.newObject().put("tenant", tenant).put("allOk", true).toString());
        } else if (path.equals("/t/" + tenant + "/.well-known/openid-configuration")) {
            String issuer = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/t/" + tenant;
            // The discovery document holds only issuer, jwks_uri and userinfo_endpoint, with the
            // issuer built from the request's Host header. OpenID Connect Discovery also requires
            // fields such as authorization_endpoint, response_types_supported,
            // subject_types_supported and id_token_signing_alg_values_supported, and this stub
            // leaves them out.
            answer(exchange, 200, Json.newObject().put("issuer", issuer).put("jwks_uri", issuer + "/jwks")
                    .put("userinfo_endpoint", issuer + "/userinfo").toString());
        } else {
            answer(exchange, 404, Json.newObject().put("error", "No tenant or endpoint at " + path).toString());
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
