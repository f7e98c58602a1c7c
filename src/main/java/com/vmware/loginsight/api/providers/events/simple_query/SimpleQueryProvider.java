/*
 * Answers simple event queries (path-encoded constraints or a SimplifiedQuery body).
 */
package com.vmware.loginsight.api.providers.events.simple_query;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.util.concurrent.CompletableFuture;

import play.mvc.Http;
import play.mvc.Result;

public abstract class SimpleQueryProvider {

    /** What a simple query returns. */
    public enum Noun {
        EVENTS,
        AGGREGATED_EVENTS
    }

    /** Turns a query result into the HTTP answer. */
    public abstract Result ok(Object result);

    public CompletableFuture<Result> dispatch(Noun noun, RBACUser user, Http.Request request) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public CompletableFuture<Result> queryEventsPost(RBACUser user, SimplifiedQuery query, Http.Request request)
            throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
