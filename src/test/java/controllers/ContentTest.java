/*
 * Exercises per-user snapshots, shared dashboard URLs, inventory sources, clients, items and
 * settings, index-name rules, and the hostname look-up through the running application. Most
 * requests go as the admin; other users are created directly through Cassandra and RBACUserDAO to
 * check access rules. json asserts each status, and labels turns a snapshot list into one string
 * of labels in order.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.inventory.Inventory;
import com.vmware.loginsight.inventory.item.InventoryClient;

import java.net.http.HttpResponse;
import java.util.Set;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Snapshots, shared dashboard URLs, the inventory and the hostname look-up, over HTTP against the
 * real application.
 */
public class ContentTest {
    /**
     * This holds the bare session id; as adds the "Bearer " prefix on each request.
     */
    private static String admin;

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        admin = TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return as(admin, method, path, body);
    }

    private static HttpResponse<String> as(String session, String method, String path, String body) throws Exception {
        return TestApp.send(method, path, body, "Authorization", "Bearer " + session);
    }

    /**
     * This builds {"snapshot":{"label":…,"url":…}}, the body shape that snapshot creation expects.
     */
    private static String snapshot(String label, String url) {
        return Json.newObject().set("snapshot", Json.newObject().put("label", label).put("url", url)).toString();
    }

    /**
     * This joins labels in the order the server returns them, so a list C, A2, B gives "CA2B"; the
     * list call must answer 200.
     */
    private static String labels(HttpResponse<String> response) {
        StringBuilder labels = new StringBuilder();
        json(response, 200).get("snapshots").forEach(s -> labels.append(s.get("label").asText()));
        return labels.toString();
    }

    @Test
    public void snapshotsAreKeptInOrderPerUser() throws Exception {
        String self = "/api/v1/users/self/snapshots";
        String a = json(call("POST", self, snapshot("A", "/explorer?q=a")), 201).get("snapshot").get("id").asText();
        json(call("POST", self, snapshot("B", "/explorer?q=b")), 201);
        String c = json(call("POST", self, snapshot("C", "/explorer?q=c")), 201).get("snapshot").get("id").asText();
        // An empty url is refused.
        json(call("POST", self, snapshot("D", "")), 400);

        // Moving C to index 0 gives C, A, B. With three snapshots the valid indexes are 0–2, so 3
        // is refused.
        json(call("PUT", self + "/" + c + "/position", "{\"index\":0}"), 200);
        json(call("PUT", self + "/" + c + "/position", "{\"index\":3}"), 400);
        json(call("PUT", self + "/" + UUID.randomUUID() + "/position", "{\"index\":0}"), 404);
        // Patching only the label keeps the stored url.
        JsonNode renamed = json(call("PATCH", self + "/" + a, "{\"snapshot\":{\"label\":\"A2\"}}"), 200).get("snapshot");
        assertEquals("/explorer?q=a", renamed.get("url").asText());
        json(call("PATCH", self + "/" + UUID.randomUUID(), "{\"snapshot\":{}}"), 404);
        assertEquals("CA2B", labels(call("GET", self, null)));
        json(call("DELETE", self + "/" + a, null), 200);
        json(call("DELETE", self + "/" + a, null), 404);
        assertEquals("CB", labels(call("GET", self, null)));

        // another user's snapshots are open only to a Super Admin
        UUID roleId = UUID.randomUUID();
        // The role is written straight into Cassandra: EDIT on interactive analytics but not super
        // admin.
        CassandraClient.execute("INSERT INTO roles (id, name, super_admin, capabilities) VALUES (?, ?, ?, ?)", roleId,
                "Analyst", false, Set.of("INTERACTIVE_ANALYTICS:EDIT"));
        UUID analystId = new RBACUserDAO().createUser("analyst", "Analyst123!", "an@example.com", Set.of(roleId));
        String analyst = TestApp.sessionOf("analyst", "Analyst123!");
        UUID adminId = new RBACUserDAO().getUserByName(TestApp.ADMIN).getId();
        String theirs = "/api/v1/users/" + analystId + "/snapshots";
        // The admin writes into the analyst's list, and the analyst then sees it through "self".
        json(call("POST", theirs, snapshot("X", "/dashboard/1")), 201);
        assertEquals("X", labels(as(analyst, "GET", "/api/v1/users/self/snapshots", null)));
        json(call("GET", "/api/v1/users/" + UUID.randomUUID() + "/snapshots", null), 404);
        // Every call the analyst makes on the admin's snapshots answers 401.
        json(as(analyst, "DELETE", "/api/v1/users/" + adminId + "/snapshots", null), 401);
        String mine = "/api/v1/users/" + adminId + "/snapshots";
        json(as(analyst, "GET", mine, null), 401);
        json(as(analyst, "POST", mine, snapshot("Y", "/dashboard/2")), 401);
        json(as(analyst, "PATCH", mine + "/" + c, "{\"snapshot\":{\"label\":\"Y\"}}"), 401);
        json(as(analyst, "PUT", mine + "/" + c + "/position", "{\"index\":1}"), 401);
        json(as(analyst, "DELETE", mine + "/" + c, null), 401);
        UUID viewerRole = UUID.randomUUID();
        CassandraClient.execute("INSERT INTO roles (id, name, super_admin, capabilities) VALUES (?, ?, ?, ?)", viewerRole,
                "Viewer", false, Set.of("INTERACTIVE_ANALYTICS:VIEW"));
        new RBACUserDAO().createUser("snapviewer", "Viewer123!", "vi@example.com", Set.of(viewerRole));
        // A VIEW-only user is refused with 403 when reordering.
        assertEquals(403, as(TestApp.sessionOf("snapviewer", "Viewer123!"), "PUT", "/api/v1/users/self/snapshots/" + c + "/position", "{\"index\":0}").statusCode());
        // For a user id that does not exist, the analyst gets 404 rather than 401.
        json(as(analyst, "DELETE", "/api/v1/users/" + UUID.randomUUID() + "/snapshots", null), 404);
        // DELETE on the whole collection empties the analyst's list; the later empty string
        // confirms it.
        json(call("DELETE", theirs, null), 200);
        assertEquals("", labels(call("GET", theirs, null)));
        // The analyst's delete of its own, now empty, list succeeds and leaves the admin's "CB"
        // untouched.
        json(as(analyst, "DELETE", "/api/v1/users/self/snapshots", null), 200);
        assertEquals("CB", labels(call("GET", self, null)));
    }

    @Test
    public void sharedDashboardUrlsAnswerByShortName() throws Exception {
        String path = "/api/v1/shared-dashboard-url";
        // Without a shortName the server generates one, and ownerId defaults to the caller.
        JsonNode created = json(call("POST", path, "{\"url\":\"/dashboard/overview?range=1h\"}"), 200);
        String shortName = created.get("shortName").asText();
        assertEquals(new RBACUserDAO().getUserByName(TestApp.ADMIN).getId().toString(), created.get("ownerId").asText());
        UUID other = UUID.randomUUID();
        // An explicit shortName and ownerId are stored as given, and reusing "ops" answers 409.
        json(call("POST", path, "{\"shortName\":\"ops\",\"url\":\"/dashboard/ops\",\"ownerId\":\"" + other + "\"}"), 200);
        json(call("POST", path, "{\"shortName\":\"ops\",\"url\":\"/dashboard/x\"}"), 409);
        // The plain list holds only the caller's URLs, while /all also includes the one owned by
        // the other id.
        assertEquals(1, json(call("GET", path, null), 200).size());
        assertEquals(2, json(call("GET", path + "/all", null), 200).size());
        json(call("PATCH", path + "/" + shortName, "{\"url\":\"/dashboard/overview?range=1d\"}"), 200);
        assertEquals("/dashboard/overview?range=1d", json(call("GET", path + "/" + shortName, null), 200).get("url").asText());
        json(call("DELETE", path + "/" + shortName, null), 200);
        json(call("GET", path + "/" + shortName, null), 404);
        json(call("PATCH", path + "/nosuch", "{\"url\":\"/x\"}"), 404);
        json(call("DELETE", path + "/nosuch", null), 404);
    }

    @Test
    public void hostnameLookUpResolvesLocalhost() throws Exception {
        JsonNode aliases = json(call("GET", "/api/v1/inventory/lookup/localhost", null), 200);
        assertEquals("localhost", aliases.get(0).asText());
        assertTrue(aliases.toString(), aliases.toString().contains("\"127.0.0.1\""));
    }

    private static JsonNode json(HttpResponse<String> response, int status) {
        assertEquals(response.body(), status, response.statusCode());
        // An empty body yields null, so chaining .get on it would throw.
        return response.body().isEmpty() ? null : Json.parse(response.body());
    }

    @Test
    public void inventorySourcesClientItemsAndSettingsAreStored() throws Exception {
        // Creating a source answers 201, and its label defaults to its id.
        String source = "{\"id\":\"web\",\"indexName\":\"web_idx\"}";
        assertEquals("web", json(call("POST", "/api/v1/inventory/source", source), 201).get("label").asText());
        // Posting the same id again answers 200 and leaves indexName at web_idx, as checked below.
        json(call("POST", "/api/v1/inventory/source", "{\"id\":\"web\",\"indexName\":\"other\"}"), 200);
        json(call("POST", "/api/v1/inventory/source/web", "{\"label\":\"Web servers\"}"), 200);
        JsonNode stored = json(call("GET", "/api/v1/inventory/source/web", null), 200);
        assertEquals("Web servers", stored.get("label").asText());
        assertEquals("web_idx", stored.get("indexName").asText());

        // This registers host-a directly in the inventory, so the item routes find that client;
        // host-b stays unknown.
        Inventory inventory = InventoryController.setupInventory();
        inventory.addClient(new InventoryClient("host-a"));
        inventory.cleanup();
        json(call("GET", "/api/v1/inventory/items/host-b", null), 404);
        json(call("POST", "/api/v1/inventory/item/host-a/nosuch", "{}"), 404);
        // The first item write answers 201 with an empty remoteId, and a second answers 200 while
        // keeping the stored label.
        JsonNode item = json(call("POST", "/api/v1/inventory/item/host-a/web", "{\"label\":\"db\"}"), 201);
        assertEquals("", item.get("remoteId").asText());
        json(call("POST", "/api/v1/inventory/item/host-a/web", "{\"remoteId\":\"vm-7\"}"), 200);
        item = json(call("GET", "/api/v1/inventory/item/host-a/web", null), 200);
        assertEquals("vm-7", item.get("remoteId").asText());
        assertEquals("db", item.get("label").asText());
        assertTrue(json(call("GET", "/api/v1/inventory/clients", null), 200).toString().contains("\"key\":\"host-a\""));
        assertEquals("Web servers", json(call("GET", "/api/v1/inventory/items/host-a", null), 200)
                .get(0).get("source").get("label").asText());

        // A polling interval of 0 is stored as 60000.
        json(call("POST", "/api/v1/inventory/settings", "{\"maxClients\":500,\"pollingIntervalMillis\":0}"), 200);
        JsonNode settings = json(call("GET", "/api/v1/inventory/settings", null), 200);
        assertEquals(500, settings.get("maxClients").asInt());
        assertEquals(60000, settings.get("pollingIntervalMillis").asLong());

        // Deleting an item answers with the client's remaining items, none here.
        assertEquals(0, json(call("DELETE", "/api/v1/inventory/item/host-a/web", null), 200).get("items").size());
        json(call("GET", "/api/v1/inventory/item/host-a/web", null), 404);
        json(call("POST", "/api/v1/inventory/item/host-a/web", "{}"), 201);
        // Deleting the source also removes items that refer to it, so host-a ends with no items.
        json(call("DELETE", "/api/v1/inventory/source/web", null), 200);
        json(call("GET", "/api/v1/inventory/source/web", null), 404);
        assertEquals(0, json(call("GET", "/api/v1/inventory/items/host-a", null), 200).size());
    }

    @Test
    public void indexNamesFollowTheFieldNameRules() throws Exception {
        // Each case pairs an invalid body with the exact plain-text error. 65 characters is too
        // long, a leading digit is invalid, and reserved names are matched regardless of case.
        String[][] cases = {
                {"{\"indexName\":\"a\"}", "id must be set"},
                {"{\"id\":\"s\"}", "index name must be set"},
                {"{\"id\":\"s\",\"indexName\":\"" + "a".repeat(65) + "\"}", "index name is too long"},
                {"{\"id\":\"s\",\"indexName\":\"1abc\"}", "Invalid index name"},
                {"{\"id\":\"s\",\"indexName\":\"HostName\"}", "Cannot use reserved field for index name 'hostname'"},
        };
        for (String[] c : cases) {
            HttpResponse<String> response = call("POST", "/api/v1/inventory/source", c[0]);
            assertEquals(400, response.statusCode());
            assertEquals(c[1], response.body());
        }
        // A leading underscore plus 63 characters, 64 in all, is accepted.
        json(call("POST", "/api/v1/inventory/source", "{\"id\":\"rules\",\"indexName\":\"_" + "a".repeat(63) + "\"}"), 201);
        // Updating an existing source to the reserved "text" is refused, and its label stays
        // "rules".
        assertEquals(400, call("POST", "/api/v1/inventory/source/rules", "{\"indexName\":\"text\",\"label\":\"x\"}").statusCode());
        assertEquals("rules", json(call("GET", "/api/v1/inventory/source/rules", null), 200).get("label").asText());
    }
}
