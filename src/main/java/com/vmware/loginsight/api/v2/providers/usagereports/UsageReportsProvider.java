/*
 * Builds usage reports: how many events, and how many bytes of text, the daemon stored per value
 * of a field (source, hostname, ...), in all and over time bins, within a time range.
 */
package com.vmware.loginsight.api.v2.providers.usagereports;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.AggregationFunction;
import com.vmware.loginsight.analytics.Bin;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.Group;
import com.vmware.loginsight.analytics.Operator;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;

public class UsageReportsProvider {
    private static final UsageReportsProvider INSTANCE = new UsageReportsProvider();

    public static UsageReportsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * {"groupBy", "binWidth", "totalCount", "totalBytes", "groups": [{"key", "count", "bytes",
     * "bins": [{"minTimestamp", "maxTimestamp", "count", "bytes"}] when binWidth is set}]}.
     */
    public JsonNode getUsage(RBACUser user, UsageReportsRequest request) throws ApiProvidersException {
        EventQueries.constraint(request.groupBy, "EXISTS", null); // refuses an unknown field
        SearchResults all = EventQueries.query(query(request, List.of()).setGroupBy(request.groupBy));
        ObjectNode answer = JsonUtils.newObject().put("groupBy", request.groupBy).put("binWidth", request.binWidth)
                .put("totalCount", all.getTotalCount()).put("totalBytes", all.getBins().isEmpty() ? 0 : all.getBins().get(0).getBytes());
        ArrayNode groups = answer.putArray("groups");
        for (Group group : all.getGroups()) {
            ObjectNode usage = groups.addObject().put("key", group.getKey()).put("count", group.getCount()).put("bytes", group.getBytes());
            if (request.binWidth > 0) {
                ArrayNode bins = usage.putArray("bins");
                List<Constraint> ofGroup = List.of(new Constraint(request.groupBy, Operator.EQ, group.getKey()));
                for (Bin bin : EventQueries.query(query(request, ofGroup).setBinWidth(request.binWidth)).getBins()) {
                    bins.addObject().put("minTimestamp", bin.getMinTimestamp()).put("maxTimestamp", bin.getMaxTimestamp())
                            .put("count", bin.getCount()).put("bytes", bin.getBytes());
                }
            }
        }
        return answer;
    }

    /** Counts (in one bin unless a width is set) the events of the range that meet the constraints. */
    private static EventQuery query(UsageReportsRequest request, List<Constraint> constraints) {
        EventQuery query = new EventQuery().setConstraints(constraints).setLimit(0)
                .setAggregationFunction(AggregationFunction.COUNT);
        if (request.startTime != null) {
            query.setStartTime(request.startTime);
        }
        if (request.endTime != null) {
            query.setEndTime(request.endTime);
        }
        return query;
    }
}
