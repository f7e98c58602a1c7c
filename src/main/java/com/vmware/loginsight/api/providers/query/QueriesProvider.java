/*
 * Runs searches and comparisons on the daemon, fetches further batches, and cancels queries. A
 * search or compare with more results than one batch stays running under a routing token until
 * its last batch is fetched or its cancel token is used.
 */
package com.vmware.loginsight.api.providers.query;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.Group;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.commons.TimeRange;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.compare.util.CompareResults;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class QueriesProvider {
    private static final QueriesProvider INSTANCE = new QueriesProvider();

    private static final int DEFAULT_LIMIT = 100;
    private static final String DEFAULT_GROUP_BY = "text";

    /** Running searches and compares by routing token. */
    private final Map<String, Running> running = new ConcurrentHashMap<>();
    /** Cancel tokens issued, and whether they were used. */
    private final Map<String, Boolean> searchTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> compareTokens = new ConcurrentHashMap<>();

    public static QueriesProvider getInstance() {
        return INSTANCE;
    }

    public CompletableFuture<SearchResults> query(RBACUser user, QueryApiRequest.SearchRequest request)
            throws ApiProvidersException {
        checkToken(searchTokens, request.requestToken);
        Running search = new Running(user, "search", request, eventQuery(request, request.startTime, request.endTime));
        return CompletableFuture.completedFuture(nextBatch(search));
    }

    public CompletableFuture<SearchResults> getMoreResults(QueryApiRequest.MoreResultsRequest request)
            throws ApiProvidersException {
        return CompletableFuture.completedFuture(nextBatch(runningOf(request.getRoutingToken(), "search")));
    }

    public String generateQueryRequestToken() {
        return issueToken(searchTokens);
    }

    public void cancelQuery(String requestToken) throws ApiProvidersException {
        cancel(searchTokens, requestToken);
    }

    /** The caller's running searches and compares. */
    public JsonNode listQueries(RBACUser user) throws ApiProvidersException {
        ArrayNode list = JsonUtils.newObject().arrayNode();
        running.forEach((token, query) -> {
            if (query.user.getId().equals(user.getId())) {
                list.addObject().put("routingToken", token).put("type", query.type).put("request", query.request.toString())
                        .put("cancelToken", query.request.requestToken).put("startTime", query.startTime)
                        .put("returned", query.offset);
            }
        });
        return list;
    }

    public TimeRange getTimeRange() throws ApiProvidersException {
        return EventQueries.timeRange();
    }

    /** Counts the events per value of the groupBy field in both ranges, and answers the values whose count changed. */
    public CompletableFuture<CompareResults> compare(RBACUser user, QueryApiRequest.CompareRequest request)
            throws ApiProvidersException {
        if (request.first == null || request.second == null) {
            throw EventQueries.badRequest("A compare needs the time ranges \"first\" and \"second\"");
        }
        checkToken(compareTokens, request.requestToken);
        String groupBy = request.groupBy == null ? DEFAULT_GROUP_BY : request.groupBy;
        EventQueries.constraint(groupBy, "EXISTS", null); // refuses an unknown field
        Map<String, Long> first = counts(eventQuery(request, request.first.startTime, request.first.endTime).setGroupBy(groupBy));
        Map<String, Long> second = counts(eventQuery(request, request.second.startTime, request.second.endTime).setGroupBy(groupBy));
        Set<String> keys = new HashSet<>(first.keySet());
        keys.addAll(second.keySet());
        List<CompareResults.Change> changes = new ArrayList<>();
        for (String key : keys) {
            long before = first.getOrDefault(key, 0L);
            long after = second.getOrDefault(key, 0L);
            if (before != after) {
                changes.add(new CompareResults.Change(key, before, after));
            }
        }
        changes.sort(Comparator.comparingLong(CompareResults.Change::getDifference).reversed());
        Running compare = new Running(user, "compare", request, null);
        compare.changes = changes;
        return CompletableFuture.completedFuture(nextCompareBatch(compare));
    }

    public String generateCompareCancelToken() {
        return issueToken(compareTokens);
    }

    public void cancelCompareQuery(String cancelToken) throws ApiProvidersException {
        cancel(compareTokens, cancelToken);
    }

    public CompletableFuture<CompareResults> getMoreCompareResults(QueryApiRequest.MoreCompareResultsRequest request)
            throws ApiProvidersException {
        return CompletableFuture.completedFuture(nextCompareBatch(runningOf(request.getRoutingToken(), "compare")));
    }

    private SearchResults nextBatch(Running search) throws ApiProvidersException {
        synchronized (search) {
            SearchResults results = EventQueries.query(search.query.setOffset(search.offset));
            search.offset += results.getEventsSize();
            checkToken(searchTokens, search.request.requestToken);
            return results.setRoutingToken(keepRunning(search, results.getTotalCount()));
        }
    }

    private CompareResults nextCompareBatch(Running compare) throws ApiProvidersException {
        synchronized (compare) {
            int from = compare.offset;
            compare.offset = Math.min(from + compare.limit, compare.changes.size());
            checkToken(compareTokens, compare.request.requestToken);
            return new CompareResults(new ArrayList<>(compare.changes.subList(from, compare.offset)), compare.changes.size(),
                    keepRunning(compare, compare.changes.size()));
        }
    }

    /** The query's routing token while results remain; otherwise it stops running and answers null. */
    private String keepRunning(Running query, long total) {
        if (query.offset >= total) {
            running.values().remove(query);
            return null;
        }
        running.put(query.routingToken, query);
        return query.routingToken;
    }

    private Running runningOf(String routingToken, String type) throws ApiProvidersException {
        Running query = running.get(routingToken);
        if (query == null || !query.type.equals(type)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                    "No running " + type + " has the routing token " + routingToken);
        }
        return query;
    }

    /** The events query of a search, or of a compare's range. */
    private static EventQuery eventQuery(QueryApiRequest.SearchRequest request, Long startTime, Long endTime)
            throws ApiProvidersException {
        EventQuery query = new EventQuery().setConstraints(EventQueries.constraints(request.query, request.constraints))
                .setLimit(request.limit == null ? DEFAULT_LIMIT : request.limit)
                .setOrder("ASC".equalsIgnoreCase(request.order) ? SortOrder.ASC : SortOrder.DESC);
        if (query.getLimit() < 1) {
            throw EventQueries.badRequest("limit must be positive");
        }
        if (startTime != null) {
            query.setStartTime(startTime);
        }
        if (endTime != null) {
            query.setEndTime(endTime);
        }
        return query;
    }

    private static Map<String, Long> counts(EventQuery query) throws ApiProvidersException {
        Map<String, Long> counts = new HashMap<>();
        for (Group group : EventQueries.query(query.setLimit(0)).getGroups()) {
            counts.put(group.getKey(), group.getCount());
        }
        return counts;
    }

    private static String issueToken(Map<String, Boolean> tokens) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, false);
        return token;
    }

    /** A query may run without a token, or with one issued and not cancelled. */
    private static void checkToken(Map<String, Boolean> tokens, String token) throws ApiProvidersException {
        if (token == null) {
            return;
        }
        Boolean cancelled = tokens.get(token);
        if (cancelled == null) {
            throw EventQueries.badRequest("Unknown request token " + token);
        }
        if (cancelled) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT, "The query was cancelled");
        }
    }

    /** Marks the token cancelled and stops the queries started with it. */
    private void cancel(Map<String, Boolean> tokens, String token) throws ApiProvidersException {
        if (tokens.replace(token, true) == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, "Unknown cancel token " + token);
        }
        running.values().removeIf(query -> token.equals(query.request.requestToken));
    }

    /** A search or compare with its paging state. */
    private static class Running {
        final RBACUser user;
        final String type;
        final QueryApiRequest.SearchRequest request;
        final EventQuery query;
        final String routingToken = UUID.randomUUID().toString();
        final long startTime = System.currentTimeMillis();
        final int limit;
        List<CompareResults.Change> changes;
        int offset;

        Running(RBACUser user, String type, QueryApiRequest.SearchRequest request, EventQuery query) {
            this.user = user;
            this.type = type;
            this.request = request;
            this.query = query;
            this.limit = request.limit == null ? DEFAULT_LIMIT : request.limit;
        }
    }
}
