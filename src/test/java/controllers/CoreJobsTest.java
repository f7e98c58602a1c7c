package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.ApiUtils;
import com.vmware.loginsight.api.Session;
import com.vmware.loginsight.database.dao.RBACUserDAO;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.test.Helpers;
import play.test.TestServer;

/**
 * Bootstrap, login and the access checks, over HTTP against the real application.
 */
public class CoreJobsTest {

    private static final String DEPLOY = "{\"userName\":\"admin\",\"password\":\"Secret123!\",\"email\":\"admin@example.com\"}";
    private static final HttpClient client = HttpClient.newHttpClient();
    private static TestServer server;
    private static int port;

    @BeforeClass
    public static void bootstrap() throws Exception {
        port = TestApp.freePort();
        server = Helpers.testServer(port, TestApp.build());
        server.start();
        assertEquals(200, send("POST", "/api/v2/deployment/new", DEPLOY).statusCode());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void secondBootstrapIsRefusedAndTheDeprecatedRouteSaysSo() throws Exception {
        assertEquals(409, send("POST", "/api/v2/deployment/new", DEPLOY).statusCode());
        HttpResponse<String> v1 = send("POST", "/api/v1/deployment/new", DEPLOY);
        assertEquals(403, v1.statusCode());
        assertEquals("Deprecated", v1.headers().firstValue("VMware-LI-API-Status").orElse(null));
        assertTrue(v1.headers().firstValue("Warning").orElse("").startsWith("299 - \"Deprecated: "));
    }

    @Test
    public void loginGivesASessionWhoseAnswersAreSigned() throws Exception {
        HttpResponse<String> wrong = login("admin", "wrong");
        assertEquals(401, wrong.statusCode());
        assertEquals("Invalid username or password.", Json.parse(wrong.body()).get("errorMessage").asText());

        String sessionId = sessionOf("admin", "Secret123!");
        HttpResponse<String> version = send("GET", "/api/v1/version", null, "Authorization", "Bearer " + sessionId);
        assertEquals(200, version.statusCode());
        assertNotNull(Json.parse(version.body()).get("version"));
        String timestamp = version.headers().firstValue("x-li-timestamp").get();
        Session session = Session.deserialize(sessionId, APIConfigManager.getInstance().getApiConfig());
        assertEquals(ApiUtils.calculateHmac((timestamp + version.body()).getBytes(), session.getKey()),
                version.headers().firstValue("x-li-hmac").get());
        assertTrue(version.headers().firstValue("x-li-session-id").isPresent());
    }

    @Test
    public void forgedExpiredAndUnderprivilegedCallersAreRefused() throws Exception {
        String sessionId = sessionOf("admin", "Secret123!");
        String forged = sessionId.substring(0, sessionId.length() - 2) + (sessionId.endsWith("AA") ? "BB" : "AA");
        assertEquals(401, send("GET", "/api/v1/version", null, "x-li-session-id", forged).statusCode());

        RBACUserDAO users = new RBACUserDAO();
        Session expired = new Session(users.getUserByName("admin"), -1, 60);
        String expiredId = expired.serialize(APIConfigManager.getInstance().getApiConfig());
        assertEquals(440, send("GET", "/api/v1/version", null, "x-li-session-id", expiredId).statusCode());

        users.createUser("viewer", "Viewer123!", "viewer@example.com", Set.of());
        String viewer = sessionOf("viewer", "Viewer123!");
        assertEquals(403, send("GET", "/api/v2/cloud-channels", null, "x-li-session-id", viewer).statusCode());
        assertEquals(410, send("GET", "/api/v2/cloud-channels", null, "x-li-session-id", sessionId).statusCode());
        assertEquals(401, send("GET", "/api/v1/version", null, "x-li-api-id", "unknown").statusCode());
    }

    @Test
    public void versionAndTargetsAnswerFromTheBuildAndTheClusterConfiguration() throws Exception {
        JsonNode unauthenticated = Json.parse(send("GET", "/api/v2/version/unauthenticated", null).body());
        assertNotNull(unauthenticated.get("version"));
        assertNull(unauthenticated.get("releaseName"));
        HttpResponse<String> targets = send("GET", "/api/v2/targets", null, "x-li-session-id", sessionOf("admin", "Secret123!"));
        assertEquals("[\"127.0.0.1\"]", targets.body());
    }

    @Test
    public void aBodyThatIsNotJsonIsABadRequest() throws Exception {
        HttpResponse<String> result = send("POST", "/api/v1/sessions", "{not json");
        assertEquals(400, result.statusCode());
        assertEquals("JSON_FORMAT_ERROR", Json.parse(result.body()).get("errorCode").asText());
    }

    private static String sessionOf(String user, String password) throws Exception {
        HttpResponse<String> result = login(user, password);
        assertEquals(200, result.statusCode());
        return Json.parse(result.body()).get("sessionId").asText();
    }

    private static HttpResponse<String> login(String user, String password) throws Exception {
        return send("POST", "/api/v1/sessions", Json.newObject().put("username", user).put("password", password)
                .put("provider", "Local").toString());
    }

    private static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json");
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
