/*
 * Ingests events sent by agents and clients, and flushes ingested events.
 */
package com.vmware.loginsight.api.providers.events;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;

import java.util.concurrent.CompletableFuture;

import play.mvc.Result;

public class EventsIngestionProvider {
    private static final EventsIngestionProvider INSTANCE = new EventsIngestionProvider();

    public static EventsIngestionProvider getInstance() {
        return INSTANCE;
    }

    /** Ingests the events of one agent. */
    public CompletableFuture<Result> ingest(JsonNode json, String agentId, String remoteAddress, String host,
                                            boolean internal, boolean authenticated) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    /** Ingests events given as plain JSON. */
    public CompletableFuture<Result> ingest(JsonNode json, String host, String remoteAddress) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public Result flush(JsonNode json) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
