/*
 * Exercises the notification webhook and alert APIs over HTTP against the app started by TestApp,
 * with a bearer session of the admin user. A local HttpServer on a free port acts as the webhook
 * target: it stores each body it receives in received and answers 500 when the URL carries a query
 * string, 200 otherwise, so a URL ending in ?fail makes delivery fail. Tests create webhooks
 * through createWebhook, attach alerts to them, and check storage, test notifications, deletion
 * rules and scheduled firing. All tests share the receiver and the received list, so those that
 * inspect it clear it first.
 */
package controllers;

import static controllers.TestApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Notification webhooks and alerts, over HTTP, with a local receiver of the notifications.
 */
public class AlertsWebhooksTest {
    /**
     * A copy-on-write list, because the receiver's handler threads add bodies while the test
     * thread reads them.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static HttpServer receiver;
    private static String hook;
    private static String auth;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.serve();
        auth = "Bearer " + TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            // Any query string, such as ?fail, makes the receiver answer 500; -1 sends no response
            // body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 500, -1);
            exchange.close();
        });
        receiver.start();
        hook = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook";
    }

    @AfterClass
    public static void stop() {
        receiver.stop(0);
    }

    private static HttpResponse<String> call(String method, String path, Object body) throws Exception {
        // A null body sends the request without one; otherwise the object is sent as JSON text.
        return send(method, path, body == null ? null : Json.toJson(body).toString(), "Authorization", auth);
    }

    private static JsonNode webhook(String name, String url) {
        // The payload fills in ${AlertName} and ${HitCount}, so a test alert arrives as
        // {"alert":"Test alert","hits":0}.
        return Json.newObject().put("name", name).put("payload", "{\"alert\":\"${AlertName}\",\"hits\":${HitCount}}")
                .set("urls", Json.newArray().add(url));
    }

    private static String createWebhook(String name) throws Exception {
        assertEquals(200, call("POST", "/api/v1/notification/webhook", webhook(name, hook)).statusCode());
        // The id is found by name in the listing, so names should differ between tests; with
        // duplicates the first listed wins.
        for (JsonNode stored : Json.parse(call("GET", "/api/v1/notification/webhook", null).body())) {
            if (stored.get("name").asText().equals(name)) {
                return stored.get("id").asText();
            }
        }
        throw new AssertionError("webhook " + name + " not listed");
    }

    @Test
    public void webhooksAreStoredChangedAndDeleted() throws Exception {
        String id = createWebhook("ops");
        JsonNode edited = Json.parse(call("PUT", "/api/v1/notification/webhook/" + id, webhook("ops2", hook)).body());
        assertEquals("ops2", edited.get("name").asText());
        JsonNode legacy = webhook("ops3", hook);
        ((com.fasterxml.jackson.databind.node.ObjectNode) legacy).put("id", id);
        // The PUT without an id in the path takes the id from the body and answers the whole
        // configuration, whose webhooks list must hold the new name.
        JsonNode config = Json.parse(call("PUT", "/api/v1/notification/webhook", legacy).body());
        assertTrue(config.get("webhooks").toString().contains("ops3"));
        assertEquals("ops3", Json.parse(call("GET", "/api/v1/notification/webhook/" + id, null).body()).get("name").asText());
        assertEquals(200, call("DELETE", "/api/v1/notification/webhook/" + id, null).statusCode());
        assertEquals(404, call("GET", "/api/v1/notification/webhook/" + id, null).statusCode());
        // A webhook with only a name, with no urls or payload, is refused with 400.
        assertEquals(400, call("POST", "/api/v1/notification/webhook", Json.newObject().put("name", "x")).statusCode());
    }

    @Test
    public void aTestAlertIsPostedToEveryUrlAndFailuresAreListed() throws Exception {
        received.clear();
        // An empty JSON array means no URL failed; received.get(0) is the delivery to the
        // receiver, made after the clear above.
        assertEquals("[]", call("POST", "/api/v1/notification/webhook/test-alert", webhook("t", hook)).body());
        assertEquals("{\"alert\":\"Test alert\",\"hits\":0}", received.get(0));
        HttpResponse<String> ok = call("POST", "/api/v2/notification/webhook/test-ui", webhook("t", hook));
        assertEquals("Test Successful.", Json.parse(ok.body()).get("successMessage").asText());
        HttpResponse<String> failed = call("POST", "/api/v2/notification/webhook/test-ui", webhook("t", hook + "?fail"));
        // A failing URL gives status 496, and the body lists each failure with the receiver's 500.
        assertEquals(496, failed.statusCode());
        assertEquals(500, Json.parse(failed.body()).get(0).get("statusCode").asInt());
    }

    @Test
    public void alertsAreKeptPerUserAndAWebhookInUseIsDeletedOnlyByForce() throws Exception {
        String webhookId = createWebhook("alerts");
        JsonNode alert = Json.newObject().put("name", "errors").put("query", "text/CONTAINS error")
                .set("webhookIds", Json.newArray().add(webhookId));
        HttpResponse<String> created = call("POST", "/api/v2/alerts", alert);
        assertEquals(201, created.statusCode());
        String alertId = Json.parse(created.body()).get("id").asText();
        assertEquals("errors", Json.parse(call("GET", "/api/v2/alerts/" + alertId, null).body()).get("name").asText());
        // PATCH changes only the fields sent, so the query stays as created.
        JsonNode patched = Json.parse(call("PATCH", "/api/v2/alerts/" + alertId, Json.newObject().put("hitCount", 3)).body());
        assertEquals(3, patched.get("hitCount").asInt());
        assertEquals("text/CONTAINS error", patched.get("query").asText());
        JsonNode subscribed = Json.parse(call("PATCH", "/api/v2/alerts/batch-subscribe",
                Json.newObject().put("subscribe", true).set("alertIds", Json.newArray().add(alertId))).body());
        assertTrue(subscribed.get(0).get("enabled").asBoolean());
        assertEquals(alertId, Json.parse(call("GET", "/api/v1/notification/webhook/" + webhookId + "/alerts", null).body())
                .get(0).get("id").asText());

        // While an alert refers to the webhook, a plain DELETE gives 409; force=true deletes it
        // anyway.
        assertEquals(409, call("DELETE", "/api/v1/notification/webhook/" + webhookId, null).statusCode());
        assertEquals(200, call("DELETE", "/api/v1/notification/webhook/" + webhookId + "?force=true", null).statusCode());
        assertEquals(200, call("DELETE", "/api/v2/alerts/" + alertId, null).statusCode());
        assertEquals(404, call("GET", "/api/v2/alerts/" + alertId, null).statusCode());
        assertEquals(400, call("POST", "/api/v2/alerts", Json.newObject().put("name", "no query")).statusCode());
        assertEquals(400, call("POST", "/api/v2/alerts", Json.newObject().put("name", "refused").put("query", "nosuchfield/=1")).statusCode());
        assertFalse(call("GET", "/api/v2/alerts", null).body().contains("refused"));
    }

    @Test
    public void anEnabledAlertFiresOnItsScheduleIntoHistoryAndWebhooks() throws Exception {
        String webhookId = createWebhook("scheduled");
        long now = System.currentTimeMillis();
        // Both events carry the current time so they fall inside the alert's 60000 ms search
        // period.
        assertEquals(200, call("POST", "/api/v1/events/ingest/agent1", Json.parse("{\"events\":[{\"text\":\"disk failure\",\"timestamp\":"
                + now + "},{\"text\":\"disk failure again\",\"timestamp\":" + now + "}]}")).statusCode());
        // The alert fires when at least 2 events match, searching every 1000 ms.
        JsonNode alert = Json.newObject().put("name", "disks").put("query", "text/CONTAINS disk failure").put("hitOperator", ">=")
                .put("hitCount", 2).put("searchInterval", 1000).put("searchPeriod", 60000).put("enabled", true)
                .set("webhookIds", Json.newArray().add(webhookId));
        String alertId = Json.parse(call("POST", "/api/v2/alerts", alert).body()).get("id").asText();
        received.clear();
        JsonNode history = Json.newArray();
        // Polls up to 40 times at 500 ms, about 20 seconds, until the history holds one record.
        for (int i = 0; i < 40 && history.size() == 0; i++) {
            Thread.sleep(500);
            history = Json.parse(call("GET", "/api/v2/alerts/" + alertId + "/history?limit=1", null).body());
        }
        assertEquals(2, history.get(0).get("hitCount").asInt());
        assertEquals("SENT", history.get(0).get("status").asText());
        assertTrue(received.contains("{\"alert\":\"disks\",\"hits\":2}"));
        long timestamp = history.get(0).get("timestamp").asLong();
        // A history record is addressed by its timestamp.
        String record = "/api/v2/alerts/" + alertId + "/history/" + timestamp;
        assertEquals(200, call("PUT", record, Json.newObject().put("hitCount", 2).put("status", "SEEN")).statusCode());
        assertEquals("SEEN", Json.parse(call("GET", record, null).body()).get("status").asText());
        assertEquals(200, call("DELETE", record, null).statusCode());
        assertEquals(404, call("GET", record, null).statusCode());
        // BOGUS is not an operator, so the PATCH is refused with 400.
        assertEquals(400, call("PATCH", "/api/v2/alerts/" + alertId, Json.newObject().put("query", "text/BOGUS x")).statusCode());
    }
}
