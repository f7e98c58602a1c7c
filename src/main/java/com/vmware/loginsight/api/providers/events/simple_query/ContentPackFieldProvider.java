/*
 * Provides the fields that installed content packs define, for simple queries. With no content
 * packs installed these are the named fields seen in the stored events; the event's own fields
 * (text, timestamp, source, hostname, agent_id) are always known.
 */
package com.vmware.loginsight.api.providers.events.simple_query;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.api.providers.events.IngestionRequestHandler;

import java.util.Set;

public class ContentPackFieldProvider {
    /** Shared by every provider: the updater's refreshes serve the queries. */
    private static volatile Set<String> fields = Set.of();

    /** Reads the field definitions again from the daemon. */
    public void update() throws ApiProvidersException {
        fields = Set.copyOf(EventQueries.fieldNames());
    }

    /** Whether queries may name the field; an unknown name refreshes the definitions once first. */
    public boolean isKnownField(String name) throws ApiProvidersException {
        if (IngestionRequestHandler.isReservedFieldName(name) || fields.contains(name)) {
            return true;
        }
        update();
        return fields.contains(name);
    }
}
