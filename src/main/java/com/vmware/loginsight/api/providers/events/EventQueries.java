/*
 * Calls to the daemon's event engine (ingest, query, time range, field names) and the pieces the
 * event providers share: reading constraints and writing events as JSON.
 */
package com.vmware.loginsight.api.providers.events;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.Operator;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.simple_query.ContentPackFieldProvider;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.TimeRange;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.rbac.RBACDataSet;
import com.vmware.loginsight.rbac.RBACException;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.piql.SimplifiedQuery;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;

public final class EventQueries {
    /** Operators by the names and symbols queries write them with. */
    private static final Map<String, Operator> OPERATORS = Map.ofEntries(
            Map.entry("CONTAINS", Operator.CONTAINS), Map.entry("NOT_CONTAINS", Operator.NOT_CONTAINS),
            Map.entry("HAS", Operator.HAS), Map.entry("EXISTS", Operator.EXISTS),
            Map.entry("=", Operator.EQ), Map.entry("!=", Operator.NE), Map.entry("<", Operator.LT),
            Map.entry("<=", Operator.LE), Map.entry(">", Operator.GT), Map.entry(">=", Operator.GE));

    private static final ContentPackFieldProvider FIELDS = new ContentPackFieldProvider();

    private EventQueries() {
    }

    /**
     * A constraint on a known field; the operator is a name (CONTAINS, NOT_CONTAINS, HAS, EXISTS)
     * or a symbol (=, !=, &lt;, &lt;=, &gt;, &gt;=), also accepted as EQ, NE, LT, LE, GT, GE.
     *
     * @throws ApiProvidersException BAD_REQUEST for an unknown field or operator, or a missing value
     */
    public static Constraint constraint(String field, String operator, String value) throws ApiProvidersException {
        Operator op = operator(operator);
        if (op == null) {
            throw badRequest("Unknown operator \"" + operator + "\" for field \"" + field + "\"");
        }
        if (field == null || !FIELDS.isKnownField(field)) {
            throw badRequest("Unknown field \"" + field + "\"");
        }
        if (op != Operator.EXISTS && (value == null || value.isEmpty())) {
            throw badRequest("The constraint " + field + "/" + operator + " has no value");
        }
        return new Constraint(field, op, value);
    }

    /** The constraints of a query text (held by the events' text, when given) and of the field constraints. */
    public static List<Constraint> constraints(String text, List<SimplifiedQuery.Constraint> given) throws ApiProvidersException {
        List<Constraint> constraints = new ArrayList<>();
        if (text != null && !text.isBlank()) {
            constraints.add(constraint("text", "CONTAINS", text.trim()));
        }
        if (given != null) {
            for (SimplifiedQuery.Constraint c : given) {
                constraints.add(constraint(c.getField(), c.getOperator(), c.getValue()));
            }
        }
        return constraints;
    }

    private static Operator operator(String name) {
        Operator op = name == null ? null : OPERATORS.get(name.toUpperCase());
        try {
            return op != null || name == null ? op : Operator.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Limits the query to the events of the user's data sets, when the user has any (a null user
     * is the system's own query). A filter's values are alternatives, except for NOT_CONTAINS and
     * != which must all hold. Each of the query's own alternatives (anyOf) is combined with each
     * data set alternative.
     */
    public static EventQuery narrow(RBACUser user, EventQuery query) throws ApiProvidersException {
        List<RBACDataSet> dataSets;
        try {
            dataSets = user == null ? List.of() : new RBACUserDAO().getDataSets(user);
        } catch (CassandraException | RBACException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to read the data sets of " + user.getUserName() + ": " + e.getMessage());
        }
        List<List<Constraint>> narrowing = new ArrayList<>();
        for (RBACDataSet dataSet : dataSets) {
            List<List<Constraint>> alternatives = List.of(List.of());
            for (RBACDataSet.Filter filter : dataSet.getFilters()) {
                Operator op = operator(filter.getOperator());
                if (op == null) {
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                            "Data set " + dataSet.getName() + " has the unknown operator " + filter.getOperator());
                }
                List<String> values = filter.getValues() == null || filter.getValues().isEmpty()
                        ? Collections.singletonList(null) : filter.getValues();
                List<List<Constraint>> next = new ArrayList<>();
                for (List<Constraint> all : alternatives) {
                    if (op == Operator.NOT_CONTAINS || op == Operator.NE) {
                        List<Constraint> each = new ArrayList<>(all);
                        values.forEach(v -> each.add(new Constraint(filter.getField(), op, v)));
                        next.add(each);
                    } else {
                        for (String value : values) {
                            List<Constraint> one = new ArrayList<>(all);
                            one.add(new Constraint(filter.getField(), op, value));
                            next.add(one);
                        }
                    }
                }
                alternatives = next;
            }
            narrowing.addAll(alternatives);
        }
        if (narrowing.isEmpty()) {
            return query;
        }
        List<List<Constraint>> combined = new ArrayList<>();
        for (List<Constraint> own : query.isSetAnyOf() && !query.getAnyOf().isEmpty() ? query.getAnyOf() : List.of(List.<Constraint>of())) {
            for (List<Constraint> alternative : narrowing) {
                List<Constraint> both = new ArrayList<>(own);
                both.addAll(alternative);
                combined.add(both);
            }
        }
        return query.setAnyOf(combined);
    }

    public static SearchResults query(EventQuery query) throws ApiProvidersException {
        try {
            return daemon("queryEvents").queryEvents(query);
        } catch (TException e) {
            throw unavailable(e);
        }
    }

    /** Stores the events in the daemon; answers how many it stored. */
    public static int ingest(List<Event> events) throws ApiProvidersException {
        try {
            return daemon("ingestEvents").ingestEvents(events);
        } catch (TException e) {
            throw unavailable(e);
        }
    }

    public static TimeRange timeRange() throws ApiProvidersException {
        try {
            return daemon("getEventsTimeRange").getEventsTimeRange();
        } catch (TException e) {
            throw unavailable(e);
        }
    }

    /** Names of the named fields of the stored events. */
    public static Set<String> fieldNames() throws ApiProvidersException {
        try {
            return daemon("getEventFieldNames").getEventFieldNames();
        } catch (TException e) {
            throw unavailable(e);
        }
    }

    /** {"text", "timestamp", "fields": [{"name", "content"}]}, the event's own fields first. */
    public static ObjectNode toJson(Event event) {
        ObjectNode node = JsonUtils.newObject().put("text", event.getText()).put("timestamp", event.getTimestamp());
        ArrayNode fields = node.putArray("fields");
        addField(fields, "source", event.getSource());
        addField(fields, "hostname", event.getHostname());
        addField(fields, "agent_id", event.getAgentId());
        if (event.isSetFields()) {
            event.getFields().forEach((name, content) -> addField(fields, name, content));
        }
        return node;
    }

    private static void addField(ArrayNode fields, String name, String content) {
        if (content != null) {
            fields.addObject().put("name", name).put("content", content);
        }
    }

    private static DaemonCommands.Iface daemon(String method) throws TException {
        return ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, method);
    }

    public static ApiProvidersException badRequest(String message) {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, message);
    }

    private static ApiProvidersException unavailable(TException e) {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.SERVICE_UNAVAILABLE,
                "The event store cannot be reached: " + e.getMessage());
    }
}
