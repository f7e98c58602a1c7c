/*
 * Requests of the query API: searches, comparisons and fetches of further result batches.
 */
package com.vmware.loginsight.api.providers.query;

import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.util.List;

public class QueryApiRequest {

    /** Body of POST /api/v1/queries. */
    public static class SearchRequest {
        /** Text the events must contain, when given. */
        protected String query;
        protected List<SimplifiedQuery.Constraint> constraints;
        /** Time range in milliseconds: start inclusive, end exclusive. */
        protected Long startTime;
        protected Long endTime;
        /** Events per batch. */
        protected Integer limit;
        /** ASC or DESC (by timestamp, the default). */
        protected String order;
        /** A cancel token from GET /api/v1/queries/token/new, when the caller may cancel. */
        protected String requestToken;

        @Override
        public String toString() {
            return String.format("{query=%s, constraints=%d, startTime=%s, endTime=%s, limit=%s, order=%s}",
                    query, constraints == null ? 0 : constraints.size(), startTime, endTime, limit, order);
        }
    }

    /** Body of POST /api/v1/queries/compare: the same query over two time ranges. */
    public static class CompareRequest extends SearchRequest {
        protected Range first;
        protected Range second;
        /** The field whose values are compared (text by default). */
        protected String groupBy;

        @Override
        public String toString() {
            return String.format("{search=%s, first=%s, second=%s, groupBy=%s}", super.toString(), first, second, groupBy);
        }
    }

    /** A time range in milliseconds: start inclusive, end exclusive. */
    public static class Range {
        protected Long startTime;
        protected Long endTime;

        @Override
        public String toString() {
            return "[" + startTime + ", " + endTime + ")";
        }
    }

    /** Asks for the next batch of search results of a routing token. */
    public static class MoreResultsRequest {
        private final String routingToken;
        private final Long timeout;

        public MoreResultsRequest(String routingToken, Long timeout) {
            this.routingToken = routingToken;
            this.timeout = timeout;
        }

        public String getRoutingToken() {
            return routingToken;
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

        public String getRoutingToken() {
            return routingToken;
        }
    }
}
