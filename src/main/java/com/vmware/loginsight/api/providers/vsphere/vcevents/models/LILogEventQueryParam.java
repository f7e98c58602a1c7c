/*
 * Filters of a vCenter event or vMotion event list query.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents.models;

import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.util.List;

public class LILogEventQueryParam {
    /** Milliseconds since the epoch, start inclusive, end exclusive; unset or 0 leaves the range open. */
    public Long startTime;
    public Long endTime;
    /** Conditions on the events' fields (field, operator, value), all of which must hold. */
    public List<SimplifiedQuery.Constraint> filters;
    /** Paging: at most limit events (100 by default) after skipping offset. */
    public Integer limit;
    public Integer offset;
    /** ASC or DESC (by timestamp, the default). */
    public String order;
}
