/*
 * Usage report query, read from the URL query string.
 */
package com.vmware.loginsight.api.v2.providers.usagereports;

import java.util.Map;

public class UsageReportsRequest {

    /** Builds the request from the query parameters of the call. */
    public static UsageReportsRequest fromQueryString(Map<String, String[]> queryString) {
        return new UsageReportsRequest();
    }
}
