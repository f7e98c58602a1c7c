/*
 * Drives event forwarders, the forwarder count limit and the statistics routes through the
 * application, with TCP and UDP sockets on ephemeral local ports receiving what forwarders send.
 * The class setup logs in once as admin. call sends that session as a bearer token, forwarder
 * starts a JSON body that callers finish, and firstLine reads what arrives. Tests that add
 * forwarders or raise the limit delete them or set the limit back to 10, because
 * limitsAreListedReadAndEdited expects 10 and the batch test counts the forwarders present.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Event forwarders, limits and statistics, over HTTP against the real application; local TCP and
 * UDP listeners stand for the forwarding destinations.
 */
public class ForwardingLimitsStatsTest {
    private static final String LIMIT = "/api/v2/limits/MAX_LOG_FORWARDER_COUNT_LIMIT";
    /**
     * Set once in bootstrap and read by call, so every request in this class runs as admin.
     */
    private static String session;

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        session = TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return TestApp.send(method, path, body, "Authorization", "Bearer " + session);
    }

    /**
     * Leaves the object open so that callers can append fields before the closing brace. For
     * example, forwarder("t", 5140, "syslog") + "}" ends with "port":5140,"protocol":"syslog"}.
     * Values are not escaped, so names must hold no quotes.
     */
    private static String forwarder(String name, int port, String protocol) {
        return "{\"name\":\"" + name + "\",\"host\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"" + protocol + "\"";
    }

    private static String firstLine(ServerSocket listener) throws Exception {
        // Accepts one connection, reads its first line as UTF-8 and closes the socket. accept
        // blocks until the timeout the caller set, 10 seconds in these tests, and then throws,
        // which fails the test.
        try (Socket socket = listener.accept()) {
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    @Test
    public void forwardersAreKeptChangedTestedAndDeleted() throws Exception {
        try (ServerSocket listener = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            listener.setSoTimeout(10000);
            udp.setSoTimeout(10000);
            HttpResponse<String> added = call("POST", "/api/v1/log-forwarder",
                    forwarder("fw-syslog", listener.getLocalPort(), "syslog") + ",\"filter\":\"error\",\"tags\":{\"env\":\"test\"}}");
            assertEquals(201, added.statusCode());
            String id = Json.parse(added.body()).get("id").asText();
            String path = "/api/v1/log-forwarder/" + id;

            JsonNode detailed = Json.parse(call("GET", path + "?showDetails=true", null).body());
            // With showDetails the answer adds status counters, both zero for a forwarder that has
            // not sent anything yet.
            assertEquals("{\"dropped\":0,\"sent\":0}", detailed.get("status").toString());
            assertTrue(call("GET", "/api/v1/log-forwarder", null).body().contains(id));

            // PATCH changes only the given field, so the filter survives the rename. PUT replaces
            // the whole forwarder, keeping its id but dropping the filter that its body leaves
            // out.
            JsonNode edited = Json.parse(call("PATCH", path, "{\"name\":\"fw-renamed\"}").body());
            assertEquals("fw-renamed", edited.get("name").asText());
            assertEquals("error", edited.get("filter").asText());
            JsonNode replaced = Json.parse(call("PUT", path, forwarder("fw-raw", listener.getLocalPort(), "raw") + "}").body());
            assertEquals(id, replaced.get("id").asText());
            assertTrue(replaced.get("filter") == null);

            // The JSON tag value is a, quote, b. The received syslog line must carry it as
            // env="a\"b" in the structured data, with the quote escaped by a backslash, followed
            // by the test event naming forwarder t.
            assertEquals(200, call("POST", "/api/v1/log-forwarder/testconnection",
                    forwarder("t", listener.getLocalPort(), "syslog") + ",\"tags\":{\"env\":\"a\\\"b\"}}").statusCode());
            String line = firstLine(listener);
            assertTrue(line, line.startsWith("<14>1 ") && line.endsWith(" - - - [fields@32473 env=\"a\\\"b\"] Test event from event forwarder t"));
            assertEquals(200, call("POST", "/api/v1/log-forwarder/testconnection",
                    forwarder("u", udp.getLocalPort(), "syslog") + ",\"transport\":\"udp\"}").statusCode());
            // receive truncates a datagram to the 1000-byte buffer, so a longer test event would
            // fail the endsWith check.
            DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
            udp.receive(packet);
            assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).endsWith("Test event from event forwarder u"));

            // Nothing in this test listens on this port, so the raw connection test is answered
            // 400 with a reason mentioning the refusal.
            int closed = TestApp.freePort();
            HttpResponse<String> refused = call("POST", "/api/v1/log-forwarder/testconnection", forwarder("c", closed, "raw") + "}");
            assertEquals(400, refused.statusCode());
            assertTrue(refused.body(), Json.parse(refused.body()).at("/errorDetails/reason").asText().contains("refused"));

            assertEquals(200, call("DELETE", path, null).statusCode());
            assertEquals(404, call("GET", path, null).statusCode());
        }
    }

    @Test
    public void ingestedEventsMatchingAFilterAreForwardedCountedAndReset() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            listener.setSoTimeout(10000);
            // The filter reaches the server as the pattern err(or)?\b. "all fine" does not match
            // it and "disk error on sda" does, so only that event arrives at the raw listener as
            // one line.
            HttpResponse<String> added = call("POST", "/api/v1/log-forwarder",
                    forwarder("fw-errors", listener.getLocalPort(), "raw") + ",\"filter\":\"err(or)?\\\\b\"}");
            String id = Json.parse(added.body()).get("id").asText();
            assertEquals(200, call("POST", "/api/v1/events/ingest/agent-1",
                    "{\"events\":[{\"text\":\"all fine\"},{\"text\":\"disk error on sda\"}]}").statusCode());
            assertEquals("disk error on sda", firstLine(listener));

            String stats = "/api/v1/stats/groups/forwarding/types/forwarders/names/events";
            // Forwarding statistics key each forwarder's counters by its id, and one matching
            // event gives sent 1.
            assertEquals(1, Json.parse(call("GET", stats, null).body()).at("/forwarderStatus/" + id + "/sent").asInt());
            // Of the two ids only the first exists, so the reset is answered 207. Its multistatus
            // holds just the failed id at index 0, and the existing forwarder's sent counter reads
            // 0 afterwards.
            HttpResponse<String> reset = call("PATCH", "/api/v2/log-forwarder/reset/stats", "{\"ids\":[\"" + id + "\",\"nope\"]}");
            assertEquals(207, reset.statusCode());
            assertEquals("nope", Json.parse(reset.body()).at("/multistatus/0/id").asText());
            assertEquals(0, Json.parse(call("GET", "/api/v1/log-forwarder/" + id + "?showDetails=true", null).body()).at("/status/sent").asInt());
            call("DELETE", "/api/v1/log-forwarder/" + id, null);
        }
    }

    @Test
    public void limitsAreListedReadAndEdited() throws Exception {
        JsonNode limits = Json.parse(call("GET", "/api/v2/limits", null).body());
        // Expects exactly one limit, at 10, so any test that changes MAX_LOG_FORWARDER_COUNT_LIMIT
        // must already have set it back to 10.
        assertEquals("{\"limits\":[{\"name\":\"MAX_LOG_FORWARDER_COUNT_LIMIT\",\"value\":10}]}", limits.toString());
        assertEquals(404, call("GET", "/api/v2/limits/NO_SUCH_LIMIT", null).statusCode());
        HttpResponse<String> edited = call("PATCH", LIMIT, "{\"value\":12}");
        assertEquals("Successfully updated the specified limit.\n Info: The maximum of MAX_LOG_FORWARDER_COUNT_LIMIT changed from 10 to 12.",
                edited.body());
        assertEquals(12, Json.parse(call("GET", LIMIT, null).body()).get("value").asInt());
        // A PATCH without a value is refused with 400. The next PATCH restores 10 for the other
        // tests.
        assertEquals(400, call("PATCH", LIMIT, "{}").statusCode());
        assertEquals(200, call("PATCH", LIMIT, "{\"value\":10}").statusCode());
    }

    @Test
    public void theLimitRefusesForwardersAndABatchAddsTheValidOnes() throws Exception {
        // The limit becomes the current count plus 2, which leaves room for exactly two new
        // forwarders. With a count of 3, for example, the limit is 5: batch-ok makes 4, second
        // makes 5, and third would make 6, so the message reads current value 6 and max allowed
        // limit is 5.
        int count = Json.parse(call("GET", "/api/v1/log-forwarder", null).body()).size();
        call("PATCH", LIMIT, "{\"value\":" + (count + 2) + "}");
        try {
            HttpResponse<String> batch = call("POST", "/api/v1/log-forwarder/batch", "{\"forwarders\":["
                    + forwarder("batch-ok", 9, "cfapi") + "}," + forwarder("batch-bad", 9, "smoke-signals") + "}]}");
            assertEquals(207, batch.statusCode());
            JsonNode failed = Json.parse(batch.body());
            assertEquals(207, failed.get("status").asInt());
            assertEquals(1, failed.get("multistatus").size());
            assertEquals("batch-bad", failed.at("/multistatus/0/name").asText());
            assertEquals(400, failed.at("/multistatus/0/status").asInt());
            assertEquals(409, call("POST", "/api/v1/log-forwarder", forwarder("batch-ok", 9, "raw") + "}").statusCode());
            assertEquals(201, call("POST", "/api/v1/log-forwarder", forwarder("second", 9, "raw") + "}").statusCode());

            HttpResponse<String> refused = call("POST", "/api/v1/log-forwarder", forwarder("third", 9, "raw") + "}");
            assertEquals(400, refused.statusCode());
            assertEquals("MAX_LOG_FORWARDER_COUNT_LIMIT limit check failed with current value " + (count + 3)
                    + " and max allowed limit is " + (count + 2), refused.body());
            // Lowering the limit below the present count is accepted, but the answer warns with
            // the count plus 2 now present.
            assertTrue(call("PATCH", LIMIT, "{\"value\":" + count + "}").body().contains("\n Warning: The current value " + (count + 2)));
        } finally {
            // Runs even after a failed assertion: it restores the limit to 10 and deletes batch-ok
            // and second by name, so the counts and limit seen by other tests are unchanged.
            call("PATCH", LIMIT, "{\"value\":10}");
            for (JsonNode added : Json.parse(call("GET", "/api/v1/log-forwarder", null).body())) {
                if (added.get("name").asText().matches("batch-ok|second")) {
                    call("DELETE", "/api/v1/log-forwarder/" + added.get("id").asText(), null);
                }
            }
        }
    }

    @Test
    public void metricsPostedHereAreReportedByTheDaemon() throws Exception {
        String stat = "/api/v1/stats/groups/jobs/types/counter/names/calls";
        assertEquals(200, call("PATCH", stat, "{\"inc\":5}").statusCode());
        assertEquals(200, call("PATCH", stat, "{\"dec\":2}").statusCode());
        JsonNode counter = Json.parse(call("GET", stat, null).body());
        // inc 5 then dec 2 leaves a count of 3. It is reported under the host key localhost as
        // JSON text inside the JSON answer, which is why the expected string holds escaped quotes.
        assertEquals("{\"localhost\":\"{\\\"count\\\":3}\"}", counter.get("data").toString());
        assertEquals(0, counter.get("forwarderStatus").size());

        String meter = "/api/v1/stats/groups/jobs/types/meter/names/hits";
        assertEquals(200, call("POST", meter + "/events", "{\"mark\":4}").statusCode());
        // The meter's data is a JSON string, so it is parsed a second time before count is read;
        // one mark of 4 gives 4.
        assertEquals(4, Json.parse(Json.parse(call("GET", meter, null).body()).at("/data/localhost").asText()).get("count").asInt());
        assertEquals(400, call("POST", meter + "/events", "{}").statusCode());
        assertEquals(400, call("PATCH", stat, "{}").statusCode());
    }
}
