/*
 * Checks, on an application from TestApp.build, that an ordinary API call is refused with 503 and
 * a bootstrap message, while an unknown path under /api/v2/deployment passes to routing and gets
 * 404. errorMessage reads the errorMessage field of the JSON body.
 */
package globals;

import static org.junit.Assert.assertEquals;
import static play.test.Helpers.GET;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;

import controllers.TestApp;

import org.junit.Test;

import play.Application;
import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;

public class BannedRequestFilterTest {

    @Test
    public void beforeBootstrapOnlyDeploymentPathsPass() throws Exception {
        Application app = TestApp.build();
        Helpers.running(app, () -> {
            Result banned = route(app, fakeRequest(GET, "/api/v1/version"));
            assertEquals(503, banned.status());
            assertEquals("LI server should be bootstrapped to process this API call", errorMessage(banned));

            // A 404 rather than a 503 shows that the filter let this path through, even though no
            // route matches it.
            Result unknown = route(app, fakeRequest(GET, "/api/v2/deployment/nothing"));
            assertEquals(404, unknown.status());
            assertEquals("Handler not found for request GET /api/v2/deployment/nothing", errorMessage(unknown));
        });
    }

    private static String errorMessage(Result result) {
        JsonNode body = Json.parse(contentAsString(result));
        // When the body lacks the field, get returns null, so the test fails here with a
        // NullPointerException rather than at an assertion.
        return body.get("errorMessage").asText();
    }
}
