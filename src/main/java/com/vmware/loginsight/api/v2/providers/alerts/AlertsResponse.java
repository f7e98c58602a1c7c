/*
 * An alert as returned by the alerts API.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import com.datastax.oss.driver.api.core.cql.Row;

import java.util.UUID;

/** The alert's id and owner beside the fields of its request. */
public class AlertsResponse extends AlertsRequest {
    private UUID id;
    private UUID ownerId;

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
