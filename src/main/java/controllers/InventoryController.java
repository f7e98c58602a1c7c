/*
 * Exposes inventory sources, per-client source items and inventory settings as HTTP endpoints,
 * plus a hostname alias lookup. Every inventory endpoint builds a fresh Inventory through
 * setupInventory, does its lookup or change, and calls cleanup in a finally block so cleanup runs
 * on every exit path, including early returns and exceptions. Sources are found by a linear scan
 * of getSources comparing ids exactly. Client items are reached through getClientByKey and then
 * scanned by their source's id. Updates wrap their setter calls between startBatchUpdate and
 * endBatchUpdate.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.events.IngestionRequestHandler;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.cache.InetAddressCache;
import com.vmware.loginsight.inventory.Inventory;
import com.vmware.loginsight.inventory.InventoryLogger;
import com.vmware.loginsight.inventory.InventorySettings;
import com.vmware.loginsight.inventory.item.InventoryClient;
import com.vmware.loginsight.inventory.item.InventorySourceItem;
import com.vmware.loginsight.inventory.source.InventorySource;
import com.vmware.loginsight.inventory.store.InventoryCassandraStore;
import com.vmware.loginsight.inventory.store.InventoryDataStore;
import com.vmware.loginsight.rbac.Capability;

import java.util.List;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Internal
public class InventoryController extends APIController {
    /**
     * Builds a new Inventory on every call, so no instance is shared between requests. The store
     * is given the inventory it backs and is then set as that inventory's lazy-load store, and an
     * InventoryLogger is registered as a listener. Callers own the result and must call cleanup on
     * it; every endpoint here does so in a finally block.
     */
    public static Inventory setupInventory() {
        Inventory inventory = new Inventory();
        InventoryDataStore store = new InventoryCassandraStore(inventory, new CassandraClient());
        inventory.setLazyLoadDataStore(store);
        inventory.listen(new InventoryLogger());

        return inventory;
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getSources() throws Exception {
        Inventory inventory = setupInventory();
        try {
            return ok(inventory.getSources());
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getSource(String sourceId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            // Linear scan using case-sensitive equals; the first source whose id matches is
            // returned.
            for (InventorySource source : inventory.getSources()) {
                if (source.getId().equals(sourceId)) {
                    return ok(source);
                }
            }

            // An unknown id falls through to a bare 404 with no body.
            return status(404);
        } finally {
            inventory.cleanup();
        }
    }

    /**
     * Returns a message for the first failed check, or null when the name is acceptable. Checks
     * run in order: emptiness, length over 64 characters, the ingestion field-name pattern, then
     * the reserved-name list. A 70-character name therefore reports "index name is too long"
     * without being matched against the pattern.
     */
    private static String getIndexNameError(String indexName) {
        if (StringUtils.empty(indexName)) {
            return "index name must be set";
        } else if (indexName.length() > 64) {
            return "index name is too long";
        } else if (!IngestionRequestHandler.VALID_FIELD_NAME_PATTERN.matcher(indexName).matches()) {
            return "Invalid index name";
        } else if (IngestionRequestHandler.isReservedFieldName(indexName)) {
            // The echoed name is lower-cased, so a reserved input written as ABC appears as 'abc'
            // in the message.
            return "Cannot use reserved field for index name '" + indexName.toLowerCase() + "'";
        }
        return null;
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result newSource(Http.Request request) throws Exception {
        InventoryNewSourceRequest inventoryNewSourceRequest =
                parseBody(request, InventoryNewSourceRequest.class);
        // The id is checked before indexName, so a body missing both reports only the id error.
        if (StringUtils.empty(inventoryNewSourceRequest.id)) {
            return badRequest("id must be set");
        }
        String err;
        if ((err = getIndexNameError(inventoryNewSourceRequest.indexName)) != null) {
            return badRequest(err);
        }

        // An empty or missing label defaults to the id, so id "web" with no label creates a source
        // labelled "web".
        if (StringUtils.empty(inventoryNewSourceRequest.label)) {
            inventoryNewSourceRequest.label = inventoryNewSourceRequest.id;
        }

        // Validation runs before the inventory is built, so rejected bodies never reach the store.
        Inventory inventory = setupInventory();
        try {
            // An existing id returns that source unchanged with 200 rather than 201, and the
            // request's indexName and label are ignored. Repeating the same request therefore
            // never adds a second source with that id.
            for (InventorySource source : inventory.getSources()) {
                if (source.getId().equals(inventoryNewSourceRequest.id)) {
                    return ok(source);
                }
            }

            InventorySource createdSource = new InventorySource(
                    inventoryNewSourceRequest.id, inventoryNewSourceRequest.indexName,
                    inventoryNewSourceRequest.label);
            // The same object passed to addSource is the one returned in the 201 body.
            inventory.addSource(createdSource);

            return created(createdSource);
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result updateSource(Http.Request request, String sourceId) throws Exception {
        // Null fields in the body leave the matching property unchanged; only non-null indexName
        // and label are applied.
        InventorySourceUpdateRequest inventorySourceUpdateRequest
                = parseBody(request, InventorySourceUpdateRequest.class);
        Inventory inventory = setupInventory();
        try {
            for (InventorySource source : inventory.getSources()) {
                if (source.getId().equals(sourceId)) {
                    // The setters are bracketed by startBatchUpdate and endBatchUpdate. The item
                    // and settings updates below use the same pairing, so any new setter call
                    // belongs between the two.
                    source.startBatchUpdate();
                    if (inventorySourceUpdateRequest.indexName != null) {
                        String err;
                        // A non-null indexName gets the same checks as on creation, so an empty
                        // string is rejected with "index name must be set". Label has no
                        // validation and may be set to an empty string.
                        if ((err = getIndexNameError(inventorySourceUpdateRequest.indexName)) != null) {
                            source.endBatchUpdate();
                            return badRequest(err);
                        }
                        source.setIndexName(inventorySourceUpdateRequest.indexName);
                    }
                    if (inventorySourceUpdateRequest.label != null) {
                        source.setLabel(inventorySourceUpdateRequest.label);
                    }
                    source.endBatchUpdate();

                    return ok(source);
                }
            }

            return status(404);
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result removeSource(String sourceId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            for (InventorySource source : inventory.getSources()) {
                if (source.getId().equals(sourceId)) {
                    // Returns immediately after removal, so the loop never keeps iterating the
                    // collection it just changed.
                    inventory.removeSource(source);
                    return ok();
                }
            }

            return status(404);
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getClients() throws Exception {
        Inventory inventory = setupInventory();
        try {
            return ok(inventory.getAllClients());
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getClientItems(String clientId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            // An unknown client key yields null and a 404.
            InventoryClient client = inventory.getClientByKey(clientId);
            if (client != null) {
                return ok(client.getItems());
            } else {
                return status(404);
            }
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getClientItem(String clientId, String sourceId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            InventoryClient client = inventory.getClientByKey(clientId);
            if (client != null) {
                // Items are matched by their source's id, and only the first matching item is
                // returned.
                for (InventorySourceItem item : client.getItems()) {
                    if (item.getSource().getId().equals(sourceId)) {
                        return ok(item);
                    }
                }

                return status(404);
            } else {
                return status(404);
            }
        } finally {
            inventory.cleanup();
        }
    }

    /**
     * Upserts the item linking clientId to sourceId. An existing item gets only the non-null
     * request fields and a 200; otherwise a new item is created and a 201 is returned. The result
     * is 404 when the client is unknown or no source has that id.
     */
    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result updateClientItem(Http.Request request, String clientId, String sourceId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            InventoryClient client = inventory.getClientByKey(clientId);
            // The body is parsed before the client check, so any parse failure surfaces even when
            // the client key is unknown.
            InventorySourceItemUpdateRequest inventorySourceItemUpdateRequest
                    = parseBody(request, InventorySourceItemUpdateRequest.class);
            if (client != null) {
                for (InventorySourceItem item : client.getItems()) {
                    if (item.getSource().getId().equals(sourceId)) {
                        item.startBatchUpdate();
                        if (inventorySourceItemUpdateRequest.remoteId != null) {
                            item.setRemoteId(inventorySourceItemUpdateRequest.remoteId);
                        }
                        if (inventorySourceItemUpdateRequest.label != null) {
                            item.setLabel(inventorySourceItemUpdateRequest.label);
                        }
                        if (inventorySourceItemUpdateRequest.detailUrl != null) {
                            item.setDetailUrl(inventorySourceItemUpdateRequest.detailUrl);
                        }
                        if (inventorySourceItemUpdateRequest.alertUrl != null) {
                            item.setAlertUrl(inventorySourceItemUpdateRequest.alertUrl);
                        }
                        if (inventorySourceItemUpdateRequest.alertHttpMethod != null) {
                            item.setAlertHttpMethod(inventorySourceItemUpdateRequest.alertHttpMethod);
                        }
                        item.endBatchUpdate();

                        return ok(item);
                    }
                }

                // No existing item matched, so the source itself must exist before an item can be
                // created for it.
                for (InventorySource source : inventory.getSources()) {
                    if (source.getId().equals(sourceId)) {
                        // Fields absent from the body become empty strings on a new item. A body
                        // holding only label "db" yields empty remoteId, detailUrl, alertUrl and
                        // alertHttpMethod.
                        InventorySourceItem createdItem = new InventorySourceItem(source, clientId,
                                (inventorySourceItemUpdateRequest.remoteId == null ?
                                        "" : inventorySourceItemUpdateRequest.remoteId),
                                (inventorySourceItemUpdateRequest.label == null ?
                                                "" : inventorySourceItemUpdateRequest.label),
                                (inventorySourceItemUpdateRequest.detailUrl == null ?
                                                "" : inventorySourceItemUpdateRequest.detailUrl),
                                (inventorySourceItemUpdateRequest.alertUrl == null ?
                                                "" : inventorySourceItemUpdateRequest.alertUrl),
                                (inventorySourceItemUpdateRequest.alertHttpMethod == null ?
                                                "" : inventorySourceItemUpdateRequest.alertHttpMethod));
                        client.addItem(createdItem);

                        return created(createdItem);
                    }
                }

                return status(404);
            } else {
                return status(404);
            }
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result removeClientItem(String clientId, String sourceId) throws Exception {
        Inventory inventory = setupInventory();
        try {
            InventoryClient client = inventory.getClientByKey(clientId);
            if (client != null) {
                for (InventorySourceItem item : client.getItems()) {
                    if (item.getSource().getId().equals(sourceId)) {
                        // Removal goes through the matched item's source. The response body is the
                        // client after removal, not the removed item.
                        client.removeSourceItem(item.getSource());
                        return ok(client);
                    }
                }

                return status(404);
            } else {
                return status(404);
            }
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result changeSettings(Http.Request request) throws Exception {
        Inventory inventory = setupInventory();
        try {
            // Parsing happens inside the try, after the inventory is built, so cleanup still runs
            // if parsing throws.
            InventorySettingsRequest inventorySettingsRequest =
                    parseBody(request, InventorySettingsRequest.class);
            InventorySettings settings = inventory.getSettings();
            settings.startBatchUpdate();
            // Only positive values are applied; zero or negative values leave a setting unchanged.
            // A body with maxClients 500 and pollingIntervalMillis 0 therefore changes only
            // maxClients.
            if (inventorySettingsRequest.queryTimeoutMillis > 0) {
                settings.setQueryTimeoutMillis(inventorySettingsRequest.queryTimeoutMillis);
            }
            if (inventorySettingsRequest.pollingIntervalMillis > 0) {
                settings.setPollingIntervalMillis(inventorySettingsRequest.pollingIntervalMillis);
            }
            if (inventorySettingsRequest.clientUpdateIntervalMillis > 0) {
                settings.setClientUpdateIntervalMillis(inventorySettingsRequest.clientUpdateIntervalMillis);
            }
            if (inventorySettingsRequest.clientExpireSeconds > 0) {
                settings.setClientExpireSeconds(inventorySettingsRequest.clientExpireSeconds);
            }
            if (inventorySettingsRequest.maxClients > 0) {
                settings.setMaxClients(inventorySettingsRequest.maxClients);
            }
            settings.endBatchUpdate();
            // The response is the whole settings object after the batch, not just the changed
            // fields.
            return ok(settings);
        } finally {
            inventory.cleanup();
        }
    }

    @Authentication.Restriction(permission = "INVENTORY", access = Capability.Access.NONE)
    public Result getSettings() throws Exception {
        Inventory inventory = setupInventory();
        try {
            return ok(inventory.getSettings());
        } finally {
            inventory.cleanup();
        }
    }

    /**
     * Requires only authentication rather than the INVENTORY restriction, and uses the
     * InetAddressCache singleton instead of building an Inventory. The body is the list that
     * enumerateAddress returns for the given hostname.
     */
    @Authentication.Authenticated
    public Result lookupHostname(String hostname) {
        InetAddressCache cache = InetAddressCache.getInstance();
        List<String> aliases = cache.enumerateAddress(hostname);
        return ok(aliases);
    }
}
