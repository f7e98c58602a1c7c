/*
 * Runs the application through TestApp and checks, by status code, headers and body, how it
 * answers these cases: a repeated deployment, password logins, signed responses, forged, expired
 * and underprivileged callers, version and target queries, and malformed JSON. TestApp.serve must
 * run in the class setup before any test. The tests also build sessions and users directly with
 * Session and RBACUserDAO, using the same API configuration and user store that the server
 * accepts.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static controllers.TestApp.DEPLOY;
import static controllers.TestApp.login;
import static controllers.TestApp.send;
import static controllers.TestApp.sessionOf;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.ApiUtils;
import com.vmware.loginsight.api.Session;
import com.vmware.loginsight.database.dao.RBACUserDAO;

import java.net.http.HttpResponse;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Bootstrap, login and the access checks, over HTTP against the real application.
 */
public class CoreTest {

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
    }

    @Test
    public void secondBootstrapIsRefusedAndTheDeprecatedRouteSaysSo() throws Exception {
        // Expects the deployment to exist already once serve returns. The v2 route refuses another
        // with 409, and the v1 route is refused with 403 and flagged as deprecated in its headers.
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
        // The test recomputes the HMAC over the timestamp header followed by the body. It keys it
        // with the key that Session.deserialize recovers from the session id under the API
        // configuration, and expects the response header to hold that value.
        assertEquals(ApiUtils.calculateHmac((timestamp + version.body()).getBytes(), session.getKey()),
                version.headers().firstValue("x-li-hmac").get());
        assertTrue(version.headers().firstValue("x-li-session-id").isPresent());
    }

    @Test
    public void forgedExpiredAndUnderprivilegedCallersAreRefused() throws Exception {
        String sessionId = sessionOf("admin", "Secret123!");
        // Swapping the last two characters always changes the id: one ending in AA gets BB, any
        // other gets AA. So the altered id must fail and be answered 401.
        String forged = sessionId.substring(0, sessionId.length() - 2) + (sessionId.endsWith("AA") ? "BB" : "AA");
        assertEquals(401, send("GET", "/api/v1/version", null, "x-li-session-id", forged).statusCode());

        RBACUserDAO users = new RBACUserDAO();
        // A session built here with -1 as its second argument and serialized with the server's API
        // configuration is answered 440, not the 401 given to the forged id.
        Session expired = new Session(users.getUserByName("admin"), -1, 60);
        String expiredId = expired.serialize(APIConfigManager.getInstance().getApiConfig());
        assertEquals(440, send("GET", "/api/v1/version", null, "x-li-session-id", expiredId).statusCode());

        users.createUser("viewer", "Viewer123!", "viewer@example.com", Set.of());
        String viewer = sessionOf("viewer", "Viewer123!");
        // The viewer was created with no roles and is refused with 403. Admin gets past the access
        // check on the same route and is answered 410 by it. An unknown API id header with no
        // session gets 401.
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
        // The whole body must be a list holding only the loopback address, so any other configured
        // target fails this check.
        assertEquals("[\"127.0.0.1\"]", targets.body());
    }

    @Test
    public void aBodyThatIsNotJsonIsABadRequest() throws Exception {
        // No session header is sent, so the body that fails to parse is what decides the 400.
        HttpResponse<String> result = send("POST", "/api/v1/sessions", "{not json");
        assertEquals(400, result.statusCode());
        assertEquals("JSON_FORMAT_ERROR", Json.parse(result.body()).get("errorCode").asText());
    }
}
