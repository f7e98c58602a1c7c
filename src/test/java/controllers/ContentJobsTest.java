package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.inventory.Inventory;
import com.vmware.loginsight.inventory.item.InventoryClient;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Snapshots, shared dashboard URLs, the inventory and the hostname look-up, over HTTP against the
 * real application.
 */
public class ContentJobsTest {
    private static String admin;

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        admin = TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return TestApp.send(method, path, body, "Authorization", "Bearer " + admin);
    }

    private static JsonNode json(HttpResponse<String> response, int status) {
        assertEquals(response.body(), status, response.statusCode());
        return response.body().isEmpty() ? null : Json.parse(response.body());
    }

    @Test
    public void inventorySourcesClientItemsAndSettingsAreStored() throws Exception {
        String source = "{\"id\":\"web\",\"indexName\":\"web_idx\"}";
        assertEquals("web", json(call("POST", "/api/v1/inventory/source", source), 201).get("label").asText());
        json(call("POST", "/api/v1/inventory/source", "{\"id\":\"web\",\"indexName\":\"other\"}"), 200);
        json(call("POST", "/api/v1/inventory/source/web", "{\"label\":\"Web servers\"}"), 200);
        JsonNode stored = json(call("GET", "/api/v1/inventory/source/web", null), 200);
        assertEquals("Web servers", stored.get("label").asText());
        assertEquals("web_idx", stored.get("indexName").asText());

        Inventory inventory = InventoryController.setupInventory();
        inventory.addClient(new InventoryClient("host-a"));
        inventory.cleanup();
        json(call("GET", "/api/v1/inventory/items/host-b", null), 404);
        json(call("POST", "/api/v1/inventory/item/host-a/nosuch", "{}"), 404);
        JsonNode item = json(call("POST", "/api/v1/inventory/item/host-a/web", "{\"label\":\"db\"}"), 201);
        assertEquals("", item.get("remoteId").asText());
        json(call("POST", "/api/v1/inventory/item/host-a/web", "{\"remoteId\":\"vm-7\"}"), 200);
        item = json(call("GET", "/api/v1/inventory/item/host-a/web", null), 200);
        assertEquals("vm-7", item.get("remoteId").asText());
        assertEquals("db", item.get("label").asText());
        assertEquals("Web servers", json(call("GET", "/api/v1/inventory/clients", null), 200)
                .get(0).get("items").get(0).get("source").get("label").asText());

        json(call("POST", "/api/v1/inventory/settings", "{\"maxClients\":500,\"pollingIntervalMillis\":0}"), 200);
        JsonNode settings = json(call("GET", "/api/v1/inventory/settings", null), 200);
        assertEquals(500, settings.get("maxClients").asInt());
        assertEquals(60000, settings.get("pollingIntervalMillis").asLong());

        assertEquals(0, json(call("DELETE", "/api/v1/inventory/item/host-a/web", null), 200).get("items").size());
        json(call("GET", "/api/v1/inventory/item/host-a/web", null), 404);
        json(call("POST", "/api/v1/inventory/item/host-a/web", "{}"), 201);
        json(call("DELETE", "/api/v1/inventory/source/web", null), 200);
        json(call("GET", "/api/v1/inventory/source/web", null), 404);
        assertEquals(0, json(call("GET", "/api/v1/inventory/items/host-a", null), 200).size());
    }

    @Test
    public void indexNamesFollowTheFieldNameRules() throws Exception {
        String[][] cases = {
                {"{\"indexName\":\"a\"}", "id must be set"},
                {"{\"id\":\"s\"}", "index name must be set"},
                {"{\"id\":\"s\",\"indexName\":\"" + "a".repeat(65) + "\"}", "index name is too long"},
                {"{\"id\":\"s\",\"indexName\":\"1abc\"}", "Invalid index name"},
                {"{\"id\":\"s\",\"indexName\":\"a-b\"}", "Invalid index name"},
                {"{\"id\":\"s\",\"indexName\":\"HostName\"}", "Cannot use reserved field for index name 'hostname'"},
        };
        for (String[] c : cases) {
            HttpResponse<String> response = call("POST", "/api/v1/inventory/source", c[0]);
            assertEquals(400, response.statusCode());
            assertEquals(c[1], response.body());
        }
        json(call("POST", "/api/v1/inventory/source", "{\"id\":\"rules\",\"indexName\":\"_" + "a".repeat(63) + "\"}"), 201);
        assertEquals(400, call("POST", "/api/v1/inventory/source/rules", "{\"indexName\":\"text\",\"label\":\"x\"}").statusCode());
        assertEquals("rules", json(call("GET", "/api/v1/inventory/source/rules", null), 200).get("label").asText());
    }
}
