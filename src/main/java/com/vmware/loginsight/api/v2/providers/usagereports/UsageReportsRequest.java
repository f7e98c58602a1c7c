/*
 * Usage report query, read from the URL query string: startTime and endTime (milliseconds since
 * the epoch, end exclusive; open when missing), groupBy (an event field, source by default) and
 * binWidth (milliseconds; 0, the default, gives no bins).
 */
package com.vmware.loginsight.api.v2.providers.usagereports;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.events.EventQueries;

import java.util.Map;

public class UsageReportsRequest {
    Long startTime;
    Long endTime;
    String groupBy = "source";
    long binWidth;

    /** Builds the request from the query parameters of the call. */
    public static UsageReportsRequest fromQueryString(Map<String, String[]> queryString) throws ApiProvidersException {
        UsageReportsRequest request = new UsageReportsRequest();
        request.startTime = number(queryString, "startTime");
        request.endTime = number(queryString, "endTime");
        if (queryString.containsKey("groupBy")) {
            request.groupBy = queryString.get("groupBy")[0];
        }
        Long binWidth = number(queryString, "binWidth");
        request.binWidth = binWidth == null ? 0 : binWidth;
        if (request.binWidth < 0) {
            throw EventQueries.badRequest("binWidth must not be negative");
        }
        return request;
    }

    private static Long number(Map<String, String[]> queryString, String name) throws ApiProvidersException {
        String[] values = queryString.get(name);
        try {
            return values == null || values.length == 0 ? null : Long.valueOf(values[0]);
        } catch (NumberFormatException e) {
            throw EventQueries.badRequest(name + " must be a number: " + values[0]);
        }
    }
}
