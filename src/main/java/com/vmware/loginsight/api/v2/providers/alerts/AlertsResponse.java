/*
 * An alert as returned by the alerts API.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import com.datastax.oss.driver.api.core.cql.Row;

import java.util.List;
import java.util.UUID;

public class AlertsResponse {
    private UUID id;
    private UUID ownerId;
    private String name;
    private String description;
    private String query;
    private String hitOperator;
    private Long hitCount;
    private Long searchPeriod;
    private Long searchInterval;
    private Boolean enabled;
    private List<String> emails;
    private List<UUID> webhookIds;
    private String vropsObject;

    public AlertsResponse(UUID id) {
        this.id = id;
    }

    /** The stored alert of an alerts row. */
    AlertsResponse(Row row) {
        this(row.getUuid("id"));
        ownerId = row.getUuid("owner_id");
        name = row.getString("name");
        description = row.getString("description");
        query = row.getString("query");
        hitOperator = row.getString("hit_operator");
        hitCount = row.getLong("hit_count");
        searchPeriod = row.getLong("search_period");
        searchInterval = row.getLong("search_interval");
        enabled = row.getBoolean("enabled");
        emails = row.getList("emails", String.class);
        webhookIds = row.getList("webhook_ids", UUID.class);
        vropsObject = row.getString("vrops_object");
    }
}
