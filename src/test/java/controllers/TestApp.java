/*
 * Starts one Play test server for the whole test run and gives the test classes helpers to reach
 * it over HTTP. serve builds the application, starts it on a free port and posts the deployment
 * request that sets up the admin; later calls only return the stored port. build makes a temporary
 * directory for the configuration file and installation, starts DaemonStandIn on its own free
 * port, and points the application at those and at the run's keyspace through configuration keys.
 * send, login and sessionOf use the one HttpClient and the stored port, so serve must run first;
 * before that port is 0.
 */
package controllers;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.test.Helpers;
import play.test.TestServer;
import stubs.DaemonStandIn;

/**
 * The real application on its own configuration file, keyspace and daemon stand-in.
 */
public final class TestApp {

    /** One keyspace for the whole run: creating one takes Cassandra several seconds a table. */
    private static final String KEYSPACE = "test_" + UUID.randomUUID().toString().replace("-", "");

    /** The administrator the shared server is bootstrapped with. */
    public static final String ADMIN = "admin";
    /**
     * DEPLOY repeats this user name and password, so the two must change together.
     */
    public static final String ADMIN_PASSWORD = "Secret123!";
    public static final String DEPLOY = "{\"userName\":\"admin\",\"password\":\"Secret123!\",\"email\":\"admin@example.com\"}";

    /**
     * One client reused for every request of the run.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Set by the first serve call and never cleared here.
     */
    private static TestServer server;
    private static int port;

    private TestApp() {
    }

    /** Starts the application served over HTTP once for the whole run, bootstrapped with ADMIN; answers its port. */
    public static synchronized int serve() throws Exception {
        // synchronized plus this null check let the first caller start the server and every later
        // caller, from any test class, reuse it.
        if (server == null) {
            port = freePort();
            server = Helpers.testServer(port, build());
            server.start();
            // The deployment call sets up the admin from DEPLOY and must answer 200 before the
            // server is handed out.
            assertEquals(200, send("POST", "/api/v2/deployment/new", DEPLOY).statusCode());
        }
        return port;
    }

    /**
     * Logs in and returns the session id from the answer, failing the test unless login gives 200.
     */
    public static String sessionOf(String user, String password) throws Exception {
        HttpResponse<String> result = login(user, password);
        assertEquals(200, result.statusCode());
        return Json.parse(result.body()).get("sessionId").asText();
    }

    /**
     * Posts credentials for the Local provider and returns the raw answer, so tests can assert
     * failed logins too.
     */
    public static HttpResponse<String> login(String user, String password) throws Exception {
        return send("POST", "/api/v1/sessions", Json.newObject().put("username", user).put("password", password)
                .put("provider", "Local").toString());
    }

    /** Sends a JSON request to the shared server; headers are name, value pairs. */
    public static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        // Every request is labelled JSON; a null body sends no body at all.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json");
        // headers must hold an even count; an odd one leaves the last name without a value and
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Each call makes a new temporary directory and starts DaemonStandIn on a new port; serve
     * calls it only on the first start.
     */
    public static Application build() throws Exception {
        Path dir = Files.createTempDirectory("api-test");
        String configFile = dir.resolve("config.xml").toString();
        int daemonPort = freePort();
        DaemonStandIn.start(configFile, daemonPort);
        return new GuiceApplicationBuilder().configure(Map.of(
                "loginsight.config.file", configFile,
                "loginsight.daemon.port", daemonPort,
                "loginsight.installation.dir", dir.resolve("installation").toString(),
                "loginsight.cassandra.keyspace", KEYSPACE)).build();
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed and the number returned.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
