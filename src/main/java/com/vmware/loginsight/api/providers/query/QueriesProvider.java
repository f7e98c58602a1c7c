/*
 * Runs searches and comparisons on the daemon, fetches further batches, and cancels queries.
 */
package com.vmware.loginsight.api.providers.query;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.TimeRange;
import com.vmware.loginsight.compare.util.CompareResults;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.concurrent.CompletableFuture;

public class QueriesProvider {
    private static final QueriesProvider INSTANCE = new QueriesProvider();

    public static QueriesProvider getInstance() {
        return INSTANCE;
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public CompletableFuture<SearchResults> query(RBACUser user, QueryApiRequest.SearchRequest request)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<SearchResults> getMoreResults(QueryApiRequest.MoreResultsRequest request)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public String generateQueryRequestToken() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void cancelQuery(String requestToken) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode listQueries(RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public TimeRange getTimeRange() throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<CompareResults> compare(RBACUser user, QueryApiRequest.CompareRequest request)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public String generateCompareCancelToken() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void cancelCompareQuery(String cancelToken) throws ApiProvidersException {
        throw notImplemented();
    }

    public CompletableFuture<CompareResults> getMoreCompareResults(QueryApiRequest.MoreCompareResultsRequest request)
            throws ApiProvidersException {
        throw notImplemented();
    }
}
