/*
 * Answers simple event queries (path-encoded constraints or a SimplifiedQuery body). A path holds
 * field and constraint segments in turn, e.g. /api/v1/events/text/CONTAINS error/hostname/=web1;
 * query parameters give limit, order-by-direction and, for aggregated events, bin-width,
 * aggregation-function and aggregation-field.
 */
package com.vmware.loginsight.api.providers.events.simple_query;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.AggregationFunction;
import com.vmware.loginsight.analytics.Bin;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import play.mvc.Http;
import play.mvc.Result;

public abstract class SimpleQueryProvider {

    private static final int DEFAULT_LIMIT = 100;

    /** A symbol operator and its value ("&gt;=5", "=web1"), or a named one and its value ("CONTAINS error"). */
    private static final Pattern CONSTRAINT = Pattern.compile("(>=|<=|!=|=|<|>)\\s*(.*)|([A-Za-z_]+)(?:\\s+(.*))?", Pattern.DOTALL);

    /** What a simple query returns. */
    public enum Noun {
        EVENTS("events"),
        AGGREGATED_EVENTS("aggregated-events");

        /** The path segment that names it, after which the constraints follow. */
        private final String segment;

        Noun(String segment) {
            this.segment = segment;
        }
    }

    /** Turns a query result into the HTTP answer. */
    public abstract Result ok(Object result);

    public CompletableFuture<Result> dispatch(Noun noun, RBACUser user, Http.Request request) {
        try {
            List<String> segments = Arrays.asList(request.path().split("/"));
            List<String> path = segments.subList(segments.indexOf(noun.segment) + 1, segments.size());
            EventQuery query = query(constraints(path), parameter(request, "limit"), parameter(request, "order-by-direction"));
            if (noun == Noun.AGGREGATED_EVENTS) {
                String function = parameter(request, "aggregation-function");
                query.setLimit(0)
                        .setBinWidth(number(parameter(request, "bin-width"), "bin-width", 0))
                        .setAggregationFunction(function == null ? AggregationFunction.COUNT : named(AggregationFunction.class, function, "aggregation-function"))
                        .setAggregationField(parameter(request, "aggregation-field"));
                if (query.getAggregationFunction() != AggregationFunction.COUNT && query.getAggregationField() == null) {
                    throw EventQueries.badRequest("aggregation-function " + function + " needs an aggregation-field");
                }
            }
            return CompletableFuture.completedFuture(answer(noun, user, query));
        } catch (ApiProvidersException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The constraints of a path of field and constraint segments, e.g. "text", "CONTAINS error". */
    public static List<Constraint> constraints(List<String> path) throws ApiProvidersException {
        if (path.size() % 2 != 0) {
            throw EventQueries.badRequest("The constraint of field \"" + decode(path.get(path.size() - 1)) + "\" is missing");
        }
        List<Constraint> constraints = new ArrayList<>();
        for (int i = 0; i < path.size(); i += 2) {
            constraints.add(constraint(decode(path.get(i)), decode(path.get(i + 1))));
        }
        return constraints;
    }

    public CompletableFuture<Result> queryEventsPost(RBACUser user, SimplifiedQuery query, Http.Request request)
            throws ApiProvidersException {
        List<Constraint> constraints = new ArrayList<>();
        for (SimplifiedQuery.Constraint c : query.getConstraints()) {
            constraints.add(EventQueries.constraint(c.getField(), c.getOperator(), c.getValue()));
        }
        String limit = query.getLimit() == null ? null : query.getLimit().toString();
        return CompletableFuture.completedFuture(answer(Noun.EVENTS, user, query(constraints, limit, query.getOrderByDirection())));
    }

    private Result answer(Noun noun, RBACUser user, EventQuery query) throws ApiProvidersException {
        SearchResults results = EventQueries.query(query);
        ObjectNode answer = JsonUtils.newObject();
        if (noun == Noun.EVENTS) {
            ArrayNode events = answer.putArray("events");
            results.getEvents().forEach(e -> events.add(EventQueries.toJson(e)));
        } else {
            ArrayNode bins = answer.putArray("bins");
            for (Bin bin : results.getBins()) {
                bins.addObject().put("minTimestamp", bin.getMinTimestamp()).put("maxTimestamp", bin.getMaxTimestamp())
                        .put("value", bin.getValue());
            }
        }
        return ok(answer);
    }

    private static EventQuery query(List<Constraint> constraints, String limit, String order) throws ApiProvidersException {
        EventQuery query = new EventQuery().setConstraints(constraints)
                .setLimit((int) number(limit, "limit", DEFAULT_LIMIT))
                .setOrder(order == null ? SortOrder.DESC : named(SortOrder.class, order, "order-by-direction"));
        if (query.getLimit() < 1) {
            throw EventQueries.badRequest("limit must be positive");
        }
        return query;
    }

    /** A constraint segment ("CONTAINS error", "&gt;1700000000000", "EXISTS") on the field. */
    private static Constraint constraint(String field, String spec) throws ApiProvidersException {
        Matcher m = CONSTRAINT.matcher(spec.trim());
        if (!m.matches()) {
            throw EventQueries.badRequest("Malformed constraint \"" + spec + "\" on field \"" + field + "\"");
        }
        return m.group(1) != null ? EventQueries.constraint(field, m.group(1), m.group(2))
                : EventQueries.constraint(field, m.group(3), m.group(4));
    }

    private static String decode(String segment) throws ApiProvidersException {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw EventQueries.badRequest("Malformed path segment \"" + segment + "\"");
        }
    }

    private static String parameter(Http.Request request, String name) {
        return request.queryString(name).orElse(null);
    }

    private static long number(String value, String name, long otherwise) throws ApiProvidersException {
        try {
            return value == null ? otherwise : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw EventQueries.badRequest(name + " must be a number: " + value);
        }
    }

    private static <E extends Enum<E>> E named(Class<E> type, String value, String name) throws ApiProvidersException {
        try {
            return Enum.valueOf(type, value.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw EventQueries.badRequest(name + " must be one of " + Arrays.toString(type.getEnumConstants()) + ": " + value);
        }
    }
}
