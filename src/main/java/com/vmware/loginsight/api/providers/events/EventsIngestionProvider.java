/*
 * Ingests events sent by agents and clients, and flushes ingested events.
 */
package com.vmware.loginsight.api.providers.events;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.json.JsonUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import play.mvc.Result;
import play.mvc.Results;

public class EventsIngestionProvider {
    private static final EventsIngestionProvider INSTANCE = new EventsIngestionProvider();

    public static EventsIngestionProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Ingests the events of one agent ({"events": [...]}, see IngestionRequestHandler.readEvents);
     * their source is the sender's address, their hostname that address unless they name one.
     */
    public CompletableFuture<Result> ingest(JsonNode json, String agentId, String remoteAddress, String host,
                                            boolean internal, boolean authenticated) throws ApiProvidersException {
        return store(IngestionRequestHandler.readEvents(json), agentId, remoteAddress);
    }

    /** Ingests events given as plain JSON (one event object or an array of them). */
    public CompletableFuture<Result> ingest(JsonNode json, String host, String remoteAddress) throws ApiProvidersException {
        return store(IngestionRequestHandler.readJsonEvents(json), null, remoteAddress);
    }

    /** Ingestion answers once the daemon has stored the events, so everything sent is stored. */
    public Result flush(JsonNode json) throws ApiProvidersException {
        return Results.ok(JsonUtils.newObject().put("success", true));
    }

    private static CompletableFuture<Result> store(List<Event> events, String agentId, String remoteAddress)
            throws ApiProvidersException {
        for (Event event : events) {
            event.setSource(remoteAddress).setAgentId(agentId);
            if (!event.isSetHostname()) {
                event.setHostname(remoteAddress);
            }
        }
        int ingested = events.isEmpty() ? 0 : EventQueries.ingest(events);
        return CompletableFuture.completedFuture(Results.ok(JsonUtils.newObject()
                .put("status", "ok").put("message", "events ingested").put("ingested", ingested)));
    }
}
