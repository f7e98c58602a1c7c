/*
 * Ingests five sample events once and checks, over HTTP as the admin, the vCenter event list and
 * its inventories, vMotion listing and detail, usage reports, and asynchronous log export. All
 * events sit at offsets 1000–5000 from the random base B, and every query is narrowed to [B, B +
 * 10000) through RANGE or inRange. That keeps exact counts stable while other tests share the
 * store. call sends every request with the admin session, checks the status and parses the body.
 * finished polls an export task until it leaves RUNNING.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static controllers.TestApp.send;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * vCenter events, vMotion, usage reports and log export, over HTTP on ingested sample events.
 */
public class AnalyticsExportTest {
    /** The sample events lie in [B, B + 10000), apart from every other test's events. */
    private static final long B = 3_000_000_000_000L + ThreadLocalRandom.current().nextInt(1_000_000) * 1_000_000L;
    /**
     * This is a JSON fragment with no braces, so callers wrap it, as in "{" + RANGE + "}" or "{" +
     * RANGE + ",\"limit\":2}"; its end, B + 10000, is the same one inRange puts in query strings.
     */
    private static final String RANGE = "\"startTime\":" + B + ",\"endTime\":" + (B + 10000);
    private static String auth;

    @BeforeClass
    public static void ingestSamples() throws Exception {
        TestApp.serve();
        auth = "Bearer " + TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
        // This is a shared prefix that ends on the vc_event_type key, so each vCenter event
        // appends only its type value and its own fields.
        String vc = "\"hostname\":\"vc1\",\"vc_event_type\":";
        // Four vCenter events one second apart, then a syslog line from web1 with no vc_ fields.
        // Three carry category "info"; the login event has none. Two are migrations onto esx2,
        // from esx1 and from esx3. Chain c1 links vm1's task event to its migration. Every count
        // asserted below follows from this set.
        call(200, "POST", "/api/v2/events", "[{\"text\":\"Task: Migrate vm1\",\"timestamp\":" + (B + 1000) + "," + vc
                + "\"VmBeingHotMigratedEvent\",\"vc_event_category\":\"info\",\"vc_vm_name\":\"vm1\",\"vc_host_name\":\"esx1\",\"vc_chain_id\":\"c1\"},"
                + "{\"text\":\"Migration of vm1 from esx1 to esx2 completed\",\"timestamp\":" + (B + 2000) + "," + vc
                + "\"VmMigratedEvent\",\"vc_event_category\":\"info\",\"vc_vm_name\":\"vm1\",\"vc_host_name\":\"esx2\",\"vc_source_host\":\"esx1\",\"vc_chain_id\":\"c1\"},"
                + "{\"text\":\"User root logged in\",\"timestamp\":" + (B + 3000) + "," + vc + "\"UserLoginSessionEvent\",\"vc_chain_id\":\"c2\"},"
                + "{\"text\":\"DRS migrated vm2\",\"timestamp\":" + (B + 4000) + "," + vc
                + "\"DrsVmMigratedEvent\",\"vc_event_category\":\"info\",\"vc_vm_name\":\"vm2\",\"vc_host_name\":\"esx2\",\"vc_source_host\":\"esx3\",\"vc_chain_id\":\"c3\"},"
                + "{\"text\":\"plain syslog line\",\"timestamp\":" + (B + 5000) + ",\"hostname\":\"web1\"}]");
    }

    /**
     * The body is the assertion message, so a failed status shows the server's answer. An empty
     * body yields null, and chaining .get on that result would throw.
     */
    private static JsonNode call(int status, String method, String path, String body) throws Exception {
        HttpResponse<String> response = send(method, path, body, "Authorization", auth);
        assertEquals(response.body(), status, response.statusCode());
        return response.body().isEmpty() ? null : Json.parse(response.body());
    }

    /**
     * The query string starts with '?', so callers add further parameters with '&', as in
     * "&groupBy=hostname".
     */
    private static String inRange(String path) {
        return path + "?startTime=" + B + "&endTime=" + (B + 10000);
    }

    @Test
    public void vCenterEventsAreListedAndCountedPerTypeAndCategory() throws Exception {
        // A limit of 2 trims the page but not totalCount, which still counts all four vCenter
        // events. The first row is the B + 4000 event, so the default order is newest first.
        JsonNode page = call(200, "POST", "/api/v2/vcfadmin/vcevents", "{" + RANGE + ",\"limit\":2}");
        assertEquals(4, page.get("totalCount").asInt());
        assertEquals("DRS migrated vm2", page.get("events").get(0).get("text").asText());
        assertEquals(2, page.get("events").size());
        // The filter vc_vm_name = vm1 keeps the task and migration events; "ASC" turns the order
        // around, so B + 1000 comes first.
        JsonNode filtered = call(200, "POST", "/api/v2/vcfadmin/vcevents",
                "{" + RANGE + ",\"filters\":[{\"field\":\"vc_vm_name\",\"operator\":\"=\",\"value\":\"vm1\"}],\"order\":\"ASC\"}");
        assertEquals(B + 1000, filtered.get("events").get(0).get("timestamp").asLong());
        assertEquals(2, filtered.get("totalCount").asInt());
        // An empty body carries no time range, so events from other tests count too; hence the
        // check is at least four rather than exactly four.
        assertTrue(call(200, "POST", "/api/v2/vcfadmin/vcevents", "").get("totalCount").asInt() >= 4);

        JsonNode inventory = call(200, "GET", inRange("/api/v2/vcfadmin/vcevents/inventory"), null);
        // There are four distinct vc_event_type values. The categories list holds only "info" with
        // 3, because the login event has no category.
        assertEquals(4, inventory.get("eventTypes").size());
        assertEquals("[{\"name\":\"info\",\"count\":3}]", inventory.get("categories").toString());
        // categorizedEventsOnly drops the uncategorized login event, so 4 becomes 3.
        assertEquals(3, call(200, "GET", inRange("/api/v2/vcfadmin/vcevents/inventory") + "&categorizedEventsOnly=true", null)
                .get("totalCount").asInt());
    }

    @Test
    public void vMotionMigrationsAreListedCountedAndDetailed() throws Exception {
        JsonNode list = call(200, "POST", "/api/v2/vcfadmin/vmotion-events", "{" + RANGE + "}");
        assertEquals(2, list.get("totalCount").asInt());
        JsonNode inventory = call(200, "GET", inRange("/api/v2/vcfadmin/vmotion-events/inventory"), null);
        // hosts counts the vc_host_name of migrations: both end on esx2. sourceHosts counts each
        // origin once, and comparing the whole string also fixes the order.
        assertEquals("[{\"name\":\"esx2\",\"count\":2}]", inventory.get("hosts").toString());
        assertEquals("[{\"name\":\"esx1\",\"count\":1},{\"name\":\"esx3\",\"count\":1}]", inventory.get("sourceHosts").toString());
        assertEquals(2, inventory.get("vms").size());
        // The detail body needs only a chainId and no range. Chain c1 holds the task and the
        // migration, with the earlier task event first.
        JsonNode detail = call(200, "POST", "/api/v2/vcfadmin/vmotion-events/detail", "{\"chainId\":\"c1\"}");
        assertEquals(2, detail.get("totalCount").asInt());
        assertEquals("Task: Migrate vm1", detail.get("events").get(0).get("text").asText());
    }

    @Test
    public void usageCountsEventsAndBytesPerGroupAndBin() throws Exception {
        // Grouping by hostname splits the five events into vc1 (four) and web1 (one). binWidth
        // 2500 cuts time into 2500 ms bins.
        JsonNode usage = call(200, "GET", inRange("/api/v2/usage-reports") + "&groupBy=hostname&binWidth=2500", null);
        assertEquals(5, usage.get("totalCount").asInt());
        JsonNode web = usage.get("groups").get(1);
        assertEquals("web1", web.get("key").asText());
        // This is the byte count of web1's only text, "plain syslog line", which is 17 characters.
        assertEquals(17, web.get("bytes").asInt());
        // vc1's events at B+1000 and B+2000 fall in the first bin, and those at B+3000 and B+4000
        // in [B+2500, B+5000). The second bin's minTimestamp is its lower edge, B + 2500, not its
        // earliest event.
        JsonNode vcBins = usage.get("groups").get(0).get("bins");
        assertEquals(2, vcBins.size());
        assertEquals(B + 2500, vcBins.get(1).get("minTimestamp").asLong());
        // The bytes are the sum of text lengths, here 19 + 16 = 35.
        assertEquals("User root logged in".length() + "DRS migrated vm2".length(), vcBins.get(1).get("bytes").asInt());
        assertEquals(usage.get("totalBytes").asInt(), usage.get("groups").get(0).get("bytes").asInt() + 17);
    }

    @Test
    public void exportTaskWritesTheMatchingEventsAndKeepsItsNotificationSettingsForItsOwner() throws Exception {
        // "migrat" matches "Migrate", "Migration" and "migrated", three texts in all, regardless
        // of case. The request answers 201 with the task's uuid while the export runs on.
        String uuid = call(201, "POST", "/api/v1/log-export", "{\"query\":\"migrat\"," + RANGE
                + ",\"format\":\"csv\",\"email\":\"a@example.com\"}").get("uuid").asText();
        JsonNode task = finished(uuid, auth);
        assertEquals("COMPLETED", task.get("status").asText());
        assertEquals(100, task.get("progress").asInt());
        List<String> lines = Files.readAllLines(Paths.get(task.get("file").asText()));
        // The header comes first, then the task event at B + 1000, so rows are written in
        // ascending time; text columns are quoted. Four lines means the header plus the three
        // matches.
        assertEquals(List.of("timestamp,source,hostname,text", (B + 1000) + ",\"127.0.0.1\",\"vc1\",\"Task: Migrate vm1\""),
                lines.subList(0, 2));
        assertEquals(4, lines.size());
        assertTrue(call(200, "GET", "/api/v1/log-export", null).toString().contains(uuid));
        // Switching the notification flag keeps the stored email address from the original
        // request.
        JsonNode updated = call(200, "PATCH", "/api/v1/log-export/" + uuid + "/email-notification", "{\"emailNotification\":true}");
        assertEquals("a@example.com", updated.get("request").get("email").asText());
        assertTrue(call(200, "GET", "/api/v1/log-export/" + uuid, null).get("request").get("emailNotification").asBoolean());

        // Deleting this completed export is answered with 409.
        call(409, "DELETE", "/api/v1/log-export/" + uuid, null);
        // This sets up a second user whose only capability is EXPORT VIEW, to check that the
        // admin's task stays hidden from other users.
        String role = call(201, "POST", "/api/v1/roles", "{\"name\":\"Exporters\"}").get("id").asText();
        call(200, "PUT", "/api/v1/roles/" + role + "/capabilities", "{\"capabilities\":[{\"permission\":\"EXPORT\",\"access\":\"VIEW\"}]}");
        call(201, "POST", "/api/v1/users", "{\"userName\":\"exporter\",\"password\":\"Pass1234!\",\"roleIds\":[\"" + role + "\"]}");
        String other = "Bearer " + TestApp.sessionOf("exporter", "Pass1234!");
        // Another user asking for the admin's task gets 404, not a permission error.
        assertEquals(404, send("GET", "/api/v1/log-export/" + uuid, null, "Authorization", other).statusCode());
    }

    /** The export task once it no longer runs (or after 5 s). */
    private static JsonNode finished(String uuid, String user) throws Exception {
        // This makes at most 50 polls: the first has no delay, then one every 100 ms, about 5 s in
        // all. The HTTP status is not checked, and a task still RUNNING at the end is returned as
        // is, so the caller's assertions catch a timeout.
        JsonNode task = null;
        for (int i = 0; i < 50 && (task == null || task.get("status").asText().equals("RUNNING")); i++) {
            Thread.sleep(task == null ? 0 : 100);
            task = Json.parse(send("GET", "/api/v1/log-export/" + uuid, null, "Authorization", user).body());
        }
        return task;
    }

    @Test
    public void dataSetsNarrowVCenterEventsMigrationsAndExports() throws Exception {
        // The data set keeps only vc_vm_name = vm1. Names include B so that repeated runs against
        // the same store do not clash.
        String dataSet = call(201, "POST", "/api/v1/datasets", "{\"name\":\"vm1 " + B + "\",\"filters\":[{\"field\":\"vc_vm_name\","
                + "\"operator\":\"=\",\"values\":[\"vm1\"]}]}").get("id").asText();
        String role = call(201, "POST", "/api/v1/roles", "{\"name\":\"vm1 " + B + "\"}").get("id").asText();
        call(200, "PUT", "/api/v1/roles/" + role + "/capabilities", "{\"capabilities\":[{\"permission\":\"INTERACTIVE_ANALYTICS\","
                + "\"access\":\"VIEW\"},{\"permission\":\"EXPORT\",\"access\":\"EDIT\"}]}");
        // Binding the data set to the role makes every query by the role's users see only vm1's
        // events.
        call(200, "PUT", "/api/v1/roles/" + role + "/datasets", "{\"dataSetIds\":[\"" + dataSet + "\"]}");
        call(201, "POST", "/api/v1/users", "{\"userName\":\"vm1" + B + "\",\"password\":\"Pass1234!\",\"roleIds\":[\"" + role + "\"]}");
        String limited = "Bearer " + TestApp.sessionOf("vm1" + B, "Pass1234!");

        // The limited user sees vm1's two vCenter events, not four. send is used directly, so the
        // status is not asserted.
        assertEquals(2, Json.parse(send("POST", "/api/v2/vcfadmin/vcevents", "{" + RANGE + "}", "Authorization", limited).body())
                .get("totalCount").asInt());
        // Only vm1's migration remains; vm2's DRS migration is filtered out.
        assertEquals(1, Json.parse(send("POST", "/api/v2/vcfadmin/vmotion-events", "{" + RANGE + "}", "Authorization", limited).body())
                .get("totalCount").asInt());
        String uuid = Json.parse(send("POST", "/api/v1/log-export", "{\"query\":\"migrat\"," + RANGE + ",\"format\":\"csv\"}",
                "Authorization", limited).body()).get("uuid").asText();
        // Within vm1, "migrat" matches the task and the migration: two rows plus the header make
        // three lines.
        assertEquals(3, Files.readAllLines(Paths.get(finished(uuid, limited).get("file").asText())).size());
    }

    @Test
    public void errorsAnswerTheirStatus() throws Exception {
        // Both an empty body and a body without chainId are refused with 400.
        call(400, "POST", "/api/v2/vcfadmin/vmotion-events/detail", "");
        call(400, "POST", "/api/v2/vcfadmin/vmotion-events/detail", "{}");
        call(404, "GET", "/api/v1/log-export/" + java.util.UUID.randomUUID(), null);
        // A path id that is not a UUID answers 404, the same as an unknown UUID.
        call(404, "DELETE", "/api/v1/log-export/not-a-uuid", null);
        // Only known export formats are accepted; "xml" is refused.
        call(400, "POST", "/api/v1/log-export", "{\"format\":\"xml\"}");
        call(400, "GET", "/api/v2/usage-reports?groupBy=no_such_field", null);
    }
}
