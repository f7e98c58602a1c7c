/*
 * Drives event ingestion and the search, aggregation, paged query and compare endpoints of the
 * shared server. bootstrap stores a full Bearer header for the admin, which call sends with every
 * request while asserting the status and parsing the JSON answer. Each test makes a fresh word
 * with tag and puts it in the text of every event it writes, so its queries match only its own
 * events although all tests share one store. ingest posts agent events whose timestamp also
 * appears in the text and, modulo 10, as a size field.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static controllers.TestApp.send;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Ingestion, simple queries, the query API and compares, over HTTP against the real application.
 */
public class SearchTest {
    /**
     * Full Authorization header value, Bearer prefix included, used for every admin request.
     */
    private static String auth;

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        auth = "Bearer " + TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    /** A word no other test's events hold. */
    private static String tag() {
        // Dashes are removed so the tag is one unbroken alphanumeric word that starts with a
        // letter.
        return "t" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Asserts the status, reporting the body on failure, and parses the JSON, giving null for an
     * empty body.
     */
    private static JsonNode call(int status, String method, String path, String body) throws Exception {
        HttpResponse<String> response = send(method, path, body, "Authorization", auth);
        assertEquals(response.body(), status, response.statusCode());
        return response.body().isEmpty() ? null : Json.parse(response.body());
    }

    /**
     * Builds one JSON event per timestamp and posts them all for agent1 in one request; the
     * ingested count must equal the number of timestamps. For timestamp 2000 the text is "disk
     * <tag> at 2000" and size is 0, since 2000 % 10 is 0.
     */
    private static void ingest(String tag, long... timestamps) throws Exception {
        StringBuilder events = new StringBuilder();
        for (long t : timestamps) {
            // A comma goes before every event but the first, judged by whether anything was
            // appended yet.
            events.append(events.length() == 0 ? "" : ",").append(String.format(
                    "{\"text\":\"disk %s at %d\",\"timestamp\":%d,\"fields\":[{\"name\":\"size\",\"content\":\"%d\"}]}", tag, t, t, t % 10));
        }
        assertEquals(timestamps.length, call(200, "POST", "/api/v1/events/ingest/agent1", "{\"events\":[" + events + "]}").get("ingested").asInt());
    }

    @Test
    public void ingestedEventsAreFoundBySimpleQueries() throws Exception {
        String tag = tag();
        ingest(tag, 1000, 2000);
        // The v2 endpoint takes a bare array and turns extra keys such as hostname and app into
        // fields; this event, at 3000, is the newest of the three.
        assertEquals(1, call(200, "POST", "/api/v2/events",
                "[{\"text\":\"" + tag + " from v2\",\"timestamp\":3000,\"hostname\":\"web" + tag + "\",\"app\":\"db\"}]").get("ingested").asInt());
        // The flush carries no session header and must still answer 200.
        assertEquals(200, send("PUT", "/api/v1/messages/flush/agent1", "{}").statusCode());
        // The hostname given to the v2 event must show up as a key in the client inventory.
        assertTrue(call(200, "GET", "/api/v1/inventory/clients", null).findValuesAsText("key").contains("web" + tag));

        // Constraints are field/operator pairs in the path, with %20 a space and %3E the sign >:
        // text CONTAINS tag and timestamp > 1000. That drops the event at 1000 and leaves 2000 and
        // 3000.
        JsonNode events = call(200, "GET", "/api/v1/events/text/CONTAINS%20" + tag + "/timestamp/%3E1000?limit=5", null).get("events");
        assertEquals(2, events.size());
        // Newest comes first by default, so the event at 3000 leads and 2000 follows.
        assertEquals(tag + " from v2", events.get(0).get("text").asText());
        assertEquals("{\"name\":\"hostname\",\"content\":\"web" + tag + "\"}", events.get(0).get("fields").get(1).toString());
        assertEquals(2000, events.get(1).get("timestamp").asLong());

        // HAS, = and NOT_CONTAINS combine; only the v2 event has app=db.
        JsonNode byField = call(200, "GET", "/api/v1/events/text/HAS%20" + tag + "/app/=db/agent_id/NOT_CONTAINS%20x", null).get("events");
        assertEquals(1, byField.size());
        // The same search as a JSON body, narrowed to agent1: the count of 2 shows the v2 event is
        // left out, and ASC puts 1000 first.
        JsonNode posted = call(200, "POST", "/api/v1/events/query", "{\"constraints\":[{\"field\":\"text\",\"operator\":\"CONTAINS\",\"value\":\""
                + tag + "\"},{\"field\":\"agent_id\",\"operator\":\"=\",\"value\":\"agent1\"}],\"orderByDirection\":\"ASC\"}").get("events");
        assertEquals(1000, posted.get(0).get("timestamp").asLong());
        assertEquals(2, posted.size());
    }

    @Test
    public void aggregatedEventsCountAndSumPerBin() throws Exception {
        String tag = tag();
        // 60001 and 60002 fall in one 60000-wide bin and 120003 in the next.
        ingest(tag, 60_001, 60_002, 120_003);
        // Bins start at multiples of the width: 60000 to 120000 counts 2 and 120000 to 180000
        // counts 1, as the expected JSON spells out.
        JsonNode bins = call(200, "GET", "/api/v1/aggregated-events/text/CONTAINS%20" + tag + "?bin-width=60000", null).get("bins");
        assertEquals("[{\"minTimestamp\":60000,\"maxTimestamp\":120000,\"value\":2.0},{\"minTimestamp\":120000,\"maxTimestamp\":180000,\"value\":1.0}]",
                bins.toString());
        // SUM over size with no bin-width: the first bin's 6.0 is 1+2+3, the sizes of 60001, 60002
        // and 120003 modulo 10, so that bin holds all three events.
        JsonNode sum = call(200, "GET", "/api/v1/aggregated-events/text/CONTAINS%20" + tag
                + "?aggregation-function=SUM&aggregation-field=size", null).get("bins");
        assertEquals(6.0, sum.get(0).get("value").asDouble(), 0);
    }

    @Test
    public void queryApiPagesListsAndCancels() throws Exception {
        String tag = tag();
        ingest(tag, 10, 20, 30);
        // A cancel token is fetched first and sent as requestToken so the query can be cancelled
        // by it later.
        String cancel = call(200, "GET", "/api/v1/queries/token/new", null).get("cancelToken").asText();
        // limit 1 with ASC returns only the event at 10, while totalCount still counts all three
        // matches.
        JsonNode first = call(200, "POST", "/api/v1/queries", "{\"query\":\"" + tag + "\",\"limit\":1,\"order\":\"ASC\",\"requestToken\":\"" + cancel + "\"}");
        assertEquals(10, first.get("events").get(0).get("timestamp").asLong());
        assertEquals(3, first.get("totalCount").asInt());
        // The routing token names the open query; fetching it gives the next page, the event at
        // 20.
        String routing = first.get("routingToken").asText();
        JsonNode second = call(200, "GET", "/api/v1/queries/" + routing, null);
        assertEquals(20, second.get("events").get(0).get("timestamp").asLong());
        assertEquals(routing, call(200, "GET", "/api/v1/queries", null).get(0).get("routingToken").asText());

        // Deleting by the cancel token ends the query: its routing token then answers 404 and the
        // list is empty.
        call(200, "DELETE", "/api/v1/queries/" + cancel, null);
        call(404, "GET", "/api/v1/queries/" + routing, null);
        assertEquals(0, call(200, "GET", "/api/v1/queries", null).size());
        // A cancelled token cannot be reused; a new query with it answers 409.
        call(409, "POST", "/api/v1/queries", "{\"query\":\"" + tag + "\",\"requestToken\":\"" + cancel + "\"}");

        // Of events at 10, 20 and 30, startTime 15 and endTime 30 keep only 20, so the end is
        // excluded; without a limit the answer carries no routing token.
        JsonNode all = call(200, "POST", "/api/v1/queries", "{\"query\":\"" + tag + "\",\"startTime\":15,\"endTime\":30}");
        assertEquals(1, all.get("events").size());
        assertFalse(all.has("routingToken"));
    }

    @Test
    public void timeRangeCoversTheEventsAndCompareTellsWhatChanged() throws Exception {
        String tag = tag();
        // One event at a very large timestamp becomes the newest in the store, fixing the end of
        // the overall range; the start only needs to be no later than 5.
        ingest(tag, 5, 100_000_000_000_000L);
        JsonNode range = call(200, "GET", "/api/v1/queries/all/timerange", null);
        assertTrue(range.get("startTime").asLong() <= 5);
        assertEquals(100_000_000_000_000L, range.get("endTime").asLong());

        // Five events with a kind field: the window 0 to 10 holds a once and b once, the window 10
        // to 20 holds b twice and c once.
        send("POST", "/api/v2/events", "[{\"text\":\"" + tag + "\",\"timestamp\":1,\"kind\":\"a\"},{\"text\":\"" + tag
                + "\",\"timestamp\":2,\"kind\":\"b\"},{\"text\":\"" + tag + "\",\"timestamp\":11,\"kind\":\"b\"},{\"text\":\""
                + tag + "\",\"timestamp\":12,\"kind\":\"b\"},{\"text\":\"" + tag + "\",\"timestamp\":13,\"kind\":\"c\"}]");
        // groupBy kind compares the two windows per kind, and limit 2 keeps two changes on the
        // first page.
        String body = "{\"query\":\"" + tag + "\",\"groupBy\":\"kind\",\"limit\":2,\"first\":{\"startTime\":0,\"endTime\":10},"
                + "\"second\":{\"startTime\":10,\"endTime\":20}}";
        JsonNode compare = call(200, "POST", "/api/v1/queries/compare", body);
        // totalCount 3 counts the kinds a, b and c.
        assertEquals(3, compare.get("totalCount").asInt());
        assertEquals(2, compare.get("changes").size());
        // The routing token fetches the one remaining change.
        JsonNode rest = call(200, "GET", "/api/v1/queries/compare/" + compare.get("routingToken").asText(), null);
        assertEquals(1, rest.get("changes").size());
        // A TreeMap orders by key so the combined result prints in a fixed order.
        Map<String, String> kinds = new TreeMap<>();
        for (JsonNode change : compare.get("changes")) {
            kinds.put(change.get("key").asText(), change.get("kind").asText());
        }
        kinds.put(rest.get("changes").get(0).get("key").asText(), rest.get("changes").get(0).get("kind").asText());
        // a occurs only in the first window and vanished, b went from 1 to 2 and grew, c occurs
        // only in the second and appeared.
        assertEquals("{a=VANISHED, b=GREW, c=APPEARED}", kinds.toString());
        // A deleted compare token makes a compare posted with it answer 409; the replace puts
        // requestToken first in the body.
        String cancel = call(200, "GET", "/api/v1/queries/compare/token", null).get("cancelToken").asText();
        call(200, "DELETE", "/api/v1/queries/compare/" + cancel, null);
        call(409, "POST", "/api/v1/queries/compare", body.replace("{\"query\"", "{\"requestToken\":\"" + cancel + "\",\"query\""));
    }

    @Test
    public void dataSetsNarrowWhatAUserSees() throws Exception {
        String tag = tag();
        // Three events that differ only in hostname.
        send("POST", "/api/v2/events", "[{\"text\":\"" + tag + "\",\"hostname\":\"web7\"},{\"text\":\"" + tag
                + "\",\"hostname\":\"db7\"},{\"text\":\"" + tag + "\",\"hostname\":\"mail7\"}]");
        // hostname contains web or db, and hostname is not db7: web7 passes both, db7 fails the
        // second and mail7 the first, so only web7 is left for the limited user.
        String dataSet = call(201, "POST", "/api/v1/datasets", "{\"name\":\"" + tag + "\",\"filters\":[{\"field\":\"hostname\","
                + "\"operator\":\"CONTAINS\",\"values\":[\"web\",\"db\"]},{\"field\":\"hostname\",\"operator\":\"!=\",\"values\":[\"db7\"]}]}")
                .get("id").asText();
        String role = call(201, "POST", "/api/v1/roles", "{\"name\":\"" + tag + "\"}").get("id").asText();
        // The role grants interactive analytics view and holds the data set; the new user has only
        // this role.
        call(200, "PUT", "/api/v1/roles/" + role + "/capabilities", "{\"capabilities\":[{\"permission\":\"INTERACTIVE_ANALYTICS\",\"access\":\"VIEW\"}]}");
        call(200, "PUT", "/api/v1/roles/" + role + "/datasets", "{\"dataSetIds\":[\"" + dataSet + "\"]}");
        call(201, "POST", "/api/v1/users", "{\"userName\":\"" + tag + "\",\"password\":\"Pass1234!\",\"email\":\"a@example.com\",\"roleIds\":[\"" + role + "\"]}");
        String limited = "Bearer " + TestApp.sessionOf(tag, "Pass1234!");

        HttpResponse<String> seen = send("GET", "/api/v1/events/text/CONTAINS%20" + tag, null, "Authorization", limited);
        assertEquals(seen.body(), 1, Json.parse(seen.body()).get("events").size());
        assertTrue(seen.body().contains("web7"));
        // The admin, with no data set, still sees all three.
        assertEquals(3, call(200, "GET", "/api/v1/events/text/CONTAINS%20" + tag, null).get("events").size());
    }

    @Test
    public void badEventsAndMalformedQueriesAreRefused() throws Exception {
        // A field name that starts with a digit is refused.
        call(400, "POST", "/api/v1/events/ingest/a", "{\"events\":[{\"text\":\"x\",\"fields\":[{\"name\":\"1bad\",\"content\":\"y\"}]}]}");
        // The v2 endpoint also takes a single object; a reserved field name is refused with a
        // message naming the event's index and the field.
        JsonNode reserved = call(400, "POST", "/api/v2/events", "{\"text\":\"x\",\"source\":\"elsewhere\"}");
        assertEquals("Event 0 is not valid: field name \"source\" is reserved", reserved.get("errorMessage").asText());
        // An event without text is refused.
        call(400, "POST", "/api/v2/events", "{\"timestamp\":1}");
        // An unknown operator, a bare field, an unknown field, this aggregation request and a
        // non-numeric limit each answer 400.
        call(400, "GET", "/api/v1/events/text/SOUNDS%20like", null);
        call(400, "GET", "/api/v1/events/text", null);
        // The tag makes a field name no event has.
        call(400, "GET", "/api/v1/events/nosuchfield" + tag() + "/EXISTS", null);
        call(400, "GET", "/api/v1/aggregated-events?aggregation-function=AVG", null);
        call(400, "GET", "/api/v1/events?limit=many", null);
        // Without a session the query list answers 401.
        assertEquals(401, send("GET", "/api/v1/queries", null).statusCode());
    }
}
