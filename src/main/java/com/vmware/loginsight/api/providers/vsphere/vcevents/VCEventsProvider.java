/*
 * Queries vCenter events and vMotion events stored as log events. The vSphere integration's
 * collection stores each vCenter event with its type in the field vc_event_type, and, where they
 * apply, its category, virtual machine, host, source host (of a migration) and event chain.
 * Each query is narrowed by the caller's data sets.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.Group;
import com.vmware.loginsight.analytics.Operator;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LILogEventQueryParam;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LIVMotionEventDto;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class VCEventsProvider {
    private static final VCEventsProvider INSTANCE = new VCEventsProvider();

    private static final String TYPE = "vc_event_type";
    private static final String CATEGORY = "vc_event_category";
    private static final String VM = "vc_vm_name";
    /** The host an event is about; for a migration, the host the machine moved to. */
    private static final String HOST = "vc_host_name";
    private static final String SOURCE_HOST = "vc_source_host";
    private static final String CHAIN = "vc_chain_id";
    /** Event types of a completed vMotion migration. */
    private static final List<String> MIGRATION_TYPES = List.of("VmMigratedEvent", "DrsVmMigratedEvent");
    /** Events of the same machine this close to a migration belong to it, when they share no chain. */
    private static final long RELATED_WINDOW = 5 * 60 * 1000L;
    private static final int DEFAULT_LIMIT = 100;

    public static VCEventsProvider getInstance() {
        return INSTANCE;
    }

    /** {"events": the vCenter events as log entries, "totalCount"}. */
    public CompletableFuture<JsonNode> getVCEventsWithCount(LILogEventQueryParam queryParam, RBACUser user)
            throws ApiProvidersException {
        return CompletableFuture.completedFuture(list(user, queryParam, List.of()));
    }

    /** Counts of the range's vCenter events: in all, per event type and per category. */
    public CompletableFuture<JsonNode> getVCEventsInventory(RBACUser user, Long startTime, Long endTime,
                                                            boolean categorizedEventsOnly) throws ApiProvidersException {
        List<Constraint> kinds = new ArrayList<>(List.of(exists(TYPE)));
        if (categorizedEventsOnly) {
            kinds.add(exists(CATEGORY));
        }
        return CompletableFuture.completedFuture(counts(user, range(new EventQuery().setConstraints(kinds), startTime, endTime),
                "eventTypes", TYPE, "categories", CATEGORY));
    }

    public CompletableFuture<JsonNode> getVMotionListWithCount(RBACUser user, LILogEventQueryParam queryParam)
            throws ApiProvidersException {
        return CompletableFuture.completedFuture(list(user, queryParam, migrations()));
    }

    /** Counts of the range's vMotion migrations: in all, per destination host, source host and VM. */
    public CompletableFuture<JsonNode> getVMotionEventsInventory(RBACUser user, Long startTime, Long endTime)
            throws ApiProvidersException {
        EventQuery query = range(new EventQuery().setConstraints(new ArrayList<>()).setAnyOf(migrations()), startTime, endTime);
        return CompletableFuture.completedFuture(counts(user, query, "hosts", HOST, "sourceHosts", SOURCE_HOST, "vms", VM));
    }

    /** The vCenter events of the migration's chain, or of its machine around its time, oldest first. */
    public CompletableFuture<JsonNode> getVMotionDetails(RBACUser user, LIVMotionEventDto event)
            throws ApiProvidersException {
        List<List<Constraint>> related = new ArrayList<>();
        if (event.chainId != null) {
            related.add(List.of(new Constraint(CHAIN, Operator.EQ, event.chainId)));
        }
        if (event.vmName != null && event.timestamp != null) {
            related.add(List.of(new Constraint(VM, Operator.EQ, event.vmName),
                    new Constraint("timestamp", Operator.GE, Long.toString(event.timestamp - RELATED_WINDOW)),
                    new Constraint("timestamp", Operator.LE, Long.toString(event.timestamp + RELATED_WINDOW))));
        }
        if (related.isEmpty()) {
            throw EventQueries.badRequest("A vMotion event needs its chainId, or its vmName and timestamp");
        }
        EventQuery query = new EventQuery().setConstraints(List.of(exists(TYPE))).setAnyOf(related)
                .setLimit(Integer.MAX_VALUE).setOrder(SortOrder.ASC);
        return CompletableFuture.completedFuture(answer(EventQueries.query(EventQueries.narrow(user, query))));
    }

    private static JsonNode list(RBACUser user, LILogEventQueryParam param, List<List<Constraint>> anyOf) throws ApiProvidersException {
        List<Constraint> constraints = EventQueries.constraints(null, param.filters);
        constraints.add(exists(TYPE));
        EventQuery query = range(new EventQuery().setConstraints(constraints).setAnyOf(anyOf), param.startTime, param.endTime)
                .setLimit(param.limit == null ? DEFAULT_LIMIT : param.limit)
                .setOffset(param.offset == null ? 0 : param.offset)
                .setOrder("ASC".equalsIgnoreCase(param.order) ? SortOrder.ASC : SortOrder.DESC);
        if (query.getLimit() < 1 || query.getOffset() < 0) {
            throw EventQueries.badRequest("limit must be positive and offset not negative");
        }
        return answer(EventQueries.query(EventQueries.narrow(user, query)));
    }

    private static ObjectNode answer(SearchResults results) {
        ObjectNode answer = JsonUtils.newObject();
        ArrayNode events = answer.putArray("events");
        results.getEvents().forEach(e -> events.add(EventQueries.toJson(e)));
        return answer.put("totalCount", results.getTotalCount());
    }

    /** {"totalCount", name: [{"name", "count"}] per value of field, for each name, field pair}. */
    private static JsonNode counts(RBACUser user, EventQuery query, String... namesAndFields) throws ApiProvidersException {
        ObjectNode answer = JsonUtils.newObject();
        EventQueries.narrow(user, query);
        for (int i = 0; i < namesAndFields.length; i += 2) {
            SearchResults results = EventQueries.query(query.setLimit(0).setGroupBy(namesAndFields[i + 1]));
            answer.put("totalCount", results.getTotalCount());
            ArrayNode counts = answer.putArray(namesAndFields[i]);
            for (Group group : results.getGroups()) {
                counts.addObject().put("name", group.getKey()).put("count", group.getCount());
            }
        }
        return answer;
    }

    /** The query limited to the time range; an unset or 0 bound leaves that side open. */
    private static EventQuery range(EventQuery query, Long startTime, Long endTime) {
        if (startTime != null && startTime != 0) {
            query.setStartTime(startTime);
        }
        if (endTime != null && endTime != 0) {
            query.setEndTime(endTime);
        }
        return query;
    }

    private static List<List<Constraint>> migrations() {
        List<List<Constraint>> types = new ArrayList<>();
        MIGRATION_TYPES.forEach(type -> types.add(List.of(new Constraint(TYPE, Operator.EQ, type))));
        return types;
    }

    private static Constraint exists(String field) {
        return new Constraint(field, Operator.EXISTS, null);
    }
}
