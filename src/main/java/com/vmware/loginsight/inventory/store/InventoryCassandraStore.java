/*
 * Inventory data store kept in Cassandra (tables inventory_sources, inventory_clients,
 * inventory_items and inventory_settings).
 */
package com.vmware.loginsight.inventory.store;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.query;

import com.datastax.oss.driver.api.core.cql.Row;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.inventory.Inventory;
import com.vmware.loginsight.inventory.InventorySettings;
import com.vmware.loginsight.inventory.item.InventoryClient;
import com.vmware.loginsight.inventory.item.InventorySourceItem;
import com.vmware.loginsight.inventory.source.InventorySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statements bind their arguments to the ? placeholders by position through the static query
 * helper, so in each statement the argument order must match the column order.
 */
public class InventoryCassandraStore implements InventoryDataStore {
    /** Key of the one row of inventory_settings. */
    private static final String SETTINGS_ID = "inventory";

    /**
     * loadClients reads the inventory's current sources, so sources must already be loaded into it
     * before clients are loaded.
     */
    private final Inventory inventory;
    private final CassandraClient client;

    public InventoryCassandraStore(Inventory inventory, CassandraClient client) {
        this.inventory = inventory;
        this.client = client;
    }

    @Override
    public List<InventorySource> loadSources() throws ApiProvidersException {
        List<InventorySource> sources = new ArrayList<>();
        // Each row becomes a new InventorySource; a null column stays null in the object.
        for (Row row : query("SELECT * FROM inventory_sources")) {
            sources.add(new InventorySource(row.getString("id"), row.getString("index_name"), row.getString("label")));
        }
        return sources;
    }

    /** Items of sources no longer in the inventory are left out. */
    @Override
    public List<InventoryClient> loadClients() throws ApiProvidersException {
        // Sources are indexed by id so each item row resolves to the very object the inventory
        // holds.
        Map<String, InventorySource> sources = new HashMap<>();
        for (InventorySource source : inventory.getSources()) {
            sources.put(source.getId(), source);
        }
        Map<String, InventoryClient> clients = new HashMap<>();
        // Clients are built before items so each item row can find its owner by client_key.
        for (Row row : query("SELECT client_key FROM inventory_clients")) {
            clients.put(row.getString("client_key"), new InventoryClient(row.getString("client_key")));
        }
        // Items go straight into the client's list rather than through addItem, so loading neither
        // saves them back nor attaches them to the inventory.
        for (Row row : query("SELECT * FROM inventory_items")) {
            InventoryClient owner = clients.get(row.getString("client_key"));
            InventorySource source = sources.get(row.getString("source_id"));
            // Example: a row with source_id "s9" when no source "s9" is loaded is skipped, and no
            // delete is issued, so the row stays in inventory_items.
            if (owner != null && source != null) {
                owner.getItems().add(new InventorySourceItem(source, owner.getKey(), row.getString("remote_id"),
                        row.getString("label"), row.getString("detail_url"), row.getString("alert_url"),
                        row.getString("alert_http_method")));
            }
        }
        // The list follows HashMap order, not the order of the table.
        return new ArrayList<>(clients.values());
    }

    @Override
    public InventorySettings loadSettings() throws ApiProvidersException {
        // Starts from the defaults; with no row they are returned as they are, and only the first
        // row is read.
        InventorySettings settings = new InventorySettings();
        List<Row> rows = query("SELECT * FROM inventory_settings WHERE id = ?", SETTINGS_ID);
        if (!rows.isEmpty()) {
            Row row = rows.get(0);
            // Each setter also calls changed() on this fresh object while the row is copied in.
            settings.setQueryTimeoutMillis(row.getLong("query_timeout_millis"));
            settings.setPollingIntervalMillis(row.getLong("polling_interval_millis"));
            settings.setClientUpdateIntervalMillis(row.getLong("client_update_interval_millis"));
            settings.setClientExpireSeconds(row.getLong("client_expire_seconds"));
            settings.setMaxClients(row.getInt("max_clients"));
        }
        return settings;
    }

    @Override
    public void saveSource(InventorySource source) throws ApiProvidersException {
        // An INSERT in Cassandra overwrites a row with the same key, so this serves both for
        // adding a source and for updating one.
        query("INSERT INTO inventory_sources (id, index_name, label) VALUES (?, ?, ?)",
                source.getId(), source.getIndexName(), source.getLabel());
    }

    @Override
    public void removeSource(InventorySource source) throws ApiProvidersException {
        // Only the source row is deleted; item rows with that source_id remain, and loadClients
        // skips them from then on.
        query("DELETE FROM inventory_sources WHERE id = ?", source.getId());
    }

    @Override
    public void saveClient(InventoryClient inventoryClient) throws ApiProvidersException {
        // Only the key is written; the client's items are stored row by row through saveItem.
        query("INSERT INTO inventory_clients (client_key) VALUES (?)", inventoryClient.getKey());
    }

    @Override
    public void saveItem(InventorySourceItem item) throws ApiProvidersException {
        // Seven values bound in column order; the pair of client id and source id is what
        // removeItem later deletes by.
        query("INSERT INTO inventory_items (client_key, source_id, remote_id, label, detail_url, alert_url,"
                        + " alert_http_method) VALUES (?, ?, ?, ?, ?, ?, ?)", item.getClientId(),
                item.getSource().getId(), item.getRemoteId(), item.getLabel(), item.getDetailUrl(),
                item.getAlertUrl(), item.getAlertHttpMethod());
    }

    @Override
    public void removeItem(InventorySourceItem item) throws ApiProvidersException {
        query("DELETE FROM inventory_items WHERE client_key = ? AND source_id = ?", item.getClientId(),
                item.getSource().getId());
    }

    @Override
    public void saveSettings(InventorySettings settings) throws ApiProvidersException {
        // Always written under SETTINGS_ID, so saving overwrites the same single row instead of
        // adding another.
        query("INSERT INTO inventory_settings (id, query_timeout_millis, polling_interval_millis,"
                        + " client_update_interval_millis, client_expire_seconds, max_clients) VALUES (?, ?, ?, ?, ?, ?)",
                SETTINGS_ID, settings.getQueryTimeoutMillis(), settings.getPollingIntervalMillis(),
                settings.getClientUpdateIntervalMillis(), settings.getClientExpireSeconds(), settings.getMaxClients());
    }
}
