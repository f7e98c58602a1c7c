/*
 * Base of the stand-ins for outside servers the integrations call (vCenter Server, the operations
 * manager): an HTTPS server on 127.0.0.1 with a self-signed certificate made at start (by the JDK's
 * keytool), speaking JSON, with a login that issues session tokens for one user name and password.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a local HTTPS server that speaks JSON. start makes a temporary PKCS12 key store with
 * keytool, loads it into a TLS context, and sends every request to exchange. A POST to the login
 * path with the right user name and password stores a random token. Any other call needs that
 * token in the Authorization header, with a "Token " prefix dropped, or it gets 401. Otherwise the
 * call goes to the subclass's serve, and its Reply is written back as JSON. Tokens are never
 * removed once issued.
 */
public abstract class HttpsStandIn {
    protected static final ObjectMapper mapper = new ObjectMapper();

    private final String username;
    private final String password;
    private final String loginPath;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpsServer server;

    /** An answer: status and a JSON-able body (none when null). */
    protected static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    protected HttpsStandIn(String username, String password, String loginPath) {
        this.username = username;
        this.password = password;
        this.loginPath = loginPath;
    }

    /** Answers a call of a logged-in client; query holds the decoded query parameters. */
    protected abstract Reply serve(String method, String path, Map<String, String> query, JsonNode body);

    /** Serves on 127.0.0.1:port with a new self-signed certificate until stop. */
    public synchronized HttpsStandIn start(int port) throws Exception {
        Path dir = Files.createTempDirectory("standin");
        Path store = dir.resolve("key.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) {
        try (exchange) {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonNode body = raw.length == 0 ? mapper.createObjectNode() : mapper.readTree(raw);
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            if (path.equals(loginPath) && exchange.getRequestMethod().equals("POST")) {
                reply = login(body);
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Token ", ""))) {
                reply = error(401, "Not logged in");
            } else {
                reply = serve(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
            }
            byte[] answer = reply.body == null ? new byte[0] : mapper.writeValueAsBytes(reply.body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Reply login(JsonNode body) {
        if (!username.equals(body.path("username").asText()) || !password.equals(body.path("password").asText())) {
            return error(401, "Invalid user name or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new Reply(201, Map.of("token", token));
    }

    protected static Reply error(int status, String message) {
        return new Reply(status, Map.of("message", message));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
