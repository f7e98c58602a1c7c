/*
 * Requests of the query API: searches, comparisons and fetches of further result batches.
 */
package com.vmware.loginsight.api.providers.query;

public class QueryApiRequest {

    /** Body of POST /api/v1/queries. */
    public static class SearchRequest {
    }

    /** Body of POST /api/v1/queries/compare. */
    public static class CompareRequest {
    }

    /** Asks for the next batch of search results of a routing token. */
    public static class MoreResultsRequest {
        private final String routingToken;
        private final Long timeout;

        public MoreResultsRequest(String routingToken, Long timeout) {
            this.routingToken = routingToken;
            this.timeout = timeout;
        }
    }

    /** Asks for the next batch of compare results of a routing token. */
    public static class MoreCompareResultsRequest {
        private final String routingToken;
        private final Long timeout;

        public MoreCompareResultsRequest(String routingToken, Long timeout) {
            this.routingToken = routingToken;
            this.timeout = timeout;
        }
    }
}
